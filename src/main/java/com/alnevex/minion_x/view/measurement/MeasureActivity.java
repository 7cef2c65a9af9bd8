package com.alnevex.minion_x.view.measurement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.parser.MeasureDataItem;
import com.alnevex.minion_x.parser.OpenDatFileThread;
import com.alnevex.minion_x.parser.OpenSorFileThread;
import com.alnevex.minion_x.parser.PacketManager;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.KeyEvents;
import com.alnevex.minion_x.sor.Sor;
import com.alnevex.minion_x.sorWriteFramework.EssentialParam;
import com.alnevex.minion_x.view.OtdrMainActivity;
import com.alnevex.minion_x.view.common.ItemEventExcel;
import com.alnevex.minion_x.view.common.ItemExcel;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Measurement screen bound to the Bluetooth service.
 */
public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	private final static String TAG = "MeasureActivity"; // class name for LogUtil
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME"; // intent extra key: Bluetooth device name
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS"; // intent extra key: Bluetooth device MAC address
	public static final String EXTRA_SOR_FILENAME = "EXTRA_SOR_FILENAME"; // intent extra key: SOR file name
	public static final int TURN_ON_BLUETOOTH = 2; // request code to enable Bluetooth
	public static final int PICK_DEVICE_REQUEST = 1; // request code to run device pick
	private static final int MSG_ERROR = 1;
	private static final int MSG_NACK = 2;
	private static final int MSG_COMPLETED = 3;
	private static final int MSG_AUTORECEIVED = 4;
	private static final int MSG_BUSY = 5;
	private static final int MSG_PASSWD = 6;
	public BluetoothDevice bluetoothDevice;
	private BluetoothAdapter bluetoothAdapter; // Bluetooth adapter
	private Context context; // activity context

	private static final int SOR_MODE = 0;
	private static final int REAL_TIME_MODE = 1;
	int rtMode, rtWavelength, rtPulse; 
	float rtSpan; 
	private static final int DIALOG_MOVE_TO_MAIN_ACTIVITY = 3;
	private static final int DIALOG_NO_CHANGE = 4;

	public SetParams setParams;

	private static final int MODE_NONE = 0;
	private static final int MODE_GRAPH1 = 1;
	private static final int MODE_GRAPH2 = 2;

	private Sor orgSor;

	private static final int REQ_DISTANCE_SPAN = 1;
	private static final int REQ_AVERAGE = 2;
	private static final int REQ_PULSE = 3;
	private static final int REQ_IOR = 4;
	private static final int REQ_CHOOSE_WAVE_LEN = 5;
	private static final int REQ_HR_MODE = 6;
	private static final int REQ_HR_AUTO_MODE = 7;
	private static final int A_BAR = 1;
	private static final int B_BAR = 2;
	private static final int Center_BAR = 3;
	/**
	 * H_BAR and Center_BAR share the value 3, so they cannot be told apart when compared.
	 */
	private static final int H_BAR = 3;

	private int mMode = MODE_NONE;
	private float mDistanceSpan;
	private int mPulseWidthEx;
	private int mAverage;
	private int mCodeLenEx;
	private float mIOR;
	private int mChooseWaveLength;
	private int oldWaveLength;
	private int oldAvr;
	private int realTimeMode;
	private double m_step;
	private int oldCoreNo;

	private boolean mTimeoutFlag;
	private EssentialParam measureParam; // parameters for measurement
	private FrameLayout leftLayout, rightLayout;
	private FrameLayout leftLayout1, rightLayout1;
	private FrameLayout mapLayout;
	private TextView textPulseWidth;
	private TextView textDistanceSpan;
	private TextView textIOR;
	private TextView textAverage;
	private TextView textFileNo;
	private TextView textSeq;
	private TextView textChooseWavelength;
	private TextView textConnectStatus;
	private TextView textStartPos;
	private TextView textMeasureA;
	private TextView textMeasureB;
	private TextView textMeasureA_B;
	private TextView textMeasureA_BdB;
	public TextView textMeasureAdB;
	public TextView textMeasureBdB;
	private TextView textdBPerKm;
	private Button btnRealTime;
	private Button btnEvent;
	private Button btnMeasure;
	private Button leftArrow, rightArrow, leftArrowFast, rightArrowFast;
	private Button btnPlus, btnMinus, btnPlusY, btnMinusY;
	private Button imgBarA, imgBarB;
	private Button btnZoomReset;
	private Button btnScreen, btnVisible;
	private ImageView lineLayout, lineLayout1, reflSave;
	private ImageView bleConnectStatus;
	private ImageView mapMode;
	public File pdfPath;
	private PrefManager pref; // preference manager

	private LinearLayout chartLayout;
	private LinearLayout leftSideGraph;
	private LinearLayout settingLayout;
	private LinearLayout summeryLayout;
	private LinearLayout summeryLayout2;
	private GraphicalView chartView;
	private ProgressBar progress;

	private ProgressDialog progressDialog;

	private OpenDatFileThread openDatThread;
	private OpenSorFileThread openSorThread;
	private PacketManager packetManager; // manager for Bluetooth packet
	private BTService mBTService;
	private ArrayList<KeyEvents.EventItemReal> eventList1;

	private XYMultipleSeriesDataset dataset;
	XYMultipleSeriesRenderer renderer;

	private double[] xDataArray1;
	private double[] yDataArray1;
	private double[] xDataArray1_2, yDataArray1_2, xDataArray1_3, yDataArray1_3;

	private double[] XValuesSeriesZero;
	private double[] YValuesSeriesZero;
	public float mStartPos;
	private MeasureDataItem measureData;

	private String[] lineTitles, arrTxMode;
	private int[] lineColors;
	private PointStyle[] lineStyles;
	private double LIMIT_X = 0.005, LIMIT_Y = 2.5f;
	private double currentMinX, currentMaxX;
	private double currentMinY, currentMaxY;
	private float MAX_X, MIN_Y = -40;

	private double music_aBarXValue, music_bBarXValue;
	private double music_topYValue;
	private double music_btmYValue;
	public double aBarXValue = 0, bBarXValue = 0;
	public float reflYValue = 0, adB = 0, bdB = 0;
	private double hBarYValue = 0;
	private boolean updateMapFlag;
	public boolean barAFlag;
	public boolean barBFlag;

	private List<double[]> xValues; // graphical view X values
	private List<double[]> yValues; // graphical view Y values
	private int seriesIndex;
	private int m_realTimeSeq;
	private int mySeq = 0;
	private float zoomRate = 2f;
	private boolean mRealTimeRun = false;
	boolean rtON = false;
	private boolean mHrMode = false;
	private boolean isBtConnected = true;
	private int realTimeFileReveived = 0;
	private int AdetailDelta = 0;
	private int BdetailDelta = 0;
	private float INTERPOLATION_FACTOR = 4.0f;
	public String cursor = null;
	private int rt = 0;
	private ArrayList<ItemExcel> mItems = new ArrayList<>();
	private ArrayList<ItemEventExcel> mEvents = new ArrayList<>();
	private int flagSOR = 0;
	private int flagPDF = 0;
	private int flagXLS = 0;
	private int flagPrefix = 0;
	private String datetime;
	private String time;
	private String date;
	private String prefix;
	private String password;
	private String core;
	private String sor, automeas, justmeas;
	private String filename1;
	private String[] arrPulse, arrCodeLen, arrDistanceSpan, arrAverage, arrWaveLenxxx, arrChooseWaveLength, arrhrMode;
	int averageEx1 = 1000;
	private int coreInt, iFiber;
	private String coreNew;
	private int prefixInt;
	String currentVersion;
	private char first;
	private char second;
	private char third;
	private char fourth;
	private int passw1;
	private int passw2;
	private int passw3;
	private int passw4;
	private boolean mapFlag;
	private int mFastMode;
	private boolean m_dialogFlag;
	public byte[] bytes;
	public int otdrHw;
	final int waitSec = 15;
	private int graphWidth;
	private int graphHeight;
	private float pixelDistance;
	private float xPoint, yPoint;

	String currentSec;


	private boolean LArrow;
	private boolean RArrow;
	private boolean LArrowFast;
	private boolean RArrowFast;

	Intent intentSave;
	private int mSorSaveMode;

	private float range;

	private boolean isBinding = false;
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// The binder must be BTService.MainBinder, or this cast throws ClassCastException.
			mBTService = ((BTService.MainBinder)service).getService();
			// The callback is registered only once the service is bound, so nothing reaches this
			// screen before that.
			mBTService.setBTServiceCallback(btServiceCallback);
			isBinding = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called only when the service process dies unexpectedly, not on unbind. Later calls
			// through mBTService would then throw NullPointerException.
			mBTService = null;
			isBinding = false;
		}
	};

	private BTService.BTServiceCallback btServiceCallback = new BTService.BTServiceCallback() {

		@Override
		public void onConnectState(int connect) {
			LogUtil.d(TAG,"OnBtSocketConnected = "+connect);
			// Connect states are 1 = connected, 2 = dropped during use (shows an alert that closes
			// the screen), 3 = disconnected without an alert. Any other value is ignored and
			// leaves isBtConnected unchanged.
			if(connect == 1) {
				displayWifiIconConnect();
				isBtConnected = true;
			} else if(connect == 2) {
				displayWifiIconDisconnectAlert();
				isBtConnected = false;
			} else if(connect == 3) {
				displayWifiIconDisconnect();
				isBtConnected = false;
			}
		}

		@Override
		public void onReceivePacketCount(int receivePacketCnt) {
			// Written from the service callback's thread and read elsewhere without
			// synchronization.
			mySeq = receivePacketCnt;

			// The posted Runnable is empty, so only mySeq changes and no view is refreshed.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onSaveCompleted(String filePath) {
			// Service callbacks are funneled through mainHandler so the UI work in handleMessage
			// runs on the main thread.
			Message msg = mainHandler.obtainMessage();
			msg.what = MSG_COMPLETED;
			msg.obj = filePath;
			mainHandler.sendMessage(msg);
		}

		@Override
		public void onDiagnostic(final ArrayList<Byte> data) {
			// The fields are written on the UI thread so passDialog() reads a complete
			// four-character password.
			MeasureActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// four password characters, each stored as a short from offset 32
					byte[] byte2 = new byte[2];

					// Bytes 32..39 of the diagnostic payload hold four 2-byte values, each
					// narrowed to a char. The list must have at least 40 entries or get() throws
					// IndexOutOfBoundsException on the UI thread.
					int idx = 32;
					// The list holds boxed Bytes, and unboxing a null element here throws
					// NullPointerException.
					byte2[0] = (data.get(idx + 0));
					byte2[1] = (data.get(idx + 1));
					passw1 =  (int)CommonUtil.convertByteArrayToShort(byte2);
					// The cast keeps only the low 16 bits, so a negative short becomes a high code
					// unit rather than failing.
					first = (char) passw1;

					idx = 34;
					byte2[0] = (data.get(idx + 0));
					byte2[1] = (data.get(idx + 1));
					passw2 =  (int)CommonUtil.convertByteArrayToShort(byte2);
					second = (char) passw2;

					idx = 36;
					byte2[0] = (data.get(idx + 0));
					byte2[1] = (data.get(idx + 1));
					passw3 =  (int)CommonUtil.convertByteArrayToShort(byte2);
					third = (char) passw3;

					idx = 38;
					byte2[0] = (data.get(idx + 0));
					byte2[1] = (data.get(idx + 1));
					passw4 =  (int)CommonUtil.convertByteArrayToShort(byte2);
					fourth = (char) passw4;

					// The leading empty string turns the chars into a String; adding the chars
					// directly would sum them as ints.
					password = "" + first + second + third + fourth;

					// The dialog is opened from inside runOnUiThread because this callback is not
					// guaranteed to arrive on the main thread.
					passDialog();
				}
			});
		}
		
		@Override
		public void onPassword() {
			Message msg = mainHandler.obtainMessage();
			msg.what = MSG_PASSWD;
			msg.obj = null;
			mainHandler.sendMessage(msg);
		}

		@Override
		public void onBusy() {
			Message msg = mainHandler.obtainMessage();
			msg.what = MSG_BUSY;
			msg.obj = null;
			mainHandler.sendMessage(msg);
		}

		@Override
		public void onNack() {
			Message msg = mainHandler.obtainMessage();
			msg.what = MSG_NACK;
			msg.obj = null;
			mainHandler.sendMessage(msg);
		}
	};

	public void busyAlarm() {
		// Uses the activity context, because a dialog needs a window token.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.busy_dialog);
		TextView title = (TextView) dialog.findViewById(R.id.txtDiaTitle);
		TextView message = (TextView) dialog.findViewById(R.id.txtDiaMsg);

		final Button dialogButton = (Button) dialog.findViewById(R.id.btnOk);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	public void getDiagDataFromPlatform(boolean f) {
		// Sends the setting data with command code 29. mBTService is null until onServiceConnected
		// runs, so calling this earlier throws NullPointerException.
		mBTService.sendSettingData(setParams, 29);

	}

	private int mBleConnectRetry = 0;
    private boolean mBleConnectWait_flag = false;
    /**
     * This Handler is created on the main thread during construction and so uses the main Looper.
     * It is an anonymous inner class, so it keeps a reference to the activity while messages are
     * queued.
     */
    private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_ERROR:

				break;

			case MSG_COMPLETED:
				// A null path would throw NullPointerException in the File constructor.
				String pathname = (String) msg.obj;  
				File f = new File(pathname);
				String filename = f.getName();
				if(pref.getRealTimeMode() == 0) { // when realtime is disable
					// The result of contains() is discarded, so this check has no effect.
					filename.contains("buffer");
				}
				// Both branches open the received file the same way, whatever the real-time mode.
				if(pref.getRealTimeMode() == 1) { // when start realtime  
					startOpenSorFileThread(pathname);
				} else {
					startOpenSorFileThread(pathname);
				}
				break;

			case MSG_NACK:
				// In single-shot mode only the progress dialog is closed. In real-time mode the
				// run flag is cleared and Measure is re-enabled so a new measurement can start.
				if(realTimeMode ==0){
					dismissProgressDialog();
				}
				else {
					// realtime NACK field
					realTimeSelectedBtn(mRealTimeRun=false); // mRealTimeRun = false
					btnMeasure.setEnabled(true);
				}

				Toast.makeText(context, R.string.error_wave, Toast.LENGTH_LONG)
						.show();

				// Parameter and zoom controls are made clickable again after a NACK, whatever the
				// mode.
				textChooseWavelength.setClickable(true);
				textDistanceSpan.setClickable(true);
				textPulseWidth.setClickable(true);
				textIOR.setClickable(true);
				textAverage.setClickable(true);
				textStartPos.setClickable(true);
				btnEvent.setClickable(true);
				btnPlus.setClickable(true);
				btnMinus.setClickable(true);
				btnPlusY.setClickable(true);
				btnMinusY.setClickable(true);
				// Clears the file/sequence counter shown for the aborted run.
				textFileNo.setText("");
				break;

			case MSG_AUTORECEIVED:
				dismissProgressDialog();
				showProgressDialog("Analyzing");
				break;

			case MSG_BUSY:	
				dismissProgressDialog();
				busyAlarm();
				// The controls are re-enabled here only in real-time mode. In single-shot mode
				// they keep their current clickable state.
				if(realTimeMode==1){
					realTimeSelectedBtn(mRealTimeRun=false);
					btnMeasure.setEnabled(true);
					textChooseWavelength.setClickable(true);
					textDistanceSpan.setClickable(true);
					textPulseWidth.setClickable(true);
					textIOR.setClickable(true);
					textAverage.setClickable(true);
					textStartPos.setClickable(true);
					btnEvent.setClickable(true);
					btnPlus.setClickable(true);
					btnMinus.setClickable(true);
					btnPlusY.setClickable(true);
					btnMinusY.setClickable(true);
					textFileNo.setText("");
				}
				
				break;
				
			case MSG_PASSWD:
				Toast.makeText(context, "PASSWORD", Toast.LENGTH_LONG).show();
				passDialog();
				
				break;

			}
		}
	};

	private int oldSecond;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		pref = PrefManager.getInstance(this);
		renderer = new XYMultipleSeriesRenderer();
		setContentView(R.layout.activity_otdr_measure_new);
		 try {
				// versionName is left null if the package lookup fails.
				currentVersion = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		// The chart's initial X maximum comes from the saved distance span.
		MAX_X = pref.getDistanceSpanEx();

		eventList1 = new ArrayList<KeyEvents.EventItemReal>();
		readArrValue();

		// Both marker bar positions are reset on every creation, so bars from an earlier session
		// are not restored.
		pref.setBarApos(0);
		pref.setBarBpos(0);
		
		initLayout();
		initRenderer();
		// isBtConnected starts as true, so the active icon is always shown here, before the
		// service reports any state.
		if(isBtConnected ==true){
			 bleConnectStatus.setBackgroundResource(R.drawable.ble_active);
		 }
		 else{
			 bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
		 }
		 mapMode.setBackgroundResource(R.drawable.map_new);
		 mFastMode=0;
		 pref.setOpenModFile(0);
		 mChooseWaveLength = pref.getChooseWaveLength();
		 // Overwrites the saved average with a fixed value each time the screen opens.
		 pref.setAverageEx(10000);
		 textAverageSetText(pref.getAverageEx());
		 pref.setStartPos(0);
		 textStartPos.setText(pref.getStartPos()+ " m");
		 textChooseWavelength.setText(""+mChooseWaveLength);
		  
		 mHrMode = pref.getHrMode();
		 pref.setBusyCheck(0); 
		 pref.setDistance(0);
		 // Draws the initial chart with both bars at 0. initRenderer() must run first.
		 updateChartView(aBarXValue, bBarXValue, 1);

		 Intent btServiceIntent = new Intent(context, BTService.class);
		 // The binding is asynchronous, and mBTService stays null until onServiceConnected runs.
		 bindService(btServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void displayWifiIconConnect()
	{
		runOnUiThread(new Runnable() {
			@Override
			  public void run() { 
				bleConnectStatus.setBackgroundResource(R.drawable.ble_active);
			  } 
		});		
	}
	
	private void displayWifiIconDisconnect()
	{
		runOnUiThread(new Runnable() {
			@Override
			  public void run() { 
				bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);								
			  } 
		});		
		// The click listener is set outside runOnUiThread and so runs on the caller's thread.
		// Tapping the icon opens the device picker, whose result comes back with
		// PICK_DEVICE_REQUEST.
		bleConnectStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent ConnectBle = new Intent(MeasureActivity.this,
						OtdrMainActivity.class);
				startActivityForResult(ConnectBle, PICK_DEVICE_REQUEST);

			}
		});
	}

	private void displayWifiIconDisconnectAlert()
	{
		runOnUiThread(new Runnable() {
			@Override
			  public void run() { 
				bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
				// Real-time mode values 0 and 1 both mean a measurement is in progress, so the
				// alert appears only then. Confirming it closes this activity.
				if(pref.getRealTimeMode()==0 ||pref.getRealTimeMode()==1 ) {// when measurement

					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MeasureActivity.this);
					dlgAlert.setMessage(R.string.check_ble);
					dlgAlert.setTitle(R.string.no_ble);
					dlgAlert.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
					dlgAlert.create().show(); 
				}
			  } 
		});		
		bleConnectStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent ConnectBle = new Intent(MeasureActivity.this,
						OtdrMainActivity.class);
				startActivityForResult(ConnectBle, PICK_DEVICE_REQUEST);

			}
		});
	}
}
