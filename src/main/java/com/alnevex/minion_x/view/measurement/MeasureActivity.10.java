package com.alnevex.minion_x.view.measurement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.parser.MeasureDataItem;
import com.alnevex.minion_x.parser.OpenDatFileThread;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.KeyEvents;
import com.alnevex.minion_x.sor.Sor;
import com.alnevex.minion_x.view.OtdrMainActivity;
import com.alnevex.minion_x.view.common.SaveDialog;
import java.util.ArrayList;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private Context context;
    private PrefManager pref;
    private Sor orgSor ;

    private int mMode = 0;
    private int realTimeMode ;

    private boolean m_dialogFlag;
    private boolean mTimeoutFlag;
    private double  m_step;

    private int mySeq = 0;
    private ProgressDialog progressDialog;

    public boolean barAFlag;
    public boolean barBFlag;

    public double aBarXValue = 0.0;
    public double bBarXValue = 0.0;

    private int AdetailDelta = 0;
    private int BdetailDelta = 0;

    private ProgressBar progress;

    private BTService mBTService;
    private boolean isBinding = false;
    private GraphicalView chartView;

    public SetParams setParams;

    private ArrayList<KeyEvents.EventItemReal> eventList1;

    private OpenDatFileThread openDatThread;

    private double currentMinX;
    private double currentMaxX;
    private double[] xDataArray1;
    private double[] yDataArray1;
    private float MAX_X;
    XYMultipleSeriesRenderer renderer;
    private XYMultipleSeriesDataset dataset;
    private int seriesIndex;

    public TextView textMeasureAdB;
    public TextView textMeasureBdB;
    private TextView textMeasureA_BdB;

    private TextView textMeasureA;
    private TextView textMeasureB;
    private TextView textMeasureA_B;
    private TextView textdBPerKm;

    private Button leftArrow;
    private Button rightArrow;
    private Button leftArrowFast;
    private Button rightArrowFast;


    private void startOpenDatFileThread(String filename) {
        openDatThread = new OpenDatFileThread(context, filename,new OpenDatFileThread.Callback() {
            @Override
            public void onCompleted(boolean result, final MeasureDataItem measureDataItem) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        int arrSize = measureDataItem.getArrXValue().size();
                        // The full x extent is the sample count times the per-sample distance.
                        float m_maxX = (float) (arrSize * measureDataItem.getPixelDistance());

                        MAX_X = m_maxX;

                        xDataArray1 = new double[measureDataItem.getArrXValue().size()];
                        yDataArray1 = new double[measureDataItem.getArrYValue().size()];

                        for (int i = 0; i < measureDataItem.getArrXValue().size(); i++) {
                            xDataArray1[i] = measureDataItem.getArrXValue().get(i);
                            // The sign is flipped, so the chart plots the negated values.
                            yDataArray1[i] = measureDataItem.getArrYValue().get(i) * -1.0f;

                        }

                        // The renderer must be built before its axis bounds are read and the chart
                        // is redrawn.
                        initRenderer();
                        currentMinX = renderer.getXAxisMin();
                        currentMaxX = renderer.getXAxisMax();

                        updateChartView(aBarXValue, bBarXValue, 1);

                        chartView.invalidate();

                    }
                });

            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Toast.makeText(context, R.string.open_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        openDatThread.start();
    }

    Intent intentSave;

    public void SaveDialog() {
        intentSave = new Intent(context, SaveDialog.class);
        startActivity(intentSave);
    }

    // Summery View

    private void updateSummeryViewOld(){
        if ( orgSor == null )
            return;

        textMeasureA.setText(String.format("%.4f", aBarXValue));
        textMeasureB.setText(String.format("%.4f", bBarXValue));
        textMeasureA_B.setText(String.format("%.4f", Math.abs(aBarXValue-bBarXValue)));


        double AdB=0, BdB=0;

        if ( xDataArray1 != null )  {

            // Assumes one sample per metre, so the km value times 1000 gives the index. For
            // example, 1.2345 km gives 1234. The index is clamped to [0, length - 1].
            int aBarLoc = ((int)(aBarXValue*1000)) >= yDataArray1.length ? yDataArray1.length-1 : (int)(aBarXValue*1000);
            int bBarLoc = ((int)(bBarXValue*1000)) >= yDataArray1.length ? yDataArray1.length-1 : (int)(bBarXValue*1000);


            if ( aBarLoc < 0 ) aBarLoc = 0;
            if ( bBarLoc < 0 ) bBarLoc = 0;

            AdB = yDataArray1[aBarLoc];
            BdB = yDataArray1[bBarLoc];

        }

        textMeasureAdB.setText(String.format("%.3f", AdB));
        textMeasureBdB.setText(String.format("%.3f", BdB));
        textMeasureA_BdB.setText(String.format("%.3f", Math.abs(AdB-BdB)));
        textdBPerKm.setText(String.format("%.3f dB/Km", Math.abs(AdB-BdB)/Math.abs(aBarXValue - bBarXValue)));
    }

    private void updateABValueLayoutView(){

        double a = aBarXValue;
        double b = bBarXValue;

        textMeasureA.setText(String.format("%.4f", a));
        textMeasureB.setText(String.format("%.4f", b));
        textMeasureA_B.setText(String.format("%.4f", Math.abs(a-b)));

        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();


        double AdB = 0, BdB = 0;

        AdB = getdBValue_A(aBarXValue);
        BdB = getdBValue_B(bBarXValue);

        textMeasureAdB.setText(String.format("%.3f", AdB));
        textMeasureBdB.setText(String.format("%.3f", BdB));
        textMeasureA_BdB.setText(String.format("%.3f", Math.abs(AdB - BdB)));
        textdBPerKm.setText(String.format("%.3f", Math.abs(AdB - BdB) / Math.abs(aBarXValue - bBarXValue)));
    }

    /**
     * Interpolates in quarter steps: AdetailDelta moves the bar by m_step/4 per unit, and the
     * value by a quarter of the gap to the next sample. For example, with v1 = -3.0, v2 = -3.4 and
     * a delta of 2, the result is -3.2. The next sample i1 + 1 must exist, so the index must stay
     * below the last element.
     */
    private double getdBValue_A(double value){
        if ( xDataArray1 != null)
        {
            int aBarLoc = convertKmIdx((float)(value-(m_step/4.0)*AdetailDelta));

            if ( aBarLoc < 0 ) aBarLoc = 0;

            int i1 = aBarLoc;
            int i2 = aBarLoc+1;

            double v1 = yDataArray1[i1];
            double v2 = yDataArray1[i2];

            return v1 + ((v2-v1)/4.0) * AdetailDelta;

        }

        return 0.0;
    }

    private double getdBValue_B(double value){
        if ( xDataArray1 != null)
        {
            int aBarLoc = convertKmIdx((float)(value-(m_step/4.0)*BdetailDelta));

            if ( aBarLoc < 0 ) aBarLoc = 0;

            int i1 = aBarLoc;
            int i2 = aBarLoc+1;

            double v1 = yDataArray1[i1];
            double v2 = yDataArray1[i2];

            return v1 + ((v2-v1)/4.0) * BdetailDelta;

        }

        return 0.0;
    }

    /**
     * Like getdBValue_A, but it reads 0.006 km further along the trace and still uses A's delta.
     */
    private double getdBValue_Ref(double value){
        if ( xDataArray1 != null)
        {
            final double GAP = 0.006;

            double ref = value - (m_step/4.0)*AdetailDelta;
            ref += GAP;

            int aBarLoc = convertKmIdx((float)ref);

            if ( aBarLoc < 0 ) aBarLoc = 0;

            int i1 = aBarLoc;
            int i2 = aBarLoc+1;

            double v1 = yDataArray1[i1];
            double v2 = yDataArray1[i2];

            return v1 + ((v2-v1)/4.0) * AdetailDelta;

        }

        return 0.0;
    }

    private void clearSummeryView(){
        textMeasureA.setText("0.0000");
        textMeasureB.setText("0.0000");
        textMeasureA_B.setText("0.0000");


        textMeasureAdB.setText("0.000");
        textMeasureBdB.setText("0.000");
        textMeasureA_BdB.setText("0.000");
        textdBPerKm.setText("0.000");

    }

    // 이벤트 등록 부분
    private void eventView(){
        // Mode 0 leaves this list empty, so no annotations are added. Mode 1 uses eventList1,
        // which must be non-null.
        ArrayList<KeyEvents.EventItemReal> evtList = new ArrayList<KeyEvents.EventItemReal>();

        switch (mMode){
            case 0:
                break;
            case 1:
                evtList = eventList1;
                break;
        }

        XYSeries series = dataset.getSeriesAt(0);
        XYSeriesRenderer seriesRenderer = (XYSeriesRenderer)renderer.getSeriesRendererAt(0);

        seriesRenderer.setAnnotationsColor(Color.RED);
        seriesRenderer.setAnnotationsTextSize(40);

        int cnt = 1;

        for ( KeyEvents.EventItemReal eventItemReal : evtList ){
            double dist = eventItemReal.getEventLocationKm();

            // Shifts each marker 4 m, or 0.004 km, left of the event location.
            dist  -= ((double)(4)/1000.0);

            series.addAnnotation("" + cnt, dist, -5); //y는 임의의 값
            cnt++;
        }
    }

    // Progress Dialog
    public void showProgressDialog(String title) {

        // Real-time mode shows no dialog and starts no polling thread.
        if ( realTimeMode == 1 ) {
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back only stops the polling thread; returning true consumes the key, so the
                // non-cancelable dialog stays up until it is dismissed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    m_dialogFlag = false;
                    return true;
                }
                return false;
            }
        });

        progressDialog.show();

        int readLenInBlock = pref.getReadLenEx();
        // The number of expected blocks is the read length divided by 100. Real-time mode uses
        // 200, but it has already returned above, so that branch has no effect here.
        int readCntInBlock = readLenInBlock / 100;

        if ( realTimeMode == 1 ) {
            readCntInBlock = readLenInBlock / 200;
        }

        progress.setVisibility(View.VISIBLE);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);

        m_dialogFlag = false;
        mTimeoutFlag = false;

        final int fnlReadCnt = readCntInBlock;
        final String titleMsg = title;

        Thread t = new Thread() {
            private Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
            public void run() {
                int loop = 0;
                int lastSeq = 0;
                int readCntInBlock = fnlReadCnt;
                // This starts true, so the settings are resent and the transfer is cancelled after
                // the loop, unless the auto-param path cleared it and handed off to mainHandler
                // with message 4.
                boolean isDone = true;

                // The dialog's back key, dismissProgressDialog and the auto-param path all clear
                // this flag to end the polling loop.
                m_dialogFlag = true;

                while (m_dialogFlag) {
                    try {
                        sleep(200);
                        if (mySeq != lastSeq) {
                            loop = 0;
                            if (progressDialog != null) {
                                int percent = 1;

                                if (mySeq != 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.setVisibility(View.GONE);
                                        }
                                    });
                                    // Sequence 1 counts as 0%, so progress is (mySeq - 1) * 100 /
                                    // blocks, capped at 100. For example, readLen 2000 gives 20
                                    // blocks, and mySeq 11 gives 50%.
                                    percent = Math.min(100, (int) (((float) ((float) (mySeq - 1) * 100.0f) / (float) readCntInBlock)));
                                    if (mySeq != 0 && percent <= 0)
                                        percent = 1;
                                    if (percent > 10) {
                                        progressDialog.setMessage("Transfering");
                                    }
                                }

                                progressDialog.setProgress(percent);
                                if(titleMsg.equalsIgnoreCase("Auto Param Calculating")){
                                    if(pref.getAutoReceiveFlag()){
                                        isDone = false;
                                        final Message msg = mainHandler.obtainMessage();
                                        msg.what = 4;
                                        msg.obj = null;
                                        m_dialogFlag = false;
                                        mainHandler.sendMessage(msg);
                                    }
                                }
                                if (percent >= 95)
                                    isDone = true;
                            }
                            lastSeq = mySeq;
                        }
                        // the idle counter is reset on every tick, so the timeout never fires
                        loop++;
                        loop = 0;
                        if (loop >= 75) {
                            mTimeoutFlag = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // Not reached in real-time mode, since the method returns early there.
                if (realTimeMode != 1 && isDone) {
                    mBTService.sendSettingData(setParams, 153);
                    cancel();
                    dismissProgressDialog();
                }

                if (mTimeoutFlag) {
                    handler.sendEmptyMessage(0);
                }
            }
        };
        t.start();
    }

    /**
     * Sends code 153 with null settings, then waits 200 ms before flushing the queue and the
     * big-data buffer, so replies that arrive in that window are discarded too. This blocks the
     * calling thread.
     */
    void cancel() {
        mBTService.sendSettingData(null, 153);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mBTService.packetManager.clearQueue(); //큐삭제
        if (mBTService.packetManager.rxBigData != null)
            mBTService.packetManager.rxBigData.clear();
    }

    /**
     * Same as cancel, but with an 800 ms wait before flushing.
     */
    void cancel_rt() {

        mBTService.sendSettingData(null, 153);

        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mBTService.packetManager.clearQueue(); //큐삭제
        if (mBTService.packetManager.rxBigData != null)
            mBTService.packetManager.rxBigData.clear();
    }

    /**
     * Clearing the flag first stops the polling thread. The bar change is posted to the UI thread
     * because this method is also called from that worker thread.
     */
    private void dismissProgressDialog() {
        m_dialogFlag = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Splits the payload into chunks of at most 18 bytes with a 10 ms pause between sends. For
     * example, 40 bytes go out as 18, 18 and 4. A length that is an exact multiple of 18 ends with
     * an extra empty send, because the last pass sees 0 remaining, which is below 18. Being
     * synchronized keeps concurrent callers from interleaving chunks.
     */
    private synchronized void datasend(byte[] out){

        int len = 18;

        int offset = 0;

        while(true){

            int remainCnt = out.length - offset;
            byte[] temp ;
            if ( remainCnt < len ){
                temp = new byte[remainCnt];
                System.arraycopy(out, offset, temp, 0,remainCnt);
                mBTService.sendData(temp);
                break;
            }
            else{
                temp = new byte[len];
                System.arraycopy(out, offset, temp, 0,len);
                offset += len;
            }

            mBTService.sendData(temp);

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void passAlert(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pass_dialog);
        dialog.setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.txtDiaTitle);
        TextView msg = (TextView) dialog.findViewById(R.id.txtDiaMsg);

        Button dialogButton = (Button) dialog.findViewById(R.id.btnOk);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                passDialog();

            }
        });

        dialog.show();
    }
    private String password;
    public void passDialog() {
        //비밀번호 다이얼로그 셋팅부분
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);

        alert.setCancelable(false);
        alert.setView(input);

        alert.setTitle("4자리 비밀번호 입력하여 주세요:");

        input.setHint("****");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only an exact match sends the settings and closes the progress dialog. Every
                // other outcome reopens the prompt through passAlert.
                if (input.getText().toString().equals(password)) {

                    Toast.makeText(context, password, Toast.LENGTH_SHORT).show();
                    mBTService.sendSettingData(setParams, 153);
                    dismissProgressDialog();
                } else if (CommonUtil.isNull(input.getText().toString())) {
                    Toast.makeText(context, "아무것도 입력하지 않았습니다.", Toast.LENGTH_SHORT).show();
                    passAlert();
                } else if (input.getText().toString().length() != 4) {
                    Toast.makeText(context, "4자리 비밀번호만 입력 가능합니다.", Toast.LENGTH_SHORT).show();
                    passAlert();
                } else {
                    Toast.makeText(context, "다시 한번 입력하여 주세요.", Toast.LENGTH_SHORT).show();
                    passAlert();
                }
            }
        });

        alert.setNegativeButton("메인으로 가기",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears the service reference and unbinds before returning to the main
                        // screen with CLEAR_TOP.
                        mBTService = null;
                        isBinding = false;
                        unbindService(mServiceConnection);
                        startActivity(new Intent(getApplicationContext(), OtdrMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
        alert.show();

    }

    /**
     * Fires onTouchInterval once on press, then every touchIntervalMills while the key is held.
     * Release or cancel stops the repeats, resets the arrows and redraws.
     */
    public abstract class LongTouchIntervalListener implements View.OnTouchListener {
        private Handler handler = new Handler();
        private final long touchIntervalMills;
        private long touchTime;
        private long time;

        private final Runnable touchInterval = new Runnable() {
            @Override
            public void run() {
                onTouchInterval();
                // touchTime holds the press time in ms while held and is set to 0 on release, so
                // this check keeps the repeat going only during a press.
                if (touchTime > 2000) {
                    handler.postDelayed(this, touchIntervalMills);
                }
            }
        };

        public LongTouchIntervalListener(long touchIntervalMills) {
            // A zero or negative interval would make postDelayed repeat without delay, so it is
            // rejected.
            if (touchIntervalMills <= 0) {
                throw new IllegalArgumentException("Touch touch interval must be more than zero");
            }
            this.touchIntervalMills = touchIntervalMills;
        }

        public abstract void onTouchInterval();

        public void onTouchIntervalUp() {
            selectArrow(false, false);
            selectArrowFast(false, false);
            leftArrow.getBackground().setAlpha(150);
            rightArrow.getBackground().setAlpha(150);
            leftArrowFast.getBackground().setAlpha(150);
            rightArrowFast.getBackground().setAlpha(150);
            updateChartView(aBarXValue, bBarXValue, 1);
            chartView.invalidate();

            // A value of -1 marks that no series is selected after release.
            seriesIndex = -1;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Ignores the press and shows a hint unless bar A or bar B is selected.
                    if ( barAFlag == false && barBFlag == false ){
                        Toast.makeText(context, getResources().getString(R.string.no_flag), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    touchTime = System.currentTimeMillis();
                    handler.postDelayed(touchInterval, touchIntervalMills);
                    onTouchInterval();
                    return true;
                case MotionEvent.ACTION_UP:
                    touchTime = 0;
                    handler.removeCallbacks(touchInterval);
                    onTouchIntervalUp();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    touchTime = 0;
                    handler.removeCallbacks(touchInterval);
                    onTouchIntervalUp();
                    return true;
            }
            return false;
        }
    }

}
