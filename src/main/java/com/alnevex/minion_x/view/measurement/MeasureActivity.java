/*
 * Drives a fiber-trace measurement screen. The screen binds to BTService and sends measurement or
 * real-time commands built from PrefManager settings. Replies come back through btServiceCallback,
 * which posts to mainHandler. A finished file is parsed on an OpenSorFileThread and loaded into
 * xDataArray1/yDataArray1 (plus copies holding every second and every third sample) and into
 * eventList1. SettingRenderer then builds an achartengine chart whose series always follow the
 * order trace, A bar, B bar, H bar, then one series per event. updateChartView redraws that chart
 * whenever the A/B cursors move or the zoom changes. Results can also be exported as a JPEG, an
 * XLS sheet or a PDF page.
 */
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.chart.SetupLineChart;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.Const;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.parser.MeasureDataItem;
import com.alnevex.minion_x.parser.OpenDatFileThread;
import com.alnevex.minion_x.parser.OpenSorFileThread;
import com.alnevex.minion_x.parser.PacketManager;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.DataPts;
import com.alnevex.minion_x.sor.KeyEvents;
import com.alnevex.minion_x.sor.Sor;
import com.alnevex.minion_x.sorWriteFramework.EssentialParam;
import com.alnevex.minion_x.view.OtdrMainActivity;
import com.alnevex.minion_x.view.common.CustomDialog;
import com.alnevex.minion_x.view.common.EventListDialog;
import com.alnevex.minion_x.view.common.ItemEventExcel;
import com.alnevex.minion_x.view.common.ItemExcel;
import com.alnevex.minion_x.view.common.ListViewPopup;
import com.alnevex.minion_x.view.common.SaveDialog;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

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
	/**
	 * What codes for mainHandler. The service callbacks send MSG_COMPLETED, MSG_NACK, MSG_BUSY and
	 * MSG_PASSWD, and the progress thread sends MSG_AUTORECEIVED. MSG_ERROR has a case in
	 * handleMessage that does nothing.
	 */
	private static final int MSG_ERROR = 1;
	private static final int MSG_NACK = 2;
	private static final int MSG_COMPLETED = 3;
	private static final int MSG_AUTORECEIVED = 4;
	private static final int MSG_BUSY = 5;
	private static final int MSG_PASSWD = 6;
	/**
	 * Assigned nowhere in the code shown here; the service connection goes through mBTService.
	 */
	public BluetoothDevice bluetoothDevice;
	private BluetoothAdapter bluetoothAdapter; // Bluetooth adapter
	private Context context; // activity context

	/**
	 * The same 0/1 values are used by realTimeMode and by pref.getRealTimeMode(): 0 for a single
	 * averaged measurement and 1 for real-time acquisition. The back-confirm dialog stores 3,
	 * which is neither.
	 */
	private static final int SOR_MODE = 0;
	private static final int REAL_TIME_MODE = 1;
	/**
	 * Snapshot of span, pulse, wavelength and mode taken at the start of btnMeasureProcess.
	 * onActivityResult compares new selections against it to decide whether a running real-time
	 * session must be restarted.
	 */
	int rtMode, rtWavelength, rtPulse; 
	float rtSpan; 
	/**
	 * Ids accepted by createDialog; any other id makes it return null.
	 */
	private static final int DIALOG_MOVE_TO_MAIN_ACTIVITY = 3;
	private static final int DIALOG_NO_CHANGE = 4;

	public SetParams setParams;

	/**
	 * Values for mMode. eventView only adds event annotations when mMode is MODE_GRAPH1, which
	 * SettingRenderer and updateChartView set before calling it.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_GRAPH1 = 1;
	private static final int MODE_GRAPH2 = 2;

	/**
	 * Last Sor delivered by a file thread. SettingRenderer adds event annotations only when this
	 * is non-null, and updateSummeryViewOld returns early while it is null.
	 */
	private Sor orgSor;

	/**
	 * Request codes that onActivityResult switches on; each matching popup returns its choice in
	 * the SELECTED_VALUE extra.
	 */
	private static final int REQ_DISTANCE_SPAN = 1;
	private static final int REQ_AVERAGE = 2;
	private static final int REQ_PULSE = 3;
	private static final int REQ_IOR = 4;
	private static final int REQ_CHOOSE_WAVE_LEN = 5;
	private static final int REQ_HR_MODE = 6;
	private static final int REQ_HR_AUTO_MODE = 7;
	/**
	 * Series indexes in the dataset. Index 0 is the trace, addABBarClickPoint adds the A and B
	 * bars as 1 and 2, and addHBarClickPoint adds the horizontal bar as 3. onLongClick compares
	 * the series under the finger against these values.
	 */
	private static final int A_BAR = 1;
	private static final int B_BAR = 2;
	private static final int Center_BAR = 3;
	private static final int H_BAR = 3;

	/**
	 * Only MODE_NONE and MODE_GRAPH1 are ever assigned; eventView reads this value to choose the
	 * event list to annotate.
	 */
	private int mMode = MODE_NONE;
	/**
	 * Distance span in km, where 0 means Auto. MAX_X is copied from it when a span is chosen, and
	 * btnMeasureProcess derives the auto pulse width and the log count from it.
	 */
	private float mDistanceSpan;
	/**
	 * Pulse width in ns, where -1 means Auto. btnMeasureProcess replaces -1 with a width taken
	 * from a span table before sending.
	 */
	private int mPulseWidthEx;
	private int mAverage;
	private int mCodeLenEx;
	private float mIOR;
	private int mChooseWaveLength;
	/**
	 * oldAvr keeps the user's average while real-time forces 1000; stopping real-time writes it
	 * back to preferences.
	 */
	private int oldWaveLength;
	private int oldAvr;
	private int realTimeMode;
	/**
	 * Step of the last arrow move in km. getdBValue_A/B/Ref also read it to find the sample a
	 * fine-stepped cursor started from.
	 */
	private double m_step;
	/**
	 * Core number saved when real-time clears the prefix preference; it is written back on stop
	 * when flagPrefix is 1.
	 */
	private int oldCoreNo;

	/**
	 * Set only when the progress thread's idle counter reaches 75 ticks; the thread then signals
	 * its own inner handler.
	 */
	private boolean mTimeoutFlag;
	/**
	 * measureParam is not used by the methods shown; measurement commands are built in setParams.
	 */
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

	/**
	 * Full-resolution trace: x in km (sample index × pixelDistance) and y in dB. Index i of one
	 * array always pairs with index i of the other, and convertKmIdx maps a km value back to an
	 * index here.
	 */
	private double[] xDataArray1;
	private double[] yDataArray1;
	/**
	 * Reduced copies holding every second (_2) and every third (_3) sample. updateChartView draws
	 * them for modes 100 and 200 to cut the point count on wide views.
	 */
	private double[] xDataArray1_2, yDataArray1_2, xDataArray1_3, yDataArray1_3;

	/**
	 * Placeholder series drawn while no trace is loaded: MAX_X rounded to whole points, all at 0
	 * dB. initXYValueSeriesZero builds it.
	 */
	private double[] XValuesSeriesZero;
	private double[] YValuesSeriesZero;
	/**
	 * mStartPos is the launch (dummy fiber) length in metres typed in the start-position dialog
	 * and mirrored to pref.setStartPos.
	 */
	public float mStartPos;
	private MeasureDataItem measureData;

	private String[] lineTitles, arrTxMode;
	private int[] lineColors;
	private PointStyle[] lineStyles;
	/**
	 * Smallest x span (km) and y span (dB) that zooming may reach. Each file load picks LIMIT_X
	 * again from a table on the trace length, for example 12 km gives 0.015 km.
	 */
	private double LIMIT_X = 0.005, LIMIT_Y = 2.5f;
	private double currentMinX, currentMaxX;
	private double currentMinY, currentMaxY;
	/**
	 * MAX_X is the right edge of the chart and of the pan limits in km. MIN_Y is the lowest dB
	 * shown: -40, or -50 after a measurement with a large average and a wide pulse.
	 */
	private float MAX_X, MIN_Y = -40;

	private double music_aBarXValue, music_bBarXValue;
	private double music_topYValue;
	private double music_btmYValue;
	/**
	 * Cursor positions in km. Arrows, drags, cursor buttons, event selection and CumulateLoss all
	 * write them, and updateABValueLayoutView reads them for the A/B readout.
	 */
	public double aBarXValue = 0, bBarXValue = 0;
	/**
	 * Computed by the Event button: adB and bdB are the trace levels at the cursors, and
	 * reflYValue is the highest trace value between them minus adB.
	 */
	public float reflYValue = 0, adB = 0, bdB = 0;
	/**
	 * dB level of the horizontal bar. updateChartView sets it to the selected cursor's trace
	 * level, or to MIN_Y when no cursor is selected, and Y zoom is centred on it.
	 */
	private double hBarYValue = 0;
	/**
	 * Gates whether a freshly parsed file redraws the map. When it is false the screen falls back
	 * to graph view instead.
	 */
	private boolean updateMapFlag;
	/**
	 * Which cursor the arrows and zoom act on. selectBar keeps at most one of the two true.
	 */
	public boolean barAFlag;
	public boolean barBFlag;

	/**
	 * Parallel lists: entry i of xValues pairs with entry i of yValues and becomes series i of the
	 * dataset, in the order trace, A, B, H, events.
	 */
	private List<double[]> xValues; // graphical view X values
	private List<double[]> yValues; // graphical view Y values
	/**
	 * Bar being dragged: A_BAR, B_BAR or H_BAR while a long-press drag is active, and -1
	 * otherwise.
	 */
	private int seriesIndex;
	private int m_realTimeSeq;
	/**
	 * Packets received so far. The service callback writes it and the progress thread polls it
	 * every 200 ms; btnMeasureProcess resets it to 0 before each command.
	 */
	private int mySeq = 0;
	private float zoomRate = 2f;
	/**
	 * True while a real-time session runs. The Measure and Real-time buttons both test it to stop
	 * the session first.
	 */
	private boolean mRealTimeRun = false;
	boolean rtON = false;
	private boolean mHrMode = false;
	/**
	 * Starts true and is changed only by onConnectState, so onCreate always sees true.
	 */
	private boolean isBtConnected = true;
	private int realTimeFileReceived = 0;
	/**
	 * Fine-step phase of each cursor in the range 0..3. A value above 0 means the cursor sits that
	 * many quarter steps past a sample, and getdBValue_A/B interpolate with it.
	 */
	private int AdetailDelta = 0;
	private int BdetailDelta = 0;
	/**
	 * Divisor of the step in fine mode. Each file load sets it to 4, or to 8 when the trace is at
	 * least 99 km long.
	 */
	private float INTERPOLATION_FACTOR = 4.0f;
	public String cursor = null;
	/**
	 * Counts initRenderer calls in real-time mode. While it is 0, the first frame takes bar
	 * positions from preferences; later frames keep the live bar positions.
	 */
	private int rt = 0;
	private ArrayList<ItemExcel> mItems = new ArrayList<>();
	private ArrayList<ItemEventExcel> mEvents = new ArrayList<>();
	/**
	 * Each flag records that starting real-time overrode one save preference: SOR saving forced
	 * on, PDF and XLS saving forced off, prefix cleared. Stopping real-time restores only the
	 * overrides whose flag is 1, then clears the flag.
	 */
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
	/**
	 * Average count that represents one second. secToAverage and textAverageSetText map labels to
	 * multiples of it, so "30 sec" is 30000.
	 */
	int averageEx1 = 1000;
	private int coreInt, iFiber;
	private String coreNew;
	private int prefixInt;
	String currentVersion;
	/**
	 * Characters of the expected four-character password. onDiagnostic reads each from two bytes
	 * of a diagnostic reply.
	 */
	private char first;
	private char second;
	private char third;
	private char fourth;
	private int passw1;
	private int passw2;
	private int passw3;
	private int passw4;
	/**
	 * True while the map view replaces the chart. Real-time cannot start while it is set.
	 */
	private boolean mapFlag;
	/**
	 * 1 during real-time. btnMeasureProcess then shrinks the read length so frames transfer
	 * faster.
	 */
	private int mFastMode;
	/**
	 * Keeps the progress thread's polling loop running. dismissProgressDialog, the back key in the
	 * dialog and the auto-parameter branch clear it.
	 */
	private boolean m_dialogFlag;
	public byte[] bytes;
	public int otdrHw;
	/**
	 * waitSec is not read by any method shown.
	 */
	final int waitSec = 15;
	private int graphWidth;
	private int graphHeight;
	/**
	 * Kilometres per trace sample, set on file load, for example 20 km over 10000 points gives
	 * 0.002 km. Arrow steps are never smaller than one sample.
	 */
	private float pixelDistance;
	/**
	 * Last touch coordinates of a drag, in screen pixels relative to the chart view.
	 */
	private float xPoint, yPoint;

	String currentSec;


	private boolean LArrow;
	private boolean RArrow;
	private boolean LArrowFast;
	private boolean RArrowFast;

	Intent intentSave;
	private int mSorSaveMode;

	/**
	 * Largest position the arrow handlers allow a cursor to take: the trace length minus 0.05 km.
	 */
	private float range;

	/**
	 * True only between onServiceConnected and onServiceDisconnected (or an explicit unbind), so
	 * onDestroy unbinds only a live binding.
	 */
	private boolean isBinding = false;
	/**
	 * Receives the bound BTService. mBTService stays null until onServiceConnected runs.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// Registering the callback here means service events reach this screen only after
			// binding completes.
			mBTService = ((BTService.MainBinder)service).getService();
			mBTService.setBTServiceCallback(btServiceCallback);
			isBinding = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Dropping the reference marks the service as gone; methods that call mBTService need
			// it to be set again by a later connect.
			mBTService = null;
			isBinding = false;
		}
	};

	/**
	 * Events from BTService. Most are turned into messages for mainHandler, so the UI work runs on
	 * the main thread whatever thread the service calls from.
	 */
	private BTService.BTServiceCallback btServiceCallback = new BTService.BTServiceCallback() {

		@Override
		public void onConnectState(int connect) {
			// connect values: 1 shows the active icon, 2 shows the inactive icon and may raise the
			// finish-screen alert, 3 shows the inactive icon without an alert. Both 2 and 3 make
			// the icon open the device picker.
			LogUtil.d(TAG,"OnBtSocketConnected = "+connect);
			if(connect == 1) {
				displayBtIconConnect();
				isBtConnected = true;
			} else if(connect == 2) {
				displayBtIconDisconnectAlert();
				isBtConnected = false;
			} else if(connect == 3) {
				displayBtIconDisconnect();
				isBtConnected = false;
			}
		}

		@Override
		public void onReceivePacketCount(int receivePacketCnt) {
			// Plain field write from the service side; the progress thread compares it against its
			// last seen value to advance the bar.
			mySeq = receivePacketCnt;

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onSaveCompleted(String filePath) {
			// Hands the saved file's path to mainHandler, which starts parsing it; the path
			// travels in msg.obj.
			Message msg = mainHandler.obtainMessage();
			msg.what = MSG_COMPLETED;
			msg.obj = filePath;
			mainHandler.sendMessage(msg);
		}

		@Override
		public void onDiagnostic(final ArrayList<Byte> data) {
			// Runs on the UI thread. It reads four 16-bit values at byte offsets 32, 34, 36 and 38
			// of the reply, so the list must hold at least 40 entries. Each value is cast to a
			// char to form the password, and the prompt is shown.
			MeasureActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// four password characters, each stored as a short from offset 32
					byte[] byte2 = new byte[2];

					int idx = 32;
					byte2[0] = (data.get(idx + 0));
					byte2[1] = (data.get(idx + 1));
					passw1 =  CommonUtil.convertByteArrayToShort(byte2);
					first = (char) passw1;

					idx = 34;
					byte2[0] = (data.get(idx + 0));
					byte2[1] = (data.get(idx + 1));
					passw2 =  CommonUtil.convertByteArrayToShort(byte2);
					second = (char) passw2;

					idx = 36;
					byte2[0] = (data.get(idx + 0));
					byte2[1] = (data.get(idx + 1));
					passw3 =  CommonUtil.convertByteArrayToShort(byte2);
					third = (char) passw3;

					idx = 38;
					byte2[0] = (data.get(idx + 0));
					byte2[1] = (data.get(idx + 1));
					passw4 =  CommonUtil.convertByteArrayToShort(byte2);
					fourth = (char) passw4;

					// The leading "" makes + concatenate strings; adding the char fields directly
					// would sum their numeric codes into an int.
					password = "" + first + second + third + fourth;

					passDialog();
				}
			});
		}
		
		@Override
		public void onPassword() {
			// The service asks for a password; the handler shows a toast and the password prompt.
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

	/**
	 * Shows a title-less dialog from the busy_dialog layout whose only button closes it. The title
	 * and message views are looked up but keep the layout's text.
	 */
	public void busyAlarm() {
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
		// Requests a diagnostic reply; the answer arrives in onDiagnostic. The argument is not
		// read, and setParams is whatever the last btnMeasureProcess built.
		mBTService.sendSettingData(setParams, PacketManager.CMD_DIAGNOSTIC);

	}

	private int mBleConnectRetry = 0;
    private boolean mBleConnectWait_flag = false;
    /**
     * Created during construction on the main thread, so its messages are handled on the UI
     * thread.
     */
    private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_ERROR:

				break;

			case MSG_COMPLETED:
				// msg.obj carries the path from onSaveCompleted. Both branches below open it the
				// same way, so single and real-time results take one path.
				String pathname = (String) msg.obj;  
				File f = new File(pathname);
				String filename = f.getName();
				if(pref.getRealTimeMode() == 0) { // when realtime is disable
					filename.contains("buffer");
				}
				if(pref.getRealTimeMode() == 1) { // when start realtime  
					startOpenSorFileThread(pathname);
				} else {
					startOpenSorFileThread(pathname);
				}
				break;

			case MSG_NACK:
				// In single mode only the progress dialog is closed. In real-time the session flag
				// and button are reset and Measure is enabled again. Both cases then unlock every
				// setting control and clear the file label.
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
				break;

			case MSG_AUTORECEIVED:
				// The auto-parameter stage has finished, so the progress dialog is swapped for one
				// titled "Analyzing".
				dismissProgressDialog();
				showProgressDialog("Analyzing");
				break;

			case MSG_BUSY:	
				// A busy reply always closes the progress dialog and shows the busy notice;
				// real-time state is reset only when a real-time session was running.
				dismissProgressDialog();
				busyAlarm();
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
				// Shows the password prompt without a diagnostic reply, so password keeps whatever
				// value was stored before.
				Toast.makeText(context, "PASSWORD", Toast.LENGTH_LONG).show();
				passDialog();
				
				break;

			}
		}
	};

	private int oldSecond;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: pref must exist before readArrValue and initLayout read it.
		// readArrValue must run before initLayout, whose showTextDistanceSpan scans
		// arrDistanceSpan. initRenderer needs the views from initLayout, and updateChartView needs
		// the chart that initRenderer builds.
		super.onCreate(savedInstanceState);
		context = this;

		pref = PrefManager.getInstance(this);
		// Made before initRenderer because SettingRenderer reads axis bounds from the current
		// renderer when placing bars and events, before it swaps in a new one.
		renderer = new XYMultipleSeriesRenderer();
		setContentView(R.layout.activity_otdr_measure_new);
		 try {
				currentVersion = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		// A stored span of 0 (Auto) leaves MAX_X at 0, which initRenderer turns into a 50 km
		// chart.
		MAX_X = pref.getDistanceSpanEx();

		eventList1 = new ArrayList<KeyEvents.EventItemReal>();
		readArrValue();

		// Bars start at 0 km because initRenderer takes their positions from these preferences.
		pref.setBarApos(0);
		pref.setBarBpos(0);
		
		initLayout();
		initRenderer();
		// isBtConnected still holds its initial true here, since the callback that changes it is
		// registered only after binding, so the active icon is set.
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
		 // 10000 is 10 × averageEx1, so the label reads ten seconds and currentSec becomes "10
		 // sec".
		 pref.setAverageEx(10000);
		 textAverageSetText(pref.getAverageEx());
		 pref.setStartPos(0);
		 textStartPos.setText(pref.getStartPos()+ " m");
		 textChooseWavelength.setText(""+mChooseWaveLength);
		  
		 mHrMode = pref.getHrMode();
		 pref.setBusyCheck(0); 
		 pref.setDistance(0);
		 // With no trace loaded this redraws the zero placeholder and both bars at 0.
		 updateChartView(aBarXValue, bBarXValue, 1);

		 Intent btServiceIntent = new Intent(context, BTService.class);
		 // BIND_AUTO_CREATE starts the service if needed; callbacks start once onServiceConnected
		 // registers them.
		 bindService(btServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * The service may report from another thread, so the icon is changed through runOnUiThread.
	 */
	private void displayBtIconConnect()
	{
		runOnUiThread(new Runnable() {
			@Override
			  public void run() { 
				bleConnectStatus.setBackgroundResource(R.drawable.ble_active);
			  } 
		});		
	}
	
	private void displayBtIconDisconnect()
	{
		// Only the icon change is posted to the UI thread; the click listener is set directly. The
		// listener makes a tap on the icon open the device picker with PICK_DEVICE_REQUEST.
		runOnUiThread(new Runnable() {
			@Override
			  public void run() { 
				bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);								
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

	private void displayBtIconDisconnectAlert()
	{
		runOnUiThread(new Runnable() {
			@Override
			  public void run() { 
				bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
				// The alert appears only when the stored mode is 0 or 1. After the back-confirm
				// dialog stores 3, a disconnect during exit raises no alert. OK finishes the
				// screen.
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

    /*
        Init all layout variable for main measurement view
     */
    private void initLayout() {

        // = Initiate layout for graph view

        chartLayout = (LinearLayout) findViewById(R.id.graphLayout);
        // Every view lookup relies on setContentView having run first; every later method reads
        // these fields.
        leftSideGraph = (LinearLayout) findViewById(R.id.leftSideGraph);
        mapLayout = (FrameLayout) findViewById(R.id.mapLayout);
        leftLayout = (FrameLayout) findViewById(R.id.leftLayout);
        rightLayout = (FrameLayout) findViewById(R.id.rightLayout);
        leftLayout1 = (FrameLayout) findViewById(R.id.leftLayout1);
        rightLayout1 = (FrameLayout) findViewById(R.id.rightLayout1);
        lineLayout = (ImageView) findViewById(R.id.lineLayout);
        lineLayout1 = (ImageView) findViewById(R.id.lineLayout1);
        settingLayout = (LinearLayout) findViewById(R.id.settingLayout);

        btnMeasure = (Button) findViewById(R.id.btnMeasure);
        // The long-click listener is attached, but onLongClick has an empty case for this id, so
        // long-pressing Measure does nothing.
        btnMeasure.setOnClickListener(this);
        btnMeasure.setOnLongClickListener(this);

        btnRealTime = (Button) findViewById(R.id.btnRealTime);
        btnRealTime.setOnClickListener(this);

        btnScreen = (Button) findViewById(R.id.btnScreen);
        btnScreen.setOnClickListener(this);

        btnEvent = (Button) findViewById(R.id.btnEvent);
        btnEvent.setOnClickListener(this);

        btnVisible = (Button) findViewById(R.id.btnExtendVisible);
        btnVisible.setOnClickListener(this);

        imgBarA = (Button) findViewById(R.id.btnImgA);
        imgBarA.setOnClickListener(this);
        imgBarB = (Button) findViewById(R.id.btnImgB);
        imgBarB.setOnClickListener(this);
        // Neither cursor starts selected, so arrows and Y zoom refuse to act until a cursor button
        // or long-press picks one.
        barAFlag = false;
        barBFlag = false;

        reflSave = (ImageView) findViewById(R.id.reflSave);
        reflSave.setOnClickListener(this);

        mapMode = (ImageView) findViewById(R.id.mapMode);
        mapFlag = false;
        updateMapFlag = false;
        mapMode.setOnClickListener(this);


        // textDistanceSpan, textAverage, textPulseWidth, textIOR, textChooseWavelength and textStartPos--> make text underline
        textDistanceSpan = (TextView) findViewById(R.id.textDistanceSpan);
        // The underline marks each setting text as tappable; tapping opens the matching picker or
        // input dialog in onClick.
        textDistanceSpan.setPaintFlags(textDistanceSpan.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textDistanceSpan.setOnClickListener(this);
        textAverage = (TextView) findViewById(R.id.textAverage);
        textAverage.setPaintFlags(textAverage.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textAverage.setOnClickListener(this);
        textPulseWidth = (TextView) findViewById(R.id.textPulseWidth);
        textPulseWidth.setPaintFlags(textPulseWidth.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textPulseWidth.setOnClickListener(this);
        textIOR = (TextView) findViewById(R.id.textIOR);
        textIOR.setPaintFlags(textIOR.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textIOR.setOnClickListener(this);
        textFileNo = (TextView) findViewById(R.id.textFileNo);
        textFileNo.setOnClickListener(this);
        textChooseWavelength = (TextView) findViewById(R.id.chooseWavelength);
        textChooseWavelength.setPaintFlags(textChooseWavelength.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textChooseWavelength.setOnClickListener(this);
        textStartPos = (TextView) findViewById(R.id.textStartPos);
        textStartPos.setPaintFlags(textStartPos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textStartPos.setOnClickListener(this);
        textStartPos.setText("0.0 m");


        bleConnectStatus = (ImageView) findViewById(R.id.bleConnectStatus);
        bleConnectStatus.setOnClickListener(this);
        textConnectStatus = (TextView) findViewById(R.id.textConnectStatus);
        textSeq = (TextView) findViewById(R.id.textSeq);

        // = Set default value of variables related to averaging.
        pref.setAverageEx(pref.getAverageEx());
        // Rewrites the stored average unchanged and shows its label; onCreate later forces it to
        // 10000 anyway.
        textAverageSetText(pref.getAverageEx());
        textIOR.setText("" + pref.getIOREx());

        // = Set default measurement parameters for Distance span and Pulse Width.
        mDistanceSpan = pref.getDistanceSpanEx();
        // Value sent as the average time in setParams; only this read sets it.
        oldSecond = pref.getSecond();
        mPulseWidthEx = pref.getPulseWidthEx();
        mCodeLenEx = pref.getCodeLenEx();
        mIOR = pref.getIOREx();
        // The wavelength preference is fixed at 1625 every time the layout loads.
        pref.setWaveLength(1625);
        // 0 means no event was picked, so onResume leaves the cursors alone until EventListDialog
        // stores a position.
        pref.setEventClick(0.0f);
        iFiber = pref.getEndOfFiber();

        textMeasureA = (TextView) findViewById(R.id.textMeasureA);
        textMeasureB = (TextView) findViewById(R.id.textMeasureB);
        textMeasureA_B = (TextView) findViewById(R.id.textMeasureA_B);
        textMeasureAdB = (TextView) findViewById(R.id.textMeasureAdB);
        textMeasureBdB = (TextView) findViewById(R.id.textMeasureBdB);
        textMeasureA_BdB = (TextView) findViewById(R.id.textMeasureA_BdB);
        textdBPerKm = (TextView) findViewById(R.id.textdBPerKm);

        btnPlus = (Button) findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(this);
        btnPlus.setOnLongClickListener(this);
        btnMinus = (Button) findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(this);
        btnMinus.setOnLongClickListener(this);
        btnPlusY = (Button) findViewById(R.id.btnPlusY);
        btnPlusY.setOnClickListener(this);
        btnPlusY.setOnLongClickListener(this);
        btnMinusY = (Button) findViewById(R.id.btnMinusY);
        btnMinusY.setOnClickListener(this);
        btnMinusY.setOnLongClickListener(this);

        leftArrow = (Button) findViewById(R.id.leftArrow);
        // Semi-transparent arrow background (alpha 140 of 255)
        leftArrow.getBackground().setAlpha(140);
        leftArrow.setOnClickListener(this);
        // The touch listener returns true for down, up and cancel, so stepping happens there and
        // the click listener does not fire. onClick has no case for the arrow ids in any event.
        // 250 ms is the repeat interval.
        leftArrow.setOnTouchListener(new LongTouchIntervalListener(250L) {
            public void onTouchInterval() { MeasureActivity.this.LongClickArrowLeft(); }
        });
        rightArrow = (Button) findViewById(R.id.rightArrow);
        rightArrow.getBackground().setAlpha(140);
        rightArrow.setOnClickListener(this);
        rightArrow.setOnTouchListener(new LongTouchIntervalListener(250L) {
            public void onTouchInterval() { MeasureActivity.this.LongClickArrowRight(); }
        });

        leftArrowFast = (Button) findViewById(R.id.leftArrowFast);
        // Semi-transparent arrow background (alpha 140 of 255)
        leftArrowFast.getBackground().setAlpha(140);
        leftArrowFast.setOnClickListener(this);
        // The fast arrows repeat every 300 ms and move one twentieth of the visible span per step
        // instead of one two-hundredth.
        leftArrowFast.setOnTouchListener(new LongTouchIntervalListener(300L) {
            public void onTouchInterval() { MeasureActivity.this.LongClickArrowLeftFast(); }
        });
        rightArrowFast = (Button) findViewById(R.id.rightArrowFast);
        rightArrowFast.getBackground().setAlpha(140);
        rightArrowFast.setOnClickListener(this);
        rightArrowFast.setOnTouchListener(new LongTouchIntervalListener(300L) {
            public void onTouchInterval() { MeasureActivity.this.LongClickArrowRightFast(); }
        });

        // Both labels depend on the stored span: Auto span shows "Auto" and disables the pulse
        // control.
        showTextDistanceSpan(pref.getDistanceSpanEx());
        showTextPulseWidth(pref.getPulseWidthEx());

        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
    }

    /**
     * Only the nine exact multiples of averageEx1 listed here change the label and currentSec; any
     * other count leaves both untouched. For example 5000 shows five seconds and sets "5 sec".
     */
    private void textAverageSetText(int _averageEx) {

        if(_averageEx == averageEx1) {
            textAverage.setText(R.string.one_sec);        //1초
            currentSec = "1 sec";
        } else if( _averageEx == averageEx1 * 2) {
            textAverage.setText(R.string.two_sec);        //2초
            currentSec = "2 sec";
        } else if( _averageEx == averageEx1 * 5) {
            textAverage.setText(R.string.five_sec);       //5초
            currentSec = "5 sec";
        } else if( _averageEx == averageEx1 * 10) {
            textAverage.setText(R.string.ten_sec);        //10초
            currentSec = "10 sec";
        } else if( _averageEx == averageEx1 * 20) {
            textAverage.setText(R.string.twenty_sec);     //20초
            currentSec = "20 sec";
        } else if( _averageEx == averageEx1 * 30) {
            textAverage.setText(R.string.thirty_sec);     //30초
            currentSec = "30 sec";
        } else if( _averageEx == averageEx1 * 60) {
            textAverage.setText(R.string.one_min);        //1분
            currentSec = "1 min";
        } else if( _averageEx == averageEx1 * 120) {
            textAverage.setText(R.string.two_min);        //2분
            currentSec = "2 min";
        } else if( _averageEx == averageEx1 * 240) {
            textAverage.setText(R.string.four_min);       //4분
            currentSec = "4 min";
        }
    }

    public void LongClickArrowLeft() {
        // Moves the selected cursor one slow step left, clamps both cursors into 0..range, then
        // redraws. The resolution follows the visible span, which leftArrowAction has just
        // refreshed: up to 13 km full, up to 31 km every second sample, wider every third. For
        // example a 20 km view uses mode 100, though updateChartView still goes full resolution
        // when fewer than 1000 samples are visible.
        selectArrow(true, false);
        leftArrowAction();
        // Crossout 배열 범위 넘지 않도록...
        if (aBarXValue < 0.0 ) {
            aBarXValue = 0.0;
        } else if (aBarXValue >= range) {
            aBarXValue = range;
        }
        if (bBarXValue < 0.0 ) {
            bBarXValue = 0.0;
        } else if (bBarXValue >= range) {
            bBarXValue = range;
        }
        if (currentMaxX - currentMinX <= 13) {
            updateChartView(aBarXValue, bBarXValue, 1);
        } else if ((currentMaxX - currentMinX > 13) && (currentMaxX-currentMinX <= 31)) {
            updateChartView(aBarXValue, bBarXValue, 100);
        } else if ((currentMaxX - currentMinX > 31) && (currentMaxX-currentMinX <= 110)) {
            updateChartView(aBarXValue, bBarXValue, 200);
        } else {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }

    public void LongClickArrowLeftFast() {
        // Same as the slow left step, except one step is a twentieth of the visible span.
        selectArrowFast(true, false);
        leftArrowActionFast();
        // Crossout 배열 범위 넘지 않도록...
        if (aBarXValue < 0.0 ) {
            aBarXValue = 0.0;
        } else if (aBarXValue >= range) {
            aBarXValue = range;
        }
        if (bBarXValue < 0.0 ) {
            bBarXValue = 0.0;
        } else if (bBarXValue >= range) {
            bBarXValue = range;
        }
        if (currentMaxX - currentMinX <= 13) {
            updateChartView(aBarXValue, bBarXValue, 1);
        } else if ((currentMaxX - currentMinX > 13) && (currentMaxX-currentMinX <= 31)) {
            updateChartView(aBarXValue, bBarXValue, 100);
        } else if ((currentMaxX - currentMinX > 31) && (currentMaxX-currentMinX <= 110)) {
            updateChartView(aBarXValue, bBarXValue, 200);
        } else {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }
    
    private void leftArrowAction() {

        // Steps the selected cursor left by 1/200 of the visible span; a 0–10 km view gives 0.05
        // km. A step under half a sample switches to fine mode. Fine mode raises the step to one
        // sample, moves the cursor by sample/INTERPOLATION_FACTOR and cycles AdetailDelta 3,2,1,0
        // so the readout interpolates between samples. Coarse mode moves at least one sample and
        // snaps to the sample grid.
        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        // graphWidth is refreshed here but only onTouch's screen-to-km conversion reads it.
        graphWidth = chartView.getWidth() - margins[1] - margins[3];

        m_step = (currentMaxX - currentMinX) / 200.0;

        if (barAFlag) {
            // Fine mode: for example with 0.002 km samples, a 0.1 km view gives a 0.0005 km step,
            // under half a sample, so the cursor moves in sub-sample increments.
            if(m_step < (pixelDistance / 2.0)) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // Decrementing wraps from -1 to 3, so four left steps return the phase to 0.
                AdetailDelta--;
                if(AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if(AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }
                aBarXValue = aBarXValue - (m_step/INTERPOLATION_FACTOR);
                if(AdetailDelta == 0) {
                    // When the phase returns to 0 the cursor snaps to a real sample. The quarter
                    // step added first nudges the value forward so the truncating index conversion
                    // does not fall one sample short.
                    aBarXValue = xDataArray1[convertKmIdx((float)((aBarXValue + m_step / 4.0)))];
                }
                try {
                    // The 100 ms sleep runs on the UI thread and slows repeated fine steps.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta = 0;
                aBarXValue = aBarXValue - m_step ;
                // Snapping needs a loaded trace; without one the cursor moves by the raw step.
                if(xDataArray1 != null) {
                    aBarXValue = xDataArray1[convertKmIdx((float)(aBarXValue))];
                }
                // The cursor may not move left of the visible window, so the user must pan or zoom
                // out to go further.
                if(aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
                }
            }
        } else if (barBFlag) {
            if(m_step < (pixelDistance / 2.0)) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // Same fine stepping for cursor B, with its own phase counter so A and B
                // interpolate independently.
                BdetailDelta--;
                if(BdetailDelta < 0) {
                    BdetailDelta = 3;
                } else if(BdetailDelta >= 4) {
                    BdetailDelta = 0;
                }
                bBarXValue = bBarXValue - (m_step/INTERPOLATION_FACTOR);
                if(BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float)((bBarXValue + m_step / 4.0)))];
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // Coarse step for B, resetting its phase so getdBValue_B reads the exact sample.
                bBarXValue = bBarXValue - m_step;
                BdetailDelta = 0;
                if(xDataArray1 != null) {
                    bBarXValue = xDataArray1[convertKmIdx((float)(bBarXValue))];
                }
                if(bBarXValue < currentMinX) {
                    bBarXValue = currentMinX;
                }
            }
        }
    }

    private void leftArrowActionFast() {

        // Same as leftArrowAction but the step is a twentieth of the visible span, so a 0–10 km
        // view jumps 0.5 km per step.
        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        graphWidth = chartView.getWidth() - margins[1] - margins[3];

        m_step = (currentMaxX - currentMinX) / 20.0;

        if (barAFlag) {
            if(m_step < (pixelDistance / 2.0)) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta--;
                if(AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if(AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }
                aBarXValue = aBarXValue - (m_step/INTERPOLATION_FACTOR);
                if(AdetailDelta == 0) {
                    aBarXValue = xDataArray1[convertKmIdx((float)((aBarXValue + m_step / 4.0)))];
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta = 0;
                aBarXValue = aBarXValue - m_step ;
                if(xDataArray1 != null) {
                    aBarXValue = xDataArray1[convertKmIdx((float)(aBarXValue))];
                }
                if(aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
                }
            }
        } else if (barBFlag) {
            if(m_step < (pixelDistance / 2.0)) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                BdetailDelta--;
                if(BdetailDelta < 0) {
                    BdetailDelta = 3;
                } else if(BdetailDelta >= 4) {
                    BdetailDelta = 0;
                }
                bBarXValue = bBarXValue - (m_step/INTERPOLATION_FACTOR);
                if(BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float)((bBarXValue + m_step / 4.0)))];
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                bBarXValue = bBarXValue - m_step;
                BdetailDelta = 0;
                if(xDataArray1 != null) {
                    bBarXValue = xDataArray1[convertKmIdx((float)(bBarXValue))];
                }
                if(bBarXValue < currentMinX) {
                    bBarXValue = currentMinX;
                }
            }
        }
    }

    public void LongClickArrowRight() {
        // Moves the selected cursor one slow step right, then clamps and redraws with the same
        // span thresholds as the left arrow.
        selectArrow(false, true);
        rightArrowAction();
        // ArrayIndexOutOfBoundsException 배열범위넘지 않도록
        if(aBarXValue < 0.0) {
            aBarXValue = 0.0;
        } else if (aBarXValue >= range) {
            aBarXValue = range;
        }
        if(bBarXValue < 0.0) {
            bBarXValue = 0.0;
        } else if (bBarXValue >= range) {
            bBarXValue = range;
        }

        if(currentMaxX - currentMinX <= 13) {
            updateChartView(aBarXValue, bBarXValue, 1);
        } else if((currentMaxX - currentMinX > 13) && (currentMaxX-currentMinX <= 31)) {
            updateChartView(aBarXValue, bBarXValue, 100);
        } else if((currentMaxX - currentMinX > 31) && (currentMaxX-currentMinX <= 110)) {
            updateChartView(aBarXValue, bBarXValue, 200);
        } else {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }
    
    /**
     * Fast right step: moves a twentieth of the visible span, clamps to 0..range and redraws.
     */
    public void LongClickArrowRightFast() {
        selectArrowFast(false, true);
        rightArrowActionFast();
        if(aBarXValue < 0) {
            aBarXValue = 0;
        } else if(aBarXValue >= range) {
            aBarXValue = range;
        }
        if(bBarXValue < 0) {
            bBarXValue = 0;
        } else if(bBarXValue >= range) {
            bBarXValue = range;
        }

        if(currentMaxX - currentMinX <= 13) {
            updateChartView(aBarXValue, bBarXValue, 1);
        } else if(currentMaxX - currentMinX > 13 && currentMaxX - currentMinX <= 31) {
            updateChartView(aBarXValue, bBarXValue, 100);
        } else if(currentMaxX - currentMinX > 31 && currentMaxX - currentMinX <= 110) {
            updateChartView(aBarXValue, bBarXValue, 200);
        } else {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }
	
	private void rightArrowAction() {
        // Mirror of leftArrowAction: the fine phase counts up and wraps 4 to 0, and coarse steps
        // stop at the right edge of the visible axis instead of the left.
        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        graphWidth = chartView.getWidth() - margins[1] - margins[3];
        m_step = (currentMaxX - currentMinX) / 200.0;
        if(barAFlag) {
            if(m_step < pixelDistance / 2) {
                if(m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // Incrementing wraps from 4 to 0, so the fourth fine step snaps onto the next
                // sample.
                AdetailDelta++;
                if(AdetailDelta < 0)
                    AdetailDelta = 3;
                else if(AdetailDelta >= 4)
                    AdetailDelta = 0;

                aBarXValue += m_step / INTERPOLATION_FACTOR;
                if(AdetailDelta == 0) {
                    aBarXValue = xDataArray1[convertKmIdx((float)(aBarXValue + (m_step / 4)))];
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if(m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta = 0;
                aBarXValue += m_step;
                if(xDataArray1 != null)
                    aBarXValue = xDataArray1[convertKmIdx((float)aBarXValue)];
                // The bar is kept from passing the right edge of the visible axis.
                if(aBarXValue > currentMaxX) {
                    aBarXValue = currentMaxX;
                }
            }
        } else if(barBFlag) {
            if(m_step < pixelDistance / 2) {
                if(m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // Cursor B's phase, counted separately from A's.
                BdetailDelta++;
                if(BdetailDelta < 0)
                    BdetailDelta = 3;
                else if(BdetailDelta >= 4)
                    BdetailDelta = 0;

                bBarXValue += m_step / INTERPOLATION_FACTOR;
                if(BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float)(bBarXValue + (m_step / 4)))];
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if(m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // Coarse right step for B, snapped to the grid and capped at the visible right
                // edge.
                bBarXValue += m_step;
                BdetailDelta = 0;
                if(xDataArray1 != null)
                    bBarXValue = xDataArray1[convertKmIdx((float)bBarXValue)];
                if(bBarXValue > currentMaxX) {
                    bBarXValue = currentMaxX;
                }
            }
        }
	}

	private void rightArrowActionFast() {
        // Right-hand version of the fast step: a twentieth of the visible span per press, with the
        // same fine/coarse split.
        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        graphWidth = chartView.getWidth() - margins[1] - margins[3];
        m_step = (currentMaxX - currentMinX) / 20.0;
        if(barAFlag) {
            if(m_step < pixelDistance / 2) {
                if(m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta++;
                if(AdetailDelta < 0)
                    AdetailDelta = 3;
                else if(AdetailDelta >= 4)
                    AdetailDelta = 0;

                aBarXValue += m_step / INTERPOLATION_FACTOR;
                if(AdetailDelta == 0) {
                    aBarXValue = xDataArray1[convertKmIdx((float)(aBarXValue + (m_step / 4)))];
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if(m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta = 0;
                aBarXValue += m_step;
                if(xDataArray1 != null)
                    aBarXValue = xDataArray1[convertKmIdx((float)aBarXValue)];
                if(aBarXValue > currentMaxX) {
                    aBarXValue = currentMaxX;
                }
            }
        } else if(barBFlag) {
            if(m_step < pixelDistance / 2) {
                if(m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                BdetailDelta++;
                if(BdetailDelta < 0)
                    BdetailDelta = 3;
                else if(BdetailDelta >= 4)
                    BdetailDelta = 0;

                bBarXValue += m_step / INTERPOLATION_FACTOR;
                if(BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float)(bBarXValue + (m_step / 4)))];
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if(m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                bBarXValue += m_step;
                BdetailDelta = 0;
                if(xDataArray1 != null)
                    bBarXValue = xDataArray1[convertKmIdx((float)bBarXValue)];
                if(bBarXValue > currentMaxX) {
                    bBarXValue = currentMaxX;
                }
            }
        }
    }
	
	private void showTextPulseWidthAuto(int pulseWidthEx) {
		// Labels the pulse width read from a file. "A)" marks a width picked automatically, when
		// the span or the pulse preference is Auto. -1 shows "Auto".
		if(pulseWidthEx != -1) {
			if(pref.getDistanceSpanEx()==0.0) {
				textPulseWidth.setText("A)" + pulseWidthEx + " ns");
			} else {
				if(pref.getPulseWidthEx() == -1) {
					textPulseWidth.setText("A)" + pulseWidthEx + " ns");
				} else {
					textPulseWidth.setText(pulseWidthEx + " ns");
				}	
			}
		} else {
			textPulseWidth.setText("Auto");
		}
	}
	

	private void showTextPulseWidth(int pulseWidthEx) {
		// With Auto span the pulse is always derived from the span, so the label says "Span-Auto"
		// whatever width is passed.
		if(pref.getDistanceSpanEx()==0.0f) {
			textPulseWidth.setText("Span-Auto");
		} else {
			if(pulseWidthEx != -1) {
				textPulseWidth.setText(pulseWidthEx + " ns");
			} else {
				textPulseWidth.setText("Auto");
			}
		}
	}
	
	
	private void showTextDistanceSpan(float distanceSpanEx) {
		// A nonzero span is shown as the first preset within ±20%: for example 9.5 km against a 10
		// km preset passes 8 < 9.5 < 12 and shows "10.0 Km". "A)" is prefixed when the stored span
		// is Auto. Scanning starts at index 2, so the first two array entries are never compared.
		// With no match the raw value is printed. A span of 0 shows "Auto" and disables the pulse
		// control.
		if(distanceSpanEx != 0.0f) {	
			autoEnableBtn();
			float prefSpanEx = pref.getDistanceSpanEx();
			boolean matchFlag = false;
			for(int i=2;i<arrDistanceSpan.length;i++) {
				float fSpanEx = Float.valueOf(arrDistanceSpan[i]);
				if(fSpanEx*0.8 < distanceSpanEx && distanceSpanEx <fSpanEx*1.2) {
					if(prefSpanEx == 0.0) {
						textDistanceSpan.setText("A)" + String.format("%.1f", fSpanEx) + " Km");
					} else {
						textDistanceSpan.setText(String.format("%.1f", fSpanEx) + " Km");
					}					
					matchFlag = true;
					break;
				} 
			}
			if(matchFlag == false) {
				textDistanceSpan.setText(String.format("%.1f", distanceSpanEx) + " Km");
			}
		} else {
			textDistanceSpan.setText("Auto");
			autoDisableBtn();
		}
	}

	
	private void initRenderer() {		
		// Rebuilds the chart at full span. The lowest point is the smaller of MIN_Y and the trace
		// minimum. A zero MAX_X becomes 50 km. Bars come from preferences unless either lies
		// beyond MAX_X, in which case both reset to 0. In real-time, frames after the first keep
		// the live bar positions, and every real-time call advances rt and m_realTimeSeq.
		float min_y = getMINY(yDataArray1);

		if(MAX_X == 0) {
			MAX_X = 50.0f;
		}
		// Rounds MAX_X to a whole point count: 50 km gives 50 placeholder points 1 km apart, and
		// 2.3 km gives 2 points 1.15 km apart.
		initXYValueSeriesZero(MAX_X, (int)(MAX_X+0.5));
			
		if(realTimeMode==0) {
			if(pref.getBarApos()>MAX_X || pref.getBarBpos()>MAX_X) {
				SettingRenderer(MAX_X, min_y, 0.0f, 0.0f);	
			} else {
				SettingRenderer(MAX_X, min_y, pref.getBarApos(),pref.getBarBpos());
			}		
		} else {
			if(rt==0) {
				if(pref.getBarApos()>MAX_X || pref.getBarBpos()>MAX_X) {
					SettingRenderer(MAX_X, min_y, 0.0f, 0.0f);	
				} else {
					SettingRenderer(MAX_X, min_y, pref.getBarApos(),pref.getBarBpos());
				}	
			} else {
				SettingRenderer(MAX_X, min_y, (float)aBarXValue, (float)bBarXValue);	
			}
			rt++;
			m_realTimeSeq++;
		}		
	}	
	
	private void initRendererModSor() {
		// Variant used for modified files: it takes bar positions from preferences whatever the
		// real-time mode.
		float min_y = getMINY(yDataArray1);
		
		if(MAX_X == 0) {
			MAX_X = 50.0f;
		}
		initXYValueSeriesZero(MAX_X, (int)(MAX_X+0.5));
			
		if(pref.getBarApos()>MAX_X || pref.getBarBpos()>MAX_X) {
			SettingRenderer(MAX_X, min_y, 0.0f, 0.0f);	
		} else {
			SettingRenderer(MAX_X, min_y, pref.getBarApos(),pref.getBarBpos());
		}					
	}	
	
	private float getMINY(double[] yData) {
		// Starting from MIN_Y means the result is never above it: with MIN_Y = -40, a trace whose
		// lowest value is -35 still gives -40. A null array gives MIN_Y.
		double min_y = MIN_Y;
		if(yData==null) {
			return (float)min_y;
		}
		for(double data : yData) {
			if(min_y > data) {
				min_y = data;
			}
		}	
		return (float)min_y;
	}
	
    
    
	private void initXYValueSeriesZero(float X_MAX,int INIT_CNT) {
		//X 측정거리
    	//Y 레벨값 DB   
        float x_min = 0;
        // Evenly spaced x values from 0 up to one step short of X_MAX, all at 0 dB; a count that
        // rounds to 0 yields empty arrays.
        float x_unit = X_MAX/INIT_CNT;

        XValuesSeriesZero = new double[INIT_CNT];
        YValuesSeriesZero = new double[INIT_CNT];
        for(int i=0;i<INIT_CNT;i++){
            XValuesSeriesZero[i] = x_min+x_unit*i;
            YValuesSeriesZero[i] = 0;
        }
    }
    
	private void SettingRenderer(float X_MAX, float Y_MAX, float aBar, float bBar) {
		// Builds a new renderer, dataset and GraphicalView and replaces the chart in chartLayout.
		// The series list is filled first, while the old renderer still supplies the axis range
		// used to size the bars. The new renderer gets one colour and style per series and axes
		// 0..MAX_X by MIN_Y..0. In real-time after the first frame, the previous zoom window is
		// restored.
		float x_min = 0;
        float x_max = 1;
        float y_min = 0; 
        float y_max = 0;
        zoomRate = 2;

		if(chartView != null) {
            // The old view is dropped; a fresh one is created and added below after the data is
            // ready.
            chartView = null;
        }
        // Sets the fields first so the readout below reflects the incoming positions.
        aBarXValue = aBar;
        bBarXValue = bBar;
        if(pref.getRealTimeMode()==0) {
        	updateABValueLayoutView();
        } else {
        	updateABValueLayoutView();
        } 
		xValues = new ArrayList<>();
        yValues = new ArrayList<>();
        // The trace always goes in slot 0; without data the zero placeholder keeps the series
        // indexes unchanged.
        if(xDataArray1==null || xDataArray1.length==0) {
        	xValues.add(XValuesSeriesZero);
        	yValues.add(YValuesSeriesZero);
        } else {
        	xValues.add(xDataArray1);
        	yValues.add(yDataArray1);
        }           
        
        addABBarClickPoint(aBar, bBar);
        addHBarClickPoint(hBarYValue);

        // The first real-time frame has no earlier window to reuse, so the full extent is passed;
        // other calls pass the old renderer's current window.
        if(realTimeMode == 1 && m_realTimeSeq == 0) {
            addEvent(0, X_MAX, Y_MAX, 0);
        } else {
            x_min = (float) renderer.getXAxisMin();
            x_max = (float) renderer.getXAxisMax();
            y_min = (float) renderer.getYAxisMin();
            y_max = (float) renderer.getYAxisMax();
            addEvent(x_min, x_max, y_min, y_max);
        }
		setLineTitleColorStyles();
        // A fresh renderer is built with exactly one series renderer per entry of lineColors,
        // matching the series count just assembled.
        renderer = null;
        renderer = SetupLineChart.buildRenderer(lineColors, lineStyles);
        renderer.setGridColor(Color.argb(75, 53, 32, 32));
        renderer.setMarginsColor(Color.LTGRAY);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0,Color.BLACK);
        renderer.setYLabelsPadding(10);
        int length = renderer.getSeriesRendererCount();

        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
            XYSeriesRenderer renderer1 = ((XYSeriesRenderer) renderer.getSeriesRendererAt(i));
            renderer1.setLineWidth(2);
        }

        int Y_min = (int)MIN_Y;
        int Y_max = 0;
		
        // Default axes are 0..MAX_X km and MIN_Y..0 dB.
        SetupLineChart.setChartSettings(renderer,"","Km","dB",0, MAX_X, Y_min, Y_max, Color.LTGRAY, Color.LTGRAY);

        // Real-time frames after the first keep the user's zoom instead of snapping back to full
        // view.
        if(realTimeMode == 1 && m_realTimeSeq > 0) {
            renderer.setXAxisMin(x_min);
            renderer.setXAxisMax(x_max);
            renderer.setYAxisMin(y_min);
            renderer.setYAxisMax(y_max);
        }
        renderer.setAxisTitleTextSize(0);    //x축, y축 title
        renderer.setXLabels(10);
        renderer.setLabelsTextSize(40);        //좌표
        renderer.setYLabels(11);
        renderer.setShowGrid(true);
        renderer.setXLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setZoomEnabled(true,true);
        renderer.setZoomInLimitX(LIMIT_X);
        renderer.setZoomInLimitY(LIMIT_Y);
        renderer.setExternalZoomEnabled(true);
        renderer.setZoomRate(zoomRate);
        // achartengine limit order is x min, x max, y min, y max. Y_MAX here is the lowest dB from
        // getMINY, so panning and zooming stop at the trace's lowest value.
        renderer.setPanLimits(new double[] {0, X_MAX, Y_MAX, 0});
        renderer.setZoomLimits(new double[] {0, X_MAX, Y_MAX, 0});
        // Taps do not select points; bars are picked by long-press through
        // getCurrentSeriesAndPoint, which accepts touches within 50 px.
        renderer.setClickEnabled(false);
        renderer.setSelectableBuffer(50);
        renderer.setShowLegend(false);
        renderer.setInScroll(false);
        dataset = SetupLineChart.buildDataset(lineTitles,xValues,yValues);
        
        // Event number annotations are added only once a file has been parsed.
        if(orgSor != null) {
        	mMode = MODE_GRAPH1;
        	eventView();
        } 
		
        chartView = ChartFactory.getLineChartView(context, dataset, renderer);       
        chartView.setOnLongClickListener(this);
        if(chartLayout!=null) {
        	// Removes the previous chart so chartLayout only ever holds one chart view.
        	if(chartLayout.getChildCount()>0) {
        		chartLayout.removeAllViews();
        	}       
        } 
        
        LogUtil.d(TAG, "aBar = " + aBar + ", bBar = " + bBar );
        
        chartLayout.addView(chartView);
    }
	
	private void setLineTitleColorStyles() {
		// Builds titles, colours and styles in the same order as xValues, so entry i styles series
		// i. Slot 0 is "nullData" or "aData" depending on whether a trace is loaded. Event entries
		// start at list index 4, so their count equals the number of event series. With three
		// events, xValues has 7 entries and the titles end with event1..event3.
		ArrayList<String> arrTitle = new ArrayList<>();
		ArrayList<Integer> arrColor = new ArrayList<>();
		ArrayList<PointStyle> arrStyle = new ArrayList<>();		
		ArrayList<Float> arrLineWidth = new ArrayList<>(); 
        
		if(xDataArray1==null || xDataArray1.length == 0) {
			arrTitle.add("nullData");
			arrColor.add(Color.YELLOW);
			arrStyle.add(PointStyle.POINT);
		}
		
        if(xDataArray1!=null && xDataArray1.length != 0) {
    		arrTitle.add("aData");
    		arrColor.add(Color.argb(255, 0x00, 0x00, 0x00));
	    	arrStyle.add(PointStyle.POINT);		
        }

        arrTitle.add("Abar");
        if(barAFlag) {
        	arrColor.add(Color.BLUE);
        	arrStyle.add(PointStyle.POINT);
		} else {
        	arrColor.add(Color.BLUE);
        	arrStyle.add(PointStyle.POINT);
	    }
        
        arrTitle.add("Bbar");
        if(barBFlag) {
        	arrColor.add(Color.RED);
        	arrStyle.add(PointStyle.POINT);
		} else {
        	arrColor.add(Color.RED);
        	arrStyle.add(PointStyle.POINT);
	    }
        
        arrTitle.add("HBar");
        arrColor.add(Color.GRAY);
        arrStyle.add(PointStyle.POINT);

		for(int i=4;i<xValues.size();i++) {
			arrTitle.add("event"+(i-3));
			arrColor.add(Color.RED);
			arrStyle.add(PointStyle.TRIANGLE);
		}
		
		lineColors = new int[arrColor.size()];
		lineStyles = new PointStyle[arrStyle.size()];
		lineTitles = new String[arrColor.size()];
		
		for(int i=0;i<arrColor.size();i++) {			
			lineColors[i] = arrColor.get(i);
			lineStyles[i] = arrStyle.get(i);
			lineTitles[i] = arrTitle.get(i);
		}	
	}


    private void addABBarClickPoint(double aBarXValue, double bBarXValue) {
        // A/B Bar 생성


        double[] xaValues = new double[300];
        double[] xbValues = new double[300];

        double[] yaValues = new double[300];
        double[] ybValues = new double[300];

        double xrange = renderer.getXAxisMax() - renderer.getXAxisMin();
        double yrange = renderer.getYAxisMax() - renderer.getYAxisMin();

        for (int i = 0; i < xaValues.length / 2; i++) {
            xaValues[i * 2] = aBarXValue;
            yaValues[i * 2] = renderer.getYAxisMin() + i * yrange / (xaValues.length / 2);

            xaValues[i * 2 + 1] = aBarXValue;
            yaValues[i * 2 + 1] = yaValues[i * 2];

        }
        for (int i = 0; i < xaValues.length / 2; i++) {
            xbValues[i * 2] = bBarXValue;
            ybValues[i * 2] = renderer.getYAxisMin() + i * yrange / (xaValues.length / 2);

            xbValues[i * 2 + 1] = bBarXValue;
            ybValues[i * 2 + 1] = ybValues[i * 2];

        }
        xValues.add(xaValues);
        xValues.add(xbValues);
        yValues.add(yaValues);
        yValues.add(ybValues);
    }


    private void addHBarClickPoint(double hBarYValue) {
        // H Bar 생성


        double[] xhValues = new double[1000];
        double[] yhValues = new double[1000];

        double xrange = renderer.getXAxisMax() - renderer.getXAxisMin();

        for (int i = 0; i < yhValues.length ; i++) {
            yhValues[i ] = hBarYValue;
            xhValues[i ] = MAX_X*i/xhValues.length;

        }
        xValues.add(xhValues);
        yValues.add(yhValues);
    }

    private void addEvent(float xMin, float xMax, float yMin, float yMax) {
        // Appends one single-point series per event after the H bar; this order is what
        // setLineTitleColorStyles expects.
        int i = 0;
        int len = eventList1.size();
        for (i = 0; i < len; i++) {
            _addEvent(i, xMin, xMax, yMin, yMax);
        }
    }

    private void _addEvent(int eventNo, float xMin, float xMax, float yMin, float yMax) {
        // Event들을 생성
        double xrange, yrange;
        if (renderer == null) {
            xrange = MAX_X;
            yrange = 0 - MIN_Y;
        } else {
            xrange = xMax - xMin;
            yrange = yMax - yMin;
        }

        if (xrange > MAX_X) xrange = MAX_X;

        final double xunit = xrange / 30;
        final double yunit = yrange / 30;

        KeyEvents.EventItemReal event = eventList1.get(eventNo);
        float xValueOfEvent = event.getEventLocationKm();
        double yValueOfEvent = yDataArray1[convertKmIdx(xValueOfEvent)];
        double xleft = xValueOfEvent +    0* xunit;
        double ytop = yValueOfEvent -  0.05d;

        double[] xaValues = new double[1];
        double[] yaValues = new double[1];
        xaValues[0] = xleft;


        yaValues[0] = ytop;


        xValues.add(xaValues);
        yValues.add(yaValues);
    }

    public void updateChartView(double aBar, double bBar, int mode) {

        aBarXValue = aBar;
        bBarXValue = bBar;

        updateABValueLayoutView();

        double xMin = renderer.getXAxisMin();
        double xMax = renderer.getXAxisMax();

        double range = xMax - xMin;

        if (xDataArray1 != null) {
            int idxShow1 = convertKmIdx((float) xMin);
            int idxShow2 = convertKmIdx((float) xMax);
            // few points visible: draw the full-resolution trace
            if ((idxShow2 - idxShow1) < 1000) {
                mode = 1;
            }
        }

        // Empties both lists from the end so their indexes stay paired while removing.
        for (int i = xValues.size() - 1; i >= 0; i--) {
            xValues.remove(i);
            yValues.remove(i);
        }



        if (mode == 1)
        {
            if (xDataArray1 == null) {
                xValues.add(XValuesSeriesZero);
                yValues.add(YValuesSeriesZero);
            } else {

                xValues.add(xDataArray1);
                yValues.add(yDataArray1);

            }
        }
        else if (mode == 100)
        {
            if (xDataArray1_2  == null) {
                xValues.add(XValuesSeriesZero);
                yValues.add(YValuesSeriesZero);
            } else {

                xValues.add(xDataArray1_2);
                yValues.add(yDataArray1_2);

            }
        }
        else if (mode == 200)
        {
            if (xDataArray1_3  == null) {
                xValues.add(XValuesSeriesZero);
                yValues.add(YValuesSeriesZero);
            } else {
                xValues.add(xDataArray1_3);
                yValues.add(yDataArray1_3);

            }
        }
        addABBarClickPoint(aBar, bBar);


        if (barAFlag)
            hBarYValue = getdBValue_A(aBar);
        else if (barBFlag)
            hBarYValue = getdBValue_B(bBar);
        else
            hBarYValue = MIN_Y;

        addHBarClickPoint(hBarYValue);

        addEvent((float) renderer.getXAxisMin(), (float) renderer.getXAxisMax(),
                (float) renderer.getYAxisMin(), (float) renderer.getYAxisMax());

        setLineTitleColorStyles();

        for (int i = 0; i < lineColors.length; i++) {
            SimpleSeriesRenderer sRenderer = renderer.getSeriesRendererAt(i);
            sRenderer.setColor(lineColors[i]);
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setPointStyle(lineStyles[i]);
        }

        // The same dataset object is refilled; the GraphicalView keeps a reference to it, so
        // invalidate is enough to show the change.
        dataset.clear();
        SetupLineChart.addXYSeries(dataset, lineTitles, xValues, yValues, 0);

        mMode = MODE_GRAPH1;
        eventView();
        chartView.invalidate();

    }

    @Override
    public void onResume() {
        // A modified file waiting to be opened is loaded on resume. A nonzero event position,
        // stored by EventListDialog, moves whichever cursor is selected to that distance.
        if (pref.getOpenModFile() == 1) {
            String newModSorName = pref.getNewModSorName();
            startOpenSorModFileThread(newModSorName);
        }
        if (pref.getEventClick() != 0) {
            if (barAFlag) {
                aBarXValue = pref.getEventClick();
                updateChartView(aBarXValue, bBarXValue, 1);
            } else if (barBFlag) {
                bBarXValue = pref.getEventClick();
                updateChartView(aBarXValue, bBarXValue, 1);
            }
        }
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Cancel is sent before unbinding, and the 10 ms pause gives it a moment to leave before
        // the binding goes away.
        if (mBTService != null) {

            mBTService.sendSettingData(null, PacketManager.CMD_CANCEL);
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isBinding) {
            unbindService(mServiceConnection);
            isBinding = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back does not leave directly. It clears the stored bar positions and asks for
        // confirmation; only the dialog's positive button finishes the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    pref.setBarApos(0);
                    pref.setBarBpos(0);
                    createDialog(DIALOG_MOVE_TO_MAIN_ACTIVITY).show();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    private CustomDialog createDialog(int id) {
        // Builds a CustomDialog for the given id. The main-activity dialog cancels any transfer,
        // stores real-time mode 3 (which suppresses the disconnect alert) and finishes. The
        // no-change dialog only informs the user and closes.
        final CustomDialog customDialog = new CustomDialog(context);

        Resources rsc = getResources();

        switch (id) {

            case DIALOG_MOVE_TO_MAIN_ACTIVITY:
                customDialog.setTitle(rsc.getString(R.string.common_dialog_title));
                customDialog.setMessage(rsc.getString(R.string.dialog_msg_move_to_main_act));
                customDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                        pref.setRealTimeMode(3);
                        customDialog.dismiss();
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
            case DIALOG_NO_CHANGE:
                customDialog.setTitle(R.string.pw_warning);
                customDialog.setMessage(R.string.span_warning);
                customDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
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

    private void readArrValue() {
        // Chooses the Korean resource arrays when the display language name contains the Korean
        // name, otherwise the English variants. Wavelength, tx-mode, code-length and HR arrays are
        // shared by both.
        if (Locale.getDefault().getDisplayLanguage().contains("한국어")) {
            arrDistanceSpan = getResources().getStringArray(R.array.distance_span_ex);
            arrWaveLenxxx = getResources().getStringArray(R.array.wavelen_ex_xxx);
            arrTxMode = getResources().getStringArray(R.array.tx_mode_ex);
            arrPulse = getResources().getStringArray(R.array.pulsewidth_ex);
            arrCodeLen = getResources().getStringArray(R.array.code_len_ex);
            arrAverage = getResources().getStringArray(R.array.average_ex);
            arrChooseWaveLength = getResources().getStringArray(R.array.waveLength);
            arrhrMode = getResources().getStringArray(R.array.hr_mode);
        } else {
            arrDistanceSpan = getResources().getStringArray(R.array.distance_span_ex_eng);
            arrWaveLenxxx = getResources().getStringArray(R.array.wavelen_ex_xxx);
            arrTxMode = getResources().getStringArray(R.array.tx_mode_ex);
            arrPulse = getResources().getStringArray(R.array.pulsewidth_ex_eng);
            arrCodeLen = getResources().getStringArray(R.array.code_len_ex);
            arrAverage = getResources().getStringArray(R.array.average_ex_eng);
            arrChooseWaveLength = getResources().getStringArray(R.array.waveLength_eng);
            arrhrMode = getResources().getStringArray(R.array.hr_mode);
        }
    }

    // Builds the measurement parameters and sends them to the device on a background thread
    private void btnMeasureProcess(final int mode) {
        // Records the parameters of this run so later setting changes can tell whether real-time
        // must restart.
        rtSpan = mDistanceSpan;
        rtPulse = mPulseWidthEx;
        rtWavelength = mChooseWaveLength;
        rtMode = mode;

        // Everything below runs on a new thread: it fills SetParams from preferences and sends
        // mode 0 as a single measurement and mode 1 as real-time.
        Thread t = new Thread() {
            @Override
            public void run() {
                // Span 0 turns on auto-parameter mode and forces Auto pulse; otherwise the stored
                // pulse width is used.
                if (mDistanceSpan == 0) {
                    pref.setAutoParamFlag(true);
                    pref.setAutoReceiveFlag(false);
                    mPulseWidthEx = -1;
                } else {
                    pref.setAutoParamFlag(false);
                    pref.setAutoReceiveFlag(false);
                    mPulseWidthEx = pref.getPulseWidthEx();
                }

                if (mPulseWidthEx == -1)                            //in auto pulse
                {
                    // Auto pulse chosen from the span: for example 25 km passes the ≤30 test and
                    // gets 200 ns, and span 0 gets 20 ns.
                    if (mDistanceSpan >= 0 && mDistanceSpan <= 1) {
                        mPulseWidthEx = 20;
                    } else if (mDistanceSpan <= 5) {
                        mPulseWidthEx = 50;
                    } else if (mDistanceSpan <= 10) {
                        mPulseWidthEx = 100;
                    } else if (mDistanceSpan <= 30) {
                        mPulseWidthEx = 200;
                    } else if (mDistanceSpan <= 40) {
                        mPulseWidthEx = 500;
                    } else if (mDistanceSpan <= 50) {
                        mPulseWidthEx = 1000;
                    } else if (mDistanceSpan <= 100) {
                        mPulseWidthEx = 2000;
                    } else {
                        mPulseWidthEx = 10000;
                    }
                }

                pref.setRealPulseWidth(mPulseWidthEx);

                // The code length mirrors the stored pulse preference, which may still be -1 for
                // Auto.
                mCodeLenEx = pref.getPulseWidthEx();

                setParams = new SetParams();
                setParams.setAvrTime(oldSecond);
                setParams.setDynamicRange(0);
                setParams.setFiberUnit(iFiber);
                setParams.setIor(mIOR);
                // The cast binds before the multiply, so 2.5 km gives 2 × 100 = 200.
                setParams.setLogCount((int) mDistanceSpan * 100);
                setParams.setPixDistance("10");
                // Coarse pulse field in units of 50 ns: 200 ns becomes 4.
                setParams.setPulseOld(mPulseWidthEx / 50);
                setParams.setRso(0);


                int mProtocolWL = 0;
                // Maps the wavelength in nm to a protocol code; any wavelength not listed sends 0.
                switch (mChooseWaveLength) {
                    case 1310:
                        mProtocolWL = 1;
                        break;
                    case 1550:
                        mProtocolWL = 2;
                        break;
                    case 1625:
                        mProtocolWL = 3;
                        break;
                    case 1650:
                        mProtocolWL = 4;
                        break;
                    case 850:
                        mProtocolWL = 5;
                        break;
                    case 1300:
                        mProtocolWL = 6;
                        break;
                }

                setParams.setWaveLenEx(mProtocolWL);


                float DistanceSpanEx = pref.getDistanceSpanEx();

                boolean hrMode = pref.getHrMode();
                long SMHz = CommonUtil.calSamplingMhz(DistanceSpanEx, hrMode);

                pref.setSamplingMhzEx(SMHz);

                // The span is sent as a whole number of km, dropping any fraction.
                setParams.setDistanceSpanEx((int) DistanceSpanEx);
                // Pulse sent in 5 ns units: 200 ns becomes 40.
                setParams.setPulseWidthEx(mPulseWidthEx / 5);
                setParams.setIOREx(pref.getIOREx());


                // Finds the stored tx mode's index in arrTxMode starting at 1. Index 1 also sets
                // the code length from the pulse and may switch to an auto or HR variant; other
                // indexes send the stored code length. With no match the tx mode is left unset.
                for (int i = 1; i < arrTxMode.length; i++) {
                    if (arrTxMode[i].equals(pref.getTxModeEx())) {
                        setParams.setTxModeEx(i);
                        if (i == 1) {
                            setParams.setCodeLenEx(mPulseWidthEx / 5);
                            if (mDistanceSpan == 0) {
                                if (mHrMode == true)
                                    setParams.setTxModeEx(Const.HR_AUTO_MODE);
                                else
                                    setParams.setTxModeEx(Const.AUTO_MEASUREMENT);
                            } else if (mHrMode == true)
                                setParams.setTxModeEx(Const.HR_MODE);
                        } else {
                            setParams.setCodeLenEx(mCodeLenEx);
                        }
                        break;
                    }
                }

                // Hardware "1610" gets loss ×10 alone. Other hardware packs reflectance ×2560 and
                // loss ×10 into one value: reflectance 0.5 and loss 0.2 give 1280 + 2 + 0.1,
                // truncated to 1282. The +0.1 keeps a float product such as 1.9999999 from
                // truncating one short.
                if (pref.getOtdrHW().equals("1610")) {
                    setParams.setEventThreshold10Ex((int) (pref.getLossEventThresholdEx() * 10f + 0.1));

                } else {
                    setParams.setEventThreshold10Ex((int) (pref.getReflEventThresholdEx() * 256 * 10 + pref.getLossEventThresholdEx() * 10f + 0.1));
                }

                setParams.setSamplingMhzEx(pref.getSamplingMhzEx());

                // Real-time always runs with the one-second average.
                if (mode == 1) {
                    pref.setAverageEx(1000);
                    textAverageSetText(pref.getAverageEx());
                }

                setParams.setAverageEx(pref.getAverageEx());

                int readlenEx = CommonUtil.calReadLen(mDistanceSpan, mIOR, hrMode);

                // Fast (real-time) mode shortens the read length. In auto mode at 100 MHz the
                // divisor depends on the stored distance, for example 1200 gives /4 and 500 gives
                // /1. A fixed span up to 4 km keeps the full length; a longer span uses a quarter.
                if (mFastMode == 1) {

                    if (pref.getAutoParamFlag() == true) {
                        if (pref.getSamplingMhzEx() == 100 && pref.getDistance() < 1100) readlenEx /= 1;
                        else if (pref.getSamplingMhzEx() == 100 && pref.getDistance() > 1100 && pref.getDistance() < 1400) readlenEx /= 4;
                        else if (pref.getSamplingMhzEx() == 100 && pref.getDistance() > 2400 && pref.getDistance() < 2800) readlenEx /= 4;
                        else if (pref.getSamplingMhzEx() == 100 && pref.getDistance() < 3200) readlenEx /= 1;
                        else readlenEx /= 4;
                    } else if (mDistanceSpan <= 4) {
                        pref.setDecim(1);
                        readlenEx /= 1;
                    } else {
                        readlenEx /= 4;
                    }
                }

                pref.setReadLenEx(readlenEx);

                setParams.setReadLenEx(pref.getReadLenEx());

                // The packet counter restarts so the progress dialog measures only this transfer.
                mySeq = 0;
                if (mode == 0) {
                    mBTService.sendSettingData(setParams, PacketManager.CMD_SETTING_EXTENDED);

                } else if (mode == 1) {
                    mBTService.sendSettingData(setParams, PacketManager.CMD_SETTING_REAL_TIME);
                }

            }
        };
        t.start();

        // Runs right after the thread starts, without waiting for it; a disconnected link closes
        // any progress dialog and shows a toast.
        if(PrefManager.getInstance(context).isBTConnected() == false) {
            dismissProgressDialog();
            LogUtil.d("DISMISS", "1959");
            Toast.makeText(context, getResources().getString(R.string.no_device), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int visible = View.GONE;
        int id = v.getId();
        switch (id) {
            case R.id.textDistanceSpan:
                // ListViewPopup shows the given items and returns the chosen one as SELECTED_VALUE
                // in onActivityResult.
                Intent intent = new Intent(context, ListViewPopup.class);
                intent.putExtra("ITEMS", arrDistanceSpan);
                startActivityForResult(intent, REQ_DISTANCE_SPAN);
                break;
            case R.id.textPulseWidth:
                Intent intent1;
                String pulseArray[];
                // Pulse width can be chosen only with a fixed span; with Auto span a notice
                // explains that it cannot change.
                if (mDistanceSpan != 0) {
                    pulseArray = arrPulse;
                    intent1 = new Intent(context, ListViewPopup.class);
                    intent1.putExtra("ITEMS", pulseArray);
                    startActivityForResult(intent1, REQ_PULSE);
                } else {
                    CustomDialog alarmDlg = createDialog(DIALOG_NO_CHANGE);
                    alarmDlg.show();
                }
                break;
            case R.id.textAverage:
                Intent intent2 = new Intent(context, ListViewPopup.class);
                intent2.putExtra("ITEMS", arrAverage);
                startActivityForResult(intent2, REQ_AVERAGE);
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
                // Selects A and redraws, which also refreshes currentMinX/MaxX. If A lies outside
                // the view it is placed a quarter of the way in from the left: a 0–20 km view
                // gives centre 10, then (10 + 0)/2 = 5 km.
                selectBar(true, false);
                cursor = "A";
                seriesIndex = A_BAR; // A 바를 위해

                updateChartView(aBarXValue, bBarXValue, 1);
                if (aBarXValue <= currentMinX || aBarXValue >= currentMaxX) {
                    aBarXValue = (float) (currentMaxX + currentMinX) / 2;
                    aBarXValue = (aBarXValue + currentMinX) / 2;
                    updateChartView(aBarXValue, bBarXValue, 1);
                } else {
                    updateChartView(aBarXValue, bBarXValue, 1);
                }
                break;
            case R.id.btnImgB:
                // Same for B, but an off-screen B goes three quarters of the way across: a 0–20 km
                // view gives (10 + 20)/2 = 15 km.
                selectBar(false, true);
                seriesIndex = B_BAR;
                cursor= "B";
                updateChartView(aBarXValue, bBarXValue, 1);
                if (bBarXValue <= currentMinX || bBarXValue >= currentMaxX) {
                    bBarXValue = (float) (currentMaxX + currentMinX) / 2;
                    bBarXValue = (bBarXValue + currentMaxX) / 2;
                    updateChartView(aBarXValue, bBarXValue, 1);
                } else {
                    updateChartView(aBarXValue, bBarXValue, 1);
                }
                break;

            case R.id.btnMeasure:
                // If real-time is running it is stopped first: cancel is sent and the average and
                // overridden save preferences are restored before the single measurement starts.
                if (mBTService.bluetoothEnable() && isBtConnected) {
                    if (mRealTimeRun == true) {
                        mBTService.sendSettingData(setParams, PacketManager.CMD_CANCEL);
                        cancel();
                        mRealTimeRun = false;
                        pref.setAverageEx(oldAvr);
                        textAverageSetText(oldAvr);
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

                    // A long average (at least 0x10000) with a pulse of 500 ns or more lowers the
                    // chart floor to -50 dB; otherwise it is -40.
                    if ((pref.getAverageEx() >= 0x10000) && (pref.getPulseWidthEx() >= 500)) {
                        MIN_Y = -50;
                    } else {
                        MIN_Y = -40;
                    }

                    mFastMode = 0;
                    pref.setFastMode(mFastMode);
                    realTimeMode = 0;
                    pref.setRealTimeMode(realTimeMode);

                    //  pref 에 바 위치 저장
                    pref.setBarApos((float)aBarXValue);
                    pref.setBarBpos((float)bBarXValue);


                    btnMeasureProcess(0);
                    pref.setOpenModFile(0);
                    // The dialog title follows the auto-parameter flag, and the progress thread
                    // treats the "Auto Param Calculating" title specially.
                    if (pref.getAutoParamFlag()) {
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
                // Prefills the current IOR. On OK, an empty entry counts as 0 and 0 means 1.46;
                // the read length is recalculated with the new IOR.
                input.setText(pref.getIOREx() + "");
                // Make an "OK" button to save the IOR
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int whichButton) {
                                // An empty entry counts as 0, and entering 0 selects the default
                                // IOR of 1.46, as the prompt tells the user.
                                mIOR = CommonUtil.isNull(input.getText().toString()) ? 0 : Float.valueOf(input.getText().toString());
                                if (mIOR == 0) {
                                    mIOR = 1.46f;
                                }
                                textIOR.setText("" + mIOR);
                                pref.setIOREx(mIOR);
                                boolean hrMode;
                                hrMode = pref.getHrMode();
                                int readLen = 0;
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
                // Toggles the settings panel between visible and gone.
                visible = (settingLayout.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE);
                settingLayout.setVisibility(visible);
                break;
            case R.id.btnRealTime:
                // Toggles real-time. Starting overrides the save preferences, turns HR mode off,
                // saves the current average and forces one second, locks the settings, and sends a
                // mode 1 command in fast mode. Stopping restores what was overridden and sends
                // cancel. The override block runs on both paths, but while a session runs the
                // overrides already hold, so it changes nothing on the stop path.
                if (!mBTService.bluetoothEnable()) {
                    realTimeSelectedBtn(false);
                    Toast.makeText(context, getResources().getString(R.string.ble_not_connected),
                            Toast.LENGTH_SHORT).show();
                    bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
					break;
                }
                // Real-time cannot start while the map view is shown, so nothing below is changed.
                if (mapFlag)
                {
                    Toast.makeText(context, getResources().getString(R.string.mapmode_realtime),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // Each override is recorded in its flag so stopping restores only what this start
                // changed.
                if(pref.getPrefixChk()){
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
                    mBTService.sendSettingData(setParams, PacketManager.CMD_CANCEL);
                    cancel();

                    break;
                }

                // Resetting rt makes the first incoming frame take bar positions from the
                // preferences saved just below.
                rt = 0;
                if (pref.getAutoParamFlag()) {
                    textFileNo.setText("REAL-TIME (Auto-Span)");
                    textFileNo.setTextColor(getResources().getColor(R.color.color_otdr_red));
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
                oldAvr = pref.getAverageEx();
                pref.setAverageEx(1000);
                textAverage.setText(R.string.one_sec);

                // A true value routes the next press of this button or of Measure to the stop
                // path.
                mRealTimeRun = true;
                realTimeFileReceived =0;
                realTimeSelectedBtn(mRealTimeRun);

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

                // The real-time frame counter restarts, so SettingRenderer shows the first frame
                // at full extent.
                m_realTimeSeq = 0;
                break;
            case R.id.btnPlus:
                // Halves the x span around the selected cursor, or around the view centre when
                // none is selected, then shifts the window back inside 0..MAX_X. For example a
                // 0–20 km view with A at 3 km gives a 10 km span starting at -2, corrected to
                // 0–10. At or below LIMIT_X a toast appears and the window stays.
                if(renderer != null) {
                    double xMin = renderer.getXAxisMin();
                    double xMax = renderer.getXAxisMax();
                    double xSpan = xMax - xMin;

                    if(xSpan > LIMIT_X) {
                        xSpan /= 2;
                        double xCenter = (xMin + xMax) / 2;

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
                    renderer.setXAxisMin(xMin);
                    renderer.setXAxisMax(xMax);
                    updateChartView(aBarXValue, bBarXValue, 1);
                    chartView.repaint();
                }
                break;

            case R.id.btnPlusY:
                // Needs a selected cursor. It halves the y span around the H bar's level: with a
                // 40 dB span and the H bar at -12 dB the span becomes -20, giving -22..-2. Spans
                // at or below LIMIT_Y, or wider than -MIN_Y, are refused with a toast.
                if(barAFlag || barBFlag == true) {
                    if (renderer != null) {
                        double yMin = 0;
                        double yMax = 0;

                        yMin = renderer.getYAxisMin();
                        yMax = renderer.getYAxisMax();


                        double ySpan = yMax - yMin;

                        if (ySpan > LIMIT_Y && ySpan <= -MIN_Y) {
                            if (hBarYValue == 0) {
                                Toast.makeText(context, getResources().getString(R.string.limit_y),
                                        Toast.LENGTH_SHORT).show();
                                renderer.setYAxisMin(yMin);
                                renderer.setYAxisMax(yMax);
                                break;
                            }
                            // ySpan is negated so subtracting half of it raises yMax and adding
                            // half lowers yMin around the H level.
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

                            // A window pushed above 0 dB is pulled back to start at 0.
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
                            Toast.makeText(context, getResources().getString(R.string.limit_y),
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
                // Doubles the x span around the selected cursor or centre, then clamps the window
                // into 0..MAX_X; there is no outer limit beyond that clamp.
                if(renderer != null) {
                    double xMin = renderer.getXAxisMin();
                    double xMax = renderer.getXAxisMax();
                    double xSpan = xMax - xMin;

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
                // Doubles the y span around the H level. For example H at -35 with a 20 dB span
                // gives -55..-15. That falls below MIN_Y, so the window resets to MIN_Y..0,
                // because yMax takes the negative span and is then raised to 0.
                if(barAFlag || barBFlag == true) {
                    if (renderer != null) {
                        double yMin = 0;
                        double yMax = 0;

                        yMin = renderer.getYAxisMin();
                        yMax = renderer.getYAxisMax();


                        double ySpan = yMax - yMin;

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
                // The map needs at least one event. A second press always returns to the graph;
                // switching to the map is allowed only in single-measurement mode.
                if (eventList1.size() != 0) { // 이벤트가 최소 1개이상 있는 경우에만 뜨도록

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
                // Needs events. It reads the trace level at each cursor and finds the highest
                // sample from A's index up to B's; reflectance is that peak minus A's level. It
                // also stores where A falls among the events, then opens EventListDialog.
                if (eventList1 != null && eventList1.size() != 0) {
                    adB = (float)getdBValue_A(aBarXValue);
                    bdB = (float)getdBValue_B(bBarXValue);
                    // 반사값 계산하는 부분
                    int idx_a = convertKmIdx((float)aBarXValue);
                    int idx_b = convertKmIdx((float)bBarXValue);
                    double max_b = yDataArray1[idx_a];

                    // Scans from A's index to B's, so the peak search only covers B to the right
                    // of A.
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
                    // evtListNew refers to the same list as eventList1; nothing is copied.
                    evtListNew = eventList1;
                    int i = 0;
                    int evtQty = eventList1.size();

                    // Later events overwrite earlier writes, so the final value is A's 1-based
                    // insertion position. For example events at 1, 3 and 5 km with A at 2 km store
                    // 2, and A at 6 km stores 4 (count + 1).
                    for( KeyEvents.EventItemReal evtItem : evtListNew) {
                        distSort = evtItem.getEventLocationKm();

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

                // Prefills the stored launch position; an empty entry stores 0.0, otherwise the
                // number is stored in metres.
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

	private void takeScreenshot() {
		// Saves the graph area (leftSideGraph) as a full-quality JPEG named after the SOR file,
		// with "_map" added while the map is shown, in a screenshots folder under external
		// storage. It then asks the media scanner to index the file. Any failure is printed and
		// swallowed.
		filename1 = pref.getSORFileName();
		String fileName = "";

		if (mapFlag)
			fileName = filename1 + "_map.jpg";
		else
			fileName = filename1 + ".jpg";

		try {

			// create bitmap screen capture
			File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "GCIotdr"
					+ File.separator + "screenshots" + File.separator);
			folder.mkdirs();

			leftSideGraph.setDrawingCacheEnabled(true);
			Bitmap b1 = Bitmap.createBitmap(leftSideGraph.getDrawingCache());
			leftSideGraph.setDrawingCacheEnabled(false);

			// Copies the drawing-cache bitmap before it is compressed, since the cache was
			// switched off on the line above.
			Bitmap b = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight());
			File imageFile = new File(folder, fileName);

			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);

			b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();

			Toast.makeText(this, R.string.screen_capture, Toast.LENGTH_SHORT).show();

			// make the new file visible to the media store
			MediaScannerConnection.scanFile(this, new String[] { imageFile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}

					});

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void takeScreenshotForXLS() {

		// Saves the whole window, not just the graph, to temp.jpg in the same screenshots folder,
		// and leaves that folder in pdfPath.
		pdfPath = new File(Environment.getExternalStorageDirectory() + File.separator + "GCIotdr" + File.separator
				+ "screenshots"	+ File.separator);
		pdfPath.mkdirs();

		String fileName = "";
		fileName = "temp.jpg";
		try {

			// create bitmap screen capture
			View v1 = getWindow().getDecorView().getRootView();
			v1.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);

			File imageFile = new File(pdfPath, fileName);

			imageFile.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
			outputStream.close();

			// make the new file visible to the media store
			MediaScannerConnection.scanFile(this, new String[] { imageFile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}

					});

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private void realTimeSelectedBtn(boolean sel) {
		// The selected image marks a running real-time session.
		if (sel)
			btnRealTime.setBackgroundResource(R.drawable.measure_save_sel);
		else
			btnRealTime.setBackgroundResource(R.drawable.measure_save);
	}

	private void getDefaultValue() {
	}

	// Cursor A/B
	@Override
	public boolean onLongClick(View v) {
		// Handles the chart long-press that picks a bar. If the series under the finger is A, B or
		// H, the matching cursor is selected (H deselects both) and this screen becomes the
		// chart's touch listener, so the following drag moves the bar. Any other series sets
		// seriesIndex to -1 and returns false. Long clicks from the zoom buttons also reach the
		// default branch and inspect the chart's last touched point.
		switch (v.getId()) {
		case R.id.btnMeasure:
			break;

		default:
			SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint();

			if (seriesSelection != null) {
				if (seriesSelection.getSeriesIndex() == A_BAR || seriesSelection.getSeriesIndex() == B_BAR ||
						seriesSelection.getSeriesIndex() == H_BAR) {

					if (seriesSelection.getSeriesIndex() == A_BAR)
						selectBar(true, false);
					else if (seriesSelection.getSeriesIndex() == B_BAR)
						selectBar(false, true);
					else
						selectBar(false, false);

					seriesIndex = seriesSelection.getSeriesIndex();

					chartView.setOnTouchListener(this);

				} else {
					seriesIndex = -1;
					return false;
				}
			}
			break;
		}
		return true;
	}

	private void selectBar(boolean Aflag, boolean Bflag) {
		// Keeps at most one cursor selected and shows the selection on the A/B button images.
		barAFlag = Aflag;
		barBFlag = Bflag;

		if (Aflag) {
			// Cursor A selected
			imgBarA.setBackgroundResource(R.drawable.measure_a_sel);
			imgBarB.setBackgroundResource(R.drawable.measure_b);
		} else if (Bflag) {
			imgBarA.setBackgroundResource(R.drawable.measure_a);
			imgBarB.setBackgroundResource(R.drawable.measure_b_sel);
		} else {
			imgBarA.setBackgroundResource(R.drawable.measure_a);
			imgBarB.setBackgroundResource(R.drawable.measure_b);
		}
	}

	private void selectArrow(boolean Lflag, boolean Rflag) {
		// Only swaps arrow images; no method shown reads the LArrow/RArrow fields.
		LArrow = Lflag;
		RArrow = Rflag;

		if (Lflag) {
			leftArrow.setBackgroundResource(R.drawable.left_arrow_sel);
			rightArrow.setBackgroundResource(R.drawable.right_arrow);
		} else if (Rflag) {
			leftArrow.setBackgroundResource(R.drawable.left_arrow);
			rightArrow.setBackgroundResource(R.drawable.right_arrow_sel);
		} else {
			leftArrow.setBackgroundResource(R.drawable.left_arrow);
			rightArrow.setBackgroundResource(R.drawable.right_arrow);
		}
	}

	private void selectArrowFast(boolean Lflag, boolean Rflag) {
		// Same image toggling for the fast arrows.
		LArrowFast = Lflag;
		RArrowFast = Rflag;

		if (Lflag) {
			leftArrowFast.setBackgroundResource(R.drawable.left_arrow_fast_sel);
			rightArrowFast.setBackgroundResource(R.drawable.right_arrow_fast);
		} else if (Rflag) {
			leftArrowFast.setBackgroundResource(R.drawable.left_arrow_fast);
			rightArrowFast.setBackgroundResource(R.drawable.right_arrow_fast_sel);
		} else {
			leftArrowFast.setBackgroundResource(R.drawable.left_arrow_fast);
			rightArrowFast.setBackgroundResource(R.drawable.right_arrow_fast);
		}
	}

	// Cursor A/B
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Drags the picked bar. Each move converts the finger's x from pixels to km, clamps it at
		// 0 and redraws at half resolution to keep dragging light. On release the touch listener
		// is removed and the chart is redrawn at full resolution. The dB value converted from y is
		// computed but not applied to any bar.
		GraphicalView chartView = (GraphicalView) v;

		if (seriesIndex == A_BAR || seriesIndex == B_BAR) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				xPoint = event.getX();
				yPoint = event.getY();

				int[] screenMargin = renderer.getMargins();

				currentMinX = renderer.getXAxisMin();
				currentMinY = renderer.getYAxisMin();

				currentMaxX = renderer.getXAxisMax();
				currentMaxY = renderer.getYAxisMax();

				// The plot width and height exclude the renderer margins, matching the pixel
				// offsets used next.
				graphWidth = chartView.getWidth() - (screenMargin[1] + screenMargin[3]);
				graphHeight = chartView.getHeight() - (screenMargin[0] + screenMargin[2]);

				float x = xPoint - screenMargin[1];
				float y = yPoint - screenMargin[0];

				double barxPos = convertScreenxToKm(x);
				double baryPos = convertScreenxToDB(y);

				if (barxPos < 0)
					barxPos = 0.0;
				if (baryPos < MIN_Y)
					baryPos = MIN_Y;

				if (seriesIndex == A_BAR)
					updateChartView(barxPos, bBarXValue, 100);
				else if (seriesIndex == B_BAR)
					updateChartView(aBarXValue, barxPos, 100);

			} // end of (event.getAction() == MotionEvent.ACTION_MOVE)

			else if (event.getAction() == MotionEvent.ACTION_UP) {
				chartView.setOnTouchListener(null);

				if (seriesIndex == A_BAR || seriesIndex == B_BAR) {
					updateChartView(aBarXValue, bBarXValue, 1);
					chartView.invalidate();
				}

				seriesIndex = -1;

			} // end of (event.getAction() == MotionEvent.ACTION_UP)

		} // end of if (seriesIndex == A_BAR || seriesIndex == B_BAR)

		return true;
	}

	private float convertScreenxToKm(float screenPoint) {
		// Linear map from plot pixels to km: a 0–10 km view 1000 px wide turns x = 250 into 2.5
		// km. It relies on currentMinX/MaxX and graphWidth set just before.
		double adjustedVal;

		adjustedVal = (currentMaxX - currentMinX) / graphWidth * screenPoint + currentMinX;

		return (float) adjustedVal;
	}

	private float convertScreenxToDB(float screenPoint) {
		// Pixel y grows downward while dB grows upward, hence the minus: on a -40..0 axis 400 px
		// tall, y = 100 becomes -10 dB.
		double adjustedVal;

		adjustedVal = -(currentMaxY - currentMinY) / graphHeight * screenPoint + currentMaxY;

		return (float) adjustedVal;
	}

	private int convertKmIdx(float xKm) {
		// Index = count × km / last x, truncated and clamped to 0..count-1. With 1001 samples
		// ending at 10 km, 2.5 km gives 250.25, so 250. xDataArray1 must be loaded and non-empty.
		double max_km;
		double cal;
		int intCal;
		int max_idx;

		max_idx = xDataArray1.length;
		max_km = xDataArray1[max_idx - 1];

		cal = max_idx * xKm / max_km;
		intCal = (int) cal;

		if (intCal < 0)
			intCal = 0;
		else if (intCal >= max_idx)
			intCal = max_idx - 1;

		return intCal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and results without data are ignored; an empty SELECTED_VALUE only
		// shows a toast.
		if (resultCode != RESULT_OK || data == null)
			return;

		String returnValue = data.getStringExtra("SELECTED_VALUE");

		if (CommonUtil.isNull(returnValue)) {
			Toast.makeText(context, "Setting Value is abnormal.", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (requestCode) {
		case REQ_DISTANCE_SPAN: {
			// distance span
			String strDistance = "1";
			for (int i = 0; i < arrDistanceSpan.length; i++) {
				if (returnValue.equals(arrDistanceSpan[i])) {
					strDistance = arrDistanceSpan[i];
					break;
				}
			}

			// Auto stores span 0, turns on the auto-parameter flag and disables the pulse choice.
			if (strDistance.equalsIgnoreCase("AUTO")) {
				pref.setAutoParamFlag(true);
				autoDisableBtn();
				mHrMode = pref.getHrMode();
				mDistanceSpan = 0;
			} else {
				pref.setAutoParamFlag(false);
				mDistanceSpan = Float.parseFloat(CommonUtil.convertStringToDigString(strDistance));
				autoEnableBtn();
			}

			// MAX_X follows the span; 0 becomes 50 km at the next initRenderer.
			MAX_X = mDistanceSpan;
			pref.setDistanceSpanEx(MAX_X);
			// Re-stores the average from the current label text through secToAverage, so an
			// unlisted label stores 10000.
			pref.setAverageEx(secToAverage(currentSec));
			showTextDistanceSpan(mDistanceSpan);
			showTextPulseWidth(mPulseWidthEx);

			boolean hrMode = pref.getHrMode();
			pref.setSamplingMhzEx(CommonUtil.calSamplingMhz(mDistanceSpan, hrMode));
			pref.setReadLenEx(CommonUtil.calReadLen(mDistanceSpan, mIOR, hrMode));

			// A running real-time session whose span changed is restarted: the first click takes
			// the stop path and the second starts again with the new settings.
			if (rtMode == 1 && rtON && mRealTimeRun && rtSpan != mDistanceSpan) {
				btnRealTime.performClick(); // stop RealTime
				btnRealTime.performClick(); // start Realtime
			}
			break;
		}

		case REQ_AVERAGE: {
			// average
			String strAvr = "10 sec";
			for (int i = 0; i < arrAverage.length; i++) {
				if (returnValue.equals(arrAverage[i])) {
					strAvr = arrAverage[i];
					break;
				}
			}

			mAverage = secToAverage(strAvr);
			pref.setAverageEx(mAverage);
			textAverageSetText(pref.getAverageEx());
			break;
		}

		case REQ_PULSE: {
			// pulse width
			if (returnValue.equalsIgnoreCase("Auto")) {
				textPulseWidth.setText("Auto");
				mPulseWidthEx = -1;
			} else {
				textPulseWidth.setText(returnValue + " ns");
				mPulseWidthEx = Integer.parseInt(CommonUtil.convertStringToDigString(returnValue));
			}
			pref.setPulseWidthEx(mPulseWidthEx);

			// Real-time restarts when the pulse differs from the one the session started with.
			if (rtMode == 1 && rtON && rtPulse != mPulseWidthEx) {
				btnRealTime.performClick(); // stop RealTime
				btnRealTime.performClick(); // start Realtime
			}
			break;
		}

		case REQ_CHOOSE_WAVE_LEN: {
			// wavelength
			String strWavelength = "1310";
			for (int i = 0; i < arrChooseWaveLength.length; i++) {
				if (returnValue.equals(arrChooseWaveLength[i])) {
					strWavelength = arrChooseWaveLength[i];
					break;
				}
			}

			mChooseWaveLength = Integer.parseInt(CommonUtil.convertStringToDigString(strWavelength));
			pref.setChooseWaveLength(mChooseWaveLength);
			textChooseWavelength.setText("" + pref.getChooseWaveLength());

			if (rtMode == 1 && rtON) {
				if (rtWavelength != 1625 && rtWavelength != mChooseWaveLength) {
					btnRealTime.performClick(); // stop RealTime
					btnRealTime.performClick(); // start Realtime
				} else if (rtWavelength == 1625 && rtWavelength != mChooseWaveLength) {
					btnRealTime.performClick(); // stop RealTime
					btnRealTime.performClick(); // start Realtime
				}
			}
			break;
		}

		case REQ_HR_MODE: {
			// Sampling rate and read length are recalculated with the current HR setting; nothing
			// else changes.
			long samplingRateMHz = CommonUtil.calSamplingMhz(mDistanceSpan, mHrMode);
			pref.setSamplingMhzEx(samplingRateMHz);
			int readLenTemp = CommonUtil.calReadLen(mDistanceSpan, mIOR, mHrMode);
			pref.setReadLenEx(readLenTemp);
			break;
		}

		case REQ_HR_AUTO_MODE: {
			long samplingRateMHz_Auto = CommonUtil.calSamplingMhz(mDistanceSpan, mHrMode);
			pref.setSamplingMhzEx(samplingRateMHz_Auto);
			int readLenTemp_Auto = CommonUtil.calReadLen(mDistanceSpan, mIOR, mHrMode);
			pref.setReadLenEx(readLenTemp_Auto);
			break;
		}

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private int secToAverage(String strAvr) {
		// Inverse of textAverageSetText: "2 min" gives 120000, and any other text gives 10000.
		if (strAvr.equals("1 sec"))
			return averageEx1;
		else if (strAvr.equals("2 sec"))
			return averageEx1 * 2;
		else if (strAvr.equals("5 sec"))
			return averageEx1 * 5;
		else if (strAvr.equals("10 sec"))
			return averageEx1 * 10;
		else if (strAvr.equals("20 sec"))
			return averageEx1 * 20;
		else if (strAvr.equals("30 sec"))
			return averageEx1 * 30;
		else if (strAvr.equals("1 min"))
			return averageEx1 * 60;
		else if (strAvr.equals("2 min"))
			return averageEx1 * 120;
		else if (strAvr.equals("4 min"))
			return averageEx1 * 240;
		else
			return 10000;
	}

	public void checkTurnOnAndConnect() {
		// With Bluetooth on and a bonded device, a connect is attempted behind a progress dialog.
		// With Bluetooth off, the system enable request is shown under TURN_ON_BLUETOOTH.
		if(bluetoothAdapter.isEnabled()) {

			if (pref.isBluetoothBonded())
			{
				showProgressDialog("Bluetooth Connect..Try ");
				mBTService.connect(null);
			}
		}
		else {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, TURN_ON_BLUETOOTH);
		}
	}

	private void autoEnableBtn() {
		// The pulse-width control is enabled for fixed spans; autoDisableBtn turns it off for
		// Auto.
		textPulseWidth.setEnabled(true);
	}

	private void autoDisableBtn() {
		textPulseWidth.setEnabled(false);
	}

	private void startOpenSorFileThread(final String filename) {
		// 스레드 생성 및 콜백 객체 전달
		openSorThread = new OpenSorFileThread(context, filename, new OpenSorFileThread.OpenSorCallback() {

			@Override
			public void onError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.setVisibility(View.GONE);
						dismissProgressDialog();
						Toast.makeText(context, R.string.open_file_notify, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onCompleted(boolean innerResult, final Sor sor) {

				orgSor = sor; // 스레드 객체 결과값을 orgSor에 기억
				double realDistanceKm = sor.getFixedParams().realDistanceKm();
				int xArrayCounter = sor.getFixedParams().realDataCount();

				/* f(x) 함수를만들기위해...기울기구함. ... 뷰에서 사용됨. */
				pixelDistance = (float) (realDistanceKm) / xArrayCounter;
				// Traces of 99 km or more use eighth-sample fine steps instead of quarters.
				if(realDistanceKm >= 99){
					INTERPOLATION_FACTOR = 8.f;
				} else {
					INTERPOLATION_FACTOR = 4.f;
				}

				/* 해당파형의 꼭지점or오른쪽 오전을 구해서 해당 뷰의 차트에 max값으로 적용함 */
				orgSor.getFixedParams().setARD_aquisitionRangeDistance(xArrayCounter);

				MAX_X = 0.0f;
				// Equals about the trace length; Math.max against 0 keeps it from going negative.
				MAX_X = Math.max(MAX_X, pixelDistance * xArrayCounter);

				// Arrow handlers clamp cursors to this, 0.05 km short of the trace end.
				range = (float) (realDistanceKm - 0.05);
				
				// Zoom-in floor by trace length: 12 km passes the ≤15 test and gets 0.015 km,
				// while anything over 55 km gets 0.4.
				if(realDistanceKm <= 8.f) {
					LIMIT_X = 0.01;
				} else if(realDistanceKm <= 15.f) {
					LIMIT_X = 0.015;
				} else if(realDistanceKm <= 35.f) {
					LIMIT_X = 0.02;
				} else if(realDistanceKm <= 45.f) {
					LIMIT_X = 0.1;
				} else if(realDistanceKm <= 55.f) {
					LIMIT_X = 0.2;
				} else {
					LIMIT_X = 0.4;
				}

				/* 데이터 값을 뷰에서 사용할수 있게 배열에 값을 넣음.. */
				xDataArray1 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()];
				yDataArray1 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()];

				xDataArray1_2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()/2];
				yDataArray1_2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()/2];

				xDataArray1_3 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()/3];
				yDataArray1_3 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()/3];

				DataPts.Dtp_ScaleFactor sf = sor.getDataParams().getFactorList().get(0);
				double xConstant = pixelDistance;
				int mm = 0;

				for (mm = 0; mm < sor.getDataParams().getTNDP_totalNumberOfDataPoints(); mm++) {
					xDataArray1[mm] = xConstant * mm;
					// The (short) cast then the 0xFFFF mask treat each sample as unsigned
					// 0..65535. Negating and dividing by the scale factor gives dB at or below 0:
					// raw 20000 with factor 1000 becomes -20.0 dB.
					yDataArray1[mm] = (double) (-1 * (0xFFFF & (short) sf.getDSFList().get(mm))) / (double) sf.getSF_scaleFactor();
				}

				for (mm = 0; mm < sor.getDataParams().getTNDP_totalNumberOfDataPoints()/2; mm++) {
					// The reduced copies keep each sample's true x, so they overlay the full trace
					// when zoom changes the mode.
					xDataArray1_2[mm] = mm * 2.0 * xConstant;
					yDataArray1_2[mm] = (double) (-1 * (0xFFFF & (short) sf.getDSFList().get(mm * 2))) / (double) sf.getSF_scaleFactor();
				}

				for (mm = 0; mm < sor.getDataParams().getTNDP_totalNumberOfDataPoints()/3; mm++) {
					xDataArray1_3[mm] = mm * 3.0 * xConstant;
					yDataArray1_3[mm] = (double) (-1 * (0xFFFF & (short) sf.getDSFList().get(mm * 3))) / (double) sf.getSF_scaleFactor();
				}
				
				// 사고지점정보 알기위해
				eventList1 = sor.getEventListForRead();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 차트 렌더링
						if(!filename.contains("buffer")) {
							dismissProgressDialog();
						}
						
						// Rebuilds the chart from the new arrays; bar positions come from
						// preferences or live values as initRenderer decides.
						initRenderer();

						showSettingValue(sor);

						// 누적로스 계산
						if (eventList1.size() != 0) {
							// Cumulative losses are worked out only when the file has events.
							CumulateLoss();
						}

						// 맵 세팅
						if (eventList1.size() != 0 && updateMapFlag) {
							makeMap();
							updateMapFlag = false;
						} else {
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
						}

						// Exports only in single mode. Both are posted 50 ms later, giving the
						// newly added chart a layout pass before leftSideGraph is captured.
						if (pref.getRealTimeMode() == 0) {
							if (pref.getSavePDF()) {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										savePdf();
									}
								}, 50);
							}
							if (pref.getSaveXLS()) {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										saveExcel();
									}
								}, 50);
							}
						}
					}
				});

			}
		});

		// In single mode with save-mode 1 the save screen is launched; parsing starts in both
		// cases.
		if(pref.getRealTimeMode() == 0 && pref.getSorSaveMode() == 1) {
			SaveDialog();
			openSorThread.start();
		} else {
			openSorThread.start();
		}
	}

	private void startOpenSorModFileThread(final String filename) {
		// 스레드 생성 및 콜백 객체 전달
		openSorThread = new OpenSorFileThread(context, filename, new OpenSorFileThread.OpenSorCallback() {

			@Override
			public void onError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.setVisibility(View.GONE);
						dismissProgressDialog();
						Toast.makeText(context, R.string.open_file_notify, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onCompleted(boolean innerResult, final Sor sor) {

				orgSor = sor; // 스레드 객체 결과값을 orgSor에 기억
				double realDistanceKm = sor.getFixedParams().realDistanceKm();
				int xArrayCounter = sor.getFixedParams().realDataCount();

				/* f(x) 함수를만들기위해...기울기구함. ... 뷰에서 사용됨. */
				pixelDistance = (float) (realDistanceKm) / xArrayCounter;
				if(realDistanceKm >= 99){
					INTERPOLATION_FACTOR = 8.f;
				} else {
					INTERPOLATION_FACTOR = 4.f;
				}

				/* 해당파형의 꼭지점or오른쪽 오전을 구해서 해당 뷰의 차트에 max값으로 적용함 */
				orgSor.getFixedParams().setARD_aquisitionRangeDistance(xArrayCounter);

				MAX_X = 0.0f;
				MAX_X = Math.max(MAX_X, pixelDistance * xArrayCounter);

				range = (float) (realDistanceKm - 0.05);
				
				if(realDistanceKm <= 8.f) {
					LIMIT_X = 0.01;
				} else if(realDistanceKm <= 15.f) {
					LIMIT_X = 0.015;
				} else if(realDistanceKm <= 35.f) {
					LIMIT_X = 0.02;
				} else if(realDistanceKm <= 45.f) {
					LIMIT_X = 0.1;
				} else if(realDistanceKm <= 55.f) {
					LIMIT_X = 0.2;
				} else {
					LIMIT_X = 0.4;
				}

				/* 데이터 값을 뷰에서 사용할수 있게 배열에 값을 넣음.. */
				xDataArray1 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()];
				yDataArray1 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()];

				xDataArray1_2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()/2];
				yDataArray1_2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()/2];

				xDataArray1_3 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()/3];
				yDataArray1_3 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()/3];

				// Only the first scale-factor block is read; its factor divides every sample.
				DataPts.Dtp_ScaleFactor sf = sor.getDataParams().getFactorList().get(0);
				double xConstant = pixelDistance;
				int mm = 0;

				for (mm = 0; mm < sor.getDataParams().getTNDP_totalNumberOfDataPoints(); mm++) {
					xDataArray1[mm] = xConstant * mm;
					yDataArray1[mm] = (double) (-1 * (0xFFFF & (short) sf.getDSFList().get(mm))) / (double) sf.getSF_scaleFactor();
				}

				for (mm = 0; mm < sor.getDataParams().getTNDP_totalNumberOfDataPoints()/2; mm++) {
					xDataArray1_2[mm] = mm * 2.0 * xConstant;
					yDataArray1_2[mm] = (double) (-1 * (0xFFFF & (short) sf.getDSFList().get(mm * 2))) / (double) sf.getSF_scaleFactor();
				}

				for (mm = 0; mm < sor.getDataParams().getTNDP_totalNumberOfDataPoints()/3; mm++) {
					xDataArray1_3[mm] = mm * 3.0 * xConstant;
					yDataArray1_3[mm] = (double) (-1 * (0xFFFF & (short) sf.getDSFList().get(mm * 3))) / (double) sf.getSF_scaleFactor();
				}
				
				// 사고지점정보 알기위해
				eventList1 = sor.getEventListForRead();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 차트 렌더링
						if(!filename.contains("buffer")) {
							dismissProgressDialog();
						}
						
						// MOD SOR에서는 항상 initRenderModSor 으로만 공용사용
						initRendererModSor();

						showSettingValue(sor);

						// 누적로스 계산
						if (eventList1.size() != 0) {
							CumulateLoss();
						}

						// 맵 세팅
						if (eventList1.size() != 0 && updateMapFlag) {
							makeMap();
							updateMapFlag = false;
						} else {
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
						}
						
						if (pref.getRealTimeMode() == 0) {
							if (pref.getSavePDF()) {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										savePdf();
									}
								}, 50);
							}
							if (pref.getSaveXLS()) {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										saveExcel();
									}
								}, 50);
							}
						}
					}
				});

			}
		    
		});

		if(pref.getRealTimeMode() == 0 && pref.getSorSaveMode() == 1) {
			SaveDialog();
			openSorThread.start();
		} else {
			openSorThread.start();
		}
	}

	private void showSettingValue(Sor sor) {

		if (sor.getGenParams().FT_fiberType == 651) {
		}

		double DISTANCEkm = sor.getFixedParams().realDistanceKm();
		// The first pulse width is read as a signed 16-bit value before widening to int.
		int PULSE_WIDTH = (short) sor.getFixedParams().getPWU_pulseWidthsUsed().get(0);
		int WAVE = sor.getFixedParams().getAW_actualWavelength() / 10;
		int AVEANUM = sor.getFixedParams().getNAV_numOfAverage();
		int AVETIME = sor.getFixedParams().getAT_averageTime();
		// Group index stored ×100000: 146800 shows as 1.4680.
		float IOR = sor.getFixedParams().getGI_groupIndex() / 100000.f;
		float SCALEFACTOR = sor.getDataParams().getFactorList().get(0).getSF_scaleFactor() / 1000.f;

		showTextDistanceSpan((float) DISTANCEkm);
		showTextPulseWidthAuto(PULSE_WIDTH );
		
		// The file label appears only for a single measurement saved as SOR in save-mode 0; a
		// modified file gets "_MOD" before the extension.
		if(pref.getRealTimeMode() == 0 && pref.getSorSaveMode() == 0 && pref.getSaveSOR()){
			if (pref.getOpenModFile() == 0) { // MOD SOR 아닐때,
				textFileNo.setText(pref.getSORFileName() + ".sor");
				textFileNo.setTextColor(getResources().getColor(R.color.color_otdr_black_shadow));
			} else {
				textFileNo.setText(pref.getSORFileName() + "_MOD.sor");
				textFileNo.setTextColor(getResources().getColor(R.color.color_otdr_black_shadow));
			}			
		}
		
		textIOR.setText(String.format("%.4f", IOR));

		/* A, B 텍스트뷰들에 셋팅해줌. */
		updateABValueLayoutView();
	}

	public void CumulateLoss() {
		// For each event, A is placed at a near-end offset chosen from the pulse width (or from
		// the span when the pulse is Auto) and B at the event. The absolute level difference is
		// that event's cumulative loss. Losses for the first eleven events are stored in
		// preferences, and the chart redraws on each pass, ending with B at the last event.
		ArrayList<String> cumuLossList = new ArrayList<String>();
		int size = eventList1.size();
		int cnt = 0;
		
		for (KeyEvents.EventItemReal e : eventList1) {
			double eventDistanceKm = e.getEventLocationKm();
			cnt++;
			
			// Auto pulse picks A by span: a 25 km span skips the ≤5, ≤10 and ≤20 tests and gets
			// 0.04 km. A span of 0.5 km or less also lands on 0.04, through the ≤10 test.
			if (mPulseWidthEx == -1) {
				if (5.f >= mDistanceSpan && mDistanceSpan > 0.5f) {
					aBarXValue = 0.025;
				} else if (10.f >= mDistanceSpan) {
					aBarXValue = 0.04;
				} else if (20.f >= mDistanceSpan) {
					aBarXValue = 0.04;
				} else if (30.f >= mDistanceSpan) {
					aBarXValue = 0.04;
				} else if (50.f >= mDistanceSpan) {
					aBarXValue = 0.062;
				} else {
					aBarXValue = 0.215;
				}
			} else {
				// A fixed pulse picks A from its width: for example 200 ns gives 0.04 km. A width
				// not in the list leaves A where the previous pass put it.
				if (pref.getPulseWidthEx() <= 10) {
					aBarXValue = 0.008;
				} else
				if (pref.getPulseWidthEx() <= 20) {
					aBarXValue = 0.01;
				} else
				if (pref.getPulseWidthEx() <= 50) {
					aBarXValue = 0.015;
				} else
				if (pref.getPulseWidthEx() <= 100) {
					aBarXValue = 0.025;
				} else if (pref.getPulseWidthEx() == 200) {
					aBarXValue = 0.04;
				} else if (pref.getPulseWidthEx() == 500) {
					aBarXValue = 0.062;
				} else if (pref.getPulseWidthEx() == 1000) {
					aBarXValue = 0.11;
				} else if (pref.getPulseWidthEx() == 2000) {
					aBarXValue = 0.215;
				} else if (pref.getPulseWidthEx() == 5000) {
					aBarXValue = 0.55;
				} else if (pref.getPulseWidthEx() == 10000) {
					aBarXValue = 1.05;
				}
			}

			double a = getdBValue_A(aBarXValue);
			bBarXValue = eventDistanceKm;
			double b = getdBValue_B(eventDistanceKm);
			double cumu = a - b;
			cumuLossList.add(String.format("%.2f", Math.abs(cumu)));
			cumu = Math.abs(cumu);

			// parsed back with Float.valueOf, so the decimal separator must be '.'
			String cumulativeLossStr = String.format(Locale.US, "%.2f", cumu);

			// 누적로스기억
			if (cnt == 1) {
				pref.setCumulateLoss1(Float.valueOf(cumulativeLossStr));
			} else if (cnt == 2) {
				pref.setCumulateLoss2(Float.valueOf(cumulativeLossStr));
			} else if (cnt == 3) {
				pref.setCumulateLoss3(Float.valueOf(cumulativeLossStr));
			} else if (cnt == 4) {
				pref.setCumulateLoss4(Float.valueOf(cumulativeLossStr));
			} else if (cnt == 5) {
				pref.setCumulateLoss5(Float.valueOf(cumulativeLossStr));
			} else if (cnt == 6) {
				pref.setCumulateLoss6(Float.valueOf(cumulativeLossStr));
			} else if (cnt == 7) {
				pref.setCumulateLoss7(Float.valueOf(cumulativeLossStr));
			} else if (cnt == 8) {
				pref.setCumulateLoss8(Float.valueOf(cumulativeLossStr));
			} else if (cnt == 9) {
				pref.setCumulateLoss9(Float.valueOf(cumulativeLossStr));
			} else if (cnt == 10) {
				pref.setCumulateLoss10(Float.valueOf(cumulativeLossStr));
			} else if (cnt == 11) {
				pref.setCumulateLoss11(Float.valueOf(cumulativeLossStr));
			}

			updateChartView(aBarXValue, bBarXValue, 1);
		}
	}

    public void makeMap(){
        // Lays out a schematic of the events. Columns are spaced (chart width − 180)/event count
        // apart: a 1080 px chart with 4 events gives 225 px. Each REF or LOS event, except the
        // last, gets an icon, distance, loss, a type by loss range, a number and the distance from
        // the previous event. The last event gets the end icon at the right plus the total
        // distance. Callers ensure the list is not empty, since the count divides the width.
        mapLayout.removeAllViewsInLayout();
        int chartViewWidth = chartLayout.getWidth();
        ArrayList<Float> xScale = new ArrayList<Float>();
        ArrayList<KeyEvents.EventItemReal> event = null;
        event = eventList1;
        double preDistance = 0.0;

        int mEvtPoint = 0;
        int j = 1 ;

        int eventQty = eventList1.size();
        int eventMiddle = (chartViewWidth - 180);
        int TFixed = (int) (eventMiddle / eventQty);
        int BFixed = TFixed/2;
        int tempTopMargin = TFixed;
        int tempButtomMargin = BFixed;

        FrameLayout mapFrameLayout = (FrameLayout) findViewById(R.id.mapLayout);
        for (KeyEvents.EventItemReal e : event) {
            double distance = e.getEventLocationKm();
            double splice = e.getEventLoss();
            double reflect = e.getEventReflect();
            String comment = e.getEventCmt();
            mEvtPoint++;
            // The start icon and Pos/dB/Type captions are added at fixed positions for each event
            // with a nonzero distance, so they stack on one another.
            if (distance != 0.0) {
                ImageView iv_start = new ImageView(MeasureActivity.this);
                iv_start.setBackgroundResource(R.drawable.s_new);
                FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(100, 200);
                lp1.leftMargin = 0 + 10;
                lp1.topMargin = 350;

                mapFrameLayout.addView(iv_start, lp1);
                TextView tv_pos = new TextView(MeasureActivity.this);
                tv_pos.setTypeface(null, Typeface.BOLD);
                tv_pos.setTextSize(11);
                tv_pos.setText("Pos:");
                FrameLayout.LayoutParams layoutLocation = new FrameLayout.LayoutParams(300, 100);
                layoutLocation.leftMargin = 0 + 30;
                layoutLocation.topMargin = 550;
                mapFrameLayout.addView(tv_pos, layoutLocation);
                TextView tv_dB = new TextView(MeasureActivity.this);
                tv_dB.setTextSize(11);
                tv_dB.setTypeface(null, Typeface.BOLD);
                tv_dB.setText(" dB:");
                FrameLayout.LayoutParams layoutDB = new FrameLayout.LayoutParams(300, 100);
                layoutDB.leftMargin = 0 + 30;
                layoutDB.topMargin = 600;

                mapFrameLayout.addView(tv_dB, layoutDB);
                TextView tv_type = new TextView(MeasureActivity.this);
                tv_type.setTextSize(11);
                tv_type.setTypeface(null, Typeface.BOLD);
                tv_type.setText("Type:");
                FrameLayout.LayoutParams layoutType = new FrameLayout.LayoutParams(300, 100);
                layoutType.leftMargin = 0 + 30;
                layoutType.topMargin = 650;
                mapFrameLayout.addView(tv_type, layoutType);
            }
            //REF Point map
            if (comment.equals("REF") && mEvtPoint != eventList1.size()) {
                ImageView refImageView = new ImageView(MeasureActivity.this);
                refImageView.setBackgroundResource(R.drawable.r_new);
                FrameLayout.LayoutParams layoutImage = new FrameLayout.LayoutParams(100, 200);

                layoutImage.leftMargin = tempTopMargin;
                layoutImage.topMargin = 350;
                mapFrameLayout.addView(refImageView, layoutImage);
                TextView tv_Kilometer = new TextView(MeasureActivity.this);
                tv_Kilometer.setTextSize(12);
                tv_Kilometer.setText(String.format("%.3f", distance) + "km");
                FrameLayout.LayoutParams layoutKiloPoint = new FrameLayout.LayoutParams(300, 100);
                layoutKiloPoint.leftMargin = tempTopMargin - 25;
                layoutKiloPoint.topMargin = 550;

                mapFrameLayout.addView(tv_Kilometer, layoutKiloPoint);
                TextView tv_dbPoint = new TextView(MeasureActivity.this);
                tv_dbPoint.setTextSize(12);
                tv_dbPoint.setText(String.format("%.3f", splice) + "dB");
                FrameLayout.LayoutParams layoutSplice = new FrameLayout.LayoutParams(300, 100);
                layoutSplice.leftMargin = tempTopMargin - 25;
                layoutSplice.topMargin = 600;
                mapFrameLayout.addView(tv_dbPoint, layoutSplice);
                if (splice <= 0.7) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("CON");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else if (splice >= 3 && splice < 5) {

                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLIT1:2");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);

                } else if (splice >= 5 && splice < 9) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLIT1:4");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else if (splice >= 9 && splice < 13) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLIT1:8");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else if (splice >= 13 && splice < 16) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLIT1:16");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else if (splice >= 16 && splice < 20) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLIT1:32");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                }

                TextView tv_countPoint = new TextView(MeasureActivity.this);
                tv_countPoint.setTextSize(11);
                tv_countPoint.setTextColor(Color.RED);
                tv_countPoint.setText(String.valueOf(j));
                FrameLayout.LayoutParams layoutCount = new FrameLayout.LayoutParams(300, 100);
                layoutCount.leftMargin = tempTopMargin;
                layoutCount.topMargin = 400;
                mapFrameLayout.addView(tv_countPoint, layoutCount);
                TextView tv_distancePoint = new TextView(MeasureActivity.this);
                tv_distancePoint.setTextSize(10);
                tv_distancePoint.setText(String.format("%.3f", distance - preDistance) + "km");
                FrameLayout.LayoutParams layoutPeerPoint = new FrameLayout.LayoutParams(300, 100);
                // The segment distance sits half a column before the event, between it and the
                // previous one.
                layoutPeerPoint.leftMargin = (tempButtomMargin - 35);
                layoutPeerPoint.topMargin = 400;
                mapFrameLayout.addView(tv_distancePoint, layoutPeerPoint);
            }
            // LOS Point map
            if (comment.equals("LOS") && mEvtPoint != eventList1.size()) {
                ImageView losImageView = new ImageView(MeasureActivity.this);
                losImageView.setBackgroundResource(R.drawable.l_new);
                FrameLayout.LayoutParams layoutImage = new FrameLayout.LayoutParams(100, 200);
                layoutImage.leftMargin = tempTopMargin;
                layoutImage.topMargin = 350;
                mapFrameLayout.addView(losImageView, layoutImage);
                TextView tv_Kilometer = new TextView(MeasureActivity.this);
                tv_Kilometer.setTextSize(12);
                tv_Kilometer.setText(String.format("%.3f", distance) + "km");
                FrameLayout.LayoutParams layoutKiloPoint = new FrameLayout.LayoutParams(300, 100);
                layoutKiloPoint.leftMargin = tempTopMargin - 25;
                layoutKiloPoint.topMargin = 550;
                mapFrameLayout.addView(tv_Kilometer, layoutKiloPoint);
                TextView tv_dbPoint = new TextView(MeasureActivity.this);
                tv_dbPoint.setTextSize(12);
                tv_dbPoint.setText(String.format("%.3f", splice) + "dB");
                FrameLayout.LayoutParams layoutSplice = new FrameLayout.LayoutParams(300, 100);
                layoutSplice.leftMargin = tempTopMargin - 25;
                layoutSplice.topMargin = 600;
                mapFrameLayout.addView(tv_dbPoint, layoutSplice);
                if (splice <= 0.3 && reflect == 0) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLICE");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else if (splice >= 3 && splice < 5) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLIT1:2");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else if (splice >= 5 && splice < 9) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLIT1:4");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else if (splice >= 9 && splice < 13) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLIT1:8");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else if (splice >= 13 && splice < 16) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLIT1:16");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else if (splice >= 16 && splice < 20) {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("SPLIT1:32");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                } else {
                    TextView tv_typePoint = new TextView(MeasureActivity.this);
                    tv_typePoint.setTextSize(12);
                    tv_typePoint.setTextColor(Color.BLUE);
                    tv_typePoint.setTypeface(null, Typeface.BOLD);
                    tv_typePoint.setText("");
                    FrameLayout.LayoutParams layoutSpliceLoss = new FrameLayout.LayoutParams(300, 100);
                    layoutSpliceLoss.leftMargin = tempTopMargin - 25;
                    layoutSpliceLoss.topMargin = 650;
                    mapFrameLayout.addView(tv_typePoint, layoutSpliceLoss);
                }

                TextView tv_countPoint = new TextView(MeasureActivity.this);
                tv_countPoint.setTextSize(11);
                tv_countPoint.setTextColor(Color.RED);
                tv_countPoint.setText(String.valueOf(j));
                FrameLayout.LayoutParams layoutCount = new FrameLayout.LayoutParams(300, 100);
                layoutCount.leftMargin = tempTopMargin;
                layoutCount.topMargin = 400;
                mapFrameLayout.addView(tv_countPoint, layoutCount);
                TextView tv_distancePoint = new TextView(MeasureActivity.this);
                tv_distancePoint.setTextSize(10);
                tv_distancePoint.setText(String.format("%.3f", distance - preDistance) + "km");
                FrameLayout.LayoutParams layoutPeerPoint = new FrameLayout.LayoutParams(300, 100);
                layoutPeerPoint.leftMargin = (tempButtomMargin - 15);
                layoutPeerPoint.topMargin = 400;
                mapFrameLayout.addView(tv_distancePoint, layoutPeerPoint);
            }

            // Last event: end point at the right edge plus the total distance
            if (mEvtPoint == eventList1.size()) {
                ImageView losImageView = new ImageView(MeasureActivity.this);
                losImageView.setBackgroundResource(R.drawable.e_new);
                FrameLayout.LayoutParams layoutImage = new FrameLayout.LayoutParams(100, 200);
                layoutImage.leftMargin = chartViewWidth - 180;
                layoutImage.topMargin = 350;
                mapFrameLayout.addView(losImageView, layoutImage);
                TextView tv_Kilometer = new TextView(MeasureActivity.this);
                tv_Kilometer.setTextSize(12);
                tv_Kilometer.setText(String.format("%.3f", distance) + "km");
                FrameLayout.LayoutParams layoutKiloPoint = new FrameLayout.LayoutParams(300, 100);
                layoutKiloPoint.leftMargin = chartViewWidth - 200;
                layoutKiloPoint.topMargin = 550;
                mapFrameLayout.addView(tv_Kilometer, layoutKiloPoint);
                TextView tv_totalKilometer = new TextView(MeasureActivity.this);
                tv_totalKilometer.setTypeface(null, Typeface.BOLD);
                tv_totalKilometer.setTextSize(14);
                tv_totalKilometer.setText("Total Distance: " + String.format("%.3f", distance) + "km");
                FrameLayout.LayoutParams layoutTotalKilo = new FrameLayout.LayoutParams(800, 200);
                layoutTotalKilo.leftMargin = 30;
                layoutTotalKilo.topMargin = 50;
                mapFrameLayout.addView(tv_totalKilometer, layoutTotalKilo);
                TextView tv_dbPoint = new TextView(MeasureActivity.this);
                tv_dbPoint.setTextSize(12);
                tv_dbPoint.setText(String.format("%.3f", splice) + "dB");
                FrameLayout.LayoutParams layoutSplice = new FrameLayout.LayoutParams(300, 100);
                layoutSplice.leftMargin = chartViewWidth - 200;
                layoutSplice.topMargin = 600;
                mapFrameLayout.addView(tv_dbPoint, layoutSplice);
                TextView tv_countPoint = new TextView(MeasureActivity.this);
                tv_countPoint.setTextSize(11);
                tv_countPoint.setTextColor(Color.RED);
                tv_countPoint.setText(String.valueOf(j));
                FrameLayout.LayoutParams layoutCount = new FrameLayout.LayoutParams(300, 100);
                layoutCount.leftMargin = chartViewWidth - 180;
                layoutCount.topMargin = 400;
                mapFrameLayout.addView(tv_countPoint, layoutCount);
                TextView tv_distancePoint = new TextView(MeasureActivity.this);
                tv_distancePoint.setTextSize(10);
                tv_distancePoint.setText(String.format("%.3f", distance - preDistance) + "km");
                FrameLayout.LayoutParams layoutPeerPoint = new FrameLayout.LayoutParams(300, 100);
                layoutPeerPoint.leftMargin = (tempButtomMargin - 25);
                layoutPeerPoint.topMargin = 400;
                mapFrameLayout.addView(tv_distancePoint, layoutPeerPoint);
            }
            // Advances both margins one column and remembers this distance for the next segment
            // label.
            preDistance = distance;
            tempTopMargin += TFixed;
            tempButtomMargin += TFixed;
            j++;
        }
        lineLayout.setVisibility(View.VISIBLE);
        lineLayout1.setVisibility(View.VISIBLE);
    }
	
	   public void saveExcel(){
	    	// Writes an .xls sheet named after the SOR file (plus "_MOD" for modified files). Rows
	    	// 0–13 hold the file, date, time, device, location, settings, core and version fields;
	    	// row 15 holds the column headings; events start at row 16. The span shows "Auto-"
	    	// with the automatic km value when the stored span is 0.
	    	ArrayList<String> listData = new ArrayList<String>();
	    	String dis = "";
	    	if( ( pref.getDistanceSpanEx() == 0 ) ){
		    	dis = "Auto-" + pref.getAutoKm() ;
	    	}else{ dis = String.valueOf(pref.getDistanceSpanEx()); } 
	    	String cor = "";
	    	// An empty core preference leaves the cell blank; otherwise the stored number minus
	    	// one is written.
	    	if(pref.getCoreSOR().equals(""))
	    	{
		    	coreInt = 0;
		    	cor = "";
	    	}
	    	else
	    	{
		    	coreInt = Integer.valueOf(pref.getCoreSOR())-1;
		    	cor = String.valueOf(coreInt);
	    	}
			//Blank workbook
	    	Workbook workbook = new HSSFWorkbook();
			 
		    if(pref.getOpenModFile()==0){
		    	filename1 = pref.getSORFileName() ;
		    }else{
		    	filename1 = pref.getSORFileName() + "_MOD";
		    }
			
			//Create folder if not exists
			File folder = new File(Environment.getExternalStorageDirectory()+ File.separator + "GCIotdr" + File.separator + "excel" + File.separator);
			folder.mkdirs();
			
			Sheet sheet = workbook.createSheet();
			//Create header rows
			
			Row row0 = sheet.createRow(0); 
			Cell c0 = row0.createCell(0);
			c0.setCellValue("File: ");
			Cell c1 = row0.createCell(1);
			c1.setCellValue(filename1+".sor");  
			
			Row row1 = sheet.createRow(1); 
			Cell c2 = row1.createCell(0);
			c2.setCellValue("Date: ");
			Cell c3 = row1.createCell(1);
			c3.setCellValue(pref.getDate());  
			
			Row row2 = sheet.createRow(2); 
			Cell c4 = row2.createCell(0);
			c4.setCellValue("Time: ");
			Cell c5 = row2.createCell(1);
			c5.setCellValue(pref.getTime());  

			Row row3 = sheet.createRow(3); 
			Cell c6 = row3.createCell(0);
			c6.setCellValue("Device: ");
			Cell c7 = row3.createCell(1);
			c7.setCellValue("OFIX 2.0");  
 
			Row row4 = sheet.createRow(4); 
			Cell c8 = row4.createCell(0);
			c8.setCellValue("Location: ");
			Cell c9 = row4.createCell(1);
			c9.setCellValue(String.valueOf(pref.getPrefixSOR()));  

			Row row5 = sheet.createRow(5); 
			Cell c10 = row5.createCell(0);
			c10.setCellValue("Wavelength: ");
			Cell c11 = row5.createCell(1);
			c11.setCellValue(pref.getChooseWaveLength() + " nm" );

			Row row6 = sheet.createRow(6); 
			Cell c12 = row6.createCell(0);
			c12.setCellValue("Pulse: ");
			Cell c13 = row6.createCell(1);
			c13.setCellValue(pref.getRealPulseWidth() + " ns" );

			Row row7 = sheet.createRow(7); 
			Cell c14 = row7.createCell(0);
			c14.setCellValue("Average: ");
			Cell c15 = row7.createCell(1);
			c15.setCellValue(String.valueOf(pref.getAverageEx()));

			Row row8 = sheet.createRow(8); 
			Cell c16 = row8.createCell(0);
			c16.setCellValue("Range: ");
			Cell c17 = row8.createCell(1);
			c17.setCellValue(dis + " Km");

			Row row9 = sheet.createRow(9); 
			Cell c18 = row9.createCell(0);
			c18.setCellValue("IOR: ");
			Cell c19 = row9.createCell(1);
			c19.setCellValue(String.valueOf(pref.getIOREx()));

			Row row10 = sheet.createRow(10); 
			Cell c20 = row10.createCell(0);
			c20.setCellValue("Launch Position: ");
			Cell c21 = row10.createCell(1);
			c21.setCellValue(pref.getStartPos() + " m");

			Row row11 = sheet.createRow(11); 
			Cell c22 = row11.createCell(0);
			c22.setCellValue("Core No: ");
			Cell c23 = row11.createCell(1);
			c23.setCellValue(String.valueOf(cor));  

			Row row12 = sheet.createRow(12); 
			Cell c24 = row12.createCell(0);
			c24.setCellValue("Firmware Version: ");
			Cell c25 = row12.createCell(1);
			c25.setCellValue(String.valueOf(pref.getOtdrHW()));  

			Row row13 = sheet.createRow(13); 
			Cell c26 = row13.createCell(0);
			c26.setCellValue("App Version: ");
			Cell c27 = row13.createCell(1);
			c27.setCellValue(currentVersion);  
			
			Row row14 = sheet.createRow(14); 
			Cell c28 = row14.createCell(0);
			c28.setCellValue("");
			Cell c29 = row14.createCell(1);
			c29.setCellValue("");
			
			Row row15 = sheet.createRow(15); 
			Cell c30 = row15.createCell(0);
			c30.setCellValue("NO.");
			Cell c31 = row15.createCell(1);
			c31.setCellValue("EVENT");
			Cell c32 = row15.createCell(2);
			c32.setCellValue("COMMENT");
			Cell c33 = row15.createCell(3);
			c33.setCellValue("DISTANCE");
			Cell c34 = row15.createCell(4);
			c34.setCellValue("LOSS");
			Cell c35 = row15.createCell(5);
			c35.setCellValue("REFL");
			 
			//Create data cells
			Row row16 = sheet.createRow(17);
			Cell c36 = row16.createCell(0);
			c36.setCellValue("");
			Cell c37 = row16.createCell(1);
			c37.setCellValue("");
			Cell c38 = row16.createCell(2);
			c38.setCellValue("");
			Cell c39 = row16.createCell(3);
			c39.setCellValue("");
			Cell c40 = row16.createCell(4);
			c40.setCellValue("");
			Cell c41 = row16.createCell(5);
			c41.setCellValue("");
			
		    // /////////////////////////////////
		    // Event list iteratie
		    // /////////////////////////////////
			double dist;
			double refl;
			double loss;
			String event;
			String type = "";
			int j = 0;
			int cnt = 1;
			for (KeyEvents.EventItemReal eventItemReal : eventList1) {
				dist = eventItemReal.getEventLocationKm();
				refl = eventItemReal.getEventReflect();
				loss = eventItemReal.getEventLoss();
				event = eventItemReal.getEventCmt();

				// Splitter ranges are checked first for every event except END, so a REF with 4.2
				// dB loss is SPLIT1:2, not CON. For example LOS at 0.2 dB with zero reflectance is
				// SPLICE.
				if (!event.equals("END") && loss >= 3.00 && loss < 5.00)
					type = "SPLIT1:2";
				else if (!event.equals("END") && loss >= 5.00 && loss < 9.00)
					type = "SPLIT1:4";
				else if (!event.equals("END") && loss >= 9.00 && loss < 13.00)
					type = "SPLIT1:8";
				else if (!event.equals("END") && loss >= 13.00 && loss < 16.00)
					type = "SPLIT1:16";
				else if (!event.equals("END") && loss >= 16.00 && loss < 20.00)
					type = "SPLIT1:32";
				else if (event.equals("REF") && loss <= 0.70)
					type = "CON";
				else if (event.equals("LOS") && loss <= 0.30 && refl == 0.00)
					type = "SPLICE";
				else
					type = "";

				Row row17 = sheet.createRow(16 + j);
				Cell r36 = row17.createCell(0);
				r36.setCellValue("" + (cnt));
				Cell r37 = row17.createCell(1);
				r37.setCellValue(event);
				Cell r38 = row17.createCell(2);
				r38.setCellValue(type);
				Cell r39 = row17.createCell(3);
				// Distance is written in metres: 1.2345 km becomes "1234.50m".
				r39.setCellValue(String.format("%.2f", dist * 1000) + "m");
				Cell r40 = row17.createCell(4);
				r40.setCellValue(String.format("%.2f", loss) + "dB");
				Cell r41 = row17.createCell(5);
				r41.setCellValue(String.format("%.2f", refl) + "dB");
				cnt = cnt + 1;
				j = j + 1;
			}
			
			
			//Save the workbook as .xls file
			File file = new File(folder, filename1+".xls");
			FileOutputStream fos;
			try {
				// Opening the stream creates the file; an IOException is printed and no toast
				// appears.
				fos = new FileOutputStream(file);
			    workbook.write(fos);
			    Toast.makeText(getApplicationContext(),R.string.xls_saved,Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	   
	   public void savePdf(){
	    	// Writes a one-page PDF of 297 × 420 points (about A6). The page holds a title, the
	    	// file name, two side-by-side settings tables, a capture of the graph area, an event
	    	// table classified like the XLS sheet, and a trailing caption. A failure while writing
	    	// is printed and the success toast is skipped.
	    	ArrayList<String> listData = new ArrayList<String>();
			File folder = new File(Environment.getExternalStorageDirectory()+ File.separator + "GCIotdr" + File.separator + "pdf" + File.separator);
			folder.mkdirs();
			
		    if(pref.getOpenModFile()==0){
		    	filename1 = pref.getSORFileName() ;
		    }else{
		    	filename1 = pref.getSORFileName() + "_MOD";
		    }
			
	    	String dis = "";
	    	if( ( pref.getDistanceSpanEx() == 0 ) ){
		    	dis = "Auto-" + pref.getAutoKm() ;
	    	}else{ dis = String.valueOf(pref.getDistanceSpanEx()); } 
	    	
	    	String cor = "";
	    	if(pref.getCoreSOR().equals(""))
	    	{
		    	coreInt = 0;
		    	cor = "";
	    	}
	    	else
	    	{
		    	coreInt = Integer.valueOf(pref.getCoreSOR())-1;
		    	cor = String.valueOf(coreInt);
	    	}
			    
			// rect for page size
			Rectangle pagesize = new Rectangle(297, 420);
			
			// Creating PDF document with defined page size and borders
			Document document = new Document(pagesize, 30, 40, 20, 76); //marginLeft, marginRight, marginTop, marginBottom
			
			// Blank paragraph
			Paragraph paragraph = new Paragraph();
			
			// Main table
			PdfPTable table11 = new PdfPTable(2);
			table11.setWidthPercentage(100);
			
			// Body content screen bitmap

			leftSideGraph.setDrawingCacheEnabled(true);
	        // The graph area is captured at export time, so it shows whatever zoom and cursor
	        // positions are current.
	        Bitmap screenorig = Bitmap.createBitmap(leftSideGraph.getDrawingCache());
	        leftSideGraph.setDrawingCacheEnabled(false);
	        Bitmap screen = Bitmap.createBitmap(screenorig, 0, 0, screenorig.getWidth(), screenorig.getHeight());
			
			
			// Fonts
			Font f1 = FontFactory.getFont(FontFactory.COURIER_BOLD, 6);
			f1.setColor(BaseColor.BLACK);
			Font f2 = FontFactory.getFont(FontFactory.COURIER, 4);
			f2.setColor(BaseColor.BLUE);
			// Strings for content
			Paragraph p = new Paragraph("OTDR Measurement Result \n\n", f1);
			p.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
			Paragraph pFile = new Paragraph("File: " + filename1 + ".sor" , f2);
			pFile.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
			Paragraph p1 = new Paragraph("Event List \n\n", f1);
			p1.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
			Paragraph p2 = new Paragraph("Trace Capture \n\n", f1);
			p2.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
			
			PdfPCell cell1 = new PdfPCell();
			cell1.setBorder(Rectangle.NO_BORDER);
			// Left settings column as a two-column label/value table; it is placed in a
			// border-less cell of the outer two-column table.
			PdfPTable table = new PdfPTable(new float[] { 15, 15 });
			table.addCell(new com.itextpdf.text.Phrase("Date: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase(pref.getDate(), FontFactory.getFont(FontFactory.COURIER, 4)));
			table.setHeaderRows(1);
			table.addCell(new com.itextpdf.text.Phrase("Time: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase(pref.getTime(), FontFactory.getFont(FontFactory.COURIER, 4)));
			table.setHeaderRows(2);
			table.addCell(new com.itextpdf.text.Phrase("Device: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase("OFIX 2.0", FontFactory.getFont(FontFactory.COURIER, 4)));
			table.addCell(new com.itextpdf.text.Phrase("Location: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase(pref.getPrefixSOR(), FontFactory.getFont(FontFactory.COURIER, 4)));
			table.addCell(new com.itextpdf.text.Phrase("Operator: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase("", FontFactory.getFont(FontFactory.COURIER, 4)));
			table.addCell(new com.itextpdf.text.Phrase("Fiber Type: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase("", FontFactory.getFont(FontFactory.COURIER, 4)));
			table.addCell(new com.itextpdf.text.Phrase("Core No: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase(String.valueOf(cor), FontFactory.getFont(FontFactory.COURIER, 4)));
			table.addCell(new com.itextpdf.text.Phrase("Comment: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase(" ", FontFactory.getFont(FontFactory.COURIER, 4)));
			cell1.addElement(table);
			table11.addCell(cell1);

			PdfPCell cell2 = new PdfPCell();
			cell2.setBorder(Rectangle.NO_BORDER);
			PdfPTable table1 = new PdfPTable(new float[] { 15, 15 });
			table1.addCell(new com.itextpdf.text.Phrase("Wavelength: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(pref.getChooseWaveLength()) + " nm", FontFactory.getFont(FontFactory.COURIER, 4)));
			table.setHeaderRows(1);
			table1.addCell(new com.itextpdf.text.Phrase("Pulsewidth: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(pref.getRealPulseWidth()) + " ns", FontFactory.getFont(FontFactory.COURIER, 4)));
			table.setHeaderRows(2);
			table1.addCell(new com.itextpdf.text.Phrase("Average: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(pref.getAverageEx()), FontFactory.getFont(FontFactory.COURIER, 4)));		
			table1.addCell(new com.itextpdf.text.Phrase("Range: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(dis + " Km", FontFactory.getFont(FontFactory.COURIER, 4)));
			table1.addCell(new com.itextpdf.text.Phrase("Launch Position: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(pref.getStartPos() + " m", FontFactory.getFont(FontFactory.COURIER, 4)));			
			table1.addCell(new com.itextpdf.text.Phrase("IOR: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(pref.getIOREx()), FontFactory.getFont(FontFactory.COURIER, 4)));
			table1.addCell(new com.itextpdf.text.Phrase("Firmware: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(pref.getOtdrHW()), FontFactory.getFont(FontFactory.COURIER, 4)));
			table1.addCell(new com.itextpdf.text.Phrase("OFIX App: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(currentVersion), FontFactory.getFont(FontFactory.COURIER, 4)));
			cell2.addElement(table1);
			table11.addCell(cell2);
			
			// Event list table
			PdfPTable table2 = new PdfPTable(new float[] { 2, 4, 4, 6, 6, 6});
			// Setups up header
			table2.getDefaultCell().setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);

			table2.addCell(new Phrase("NO.", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));
			table2.addCell(new Phrase("EVENT", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));
			table2.addCell(new Phrase("COMMENT", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));
			table2.addCell(new Phrase("DISTANCE", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));
			table2.addCell(new Phrase("LOSS", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));
			table2.addCell(new Phrase("REFLECTION", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));

		    // /////////////////////////////////
		    // Event list iteratie
		    // /////////////////////////////////
			double dist;
			double refl;
			double loss;
			String event;
			String type = "";
			int cnt = 1;
			for (KeyEvents.EventItemReal eventItemReal : eventList1) {
				dist = eventItemReal.getEventLocationKm();
				refl = eventItemReal.getEventReflect();
				loss = eventItemReal.getEventLoss();
				event = eventItemReal.getEventCmt();

				if (!event.equals("END") && loss >= 3.00 && loss < 5.00)
					type = "SPLIT1:2";
				else if (!event.equals("END") && loss >= 5.00 && loss < 9.00)
					type = "SPLIT1:4";
				else if (!event.equals("END") && loss >= 9.00 && loss < 13.00)
					type = "SPLIT1:8";
				else if (!event.equals("END") && loss >= 13.00 && loss < 16.00)
					type = "SPLIT1:16";
				else if (!event.equals("END") && loss >= 16.00 && loss < 20.00)
					type = "SPLIT1:32";
				else if (event.equals("REF") && loss <= 0.70)
					type = "CON";
				else if (event.equals("LOS") && loss <= 0.30 && refl == 0.00)
					type = "SPLICE";
				else
					type = "";

				table2.addCell(new Phrase("" + (cnt), 
						FontFactory.getFont(FontFactory.COURIER, 4)));
				table2.addCell(new Phrase(event, 
						FontFactory.getFont(FontFactory.COURIER, 4)));
				table2.addCell(new Phrase(type, 
						FontFactory.getFont(FontFactory.COURIER, 4)));	
				table2.addCell(new Phrase(String.format("%.2f", dist * 1000) + "m", 
						FontFactory.getFont(FontFactory.COURIER, 4)));
				table2.addCell(new Phrase(String.format("%.2f", loss) + "dB", 
						FontFactory.getFont(FontFactory.COURIER, 4)));
				table2.addCell(new Phrase(String.format("%.2f", refl) + "dB", 
						FontFactory.getFont(FontFactory.COURIER, 4)));

				cnt = cnt + 1;
			}
			
			try {
				//Saving the document
				File file = new File(folder, filename1+".pdf");
				PdfWriter.getInstance(document, new FileOutputStream(file));
				Chunk glue = new Chunk(new VerticalPositionMark());

				document.open();
				document.add(p);
				document.add(pFile);
				paragraph.add(table11);
				document.add(paragraph);
				
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The capture is JPEG-compressed into memory, kept in the public bytes field, and
				// handed to addImage.
				screen.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				bytes = stream.toByteArray();
				stream.flush();
				stream.close();
		 
				addImage(document, bytes);

				document.add(p1);
				document.add(table2);
				document.add(glue);
				document.add(p2);
				document.close();	
				Toast.makeText(getApplicationContext(),R.string.pdf_saved,Toast.LENGTH_SHORT).show();
				
			} catch (IOException e) { 
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			} 
			
			
	    }
	   
	    private static void addImage(Document document, byte[] byteArray) {
	        // Scales the image to fit 200 × 150 points and pins it at (45, 20) from the page's
	        // lower-left corner, so it does not flow with the paragraphs. Errors are printed, not
	        // thrown.
	        Image image = null;
			try {
				image = Image.getInstance(byteArray);
				image.scaleToFit(200, 150);
				image.setAbsolutePosition(45, 20);
			} catch (BadElementException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        try {
				document.add(image);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
	    }


    private void startOpenDatFileThread(String filename) {
        // Loads a .dat trace on a worker thread. On success, MAX_X becomes point count × pixel
        // distance, y values are negated into dB, and the chart is rebuilt and redrawn at full
        // resolution on the UI thread. Failure closes the dialog and shows a toast.
        openDatThread = new OpenDatFileThread(context, filename,new OpenDatFileThread.Callback() {
            @Override
            public void onCompleted(boolean result, final MeasureDataItem measureDataItem) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        int arrSize = measureDataItem.getArrXValue().size();
                        float m_maxX = arrSize * measureDataItem.getPixelDistance();

                        MAX_X = m_maxX;

                        xDataArray1 = new double[measureDataItem.getArrXValue().size()];
                        yDataArray1 = new double[measureDataItem.getArrYValue().size()];

                        for (int i = 0; i < measureDataItem.getArrXValue().size(); i++) {
                            xDataArray1[i] = measureDataItem.getArrXValue().get(i);
                            yDataArray1[i] = measureDataItem.getArrYValue().get(i) * -1.0f;

                        }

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

    public void SaveDialog() {
        intentSave = new Intent(context, SaveDialog.class);
        startActivity(intentSave);
    }

    // Summery View

    private void updateSummeryViewOld(){
        // Converts km to an index by ×1000, which matches the trace only when samples are 1 m
        // apart: 2.5 km reads index 2500. Indexes are clamped to the array.
        if ( orgSor == null )
            return;

        textMeasureA.setText(String.format("%.4f", aBarXValue));
        textMeasureB.setText(String.format("%.4f", bBarXValue));
        textMeasureA_B.setText(String.format("%.4f", Math.abs(aBarXValue-bBarXValue)));


        double AdB=0, BdB=0;

        if ( xDataArray1 != null )  {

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

        // Fills the A/B readout: positions and their gap in km, the interpolated levels and their
        // difference, and dB per km. It also refreshes currentMinX/MaxX, which the cursor buttons
        // read right after a redraw. When A and B coincide the quotient is Infinity or NaN and is
        // printed as such.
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

    private double getdBValue_A(double value){
        // Level under cursor A. It steps back AdetailDelta quarter steps to the sample the cursor
        // left, then interpolates toward the next sample by that many quarters: phase 2 between
        // -10.0 and -10.4 gives -10.2. Returns 0 without a trace.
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
        // Same interpolation for B, using B's own phase counter.
        if ( xDataArray1 != null)
        {
            int bBarLoc = convertKmIdx((float)(value-(m_step/4.0)*BdetailDelta));

            if ( bBarLoc < 0 ) bBarLoc = 0;

            int i1 = bBarLoc;
            int i2 = bBarLoc+1;

            double v1 = yDataArray1[i1];
            double v2 = yDataArray1[i2];

            return v1 + ((v2-v1)/4.0) * BdetailDelta;

        }

        return 0.0;
    }

    private double getdBValue_Ref(double value){
        // Same as the A level but read 0.006 km (6 m) further along the trace.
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
        // Resets every readout to zeros with the same decimal counts the live readout uses.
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
        // Numbers the events 1, 2, … as annotations on the trace series. Each is drawn 4 m before
        // its event at a fixed -5 dB height. Annotations are added only in MODE_GRAPH1.
        ArrayList<KeyEvents.EventItemReal> evtList = new ArrayList<KeyEvents.EventItemReal>();

        switch (mMode){
            case MODE_NONE:
                break;
            case MODE_GRAPH1:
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

            dist  -= ((double)(4)/1000.0);

            series.addAnnotation("" + cnt, dist, -5); //y는 임의의 값
            cnt++;
        }
    }

    // Progress Dialog
    public void showProgressDialog(String title) {

        // Real-time shows no dialog. Otherwise a worker polls mySeq every 200 ms and sets progress
        // to (packets − 1) × 100 / blocks, where blocks = read length / 100: a 20000 read length
        // gives 200 blocks, so packet 101 shows 50%. In auto-parameter mode, once the auto result
        // flag is set it posts MSG_AUTORECEIVED and stops without cancelling. When the loop ends
        // by dismissal, cancel is sent and the dialog closed.
        if ( realTimeMode == 1 ) {
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, and the key listener swallows Back, which only stops the polling loop
        // and leaves the dialog showing.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    m_dialogFlag = false;
                    return true;
                }
                return false;
            }
        });

        progressDialog.show();

        int readLenInBlock = pref.getReadLenEx();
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
            // Built while the thread object is constructed on the UI thread, so it is tied to the
            // main looper; its handleMessage only calls super.
            private Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
            public void run() {
                int loop = 0;
                int lastSeq = 0;
                int readCntInBlock = fnlReadCnt;
                // Starts true and becomes false only on the auto-result path, so that path skips
                // the cancel that normally follows.
                boolean isDone = true;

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
                                    // Capped at 100 and kept at least 1 once packets arrive; above
                                    // 10% the message changes to "Transfering".
                                    percent = Math.min(100, (int) ((mySeq - 1) * 100.0f / readCntInBlock));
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
                                        msg.what = MSG_AUTORECEIVED;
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

                if (realTimeMode != 1 && isDone) {
                    mBTService.sendSettingData(setParams, PacketManager.CMD_CANCEL);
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

    void cancel() {
        // Sends cancel, waits 200 ms for the device to stop, then empties the packet queue and any
        // partly received data. Both the UI thread and the progress worker call it.
        mBTService.sendSettingData(null, PacketManager.CMD_CANCEL);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mBTService.packetManager.clearQueue(); //큐삭제
        if (mBTService.packetManager.rxBigData != null)
            mBTService.packetManager.rxBigData.clear();
    }

    void cancel_rt() {

        mBTService.sendSettingData(null, PacketManager.CMD_CANCEL);

        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mBTService.packetManager.clearQueue(); //큐삭제
        if (mBTService.packetManager.rxBigData != null)
            mBTService.packetManager.rxBigData.clear();
    }

    private void dismissProgressDialog() {
        // Clearing the flag first stops the progress worker's loop. The field is nulled so a later
        // showProgressDialog makes a new dialog.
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
        // Non-cancelable notice whose OK reopens the password prompt, so the user loops between
        // the two until a correct entry or the way back to the main screen.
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
                // Equality is tested first, so the empty and length checks only decide which
                // message a wrong entry gets.
                if (input.getText().toString().equals(password)) {

                    Toast.makeText(context, password, Toast.LENGTH_SHORT).show();
                    mBTService.sendSettingData(setParams, PacketManager.CMD_CANCEL);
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
                        // The reference is cleared and unbinding done here, so onDestroy later
                        // sees isBinding false and does not unbind again.
                        mBTService = null;
                        isBinding = false;
                        unbindService(mServiceConnection);
                        startActivity(new Intent(getApplicationContext(), OtdrMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
        alert.show();

    }

    public abstract class LongTouchIntervalListener implements View.OnTouchListener {
        /**
         * Repeats onTouchInterval while a button is held. Down requires a selected cursor, runs
         * one step at once and schedules the next. touchTime holds the down time in epoch
         * milliseconds, far above 2000, and is zeroed on release, so the "> 2000" test means
         * "still pressed". Up and cancel stop the repeats and redraw at full resolution.
         */
        private Handler handler = new Handler();
        private final long touchIntervalMills;
        private long touchTime;
        private long time;

        private final Runnable touchInterval = new Runnable() {
            @Override
            public void run() {
                onTouchInterval();
                if (touchTime > 2000) {
                    handler.postDelayed(this, touchIntervalMills);
                }
            }
        };

        public LongTouchIntervalListener(long touchIntervalMills) {
            // A non-positive interval is rejected so the repeat loop cannot spin without delay.
            if (touchIntervalMills <= 0) {
                throw new IllegalArgumentException("Touch touch interval must be more than zero");
            }
            this.touchIntervalMills = touchIntervalMills;
        }

        public abstract void onTouchInterval();

        public void onTouchIntervalUp() {
            selectArrow(false, false);
            selectArrowFast(false, false);
            // After release the arrows take alpha 150, slightly more opaque than the 140 set in
            // initLayout.
            leftArrow.getBackground().setAlpha(150);
            rightArrow.getBackground().setAlpha(150);
            leftArrowFast.getBackground().setAlpha(150);
            rightArrowFast.getBackground().setAlpha(150);
            updateChartView(aBarXValue, bBarXValue, 1);
            chartView.invalidate();

            seriesIndex = -1;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if ( barAFlag == false && barBFlag == false ){
                        Toast.makeText(context, getResources().getString(R.string.no_flag), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Records the press time; the runnable keeps rescheduling only while this
                    // stays nonzero.
                    touchTime = System.currentTimeMillis();
                    handler.postDelayed(touchInterval, touchIntervalMills);
                    onTouchInterval();
                    return true;
                case MotionEvent.ACTION_UP:
                    touchTime = 0;
                    // Removing pending callbacks stops the repeat chain at once, even if a step
                    // was queued.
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
