/*
 * Drives the start screen of the app: it binds to BTService, lets the user pick a Bluetooth device
 * and connect or disconnect it, and opens the measurement, analysis, setup and PM screens.
 * Connection state lives in isBtConnected and mBleConnectWait_flag. They change when
 * onActivityResult starts a connect attempt and when MainReceiver gets one of three connect-state
 * broadcasts, and onResume and the click handlers read them to choose the status text and icon.
 * The usual order is onCreate registering the receiver and binding the service, then
 * onServiceConnected supplying mBTService and the Bluetooth adapter. After that, btnConnect goes
 * through Bluetooth enabling and device discovery and returns to onActivityResult, which calls
 * connect. Permissions are requested on every onStart, and the eight results are checked by their
 * position.
 */
package com.alnevex.minion_x.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.parser.PacketManager;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.BTClassic.DeviceDiscoveryActivity;
import com.alnevex.minion_x.view.analysis.AnalysisActivity;
import com.alnevex.minion_x.view.common.CustomDialog;
import com.alnevex.minion_x.view.measurement.MeasureActivity;
import com.alnevex.minion_x.view.measurement.SetParams;
import com.alnevex.minion_x.view.setting.SettingActivityEx;

import java.util.ArrayList;

public class OtdrMainActivity extends Activity implements View.OnClickListener {

    /**
     * Request code shared by requestPermission, the re-request in the rationale dialog, and the
     * switch in onRequestPermissionsResult that matches the answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    private static final String TAG = "OtdrMainActivity";

    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRAS_DEVICE_MODE = "DEVICE_MODE";

    /**
     * Values written to mBTService.mode; goToPmMode sets PM_MODE before it sends the diagnostic
     * command.
     */
    public static final int OTDR_MODE = 1;
	public static final int PM_MODE = 2;
    private static final int DIALOG_FINISH = 1;
    private static final int DISCONNECT = 1;

    private static final int RESULT_BT_SELECTED = 2;
    private Context context;
    public SetParams setParams, setParams1;
	private static final int REQUEST_APP_UPDATE = 555;

    private static final int MY_PERMISSION_RESPONSE = 200;
    private BluetoothAdapter bluetoothAdapter;

    private BluetoothDevice bluetoothDevice;

    private Handler handler;

    private PrefManager pref;

    private RelativeLayout setupActivity;

    private Button btnMeasure, btnStatus, btnSetup, btnConnect ;

    private BTService mBTService;

    private Intent btServiceIntent;

    private TextView textConnectStatus;
	String currentVersion,btDeviceName;
    private TextView versionApp;
	private String device_version;
	private String store_version;

	private TextView ofixDeviceName;

	private ToggleButton toggleOtdrPmMode;

    /**
     * True only between a connected broadcast and a fail or disconnect broadcast; MainReceiver is
     * the only code that sets it.
     */
    private boolean isBtConnected = false;

    private int passw;

    private int pwFlag = 0;

    public MainReceiver mainReceiver;

    /**
     * Set to 1 when a connect attempt starts and reset to 0 by batchAfterFinishToConnect; onResume
     * puts it in front of the retry text while a connect is pending.
     */
    private int mBleConnectRetry = 0;

    private ImageView bleConnectStatus;

    private ProgressDialog mConnectDlg;

    /**
     * True from the moment onActivityResult starts a connect until any broadcast reaches
     * MainReceiver, so it marks a connect attempt with no answer yet.
     */
    private boolean mBleConnectWait_flag = false;

	/**
	 * Request codes that onActivityResult tells apart: 1 for the result of device discovery, 2 for
	 * the system prompt to enable Bluetooth.
	 */
	private static final int PICK_DEVICE_REQUEST       = 1;
	public static final int TURN_ON_BLUETOOTH         = 2;

    private ImageView main_version;

	private static final int CHOOSE_OFIX 				= 2;
	private static final int CONNECT_BLUETOOTH 			= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_otdr_main);

		try {
			// The version name is shown in versionApp; if the package lookup fails, currentVersion
			// stays null and the label is set to null text.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		pref = PrefManager.getInstance(context);

		// This first dialog never gets a message or style, because showProgressDialog always
		// dismisses and nulls it and then builds a new one.
		mConnectDlg = new ProgressDialog(context);

		handler = new Handler();

		setupActivity = (RelativeLayout)findViewById(R.id.setupActivity);

        main_version = (ImageView) findViewById(R.id.main_version);
        main_version.setOnClickListener(this);
        main_version.setBackgroundResource(R.drawable.main);

		btnMeasure = (Button)findViewById(R.id.btnMeasure);
		btnMeasure.setOnClickListener(this);

		btnConnect = (Button)findViewById(R.id.btnConnect);
		btnConnect.setOnClickListener(this);

		btnStatus = (Button)findViewById(R.id.btnStatus);
		btnStatus.setOnClickListener(this);

		btnSetup = (Button)findViewById(R.id.btnSetup);
		btnSetup.setOnClickListener(this);

		textConnectStatus = (TextView)findViewById(R.id.textConnectStatus);

		versionApp = (TextView) findViewById(R.id.version);
		versionApp.setText(currentVersion);

        bleConnectStatus = (ImageView)findViewById(R.id.bleConnectStatus);

        ofixDeviceName = (TextView) findViewById(R.id.ofixDeviceName);
		
		toggleOtdrPmMode = (ToggleButton) findViewById(R.id.toggleOtdrPmMode);

            // The PM toggle is shown and wired only when the stored device version equals 2; for
            // any other value it stays invisible and has no listener.
            if (pref.getOFIXversion()==2){

				toggleOtdrPmMode.setVisibility(View.VISIBLE);
			

				toggleOtdrPmMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						// Unchecking does nothing. Both branches below set the toggle back to
						// false, which calls this listener again with isChecked false, so the
						// toggle acts as a one-shot button.
						if (isChecked) {

							if (isBtConnected) {

								// goToPmMode goes through mBTService, so it relies on the service
								// being bound; isBtConnected can only be true after a broadcast
								// that follows a connect through that service.
								goToPmMode();

								toggleOtdrPmMode.setChecked(false);
								Toast.makeText(context, "PM Mode is active now", Toast.LENGTH_SHORT).show();

								Intent intent = new Intent(context, PmActivity.class);
								startActivity(intent);
							} else {

								toggleOtdrPmMode.setChecked(false);
								Toast.makeText(context, "Connect the OFIX", Toast.LENGTH_SHORT).show();
							}

						}
					}
				});
			} else {


				toggleOtdrPmMode.setVisibility(View.INVISIBLE);
			}

		// Clears the stored connected flag at start-up, because the in-memory isBtConnected also
		// starts false.
		pref.setBTConnected(false);

        // The receiver is registered once per activity instance, and onDestroy unregisters it only
        // while mBTService is non-null.
        if (mainReceiver == null) {

            mainReceiver = new MainReceiver();
            this.registerReceiver(mainReceiver, makeBTIntentFilter());
        }

		// This local Intent shadows the btServiceIntent field; onStart binds again only while
		// isBinding is still false.
		Intent btServiceIntent = new Intent(context, BTService.class);
		bindService(btServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);



	}


	//PM MODE====================
	public void goToPmMode(){

		// Switches the service to PM mode and sends a new default SetParams with the diagnostic
		// command. The caller then opens PmActivity.
		mBTService.mode = PM_MODE;

		setParams = new SetParams();
		mBTService.sendSettingData(setParams, PacketManager.CMD_DIAGNOSTIC);
	}

    /**
     * Builds the filter for exactly the three actions MainReceiver.onReceive compares against, so
     * a new action has to be added in both places.
     */
    private IntentFilter makeBTIntentFilter(){
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("kr.co.freesoft.BLUETOOTH_CONNECT_FAIL");
        intentFilter.addAction("kr.co.freesoft.BLUETOOTH_CONNECTED");
        intentFilter.addAction("kr.co.freesoft.BLUETOOTH_DISCONNECT");


        return intentFilter;
    }

	@Override
	protected void onStart() {
		// Requests all eight permissions on every start, whatever checkPermission would report;
		// the answer arrives in onRequestPermissionsResult.
		requestPermission();
		// isBinding becomes true only in onServiceConnected, so a start that comes before the
		// first connection callback binds once more.
		if (!isBinding) {
			btServiceIntent = new Intent(context, BTService.class);
			bindService(btServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

		}

		super.onStart();
	}

	/**
	 * Set true when the binder arrives and cleared in onDestroy after unbindService, so unbinding
	 * happens at most once per true value.
	 */
	private boolean isBinding;
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LogUtil.d(TAG, "onServiceConnected Service Connected");
			// The binder is cast to BTService.MainBinder, so the service has to return that type
			// from onBind for this cast to succeed.
			mBTService = ((BTService.MainBinder)service).getService();
			mBTService.setBTServiceCallback(new BTService.BTServiceCallback() {


				@Override
				public void onDiagnostic(ArrayList<Byte> receiveData) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}

				@Override
				public void onNack() {

				}

				@Override
				public void onReceivePacketCount(int receivedPackets) {

				}

				// onConnectState is the only callback here that acts: any state change from the
				// service closes the "Connect to OTDR" spinner. The UI labels are still driven by
				// the broadcasts.
				@Override
				public void onConnectState(int state) {
					dismissProgressDialog();
				}

				@Override
				public void onBusy() {



				}

				@Override
				public void onPassword() {

				}

				@Override
				public void onSaveCompleted(String filePath) {

				}

			});

			isBinding = true;

			LogUtil.d(TAG, "pref.isBluetoothBonded : " +pref.isBluetoothBonded() + ", pref.getMacAddr : " + pref.getMacAddress());
			// bluetoothAdapter is assigned only here, so checkTurnOnAndConnect and
			// onActivityResult need the service to be connected first.
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Called only when the service connection is lost; a normal unbindService in onDestroy
			// leaves mBTService set, so the disconnect call there still reaches the service.
			mBTService = null;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unbinds before disconnecting. The service reference kept in mBTService is still used
		// just afterwards to unregister the receiver and drop the link.
		if (isBinding == true) {
			unbindService(mServiceConnection);
			isBinding = false;
		}
		if (mBTService != null){

			this.unregisterReceiver(mainReceiver);
			mBTService.disconnect();
		}



		super.onDestroy();
	}

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
		
        // The back key is intercepted on key down and shows the exit confirmation instead of
        // closing; returning true stops the default back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) 
            {
                case KeyEvent.KEYCODE_BACK:
                    createDialog(DIALOG_FINISH).show();
                    return true;
            }      
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void finish() {
		super.finish();
	}

	private CustomDialog createDialog(int id)
	{
		// Only DIALOG_FINISH builds a dialog; any other id returns null, and onKeyDown calls show
		// on the result directly.
		switch(id) {
		case DIALOG_FINISH:
			final CustomDialog customDialog = new CustomDialog(context);
			customDialog.setTitle(getResources().getString(R.string.common_dialog_title));
			customDialog.setMessage(getResources().getString(R.string.dialog_msg_finish));
			
			customDialog.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					// Only the positive button finishes the activity, and onDestroy then unbinds
					// and disconnects.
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

		default:
			break;
		}		
		return null;
	}

    @Override
    protected void onResume() {
		
        super.onResume();

		// Picks one of three status displays: connected, pending connect (shows the retry count,
		// for example 1 followed by the retry text), or disconnected.
		if (isBtConnected == true) {

			textConnectStatus.setText(R.string.ble_connected);
			bleConnectStatus.setBackgroundResource(R.drawable.ble_active);

		} else {

			if (mBleConnectWait_flag == true) {

				textConnectStatus.setText(mBleConnectRetry + getString(R.string.ble_connect_retry));
				bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
			} else {

				textConnectStatus.setText(R.string.ble_disconnected);
				bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
			}
		}

    }

    private void connectButton() {

        // Acts as a toggle. A live link is dropped, and an idle state starts enabling and
        // discovery. A pending attempt only resets the display, and the wait flag stays set until
        // a broadcast clears it.
        if (isBtConnected == true) {

            // Sets the disconnected display right away; isBtConnected itself is cleared only when
            // the disconnect broadcast reaches MainReceiver.
            mBTService.disconnect();

            textConnectStatus.setText(R.string.ble_disconnected);
            bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
        } else {
            if (mBleConnectWait_flag == true) {

                textConnectStatus.setText(R.string.ble_disconnected);
                bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
            } else {
                checkTurnOnAndConnect();
            }
        }
    }
    
    /**
     * Drops the link, resets the retry counter and closes the spinner in one step.
     */
    private void batchAfterFinishToConnect() {
    
        mBTService.disconnect();
        mBleConnectRetry = 0;

        dismissProgressDialog();
    }
    
	@Override
	public void onClick(View view) {

		int id = view.getId();

		switch (id) {

            case R.id.btnConnect:
                connectButton();
                break;

			// Measure
			case R.id.btnMeasure:

                // Measurement needs a live link; otherwise the status is forced to disconnected
                // and an alert with a single OK button is shown.
                if (isBtConnected) {
	                Intent intent = new Intent(context, MeasureActivity.class);
	                startActivity(intent);
                } else {
                    textConnectStatus.setText(R.string.ble_disconnected);
                    bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);

                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.ble_alert);
                    dlgAlert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //dismiss the dialog
                                }
                            });
                    dlgAlert.create().show();
                }

				break;

            case R.id.btnSetup:
                Intent intent1 = new Intent(context, SettingActivityEx.class);
                startActivity(intent1);

                break;

			// Analysis
			case R.id.btnStatus:
				Intent intent2 = new Intent(context, AnalysisActivity.class);
				startActivity(intent2);

				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {


		// A device comes back from DeviceDiscoveryActivity. A connect is started only if the
		// result is OK and no link is up; a cancelled pick leaves the state as it is.
		if (requestCode == PICK_DEVICE_REQUEST) {
			
			if (resultCode == Activity.RESULT_OK) {
				
				// The device object, address and name all come from extras that
				// DeviceDiscoveryActivity puts into its result; the name is shown before the
				// connection is confirmed.
				bluetoothDevice = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String btMacAddr = data.getStringExtra(EXTRAS_DEVICE_ADDRESS);
                btDeviceName = data.getStringExtra(EXTRAS_DEVICE_NAME);
                ofixDeviceName.setText(btDeviceName);

				if (!isBtConnected) {

					// Sets the pending state before connect: the spinner, retry count 1 and the
					// wait flag. MainReceiver or onConnectState clears them when the service
					// answers.
					showProgressDialog("Connect to OTDR");
					mBleConnectRetry = 1;
					mBleConnectWait_flag = true;
					textConnectStatus.setText(R.string.ble_connect_try);

					// If Bluetooth was switched off in the meantime, no connect is sent, but the
					// pending state stays until a broadcast arrives.
					if (bluetoothAdapter.isEnabled() == true) {
                        mBTService.connect(bluetoothDevice);
					}

					LogUtil.d(TAG, "Pairing BT Mac Address = " + btMacAddr);
				}
			}
			
		} else if (requestCode == TURN_ON_BLUETOOTH) {
			Intent intent = new Intent(OtdrMainActivity.this, DeviceDiscoveryActivity.class);
			startActivityForResult(intent, PICK_DEVICE_REQUEST);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

    public void checkTurnOnAndConnect() {

        // With Bluetooth on, discovery opens straight away; otherwise the system enable prompt
        // runs first, and its result in onActivityResult opens discovery.
        if(bluetoothAdapter.isEnabled() == true) {

			pref.isBluetoothBonded();

				Intent intent = new Intent(OtdrMainActivity.this, DeviceDiscoveryActivity.class);
				startActivityForResult(intent, PICK_DEVICE_REQUEST);

        } else {
        	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, TURN_ON_BLUETOOTH);
        }
    }
    
    /**
     * Always dismisses first, which nulls mConnectDlg, so the null check passes and each call
     * builds a new spinner with the given message that the back key can cancel but an outside
     * touch cannot.
     */
    private void showProgressDialog(String msg) {
        
        dismissProgressDialog();
        
        if (mConnectDlg == null) {
            mConnectDlg = new ProgressDialog(context);
            mConnectDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mConnectDlg.setMessage(msg);
            mConnectDlg.setCanceledOnTouchOutside(false);
            mConnectDlg.setCancelable(true);
        }
        mConnectDlg.show();        
    }
    
    /**
     * Nulling the field means a second call does nothing, and the next showProgressDialog builds a
     * new dialog.
     */
    private void dismissProgressDialog() {
        if (mConnectDlg != null) {
            mConnectDlg.dismiss();
            mConnectDlg = null;
        }
    }

	/**
	 * Returns true only when every one of the eight permissions that requestPermission asks for is
	 * granted; a single denial gives false.
	 */
	private boolean checkPermission() {

		int LOCATION = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
		int BLUETOOTH = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH);
		int BLUETOOTH_ADMIN = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN);
		int WAKELOCK = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WAKE_LOCK);
		int PHONESTATE = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
		int READSTORE = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
		int WRITESTORE = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int INTERNET = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET);

		return LOCATION == PackageManager.PERMISSION_GRANTED && BLUETOOTH == PackageManager.PERMISSION_GRANTED &&
				BLUETOOTH_ADMIN == PackageManager.PERMISSION_GRANTED && WAKELOCK == PackageManager.PERMISSION_GRANTED &&
				PHONESTATE == PackageManager.PERMISSION_GRANTED && READSTORE == PackageManager.PERMISSION_GRANTED &&
				WRITESTORE == PackageManager.PERMISSION_GRANTED && INTERNET == PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermission(){

		// The order of this array sets the indexes read in onRequestPermissionsResult: 0 location,
		// 1 and 2 Bluetooth, 3 wake lock, 4 phone state, 5 and 6 storage, 7 internet.
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET},
				PERMISSION_REQUEST_CODE);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults){


        switch (requestCode){

            case PERMISSION_REQUEST_CODE :

                // Results are read by position 0 to 7, following the order in requestPermission; a
                // result array of any length above zero reaches all eight reads.
                if(grantResults.length > 0){

                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean bleAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean bleAdminAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean WakeAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadAccepted = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadStoreAccepted = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteStoreAccepted = grantResults[6] == PackageManager.PERMISSION_GRANTED;
                    boolean InternetAccepted = grantResults[7] == PackageManager.PERMISSION_GRANTED;

                    // Any single denial shows the denial toast. The rationale dialog follows only
                    // when the system says a rationale should be shown for fine location.
                    if(!locationAccepted || !bleAccepted || !bleAdminAccepted|| !WakeAccepted|| !ReadAccepted|| !WriteStoreAccepted|| !ReadStoreAccepted|| !InternetAccepted){
                        Toast.makeText(context, getResources().getString(R.string.permission_deny), Toast.LENGTH_LONG).show();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showMessageOKCancel(getResources().getString(R.string.permission_need),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // Re-requests the same eight permissions with the
                                                    // same code, so the answer comes back to this method
                                                    // again.
                                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                                                                    Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE,
                                                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
        }

	}

    /**
     * Builds a dialog with OK and CANCEL buttons; CANCEL has no listener and only closes it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(OtdrMainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("CANCEL", null)
                .create()
                .show();
    }

	/**
	 * Shows a notice that cannot be cancelled, and its OK button reopens passDialog, so the only
	 * way out is a valid entry or CANCEL in passDialog.
	 */
	public void passAlert(){

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pass_dialog);
		dialog.setCancelable(false);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtDiaTitle);
		TextView txtMsg = (TextView) dialog.findViewById(R.id.txtDiaMsg);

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

	public void passDialog(){

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		// The title is a fixed prompt string; the input takes numbers only and shows a four-mask
		// hint.
		alert.setTitle("비밀번호 입력하여 주세요.");
		input.setHint("****");
		alert.setCancelable(false);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// Empty input or a value of zero sends the user back to passAlert; for example
				// "00" parses to 0 and loops, while "0123" is stored as 123 and opens measurement.
				if (CommonUtil.isNull(input.getText().toString())){

					passAlert();

				} else {

					float vals = Float.valueOf(input.getText().toString());

					if (vals == 0){

						passAlert();
					} else {

						// Stores the entered number in preferences before opening MeasureActivity.
						pref.setEnterPW(Integer.valueOf(input.getText().toString()));

						Intent intent = new Intent(context, MeasureActivity.class);
						startActivity(intent);
					}

				}

			}
		});

		alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * Inner class, so it updates this activity's views and flags directly; onCreate registers it
	 * with the filter from makeBTIntentFilter.
	 */
	class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Every broadcast, whatever its action, closes the spinner and ends the pending state
            // before the action is checked.
            dismissProgressDialog();

            final String action = intent.getAction();

			LogUtil.d(TAG, "action : " +action);

            mBleConnectWait_flag = false;

            // On a failed connect, the service link is dropped, the state is cleared, the device
            // name is blanked and an alert with one OK button is shown.
            if (action.equals("kr.co.freesoft.BLUETOOTH_CONNECT_FAIL")) {

                textConnectStatus.setText(R.string.ble_disconnected);
                bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);

                mBTService.disconnect();
                isBtConnected = false;
                ofixDeviceName.setText("");

                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setMessage(R.string.con_failed);
                dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                dlg.show();

            } else if (action.equals("kr.co.freesoft.BLUETOOTH_CONNECTED")) {

                textConnectStatus.setText(R.string.ble_connected);
                bleConnectStatus.setBackgroundResource(R.drawable.ble_active);
                // This is the only place that marks the link as up, which enables measurement and
                // the PM toggle.
                isBtConnected = true;

            } else if (action.equals("kr.co.freesoft.BLUETOOTH_DISCONNECT")) {

                // A disconnect clears the state and the shown device name the same way a failure
                // does, but shows no alert.
                textConnectStatus.setText(R.string.ble_disconnected);
                bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
                isBtConnected = false;
                ofixDeviceName.setText("");
            }
        }
    }
    
}
