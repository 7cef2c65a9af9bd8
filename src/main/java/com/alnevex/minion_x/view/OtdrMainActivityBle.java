/*
 * Runs the main screen that links this app to a measuring device over Bluetooth LE and opens the
 * measurement, analysis and settings screens. At creation it registers a receiver for the
 * service's GATT broadcasts, binds BluetoothLeService and starts a background task that scans for
 * the MAC address saved in preferences and connects to it. The receiver, that task, the connect
 * button and the device-picker result all read and write the same state: isConnected,
 * mDeviceAddress, mBleConnectRetry and mBleConnectWait_flag. batchAfterFinishToConnect ends any
 * attempt by resetting the retry state and closing the shared connecting dialog. Each successful
 * connection saves the address, so the next launch reconnects to that device on its own.
 */
package com.alnevex.minion_x.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarex.bleservice.BluetoothLeService;
import com.alnevex.minion_x.R;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.BLE.DeviceScanActivity;
import com.alnevex.minion_x.view.analysis.AnalysisActivity;
import com.alnevex.minion_x.view.common.CustomDialog;
import com.alnevex.minion_x.view.measurement.MeasureActivity;
import com.alnevex.minion_x.view.setting.SettingActivity;
import com.alnevex.minion_x.view.setting.SettingActivityEx;

import java.util.ArrayList;
import java.util.List;

public class OtdrMainActivityBle extends Activity implements View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = "OtdrMainActivityBle";

	/**
	 * Id for the confirm-exit dialog; createDialog returns null for any other id.
	 */
	private static final int DIALOG_FINISH = 1;

	private Context context; 					// Activity 의 Context 정보를 관리

    // 연결되면 메인화면에 연결상태 표시
    private TextView textConnectStatus;
    /**
     * Created by checkBleConnectAndTryConnect only when not yet connected; onBackPressed reads its
     * status.
     */
    private ConnectingDlgTask asyncConnectingDlgtask;

	private Button btnMeasure = null;
	private Button btnConnect = null;
	private Button btnStatus = null;
	private Button btnSetup = null;

    /**
     * One dialog shared by the auto-connect task and the device-picker path in onActivityResult;
     * batchAfterFinishToConnect dismisses it.
     */
    private Dialog mConnectDlg;

    /**
     * Set true by the connected broadcast and false on disconnect; the background task polls it
     * from its own thread.
     */
    private boolean isConnected = false;

	/**
	 * Null until the binding completes and again after onServiceDisconnected; onActivityResult
	 * shows a toast and stops while it is null.
	 */
	private BluetoothLeService mBluetoothLeService = null;
	private Intent gattServiceIntent = null;
	/**
	 * Counts reconnect attempts after disconnects and is shown in the status text; the receiver
	 * stops retrying once it reaches 5.
	 */
	private int mBleConnectRetry = 0;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			Log.d(TAG,"onServiceConnected Service Connected");
			// The cast works because the service is bound in the same process and hands back its
			// LocalBinder.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize BluetoothLEService");
				finish();
			}
			// Automatically connects to the device upon successful start-up initialization.
            if (mDeviceAddress != null) {
                mBluetoothLeService.connect(mDeviceAddress);
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
            isConnected = false;
		}
	};

    /**
     * Also acts as a flag: while it is null, the receiver ignores connected broadcasts and does
     * not retry after a disconnect.
     */
    private String mDeviceAddress; // 연결 단말기 주소
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public String mDeviceName; // 연결 단말기 이름

	/**
	 * Request code for DeviceScanActivity; onActivityResult acts only on this code.
	 */
	static final int PICK_DEVICE_REQUEST = 0;

    /**
     * True while a connect attempt is pending; the task's wait loop stops early once it turns
     * false, and connectButton treats a press while it is true as an abort.
     */
    private boolean mBleConnectWait_flag = false;

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    Log.e(TAG,"Dbg_Navig14");
			final String action = intent.getAction();
			Log.e(TAG,"Dbg_Navig_mGattUpdateReceiver:" + action);
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                if (mDeviceAddress != null) {
                    isConnected = true;
                    textConnectStatus.setText(R.string.ble_connected);
                    textConnectStatus.invalidate(); // 강제 화면 갱신

                    batchAfterFinishToConnect();

                    // 연결 주소 저장
                    PrefManager pref = PrefManager.getInstance(context);
                    pref.setMacAddress(mDeviceAddress);
                }
		    } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
			    isConnected = false;
                textConnectStatus.setText(R.string.ble_disconnected);
                // Example: after an established link drops, the count starts at 0, so connect is
                // retried five times (counts 0 to 4). After the picker or task path, which start
                // at 1, only four more tries follow.
                if ((mBleConnectRetry < 5) && (mDeviceAddress != null)) {
                    mBluetoothLeService.connect(mDeviceAddress);
                    mBleConnectRetry++;
                    mBleConnectWait_flag = true;
                    // Shows the attempt number followed by the retry text, e.g. 3 and then the
                    // ble_retry string.
                    textConnectStatus.setText(mBleConnectRetry + getString(R.string.ble_retry));
                } else {
                    batchAfterFinishToConnect();
                }
	        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Show all the supported services and characteristics on the user interface.
                discoveredGattServices(mBluetoothLeService.getSupportedGattServices());
		    }
		}
		};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for dialogs, preferences and the background task, which all run after onCreate
		// returns.
		context = this;
		
		setContentView(R.layout.activity_otdr_main);

        // Created once so the task and the picker path show and dismiss the same dialog.
        mConnectDlg = new Dialog(context, R.style.ConnectDialog); // 연결 시도 Dialog 생성

		// define listener
		btnMeasure = (Button)findViewById(R.id.btnMeasure);
        btnMeasure.setOnClickListener(this);

		btnConnect = (Button)findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(this);

		btnStatus = (Button)findViewById(R.id.btnStatus);
        btnStatus.setOnClickListener(this);

		btnSetup = (Button)findViewById(R.id.btnSetup);
        btnSetup.setOnClickListener(this);
        // A tap opens SettingActivity and a long press opens SettingActivityEx.
        btnSetup.setOnLongClickListener(this);

        textConnectStatus = (TextView)findViewById(R.id.textConnectStatus);

		//임시 설정값으로 구성
		PrefManager pref = PrefManager.getInstance(context);	
        // The connected flag in preferences is cleared at every launch.
        pref.setBTConnected(false);

        // BLE Listener 등록
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // BLE 서비스(service) 시작
        gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected arrives
        // later on the main thread.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // auto search and connect to last device
        checkBleConnectAndTryConnect();
	}
	
	/**
	 * The actions must match the strings compared in onReceive; a new action has to be added in
	 * both places.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		return intentFilter;
	}
	
	/** Called when the activity goes into the background */
    @Override
    protected void onPause() {
        super.onPause();
    }
    
	/** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service binding, then resets retry state and the dialog.
        unbindService(mServiceConnection); // BLE 연결 종료
        batchAfterFinishToConnect();

        // Ends the app's whole process once the screen is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Back opens the confirm-exit dialog, and returning true stops the default key handling
        // for this press.
        if( event.getAction()==KeyEvent.ACTION_DOWN &&
                keyCode==KeyEvent.KEYCODE_BACK ) {
            createDialog(DIALOG_FINISH).show();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
	
	/**
	 * A call to this method executes the finish() method from the parent class.
	 * 
	 * @see
	 * android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
	}
	
    /********************************************************
     * Name : createDialog
     * Task : 각 상황별 Dialog 생성을 수행하는 함수. ID 이용
     * Parameters : ID
     ********************************************************/
    private CustomDialog createDialog(int id) {
        CustomDialog customDialog = new CustomDialog(context);
        
	    switch (id) {
        case DIALOG_FINISH:
            customDialog.setTitle(getResources().getString(R.string.common_dialog_title));
            customDialog.setMessage(getResources().getString(R.string.dialog_msg_finish));
            customDialog.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog before finish so it is not left attached to a finishing
                    // activity.
                    customDialog.dismiss();
                    // Finishing leads to onDestroy, which unbinds the service and ends the
                    // process.
                    finish();
                }
            });
            customDialog.setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            return customDialog;
	    }
	    return null;
    }
    
	/** Called when the activity is becoming visible to the user */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/** Called when the activity starts interacting with the user */
	@Override
	protected void onResume() {
		super.onResume();

        // Order matters: a live connection outranks a pending attempt, which outranks the idle
        // text.
        if (isConnected) {
			textConnectStatus.setText(R.string.ble_connected);
        } else if (mBleConnectWait_flag){
			textConnectStatus.setText(mBleConnectRetry + getString(R.string.ble_retry));
		} else {
			textConnectStatus.setText(R.string.ble_disconnected);
		}
	}

    /**
     * Connected means disconnect, pending means abort the attempt, and idle means open the
     * scanner. Every branch clears the address first, so the disconnect broadcast that follows
     * does not start a reconnect.
     */
    private void connectButton() {
        if (isConnected) {
            mDeviceAddress = null;
            mBluetoothLeService.disconnect();
            isConnected = false;
            textConnectStatus.setText(R.string.ble_disconnected);
        } else {
            if (mBleConnectWait_flag) {
                mDeviceAddress = null;
                mBluetoothLeService.disconnect();
                isConnected = false;
                textConnectStatus.setText(R.string.ble_disconnected);
                // Resets the pending flag so the next press opens the scanner instead of aborting
                // again.
                batchAfterFinishToConnect();
            } else {
                mDeviceAddress = null;
                Intent intent = new Intent(this, DeviceScanActivity.class);
                startActivityForResult(intent, PICK_DEVICE_REQUEST);
            }
        }
    }

	/**
	 * Shared reset for the end of any attempt. It is called from the receiver, the dialog cancel
	 * listener, the background task and onDestroy.
	 */
	private void batchAfterFinishToConnect() {
        // clear mBleConnectWait flag and set mBleConnectRetry to the starting value
        mBleConnectRetry = 0;
        mBleConnectWait_flag = false;

        mConnectDlg.dismiss();
    }

	/***************************************************************************
	 * 버튼 리스너 처리를 수행
	 ****************************************************************************/
	@Override
	    public boolean onLongClick(View v) {
		Intent intent = null;
		int id = v.getId();

		switch (id) {
        // Only the setup button has a long-press action. Returning true consumes the long press,
        // so onClick does not also fire.
        case R.id.btnSetup:
            intent = new Intent(context, SettingActivityEx.class);
            startActivity(intent);
            break;
            default:
    		    break;
		}
		return true;
	    }
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		int id = v.getId();
		
		switch ( id ) {
            case R.id.btnConnect:
                connectButton();
			    break;

            case R.id.btnMeasure:
                // 채널 설정 화면 이동 (측정기본설정)
			    intent = new Intent(context, MeasureActivity.class);
			    startActivity(intent);
                break;

            case R.id.btnStatus:
                // 저장 화면 이동
                intent = new Intent(context, AnalysisActivity.class);
                startActivity(intent);
                break;

            case R.id.btnSetup:
                // 설정 화면 이동
                intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
                break;

            default:
		        break;
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no bound service the picked device is dropped and has to be picked again.
        if (mBluetoothLeService == null) {
            Toast.makeText(context,"BLE 서비스가 Connection 되지 않았습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (requestCode == PICK_DEVICE_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The user picked a device.

                mDeviceName = data.getStringExtra(EXTRAS_DEVICE_NAME);
                mDeviceAddress = data.getStringExtra(EXTRAS_DEVICE_ADDRESS);

                // Sets the retry count to 1 with the pending flag on, so the receiver allows four
                // more reconnects before giving up.
                if (!isConnected) {
                    mConnectDlg.setCancelable(true);
                    mConnectDlg.setContentView(R.layout.connect_dialog);
                    mConnectDlg.show();

                    mBleConnectRetry = 1;
                    mBleConnectWait_flag = true;
                    textConnectStatus.setText(R.string.ble_alert);
                    mBluetoothLeService.connect(mDeviceAddress);
                }
            }
        }
	}

    private void discoveredGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        String uuid = null;

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();

            // Loops through available Characteristics.
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                uuid = gattCharacteristic.getUuid().toString();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // cancel(true) interrupts the background thread; the sleep loops catch the interrupt. Back
        // does not close the screen here.
        if (asyncConnectingDlgtask.getStatus() == AsyncTask.Status.RUNNING) {
            asyncConnectingDlgtask.cancel(true);
        }
    }
    
    private void checkBleConnectAndTryConnect() {
        if (isConnected == false) {
            // 연결 시도 Dialog Task 생성
            asyncConnectingDlgtask = new ConnectingDlgTask();

            asyncConnectingDlgtask.execute();
        }
    }
    
    /**
     * onPreExecute shows the dialog on the main thread. doInBackground scans for the saved
     * address, checking once a second for up to 10 seconds, then connects and waits up to 60
     * seconds. onPostExecute stops the scan, closes the dialog and reports failure.
     */
    private class ConnectingDlgTask extends AsyncTask<Void, Void, Void> {

        private BluetoothAdapter mBluetoothAdapter;

        private String savedAddressMac;
        private Context contex;

        /**
         * An empty value means the saved device was not seen; it holds the matching address once
         * found.
         */
        String searchedAddressMac = "";

        /**
         * Set by the dialog's cancel listener on the main thread and read by the background loops.
         */
        private boolean forcedCancel = false;

        public ArrayList<BluetoothDevice> mLeDeviceList = new ArrayList<>();

        /**
         * Adds each device once, checking addresses for duplicates; doInBackground reads this list
         * while the scan is still adding to it.
         */
        private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                boolean sameFlag=false;
                for(int i=0;i<mLeDeviceList.size(); i++){
                    BluetoothDevice dev = mLeDeviceList.get(i);
                    if ( device.getAddress().equals( dev.getAddress() ) ) {
                        sameFlag=true;
                        break;
                    }
                }if ( !sameFlag )
                    mLeDeviceList.add(device);
            }
        };

        public ConnectingDlgTask() {
            super();
            contex = context;
        }

        @Override
        protected void onPreExecute() {
            mConnectDlg.setCancelable(true);
            mConnectDlg.setContentView(R.layout.connect_dialog);
            // The dialog is cancelable, so back or an outside touch cancels it. That resets the
            // retry state and sets forcedCancel, which ends the wait loop and suppresses the
            // failure alert.
            mConnectDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    batchAfterFinishToConnect();
                    forcedCancel = true;
                }
            });
            mConnectDlg.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PrefManager pref = PrefManager.getInstance(context);
            int i;
            searchedAddressMac = "";

            // The address is the one saved by the receiver after the last successful connection.
            // Without one, nothing is scanned and onPostExecute reports that no device was found.
            savedAddressMac = pref.getMacAddress();

            if ((savedAddressMac != null) && (savedAddressMac != "")) {
                scanBluetooth();

                // Ten passes of one second each, so the device must appear within about 10
                // seconds.
                for (i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    for ( int idx=0; idx < mLeDeviceList.size(); idx++) {
                        BluetoothDevice device = mLeDeviceList.get(idx);
                        String scannedAddressMac = device.getAddress();
                        if (scannedAddressMac.equals(savedAddressMac)) {
                            searchedAddressMac = scannedAddressMac;
                            break;
                        }
                    }

                    if( searchedAddressMac != "" ) {
                        break; // found a device that must be matched
                    }
                }

                // If the saved device never showed up in the scan, this returns without
                // connecting, and onPostExecute then shows the "not found" message. After the user
                // cancelled the dialog it returns without connecting and without a message.
                if( searchedAddressMac == "" || forcedCancel )
                    return null;

                // Runs a single attempt. The count becomes 1, the pending flag is set, and the
                // address is set so that the receiver accepts the connected broadcast.
                for ( int retry = 0; retry < 1; retry++ ) {
                    if (isConnected == false) {
                        mBleConnectRetry = retry + 1;
                        mBleConnectWait_flag = true;
                        mDeviceAddress = searchedAddressMac;
                        if (retry > 0) {
                            mBluetoothLeService.connect(mDeviceAddress);
                        } else {
                            mBluetoothLeService.connect(mDeviceAddress);
                        }
                    }
                    // wait up to 60 seconds for the connection
                    for (i = 0; i < 120; i++) {
                        try {
                            Thread.sleep(500);
                            if (forcedCancel) {
                                break;
                            }
                            if ((isConnected == true) || (mBleConnectWait_flag == false)) {
                                return null;
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                    // Timed out without a connection, or cancelled by the user: the address is
                    // cleared before disconnecting so that the receiver's DISCONNECTED branch does
                    // not start another reconnect.
                    mDeviceAddress = null;
                    mBluetoothLeService.disconnect();
                }

                // Reached after a timeout or a cancel, to clear the retry state and the dialog.
                batchAfterFinishToConnect();
            }

            return null;
        }


        private void scanBluetooth() {

            // Uses the outer activity's getSystemService to get the adapter the scan runs on.
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is set only when a scan was started, so the scan is stopped only then.
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }

            mConnectDlg.dismiss();
            // Alerts only on a failure the user did not cancel. The message separates a device
            // that was never seen from one that was seen but did not connect.
            if ((isConnected == false) && (forcedCancel == false)) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                if (searchedAddressMac == "")
                    dlg.setMessage("Registered OTDR is not found! Try to use the connect button");
                else
                    dlg.setMessage(R.string.con_failed);
                dlg.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // OK only resets the status text; a new attempt needs the connect
                                // button.
                                textConnectStatus.setText(R.string.ble_disconnected);
                            }
                        });
                dlg.show();
            }
            super.onPostExecute(result);
        }
    }
}
