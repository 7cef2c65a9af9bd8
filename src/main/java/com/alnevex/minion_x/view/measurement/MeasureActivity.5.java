package com.alnevex.minion_x.view.measurement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.KeyEvents;
import com.alnevex.minion_x.view.common.EventListDialog;
import com.alnevex.minion_x.view.common.ListViewPopup;
import java.util.ArrayList;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {
    private ImageView bleConnectStatus;
    private GraphicalView chartView;
    private BTService mBTService;
    public SetParams setParams;
    private Context context;
    private TextView textChooseWavelength, textDistanceSpan, textPulseWidth, textIOR, textAverage, textStartPos, textFileNo;
    private Button btnMeasure, btnRealTime, btnMinus, btnPlus, btnMinusY, btnPlusY, btnEvent, btnScreen;
    private String[] arrDistanceSpan, arrPulse, arrAverage;
    private FrameLayout leftLayout, rightLayout, leftLayout1, rightLayout1,
                        mapLayout;
    private LinearLayout  chartLayout, summeryLayout, summeryLayout2, settingLayout;
    private ImageView  lineLayout, lineLayout1, mapMode;
    public float mStartPos;
    private float mDistanceSpan;
    public double aBarXValue = 0.00, bBarXValue=0.00;                               // 선택된 바 위치 정보
    public float reflYValue = 0.00f, adB = 0.00f, bdB = 0.00f;                 // 반사
    public boolean barAFlag = false, barBFlag = false;                                          // 바위치 선택 안


    private boolean isBtConnected = true;
    private int oldAvr;
    private double[] yDataArray1;
    private double LIMIT_X = 0.005;
    private double LIMIT_Y = 2.5;
    private float MAX_X, MIN_Y = -40;
    private double currentMinX, currentMaxX;
    private double hBarYValue = 0.00; // h 바 Y 위치
    private ArrayList<KeyEvents.EventItemReal> eventList1;
    private PrefManager pref;
    private float mIOR;
    private int flagSOR = 0, flagPDF=0, flagXLS=0, flagPrefix=0;
    private boolean mRealTimeRun = false;
    private boolean mHrMode = false;
    private int realTimeFileReveived = 0;
    public String cursor = null;
    private int rt = 0;
    private int seriesIndex;
    private int realTimeMode, mFastMode;
    private boolean mapFlag;
    private int oldCoreNo;

    XYMultipleSeriesRenderer renderer;
    private int m_realTimeSeq;
    boolean rtON = false;

    @Override
    public void onClick(View v) {
        int visible = View.GONE;
        int id = v.getId();
        switch (id) {
            case R.id.textDistanceSpan:
                Intent intent = new Intent(context, ListViewPopup.class);
                // The request code 1 identifies the distance-span pick when the result comes back;
                // codes 1, 2 and 3 must stay distinct per list.
                intent.putExtra("ITEMS", arrDistanceSpan);
                startActivityForResult(intent, 1);
                break;
            case R.id.textPulseWidth:
                Intent intent1;
                String pulseArray[];
                // Pulse width choices depend on a chosen distance span, so with no span set a
                // dialog is shown instead of the list.
                if (mDistanceSpan != 0) {
                    pulseArray = arrPulse;
                    intent1 = new Intent(context, ListViewPopup.class);
                    intent1.putExtra("ITEMS", pulseArray);
                    startActivityForResult(intent1, 3);
                } else {
                    CustomDialog alarmDlg = createDialog(4);
                    alarmDlg.show();
                }
                break;
            case R.id.textAverage:
                Intent intent2 = new Intent(context, ListViewPopup.class);
                intent2.putExtra("ITEMS", arrAverage);
                startActivityForResult(intent2, 2);
                break;

            case R.id.summeryLayout:
                summeryLayout.setVisibility(View.GONE);
                summeryLayout2.setVisibility(View.VISIBLE);
                break;
            case R.id.summeryLayout2:
                summeryLayout.setVisibility(View.VISIBLE);
                summeryLayout2.setVisibility(View.GONE);
                break;
            case R.id.btnImgA:
                selectBar(true, false);
                cursor = "A";
                seriesIndex = 1; // A 바를 위해

                // The chart is redrawn once before the range check so that currentMinX and
                // currentMaxX reflect the visible axis.
                updateChartView(aBarXValue, bBarXValue, 1);
                // If the A bar lies on or outside the visible edges it is moved to a quarter of
                // the way into the view. Example: view 0 to 8 gives center 4, then (4 + 0) / 2 =
                // 2.
                if (aBarXValue <= currentMinX || aBarXValue >= currentMaxX) {
                    // The float cast narrows the midpoint to float precision before it is widened
                    // back to double.
                    aBarXValue = (float) (currentMaxX + currentMinX) / 2;
                    aBarXValue = (aBarXValue + currentMinX) / 2;
                    updateChartView(aBarXValue, bBarXValue, 1);
                } else {
                    updateChartView(aBarXValue, bBarXValue, 1);
                }
                break;
            case R.id.btnImgB:
                selectBar(false, true);
                seriesIndex = 2;
                cursor= "B";
                updateChartView(aBarXValue, bBarXValue, 1);
                // The B bar is placed three quarters of the way across when outside the view.
                // Example: view 0 to 8 gives center 4, then (4 + 8) / 2 = 6, so A and B start on
                // opposite sides.
                if (bBarXValue <= currentMinX || bBarXValue >= currentMaxX) {
                    bBarXValue = (float) (currentMaxX + currentMinX) / 2;
                    bBarXValue = (bBarXValue + currentMaxX) / 2;
                    updateChartView(aBarXValue, bBarXValue, 1);
                } else {
                    updateChartView(aBarXValue, bBarXValue, 1);
                }
                break;

            case R.id.btnMeasure:
                if (mBTService.bluetoothEnable() && isBtConnected) {
                    // Pressing Measure while real-time is running first stops it and restores
                    // every setting real-time overrode, so the normal measurement below runs with
                    // the user's own values.
                    if (mRealTimeRun == true) {
                        // Code 153 is sent to the device before cancel(); the same pair ends
                        // real-time in the real-time toggle.
                        mBTService.sendSettingData(setParams, 153);
                        cancel();
                        mRealTimeRun = false;
                        pref.setAverageEx(oldAvr);
                        textAverageSetText(oldAvr);
                        // Each flag is 1 only if the real-time toggle changed that preference, so
                        // only those preferences are put back and the flags are cleared for the
                        // next run.
                        if(flagPrefix == 1){
                            pref.setCoreSOR(String.valueOf(oldCoreNo));
                            pref.setPrefixChk(true);
                            flagPrefix = 0;
                        }
                        if(flagSOR == 1){
                            pref.setSaveSOR(false);
                            flagSOR = 0;
                        }
                        if(flagPDF == 1){
                            pref.setSavePDF(true);
                            flagPDF = 0;
                        }
                        if(flagXLS == 1){
                            pref.setSaveXLS(true);
                            flagXLS = 0;

                        }
                        realTimeSelectedBtn(mRealTimeRun);
                        textDistanceSpan.setClickable(true);
                        textPulseWidth.setClickable(true);
                        textIOR.setClickable(true);
                        textAverage.setClickable(true);
                        textStartPos.setClickable(true);
                        textChooseWavelength.setClickable(true);
                        btnEvent.setClickable(true);
                        btnPlus.setClickable(true);
                        btnMinus.setClickable(true);
                        btnPlusY.setClickable(true);
                        btnMinusY.setClickable(true);
                        textFileNo.setText("");
                        mapMode.setClickable(true);
                    }

                    // A deep floor of -50 is used only when the average count is at least 0x10000
                    // (65536) and the pulse width is at least 500; otherwise -40. MIN_Y also
                    // bounds the Y zoom buttons.
                    if ((pref.getAverageEx() >= 0x10000) && (pref.getPulseWidthEx() >= 500)) {
                        MIN_Y = -50;
                    } else {
                        MIN_Y = -40;
                    }

                    // Fast mode and real-time mode are cleared in preferences before
                    // btnMeasureProcess(0) starts, so the measurement is taken as a normal
                    // averaged one.
                    mFastMode = 0;
                    pref.setFastMode(mFastMode);
                    realTimeMode = 0;
                    pref.setRealTimeMode(realTimeMode);

                    //  pref 에 바 위치 저장
                    pref.setBarApos((float)aBarXValue);
                    pref.setBarBpos((float)bBarXValue);


                    btnMeasureProcess(0);
                    pref.setOpenModFile(0);
                    if (pref.getAutoParamFlag()) {
                        // The progress text only reflects which mode runs; both paths start the
                        // same measurement call.
                        showProgressDialog("Auto Param Calculating");
                    } else {
                        showProgressDialog("Averaging");
                    }


                } else {
                    Toast.makeText(context, getResources().getString(R.string.ble_not_connected),
                            Toast.LENGTH_SHORT).show();
                    bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
                }
                break;

            case R.id.textIOR:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Title");
                alert.setMessage("Message");
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                alert.setView(input);
                alert.setTitle("IOR");
                alert.setMessage("Input IOR(input 0 for default: 1.46");
                input.setText(pref.getIOREx() + "");
                // Make an "OK" button to save the IOR
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int whichButton) {
                                // Float.valueOf throws NumberFormatException on empty or
                                // non-numeric text, and nothing here catches it.
                                mIOR = Float.valueOf(input.getText().toString());
                                // Entering 0 selects the default IOR of 1.46, as the prompt tells
                                // the user.
                                if (mIOR == 0) {
                                    mIOR = 1.46f;
                                }
                                textIOR.setText("" + mIOR);
                                pref.setIOREx(mIOR);
                                boolean hrMode;
                                hrMode = pref.getHrMode();
                                int readLen = 0;
                                // The read length depends on span, IOR and HR mode, so it is
                                // recomputed whenever the IOR changes and stored for the next
                                // measurement.
                                readLen = CommonUtil.calReadLen(mDistanceSpan, mIOR, hrMode);
                                pref.setReadLenEx(readLen);

                            }
                        });
                // Make a "Cancel" button
                // that simply dismisses the alert
                alert.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int whichButton) {
                            }
                        });
                alert.show();
                break;

            case R.id.chooseWavelength:
                Toast.makeText(context, "MINION은 1625 파장만 됩니다!", Toast.LENGTH_SHORT).show();
                break;

            case R.id.btnExtendVisible:
                visible = (settingLayout.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE);
                settingLayout.setVisibility(visible);
                break;
            case R.id.btnRealTime:
                // Real-time needs Bluetooth; without it the button is reset to off and nothing
                // else changes.
                if (!mBTService.bluetoothEnable()) {
                    realTimeSelectedBtn(false);
                    Toast.makeText(context, getResources().getString(R.string.ble_not_connected),
                            Toast.LENGTH_SHORT).show();
                    bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
					break;
                }
                // Before real-time starts, preferences that would save or name files differently
                // are switched and the change is remembered in a flag: prefixing off, SOR saving
                // on, PDF and XLS saving off. The stop paths use these flags to undo exactly what
                // was changed.
                if(pref.getPrefixChk()){
                    // Integer.valueOf throws if the stored core number is not an integer string.
                    oldCoreNo = Integer.valueOf(pref.getCoreSOR());
                    pref.setPrefixChk(false);
                    flagPrefix =1;
                }
				if(!pref.getSaveSOR()){
                    pref.setSaveSOR(true);
                    flagSOR =1;
                }
                if(pref.getSavePDF()){
                    pref.setSavePDF(false);
                    flagPDF =1;
                }
                if(pref.getSaveXLS()){
                    pref.setSaveXLS(false);
                    flagXLS =1;
                }
                // A second press while running stops real-time. The override block above has
                // already run again, but its flags get reset here, so preferences end up as they
                // were.
                if(mRealTimeRun == true){
                    mRealTimeRun = false;
                    pref.setAverageEx(oldAvr);
                    textAverageSetText(pref.getAverageEx());
                    if(flagPrefix == 1){
                        pref.setCoreSOR(String.valueOf(oldCoreNo));
                        pref.setPrefixChk(true);
                        flagPrefix = 0;
                    }
                    if(flagSOR == 1){
                        pref.setSaveSOR(false);
                        flagSOR = 0;
                    }
                    if(flagPDF == 1){
                        pref.setSavePDF(true);
                        flagPDF = 0;
                    }
                    if(flagXLS == 1){
                        pref.setSaveXLS(true);
                        flagXLS = 0;

                    }
                    realTimeSelectedBtn(mRealTimeRun);
                    textDistanceSpan.setClickable(true);
                    textPulseWidth.setClickable(true);
                    textIOR.setClickable(true);
                    textAverage.setClickable(true);
                    textStartPos.setClickable(true);
                    textChooseWavelength.setClickable(true);
                    btnEvent.setClickable(true);
                    textFileNo.setText("");
                    mapMode.setClickable(true);
                    rtON = false;
                    // The stop command goes to the device after the UI and preferences are
                    // restored.
                    mBTService.sendSettingData(setParams, 153);
                    cancel();

                    break;
                }

                // Real-time cannot start while the map view is shown.
                if (mapFlag)
                {
                    Toast.makeText(context, getResources().getString(R.string.mapmode_realtime),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                rt = 0;
                if (pref.getAutoParamFlag()) {
                    textFileNo.setText("REAL-TIME (Auto-Span)");
                    textFileNo.setTextColor(getResources().getColor(R.color.color_otdr_red));
                    // Real-time always starts at position 0, overwriting any dummy fiber launch
                    // length.
                    pref.setStartPos(0.0f);
                    textStartPos.setText("0.0 m");
                } else {
                    textFileNo.setText("REAL-TIME");
                    textFileNo.setTextColor(getResources().getColor(R.color.color_otdr_red));
                    pref.setStartPos(0.0f);
                    textStartPos.setText("0.0 m");
                }

                //  pref 에 바 위치 저장
                pref.setBarApos((float)aBarXValue);
                pref.setBarBpos((float)bBarXValue);

                // 리얼타임틈에 Average 횟수 세팅
                if (mHrMode) {
                    mHrMode = false;
                    pref.setHrMode(mHrMode);
                }
                // The user's average is saved in oldAvr so both stop paths can put it back;
                // real-time uses an average of 1000 shown as one second.
                oldAvr = pref.getAverageEx();
                pref.setAverageEx(1000);
                textAverage.setText(R.string.one_sec);

                mRealTimeRun = true;
                realTimeFileReveived =0;
                realTimeSelectedBtn(mRealTimeRun);

                // Settings that would change a running real-time trace are locked until real-time
                // stops.
                textIOR.setClickable(false);
                textAverage.setClickable(false);
                btnEvent.setClickable(false);
                textStartPos.setClickable(false);
                mapMode.setClickable(false);
                rtON = true;

                realTimeMode = 1;
                //  save realTime Mode Flag
                pref.setRealTimeMode(realTimeMode);
                mFastMode = 1;
                pref.setFastMode(mFastMode);
                btnMeasureProcess(1);
                showProgressDialog("Real-time...");

                m_realTimeSeq = 0;
                break;
            case R.id.btnPlus:
                if(renderer != null) {
                    double xMin = renderer.getXAxisMin();
                    double xMax = renderer.getXAxisMax();
                    double xSpan = xMax - xMin;

                    // Zoom-in halves the X span but stops once the span is at most LIMIT_X
                    // (0.005). Example: span 0.008 becomes 0.004; a span of 0.004 only shows the
                    // limit message.
                    if(xSpan > LIMIT_X) {
                        xSpan /= 2;
                        double xCenter = (xMin + xMax) / 2;

                        // The zoom centers on the selected bar, A before B, else on the current
                        // view center.
                        if (barAFlag) {    // A 바기준
                            xMin = aBarXValue - xSpan / 2;
                            xMax = aBarXValue + xSpan / 2;

                            //  plus 축소 시킬 때 마이너스 되지 않도록
                            if(xMin < 0) {
                                xMin = 0;
                                xMax = xSpan;
                            }
                        } else if (barBFlag) {  // B 바기준
                            xMin = bBarXValue - xSpan / 2;
                            xMax = bBarXValue + xSpan / 2;
                            //  plus 축소 시킬 때 마이너스 되지 않도록
                            if(xMin < 0) {
                                xMin = 0;
                                xMax = xSpan;
                            }
                        } else {    //  Center
                            xMin = xCenter - xSpan/ 2;
                            xMax = xCenter + xSpan / 2;
                            //  plus 축소 시킬 때 마이너스 되지 않도록
                            if(xMin < 0) {
                                xMin = 0;
                                xMax = xSpan;
                            }
                        }
                        // After centering, the window is kept inside 0..MAX_X, shifting it and
                        // clipping it when it is wider than the range.
                        if (xMin < 0) {
                            xMin = 0;
                            xMax = xSpan;
                            //  거리의 최대 범위보다 크지 않도록
                            if(xMax > MAX_X) {
                                xMax = MAX_X;
                            }
                        } else if (xMax > MAX_X) {
                            xMax = MAX_X;
                            xMin = xMax - xSpan;
                            if(xMin < 0) {
                                xMin = 0;
                            }
                        }
                    } else if(xSpan <= LIMIT_X) {
                        Toast.makeText(context, getResources().getString(R.string.limit_x),
                                Toast.LENGTH_SHORT).show();
                    }
                    // The axis is written back even when the zoom limit was hit, leaving it
                    // unchanged.
                    renderer.setXAxisMin(xMin);
                    renderer.setXAxisMax(xMax);
                    updateChartView(aBarXValue, bBarXValue, 1);
                    chartView.repaint();
                }
                break;

            case R.id.btnPlusY:
                // Y zoom centers on the horizontal bar, so it needs the A or B bar selected.
                if(barAFlag || barBFlag == true) {
                    if (renderer != null) {
                        double yMin = 0;
                        double yMax = 0;

                        yMin = renderer.getYAxisMin();
                        yMax = renderer.getYAxisMax();


                        double ySpan = yMax - yMin;

                        // Y zoom-in only runs when the span is above LIMIT_Y (2.5) and no larger
                        // than the floor depth, e.g. at most 40 when MIN_Y is -40.
                        if (ySpan > LIMIT_Y && ySpan <= -MIN_Y) {
                            // hBarYValue of 0 is treated as no horizontal bar position, so zoom is
                            // refused.
                            if (hBarYValue == 0) {
                                Toast.makeText(context, getResources().getString(R.string.limit_y),
                                        Toast.LENGTH_SHORT).show();
                                renderer.setYAxisMin(yMin);
                                renderer.setYAxisMax(yMax);
                                break;
                            }
                            // The halved span is made negative, so yMax = h - ySpan/2 lies above h
                            // and yMin below it. Example: span 20 and h = -10 give ySpan -10, yMax
                            // -5, yMin -15.
                            ySpan = -(ySpan / 2);

                            if (barAFlag) {
                                if (hBarYValue <= MIN_Y) {
                                    Toast.makeText(context, getResources().getString(R.string.limit_y),
                                            Toast.LENGTH_SHORT).show();
                                    renderer.setYAxisMin(yMin);
                                    renderer.setYAxisMax(yMax);
                                } else {
                                    yMax = hBarYValue - ySpan / 2;
                                    yMin = hBarYValue + ySpan / 2;
                                }
                            }
                            if (barBFlag == true) {
                                if (hBarYValue <= MIN_Y) {
                                    Toast.makeText(context, getResources().getString(R.string.limit_y),
                                            Toast.LENGTH_SHORT).show();
                                    renderer.setYAxisMin(yMin);
                                    renderer.setYAxisMax(yMax);
                                } else {
                                    yMax = hBarYValue - ySpan / 2;
                                    yMin = hBarYValue + ySpan / 2;
                                }
                            }

                            // A window pushed above 0 dB is reset to start at 0; ySpan is negative
                            // here, so yMax falls below yMin until clamped to MIN_Y.
                            if (yMin > 0) {
                                yMin = 0;
                                yMax = ySpan;
                                if (yMax < MIN_Y) {
                                    yMax = MIN_Y;
                                }
                            }
                            renderer.setYAxisMin(yMin);
                            renderer.setYAxisMax(yMax);
                            updateChartView(aBarXValue, bBarXValue, 1);
                            chartView.repaint();

                        } else if (ySpan <= LIMIT_Y) {
                            Toast.makeText(context, getResources().getString(R.string.limit_x),
                                    Toast.LENGTH_SHORT).show();
                            renderer.setYAxisMin(yMin);
                            renderer.setYAxisMax(yMax);
                            updateChartView(aBarXValue, bBarXValue, 1);
                            chartView.repaint();
                        }
                    }
                    break;
                } else {
                    Toast.makeText(context, getResources().getString(R.string.no_flag),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnMinus:
                if(renderer != null) {
                    double xMin = renderer.getXAxisMin();
                    double xMax = renderer.getXAxisMax();
                    double xSpan = xMax - xMin;

                    // Zoom-out doubles the span around the same center rules as zoom-in but has no
                    // lower limit; the window is then kept inside 0..MAX_X.
                    xSpan *= 2;
                    double xCenter = (xMin + xMax) / 2;

                    if (barAFlag) {    // A 바기준
                        xMin = aBarXValue - xSpan / 2;
                        xMax = aBarXValue + xSpan / 2;
                    } else if (barBFlag) {  // B 바기준
                        xMin = bBarXValue - xSpan / 2;
                        xMax = bBarXValue + xSpan / 2;
                    } else {    //  Center
                        xMin = xCenter - xSpan / 2;
                        xMax = xCenter + xSpan / 2;
                    }

                    // 최소 값  제한
                    if (xMin < 0) {
                        xMin = 0;
                        xMax = xSpan;
                        //  거리의 최대 범위보다 크지 않도록
                        if (xMax > MAX_X) {
                            xMax = MAX_X;
                        }
                    } else if (xMax > MAX_X) {
                        xMax = MAX_X;
                        xMin = xMax - xSpan;
                        if (xMin < 0) {
                            xMin = 0;
                        }
                    }
                    renderer.setXAxisMin(xMin);
                    renderer.setXAxisMax(xMax);
                    updateChartView(aBarXValue, bBarXValue, 1);
                    chartView.repaint();
                }
                break;

            case R.id.btnMinusY:
                if(barAFlag || barBFlag == true) {
                    if (renderer != null) {
                        double yMin = 0;
                        double yMax = 0;

                        yMin = renderer.getYAxisMin();
                        yMax = renderer.getYAxisMax();


                        double ySpan = yMax - yMin;

                        // The doubled span is negative so the same h-centered formulas open the
                        // window. Example: span 10 and h = -20 give ySpan -20, yMax -10, yMin -30.
                        ySpan = -(ySpan * 2);

                        if (barAFlag) {
                            if (hBarYValue <= MIN_Y) {
                                Toast.makeText(context, getResources().getString(R.string.limit_y),
                                        Toast.LENGTH_SHORT).show();
                                renderer.setYAxisMin(yMin);
                                renderer.setYAxisMax(yMax);
                            } else if (hBarYValue > MIN_Y && hBarYValue < 0) {  // h 바 위치를 가운데로
                                yMax = hBarYValue - ySpan / 2;
                                yMin = hBarYValue + ySpan / 2;
                            }
                        }
                        if (barBFlag == true) {
                            if (hBarYValue <= MIN_Y) {
                                Toast.makeText(context, getResources().getString(R.string.limit_y),
                                        Toast.LENGTH_SHORT).show();
                                renderer.setYAxisMin(yMin);
                                renderer.setYAxisMax(yMax);
                            } else if (hBarYValue > MIN_Y && hBarYValue < 0) {  // h 바 위치를 가운데로
                                yMax = hBarYValue - ySpan / 2;
                                yMin = hBarYValue + ySpan / 2;
                            }
                        }

                        // A lower edge below the floor is clamped to MIN_Y and the top is reset
                        // from ySpan, then clamped to 0 because ySpan is negative.
                        if (yMin < MIN_Y) {
                            yMin = MIN_Y;
                            yMax = ySpan;
                            if (yMax < 0) {
                                yMax = 0;
                            }
                        }
                        renderer.setYAxisMin(yMin);
                        renderer.setYAxisMax(yMax);
                        updateChartView(aBarXValue, bBarXValue, 1);
                        chartView.repaint();
                    }
                    break;
                } else {
                    Toast.makeText(context, getResources().getString(R.string.no_flag),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            // **************************** 지도 모드 (MAP) 버튼 **************************** //
            case R.id.mapMode:
                // The map view needs at least one event; eventList1 must be non-null here or this
                // throws.
                if (eventList1.size() != 0) { // 이벤트가 최소 1개이상 있는 경우에만 뜨도록

                    // In map view the button always returns to the graph view, even in real-time
                    // mode.
                    if (mapFlag) {
                        // 그래프 모드로 전환
                        mapMode.setBackgroundResource(R.drawable.map_new);
                        mapLayout.setVisibility(View.GONE);
                        lineLayout.setVisibility(View.GONE);
                        lineLayout1.setVisibility(View.GONE);
                        chartLayout.setVisibility(View.VISIBLE);
                        leftLayout.setVisibility(View.VISIBLE);
                        rightLayout.setVisibility(View.VISIBLE);
                        leftLayout1.setVisibility(View.VISIBLE);
                        rightLayout1.setVisibility(View.VISIBLE);
                        mapFlag = false;
                        break;
                    }

                    // The map can only be opened outside real-time mode.
                    if (pref.getRealTimeMode() == 0) {

                        // 지도 모드로 전환
                        mapMode.setBackgroundResource(R.drawable.trace_new);
                        mapLayout.setVisibility(View.VISIBLE);
                        makeMap();
                        lineLayout.setVisibility(View.VISIBLE);
                        lineLayout1.setVisibility(View.VISIBLE);
                        chartLayout.setVisibility(View.GONE);
                        leftLayout.setVisibility(View.GONE);
                        leftLayout1.setVisibility(View.GONE);
                        rightLayout.setVisibility(View.GONE);
                        rightLayout1.setVisibility(View.GONE);
                        mapFlag = true;
                        break;
                    }

                    Toast.makeText(this, R.string.mapmode_fail, Toast.LENGTH_LONG).show();
                }
                else {  // 이벤트 있는 파일을 불러오지 못한 경우
                    Toast.makeText(this, R.string.mapmode_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnEvent:
                if (eventList1 != null && eventList1.size() != 0) {
                    adB = (float)getdBValue_A(aBarXValue);
                    bdB = (float)getdBValue_B(bBarXValue);
                    // 반사값 계산하는 부분
                    int idx_a = convertKmIdx((float)aBarXValue);
                    int idx_b = convertKmIdx((float)bBarXValue);
                    double max_b = yDataArray1[0];

                    for(int z=idx_a ; z < idx_b ; z++ ) {
                        if(max_b < yDataArray1[z]) {
                            max_b = yDataArray1[z];
                        }
                    }

                    reflYValue = (float)max_b - adB;
                    // pref 에 저장해 놓는 부분
                    float oldVal = 0.0f;
                    float distSort;
                    ArrayList<KeyEvents.EventItemReal> evtListNew = new ArrayList<KeyEvents.EventItemReal>();
                    evtListNew = eventList1;
                    int i = 0;
                    int evtQty = eventList1.size();

                    // The delete position is the 1-based index of the first event past bar A; if
                    // bar A lies beyond an event the position becomes the event count plus one.
                    // Later events overwrite earlier results, so events are assumed sorted by
                    // distance.
                    for( KeyEvents.EventItemReal evtList : evtListNew) {
                        distSort = evtList.getEventLocationKm();

                        if(oldVal < aBarXValue && aBarXValue < distSort){
                            pref.setDelPos(i+1);
                        }else if(aBarXValue > distSort){
                            pref.setDelPos(evtQty+1);
                        }
                        oldVal = distSort;
                        i++;
                    }

                    pref.setDistAbar((float)aBarXValue);
                    pref.setAbardB(adB);
                    pref.setBbardB(bdB);
                    pref.setRefdB(reflYValue);

                    // Bar A's distance and dB values are stored in preferences before the event
                    // list opens, so the dialog reads them from there.
                    Intent intent3 = new Intent(context, EventListDialog.class);
                    intent3.putExtra("EXTRA_EVENT_LIST", eventList1);
                    startActivity(intent3);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.no_event),
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.btnScreen:
                takeScreenshot();
                break;

            case R.id.textStartPos:

                AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
                alert1.setTitle("Title");
                alert1.setMessage("Message");
                final EditText input1 = new EditText(this);
                input1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                alert1.setView(input1);
                alert1.setTitle("Dummy Fiber Launch Position");
                alert1.setMessage("Input the length (m)");
                input1.setText(pref.getStartPos() + "");
                // Make an "OK" button to save the start position
                alert1.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int whichButton) {
                                // An empty entry resets the launch position to 0 m; any other text
                                // must parse as a float or Float.valueOf throws.
                                if(CommonUtil.isNull(input1.getText().toString())){
                                    textStartPos.setText("0.0 m");
                                    pref.setStartPos(0.0f);
                                }else{
                                    mStartPos = Float.valueOf(input1.getText().toString());
                                    textStartPos.setText(mStartPos+" m");
                                    pref.setStartPos(mStartPos);
                                }

                            }
                        });
                // Make a "Cancel" button
                // that simply dismisses the alert
                alert1.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int whichButton) {
                            }
                        });
                alert1.show();
                break;
            default:
                break;
        }

    }

}
