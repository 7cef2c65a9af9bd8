/*
 * Shows a live power-meter reading from a bound BTService and lets the user pick one of three
 * wavelengths and a dB or mW unit. A handler poll posted in onResume sends diagnostic requests
 * every second: first a plain one, then one sent after the chosen wavelength/unit code is stored
 * in the service's mode field. Replies come back through the service callback and are moved onto
 * the UI thread. There they are decoded from fixed byte offsets and shown. A reply whose mode word
 * is not 1111, or unchecking the toggle, stores OTDR_MODE in the service, sends one more request
 * and finishes the screen; onPause and finish stop the poll.
 */
package com.alnevex.minion_x.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.bluetooth.BluetoothClientService;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.parser.PacketManager;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.measurement.SetParams;

import java.util.ArrayList;

public class PmActivity extends Activity {

    private Context context;
    /**
     * Last mode word decoded from a diagnostic reply; any value other than 1111 makes the screen
     * leave for OTDR mode.
     */
    public int mode;
    /**
     * OTDR_MODE is written into the service's mode field before the request that leaves this
     * screen. The codes 3 to 8 below are written by the poll, one per wavelength and unit pair;
     * for example, 1490 with dB checked gives 4.
     */
    public static final int OTDR_MODE = 1;
    public static final int PM_MODE = 2;

    public static final int WL_1310_DB = 3;
    public static final int WL_1490_DB = 4;
    public static final int WL_1550_DB = 5;
    public static final int WL_1310_MW = 6;
    public static final int WL_1490_MW = 7;
    public static final int WL_1550_MW = 8;
    public SetParams setParams;
    public PacketManager packetManager;
    private int param;
    private int wvl;
    private TextView wvl1310, wvl1490, wvl1550, dBm, uW, pm_value;
    private RadioButton radio1310, radio1490, radio1550, radioDB, radioMW;
    private ToggleButton toggleOtdrPmMode1;
    private BTService mBTService;
    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected; onDestroy unbinds only
     * while it is true.
     */
    private boolean isBinding = false;
    private PrefManager pref;
    /**
     * Created with the activity on the UI thread, so pollRunnable and its reposts run there and
     * may read the radio buttons directly.
     */
    private Handler handler = new Handler();

    private int count;

    private BTService.BTServiceCallback btServiceCallback;
    private BluetoothClientService bluetoothService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_new);

        context = this;

        wvl1310 = (TextView) findViewById(R.id.wvl1310);
        wvl1490 = (TextView) findViewById(R.id.wvl1490);
        wvl1550 = (TextView) findViewById(R.id.wvl1550);
        dBm = (TextView) findViewById(R.id.dBm);
        uW = (TextView) findViewById(R.id.uW);
        radio1310 = (RadioButton) findViewById(R.id.radio1310);
        radio1490 = (RadioButton) findViewById(R.id.radio1490);
        radio1550 = (RadioButton) findViewById(R.id.radio1550);
        radioDB = (RadioButton) findViewById(R.id.radioDB);
        radioMW = (RadioButton) findViewById(R.id.radioMW);

        toggleOtdrPmMode1 = (ToggleButton) findViewById(R.id.toggleOtdrPmMode1);
        // The listener acts only on unchecking; checking the toggle sends nothing.
        toggleOtdrPmMode1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {

                    goToOtdrMode();
                    // finish also removes the poll and unchecks the toggle, so the two lines after
                    // it repeat that work. Unchecking an already unchecked toggle does not call
                    // this listener again.
                    finish();
                    handler.removeCallbacks(pollRunnable);
                    toggleOtdrPmMode1.setChecked(false);
                    Toast.makeText(context, "OTDR Mode is active now", Toast.LENGTH_SHORT).show();
                }
            }
        });

        chooseWvl();
        bindingService();
        pm_value = (TextView) findViewById(R.id.pm_value);
    }


    /**
     * Wires mutual exclusion by hand: each wavelength listener unchecks the other two buttons and
     * shows only its own label, and the unit pair does the same for dBm and uW. Unchecking fires
     * the other listeners with false, which they ignore, so the calls do not loop.
     */
    public void chooseWvl() {

        radio1310.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked == true) {
                    wvl1310.setVisibility(View.VISIBLE);
                    wvl1490.setVisibility(View.INVISIBLE);
                    wvl1550.setVisibility(View.INVISIBLE);
                    radio1490.setChecked(false);
                    radio1550.setChecked(false);
                }
            }
        });

        radio1490.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked == true) {
                    wvl1310.setVisibility(View.INVISIBLE);
                    wvl1490.setVisibility(View.VISIBLE);
                    wvl1550.setVisibility(View.INVISIBLE);
                    radio1310.setChecked(false);
                    radio1550.setChecked(false);
                }
            }
        });

        radio1550.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked == true) {
                    wvl1310.setVisibility(View.INVISIBLE);
                    wvl1490.setVisibility(View.INVISIBLE);
                    wvl1550.setVisibility(View.VISIBLE);
                    radio1310.setChecked(false);
                    radio1490.setChecked(false);
                }
            }
        });

        radioDB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked == true) {
                    dBm.setVisibility(View.VISIBLE);
                    uW.setVisibility(View.INVISIBLE);
                    radioMW.setChecked(false);
                }
            }
        });

        radioMW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked == true) {
                    dBm.setVisibility(View.INVISIBLE);
                    uW.setVisibility(View.VISIBLE);
                    radioDB.setChecked(false);

                }
            }
        });
    }

    /**
     * Sends a new SetParams with the diagnostic command through the bound service; mBTService must
     * be non-null by the time this runs.
     */
    public void getDiagDataFromPlatform(boolean enable){

        setParams = new SetParams();
        mBTService.sendSettingData(setParams, PacketManager.CMD_DIAGNOSTIC);

    }

    /**
     * Stores OTDR_MODE in the service before sending, the same order the poll uses for its
     * wavelength codes, so the request goes out after the service's mode has changed.
     */
    public void goToOtdrMode() {

       mBTService.mode = OTDR_MODE;


        setParams = new SetParams();
        mBTService.sendSettingData(setParams, PacketManager.CMD_DIAGNOSTIC);
    }

    /**
     * Same request as getDiagDataFromPlatform; the poll calls it right after writing a
     * wavelength/unit code into mBTService.mode.
     */
    public void choosePmWvl() {
        setParams = new SetParams();
        mBTService.sendSettingData(setParams, PacketManager.CMD_DIAGNOSTIC);
    }

    private void bindingService() {
        // isBinding stays false until onServiceConnected runs, so every call made before then
        // issues bindService.
        if (!isBinding) {
            Intent intent = new Intent(context, BTService.class);
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }



    /**
     * Splits ackData into 18-byte pieces, sleeping 10 ms after each full piece, and sends the
     * remainder last. For 40 bytes that is 18, 18 and 4. For 36 it is 18, 18 and then an empty
     * array, because the exit check runs only when fewer than 18 bytes remain.
     */
    private void dataSend(byte[] ackData) {
        int idx = 0;

        while (true) {
            int remainCnt = ackData.length - idx;
            if (remainCnt < 18) {
                byte[] smallPacket = new byte[remainCnt];
                System.arraycopy(ackData, idx, smallPacket, 0, remainCnt);
                sendData(smallPacket);
                break;
            }
            byte[] smallPacket = new byte[18];
            System.arraycopy(ackData, idx, smallPacket, 0, 18);
            idx += 18;
            sendData(smallPacket);

            try {
                // Blocks the calling thread between pieces; on interrupt the stack trace is
                // printed and sending continues.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns false without sending when bluetoothService is null; true only means write was
     * called, not that the peer received the data.
     */
    public synchronized boolean sendData(byte[] data) {
        boolean ack = true;
        if (bluetoothService != null) {
            bluetoothService.write(data);
        } else {
            ack = false;
        }
        return ack;
    }

    private float pm_val;
    private float pm_reading;

    @Override
    protected void onResume() {
        super.onResume();

        // Binds again on every resume; onServiceConnected then installs the callback on the
        // service anew.
        Intent intent = new Intent(context, BTService.class);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);


        // Starts the once-a-second poll. The runnable reposts itself, so it keeps running until
        // removeCallbacks is called in onPause, in finish or in the mode-switch paths.
        handler.postDelayed(pollRunnable, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the poll while the screen is hidden; onResume posts it again.
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected void onDestroy() {
        if (isBinding) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * Each tick sends a plain diagnostic request. Then, when one wavelength and one unit are
     * checked, it writes the matching code into the service and sends a second request. With no
     * wavelength or no unit checked, only the first request goes out. It reposts itself with a
     * one-second delay, so it stops only through removeCallbacks.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            getDiagDataFromPlatform(true);
            if (radio1310.isChecked()&&radioDB.isChecked()){

                mBTService.mode = WL_1310_DB;
                choosePmWvl();
            }else if(radio1490.isChecked()&&radioDB.isChecked()){

                mBTService.mode = WL_1490_DB;
                choosePmWvl();
            }else if(radio1550.isChecked()&&radioDB.isChecked()){

                mBTService.mode = WL_1550_DB;
                choosePmWvl();
            }else if(radio1310.isChecked()&&radioMW.isChecked()){

                mBTService.mode = WL_1310_MW;
                choosePmWvl();
            }else if(radio1490.isChecked()&&radioMW.isChecked()){

                mBTService.mode = WL_1490_MW;
                choosePmWvl();
            }else if(radio1550.isChecked()&&radioMW.isChecked()){

                mBTService.mode = WL_1550_MW;
                choosePmWvl();
            }

            handler.postDelayed(this, 1000);
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.d("MinionX", "onServiceConnected Service Connected");
            // Marks the binding so onDestroy knows to unbind.
            isBinding = true;
            mBTService = ((BTService.MainBinder) iBinder).getService();

            // Service Callback
            mBTService.setBTServiceCallback(new BTService.BTServiceCallback() {
                @Override
                public void onConnectState(int state) {

                }

                @Override
                public void onDiagnostic(final ArrayList<Byte> data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The service keeps this callback after the screen has finished, so a
                            // later reply is neither shown nor answered with another request.
                            if (isFinishing()) {
                                return;
                            }

                            // Two bytes at offset 0x1e form the reading in hundredths. The list
                            // must hold at least 0x22 bytes, since the mode word is read from 0x20
                            // and 0x21.
                            final byte[] byte_value = new byte[2];
                            final int value_position = 0x1e;
                            byte_value[0] = data.get(value_position + 0);
                            byte_value[1] = data.get(value_position + 1);
                            pm_val = CommonUtil.convertByteArrayToShort(byte_value);
                            // Float division keeps the decimals: a short of 1234 becomes 12.34,
                            // and -250 becomes -2.5.
                            pm_reading = pm_val / 100;

                            String val = Float.toString(pm_reading);

                            if (radioDB.isChecked()) {

                                // In dB mode a sign text goes before the number: a reading of 2.5
                                // shows as "- 2.5", while a reading of 0 or below gets "+ " in
                                // front of its own text.
                                if (pm_reading <= 0) {
                                    pm_value.setText("+ " + val);
                                } else {
                                    pm_value.setText("- " + val);
                                }

                            } else {
                                // In mW mode the number is shown without a prefix.
                                pm_value.setText(val);
                            }

                            final int mode_position = 0x20;
                            byte_value[0] = data.get(mode_position + 0);
                            byte_value[1] = data.get(mode_position + 1);
                            mode = CommonUtil.convertByteArrayToShort(byte_value);

                            // Any mode word other than 1111 triggers the same exit path as
                            // unchecking the toggle.
                            if(mode != 1111){
                                goToOtdrMode();
                                finish();
                                handler.removeCallbacks(pollRunnable);
                                toggleOtdrPmMode1.setChecked(false);
                                Toast.makeText(context, "OTDR Mode is active now", Toast.LENGTH_SHORT).show();
                               }

                        }
                    });

                }

                @Override
                public void onReceivePacketCount(int cnt) {

                }

                @Override
                public void onSaveCompleted(String fileFullName) {

                }

                @Override
                public void onNack() {

                }

                @Override
                public void onBusy() {

                }

                @Override
                public void onPassword() {

                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears both so onDestroy skips unbindService after the service has gone.
            mBTService = null;
            isBinding = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key ACTION_DOWN is consumed, routed through finish so the poll is stopped;
        // all other keys get the default handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {

        // Removing the poll here keeps it from posting more requests after the screen closes.
        handler.removeCallbacks(pollRunnable);
        // If the toggle is still checked, this unchecks it and fires its listener. Leaving by back
        // then also stores OTDR_MODE, sends a request and calls finish once more. If the toggle is
        // already unchecked, no listener runs.
        toggleOtdrPmMode1.setChecked(false);
        super.finish();
    }
}
