/*
 * Settings screen for measurement and file-save options, kept in PrefManager. onCreate reads the
 * stored values into checkboxes and text views, then binds to BTService. The prefix, core-number
 * and threshold dialogs write to the preferences as soon as OK is pressed. The Confirm button
 * writes the checkbox states and applies the rules linking prefix naming, manual save and SOR
 * saving. When the service delivers a diagnostic packet, two 16-bit values are taken from it,
 * stored, and the whole screen is reloaded from the preferences.
 */
package com.alnevex.minion_x.view.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.common.CustomDialog;
import com.alnevex.minion_x.view.measurement.SetParams;

import java.util.ArrayList;

/**
 * One activity acts as the click listener for every clickable view, and onClick tells them apart
 * by view id.
 */
public class SettingActivityEx extends Activity implements View.OnClickListener {
    private static final String TAG = "SettingActivityEx";

    /**
     * Request codes that onActivityResult compares against its requestCode to decide which field a
     * returned selection belongs to.
     */
    private static final int REQ_WAVE_LEN = 1;
    private static final int REQ_TX_MODE = 2;
    private static final int REQ_DISTANCE = 3;
    private static final int REQ_PULSE_WIDTH = 4;
    private static final int REQ_AVERAGE = 5;
    private static final int REQ_CODE_LENGTH = 6;
    private static final int REQ_EVENT_THRESHOLD = 7;

    /**
     * Set in onCreate before initLayout copies it into the version label; it stays null if the
     * package lookup fails.
     */
    String currentVersion = null;

    /**
     * Dialog id passed to createDialog from the back-key handler.
     */
    private static final int DIALOG_MOVE_TO_MAIN_ACTIVITY = 1;

    private Context context;
    private PrefManager pref;
    private Handler handler = new Handler();
    private BTService mBTService;
    /**
     * 16-bit value read from bytes 12 and 13 of a diagnostic packet, and also stored through
     * pref.setWaveLength.
     */
    private int moduleType = 0;
    /**
     * Becomes true only inside onServiceConnected and false in onServiceDisconnected, so it
     * reflects an established connection rather than a bind request.
     */
    private boolean isBinding = false;

    private LinearLayout thresholdMenu;
    private CheckBox manualSave, savePDF, saveSOR, saveXLS, prefixChk;
    private CheckBox hrMode;
    private TextView prefixSOR, coreSOR, versionApp;
    private TextView otdrrHW;


    private TextView textWaveLength;
    private TextView textDistance;
    private TextView textPulseWidth;
    private TextView textLossEventThreshold;
    private TextView textReflEventThreshold;
    private TextView textAverage;
    private TextView textIOR;
    private Button btnConfirm;
    private Button btnTxMode;
    private Button btnEventThreshold;
    private Button btnCancel;
    private Button btnDiagnostic;

    private String[] arrWaveLen;
    private String[] arrTxMode;
    private String[] arrDisanceSpan;
    private String[] arrEventThreshold;
    private String[] arrAverage;
    private String mWaveLen;
    private String mCoreSOR, mPrefixSOR;
    private String mTxMode;
    private float mDistanceSpan;
    private int mPulse;
    private float mLossEventThreshold;
    private float mReflEventThreshold;
    private int mAverage;
    private int mReadLen;
    private float mIOR;
    private boolean mBleMode;
    /**
     * Integer copies of the checkbox states, 1 for checked and 0 for unchecked, set alongside the
     * matching preference writes.
     */
    private int mHrMode, mPDF, mXLS, mSOR, mSorSaveMode;
    private long mSamplingMhz;
    /**
     * otdrHw is filled from bytes 32 and 33 of a diagnostic packet and written back to preferences
     * as a string by saveValue.
     */
    public int otdrHw, platSw;
    private TextView platfSW;
    public SetParams setParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The version is read before initLayout because initLayout puts currentVersion into the
        // label, and pref must exist before initLayout reads the thresholds from it.
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_setup_ex);

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        pref = PrefManager.getInstance(context);

        // A failure while loading the layout or the settings is only printed, so the service
        // binding below still runs.
        try {
            initLayout();
            getSettingValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindingService();

    }

    /**
     * Skips binding only once a connection has been reported. Before onServiceConnected runs, a
     * second call binds again.
     */
    private void bindingService() {
        if (!isBinding) {
            Intent intent = new Intent(context, BTService.class);
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only after a connection was reported. After onServiceDisconnected has cleared the
     * flag, nothing is unbound.
     */
    private void unbindingService() {
        if (isBinding) {
            unbindService(mServiceConnection);
        }
    }

    /**
     * Looks up the views and registers click handling only where onClick has a case. The HR-mode,
     * PDF, SOR and XLS boxes simply toggle, and their state is read when Confirm is pressed.
     */
    private void initLayout() {

        thresholdMenu = (LinearLayout) findViewById(R.id.thresholdMenu);
        manualSave = (CheckBox) findViewById(R.id.manualSave);
        manualSave.setOnClickListener(this);
        hrMode = (CheckBox) findViewById(R.id.CheckHrMode);
        savePDF = (CheckBox) findViewById(R.id.savePDF);
        saveSOR = (CheckBox) findViewById(R.id.saveSOR);
        saveXLS = (CheckBox) findViewById(R.id.saveXLS);
        prefixChk = (CheckBox) findViewById(R.id.prefixChk);
        prefixChk.setOnClickListener(this);
        otdrrHW = (TextView) findViewById(R.id.otdrrHW);
        prefixSOR = (TextView) findViewById(R.id.prefixSOR);
        prefixSOR.setOnClickListener(this);
        coreSOR = (TextView) findViewById(R.id.coreSOR);
        coreSOR.setOnClickListener(this);
        versionApp = (TextView) findViewById(R.id.version);
        versionApp.setText(currentVersion);

        textWaveLength = (TextView) findViewById(R.id.textWaveLength);
        textDistance = (TextView) findViewById(R.id.textDistanceSpan);
        textPulseWidth = (TextView) findViewById(R.id.textPulseWidth);
        textLossEventThreshold = (TextView) findViewById(R.id.textLossEventThreshold);
        textLossEventThreshold.setOnClickListener(this);
        // These texts are set again in getSettingValue after the out-of-range correction, which is
        // what the screen finally shows.
        textLossEventThreshold.setText(String.valueOf(pref.getLossEventThresholdEx()));
        textReflEventThreshold = (TextView) findViewById(R.id.textReflEventThreshold);
        textReflEventThreshold.setOnClickListener(this);
        textReflEventThreshold.setText(String.valueOf(pref.getReflEventThresholdEx()));
        textAverage = (TextView) findViewById(R.id.textAverage);
        textIOR = (TextView) findViewById(R.id.textIOR);

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Copies every stored setting into the widgets and the m* fields. It runs from onCreate and
     * again after each diagnostic packet, and it throws if initLayout has not yet found the views.
     */
    public void getSettingValue() throws Exception {
        if (pref.getSorSaveMode() == 1) {
            manualSave.setChecked(true);
        } else {
            manualSave.setChecked(false);
        }
        if (pref.getHrMode()) {
            hrMode.setChecked(true);
        } else {
            hrMode.setChecked(false);
        }
        if (pref.getSavePDF()) {
            savePDF.setChecked(true);
        } else {
            savePDF.setChecked(false);
        }
        if (pref.getSaveXLS()) {
            saveXLS.setChecked(true);
        } else {
            saveXLS.setChecked(false);
        }
        if (pref.getSaveSOR()) {
            saveSOR.setChecked(true);
        } else {
            saveSOR.setChecked(false);
        }
        if (pref.getPrefixChk()) {
            prefixChk.setChecked(true);
        } else {
            prefixChk.setChecked(false);
        }
        prefixSOR.setText(pref.getPrefixSOR());
        coreSOR.setText(pref.getCoreSOR());
        // Thresholds at or below 0.3 dB are replaced in storage by 1.0. For example, a stored 0.2
        // becomes 1.0 and the field shows "1.0", while 0.31 is kept.
        if (pref.getLossEventThresholdEx() <= 0.3f) {
            pref.setLossEventThresholdEx(1.0f);
        }
        if (pref.getReflEventThresholdEx() <= 0.3f) {
            pref.setReflEventThresholdEx(1.0f);
        }
        textLossEventThreshold.setText(String.valueOf(pref.getLossEventThresholdEx()));
        textReflEventThreshold.setText(String.valueOf(pref.getReflEventThresholdEx()));

        // Option lists loaded from resources for the selectable parameters.
        arrWaveLen = this.getResources().getStringArray(R.array.wavelen_ex_xxx);
        arrDisanceSpan = this.getResources().getStringArray(R.array.distance_span_ex);
        arrEventThreshold = this.getResources().getStringArray(R.array.event_threshold_ex);
        arrAverage = this.getResources().getStringArray(R.array.average_ex);
        textWaveLength.setText(pref.getWavelenString());
        // One decimal place, so a span of 12.345 shows as "12.3".
        textDistance.setText(String.format("%.1f", pref.getDistanceSpanEx()));
        // A pulse width of -1 is the stored form of AUTO, and onActivityResult maps "AUTO" back to
        // -1.
        if (pref.getPulseWidthEx() == -1) {
            textPulseWidth.setText("AUTO");
        } else {
            textPulseWidth.setText(String.valueOf(pref.getPulseWidthEx()));
        }
        textAverage.setText(String.valueOf(pref.getAverageEx()));
        pref.getReadLenEx();
        // Four decimals, for example 1.4682. onActivityResult later parses this text back into
        // mIOR.
        textIOR.setText(String.format("%.4f", pref.getIOREx()));
        mWaveLen = pref.getWavelenString();
        mDistanceSpan = pref.getDistanceSpanEx();
        mPulse = pref.getPulseWidthEx();
        mLossEventThreshold = pref.getLossEventThresholdEx();
        mReflEventThreshold = pref.getReflEventThresholdEx();
        mAverage = pref.getAverageEx();
        mReadLen = pref.getReadLenEx();
        mSamplingMhz = pref.getSamplingMhzEx();
        mIOR = pref.getIOREx();
    }

    /**
     * Writes each checkbox state to the preferences and to its int mirror, without the prefix and
     * SOR rules that Confirm applies. It returns chkVal's result, which is true.
     */
    private boolean saveValue() {
        boolean isResult = chkVal();
        if (manualSave.isChecked()) {
            mSorSaveMode = 1;
            pref.setSorSaveMode(1);
        } else {
            mSorSaveMode = 0;
            pref.setSorSaveMode(0);
        }
        if (hrMode.isChecked()) {
            mHrMode = 1;
            pref.setHrMode(true);
        } else {
            mHrMode = 0;
            pref.setHrMode(false);
        }
        if (savePDF.isChecked()) {
            mPDF = 1;
            pref.setSavePDF(true);
        } else {
            mPDF = 0;
            pref.setSavePDF(false);
        }
        if (saveXLS.isChecked()) {
            mXLS = 1;
            pref.setSaveXLS(true);
        } else {
            mXLS = 0;
            pref.setSaveXLS(false);
        }
        if (saveSOR.isChecked()) {
            mSOR = 1;
            pref.setSaveSOR(true);
        } else {
            mSOR = 0;
            pref.setSaveSOR(false);
        }
        if (prefixChk.isChecked()) {
            pref.setPrefixChk(true);
        } else {
            pref.setPrefixChk(false);
        }
        // Both branches store the decimal text of otdrHw, so 1111 is saved as "1111" either way.
        if (otdrHw == 1111) {
            pref.setOtdrHW("1111");
        } else {
            pref.setOtdrHW(Integer.toString(otdrHw));
        }

        return isResult;
    }

    private boolean chkVal() {
        return true;
    }

    @Override
    protected void onResume() {
        // Binds every time the activity resumes, without checking isBinding.
        super.onResume();
        Intent intent = new Intent(context, BTService.class);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The service is unbound before the activity is torn down, and only if a connection was
        // reported.
        unbindingService();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key clears the A and B bar positions and asks for confirmation. Returning true
        // consumes the key, so the activity closes only through the dialog's positive button.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                pref.setBarApos(0);
                pref.setBarBpos(0);
                createDialog(DIALOG_MOVE_TO_MAIN_ACTIVITY).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            // Confirm writes only the checkbox states. The prefix, core number and thresholds were
            // already stored by their dialogs when OK was pressed.
            case R.id.btnConfirm:
                if (manualSave.isChecked()) {
                    mSorSaveMode = 1;
                    pref.setSorSaveMode(1);
                } else {
                    mSorSaveMode = 0;
                    pref.setSorSaveMode(0);
                }

                if (hrMode.isChecked()) {
                    mHrMode = 1;
                    pref.setHrMode(true);
                } else {
                    mHrMode = 0;
                    pref.setHrMode(false);
                }

                if (savePDF.isChecked()) {
                    mPDF = 1;
                    pref.setSavePDF(true);
                } else {
                    mPDF = 0;
                    pref.setSavePDF(false);
                }
                if (saveXLS.isChecked()) {
                    mXLS = 1;
                    pref.setSaveXLS(true);
                } else {
                    mXLS = 0;
                    pref.setSaveXLS(false);
                }
                // Prefix naming is kept only when its box is checked and both the stored prefix
                // and core number are non-empty, and it then forces manual save off. For example,
                // a prefix of "A" with an empty core number turns prefix naming off and clears
                // "A".
                if (prefixChk.isChecked() && !"".equals(pref.getPrefixSOR()) && !"".equals(pref.getCoreSOR())) {
                    pref.setPrefixChk(true);
                    pref.setSorSaveMode(0);
                } else {
                    pref.setPrefixChk(false);
                    pref.setPrefixSOR("");
                    pref.setCoreSOR("");
                }
                // This block runs last, so unchecking SOR overrides the steps above: it turns off
                // manual save and prefix naming and clears both strings.
                if (saveSOR.isChecked()) {
                    mSOR = 1;
                    pref.setSaveSOR(true);
                } else {
                    mSOR = 0;
                    pref.setSaveSOR(false);
                    pref.setSorSaveMode(0);
                    pref.setPrefixChk(false);
                    pref.setPrefixSOR("");
                    pref.setCoreSOR("");
                }
                Toast.makeText(context, getResources().getString(R.string.setting_saved), Toast.LENGTH_SHORT).show();

                finish();
                break;
            // Manual save and prefix naming exclude each other. Clicking manual save clears the
            // prefix box whether the click checked or unchecked it.
            case R.id.manualSave:
                if (prefixChk.isChecked()) {
                    pref.setPrefixChk(false);
                    prefixChk.setChecked(false);
                }
                break;
            // Likewise, clicking the prefix box clears manual save and stores save mode 0 at once.
            case R.id.prefixChk:
                if (manualSave.isChecked()) {
                    mSorSaveMode = 0;
                    pref.setSorSaveMode(0);
                    manualSave.setChecked(false);
                }
                break;
            // The prefix entered here is stored when OK is pressed. Confirm can still clear it
            // under the rules above, and Cancel leaves everything unchanged.
            case R.id.prefixSOR: {
                AlertDialog.Builder alert2 = new AlertDialog.Builder(this);

                alert2.setTitle("Title");
                final EditText input2 = new EditText(this);
                // The input is plain text.
                input2.setInputType(InputType.TYPE_CLASS_TEXT);
                alert2.setView(input2);

                // The later setTitle call replaces "Title", so the dialog shows "Location".
                alert2.setTitle("Location");
                input2.setText("" + pref.getPrefixSOR());

                alert2.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mPrefixSOR = input2.getText().toString();
                        prefixSOR.setText("" + mPrefixSOR);
                        pref.setPrefixSOR(mPrefixSOR);
                    }
                });
                alert2.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert2.show();
                break;
            }
            case R.id.coreSOR: {
                AlertDialog.Builder alert3 = new AlertDialog.Builder(this);

                alert3.setTitle("Title");
                final EditText input3 = new EditText(this);
                // The input is a number with decimals allowed. The dots are removed after
                // entry.
                input3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                alert3.setView(input3);

                alert3.setTitle("Core No.");
                input3.setText("" + pref.getCoreSOR());

                alert3.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mCoreSOR = input3.getText().toString();
                        // The pattern matches a literal dot, so an entry of "1.2.3" is stored as
                        // "123".
                        String replace = mCoreSOR.replaceAll("[.]", "");
                        coreSOR.setText("" + replace);
                        pref.setCoreSOR(replace);
                    }
                });
                alert3.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert3.show();
                break;
            }
            // A value entered here is stored at once. If it is 0.3 or lower, getSettingValue
            // replaces it with 1.0 on its next run, which happens in onCreate or after a
            // diagnostic packet.
            case R.id.textLossEventThreshold: {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle("Title");
                final EditText input = new EditText(this);
                // The input type restricts entry to decimal numbers. A minus sign is not allowed,
                // but an empty field still gets through.
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                alert.setView(input);

                alert.setTitle("Loss Event Threshold(dB)");
                input.setText("" + pref.getLossEventThresholdEx());

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Float.valueOf throws NumberFormatException on empty or malformed text,
                        // for example when OK is pressed with the field cleared; the stored value
                        // then stays and the user is asked to check the input.
                        try {
                            // For example, "0.5" parses to 0.5f and the field shows "0.5".
                            mLossEventThreshold = Float.valueOf(input.getText().toString());
                            textLossEventThreshold.setText("" + mLossEventThreshold);
                            pref.setLossEventThresholdEx(mLossEventThreshold);
                        } catch (NumberFormatException e) {
                            Toast.makeText(context, "Please check the input value.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert.show();
                break;
            }
            case R.id.textReflEventThreshold: {
                AlertDialog.Builder alert1 = new AlertDialog.Builder(this);

                alert1.setTitle("Title");
                final EditText input1 = new EditText(this);
                // Same decimal-only input as the loss threshold, so no negative value can be
                // typed.
                input1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                alert1.setView(input1);

                alert1.setTitle("Refl. Event Threshold(dB)");
                input1.setText("" + pref.getReflEventThresholdEx());

                alert1.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Same parsing as the loss threshold: empty or non-numeric input stores
                        // nothing and asks the user to check the input.
                        try {
                            mReflEventThreshold = Float.valueOf(input1.getText().toString());
                            textReflEventThreshold.setText("" + mReflEventThreshold);
                            pref.setReflEventThresholdEx(mReflEventThreshold);
                        } catch (NumberFormatException e) {
                            Toast.makeText(context, "Please check the input value.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alert1.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert1.show();
                break;
            }
        }
    }

    /**
     * Builds a new CustomDialog for each call. An id with no case returns a dialog with no message
     * or buttons set.
     */
    private CustomDialog createDialog(int id) {
        final CustomDialog customDialog = new CustomDialog(context);
        switch (id) {
            case DIALOG_MOVE_TO_MAIN_ACTIVITY:
                customDialog.setMessage(R.string.save_exit);
                customDialog.setTitle(R.string.setup_setting_otdr);
                customDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        // Finishing here writes no checkbox states, because only Confirm stores
                        // those.
                        finish();
                    }
                });
                customDialog.setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                break;
        }
        return customDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before data is read, since their Intent may carry no
        // extras.
        if (resultCode != RESULT_OK) {
            return;
        }

        String text = data.getStringExtra("SELECTED_VALUE");
        // POSITION defaults to 0 when missing, so index becomes 1.
        int index = data.getIntExtra("POSITION", 0) + 1;

        // These cases update only the fields and labels, not the preferences.
        switch (requestCode) {
            case REQ_WAVE_LEN:
                textWaveLength.setText(text);
                mWaveLen = text;
                break;
            case REQ_DISTANCE:
                textDistance.setText(text);
                // Choosing a distance also re-parses IOR from its label, for example "1.4682"
                // becomes 1.4682f.
                mDistanceSpan = Float.valueOf(text);
                mIOR = Float.valueOf(textIOR.getText().toString());
                break;
            case REQ_PULSE_WIDTH:
                // "AUTO" is turned into -1 before parsing, because Integer.valueOf would throw on
                // the word itself.
                if (text.equals("AUTO")) {
                    textPulseWidth.setText("AUTO");
                    text = "-1";
                } else {
                    textPulseWidth.setText(text);
                }
                mPulse = Integer.valueOf(text);
                break;
            // One returned value sets both the loss and the reflection threshold.
            case REQ_EVENT_THRESHOLD:
                textLossEventThreshold.setText(text);
                textReflEventThreshold.setText(text);
                mLossEventThreshold = Float.valueOf(text);
                mReflEventThreshold = Float.valueOf(text);
                break;
            case REQ_AVERAGE:
                textAverage.setText(text);
                mAverage = Integer.valueOf(text);
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On connection it records the service from the MainBinder and registers a callback in which
     * only onDiagnostic does any work.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(TAG, "onServiceConnected Service Connected");
            isBinding = true;
            mBTService = ((BTService.MainBinder) service).getService();
            mBTService.setBTServiceCallback(new BTService.BTServiceCallback() {

                @Override
                public void onSaveCompleted(final String filePath) {
                }

                @Override
                public void onReceivePacketCount(int receiveCnt) {
                }

                @Override
                public void onConnectState(int state) {

                }

                @Override
                public void onNack() {
                }

                @Override
                public void onBusy() {
                }

                @Override
                public void onPassword() {}

                @Override
                public void onDiagnostic(final ArrayList<Byte> data) {
                    // The packet handling is posted to the UI thread because it changes views and
                    // then reloads the whole screen.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Bytes 12 and 13 are joined by CommonUtil into one short. The packet
                            // must hold at least 34 bytes, or ArrayList.get throws.
                            int offset = 12;
                            byte[] validData = new byte[2]; // Get WaveLength (nm)
                            validData[0] = data.get(offset + 0);
                            validData[1] = data.get(offset + 1);
                            moduleType = CommonUtil.convertByteArrayToShort(validData);
                            pref.setWaveLength(moduleType);


                            // The same two-byte conversion at bytes 32 and 33. A result of 1111 is
                            // shown as "PM Mode", and any other value is shown as its number.
                            offset = 32; // OTDR hardware value (1111 means PM mode)
                            validData[0] = data.get(offset + 0);
                            validData[1] = data.get(offset + 1);
                            otdrHw = CommonUtil.convertByteArrayToShort(validData);

                            if (otdrHw == 1111) {
                                otdrrHW.setText("PM Mode");
                                pref.setOtdrHW("1111");
                            } else {
                                otdrrHW.setText(Integer.toString(otdrHw ));
                                pref.setOtdrHW(Integer.toString(otdrHw));
                            }

                            // Reloading the screen here also reapplies the 0.3 dB threshold
                            // correction. Exceptions from the reload are discarded.
                            try {
                                getSettingValue();
                            } catch (Exception e) {
                            }
                        }

                    });
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag makes onDestroy skip unbindService for a connection that has
            // already dropped.
            mBTService = null;
            isBinding = false;
        }
    };
}
