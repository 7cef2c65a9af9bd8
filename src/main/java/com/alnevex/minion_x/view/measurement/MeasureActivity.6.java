package com.alnevex.minion_x.view.measurement;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.preference.PrefManager;
import java.io.File;
import java.io.FileOutputStream;
import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener {

	private boolean mHrMode = false;

	private Context context;

	private String[] arrDistanceSpan;
	private String[] arrChooseWaveLength;
	private String[] arrAverage;

	private double[] xDataArray1;

	private GraphicalView chartView;
	XYMultipleSeriesRenderer renderer;

	private int seriesIndex;

	public boolean barAFlag;
	public boolean barBFlag;
	
	private LinearLayout leftSideGraph;

	private boolean LArrow;
	private boolean RArrow;
	private boolean LArrowFast;
	private boolean RArrowFast;

	// xChart X,Y 좌표 관련 변수
	private double currentMaxX;
	private double currentMinX;
	private double currentMaxY;
	private double currentMinY;

	private float MIN_Y = -40.0f;
	private float MAX_X;

	private int graphWidth;
	private int graphHeight;

	private float xPoint;
	private float yPoint;

	public double aBarXValue = 0.0;
	public double bBarXValue = 0.0;

	private boolean mapFlag;
	private String filename1;
	public File pdfPath;

	private Button imgBarA, imgBarB;
	private Button btnRealTime;
	private Button leftArrow, rightArrow, leftArrowFast, rightArrowFast;

	private TextView textPulseWidth;
	private TextView textChooseWavelength;

	private PrefManager pref;

	private boolean mRealTimeRun = false;
	
	// Item 2 : Chooser Wavelength List
	private int mChooseWaveLength;

	private int mPulseWidthEx, mAverage;
	private float mDistanceSpan;

	private BTService mBTService;
	private BluetoothAdapter bluetoothAdapter;
	private float mIOR;
	
	int averageEx1 = 1000;

	String currentSec;
	
	int rtWavelength;
	int rtPulse;
	int rtMode;

	boolean rtON = false;

	private void takeScreenshot() {
		filename1 = pref.getSORFileName();
		String fileName = "";

		// The map view and the trace get separate file names, so one capture does not overwrite
		// the other.
		if (mapFlag)
			fileName = filename1 + "_map.jpg";
		else
			fileName = filename1 + ".jpg";

		try {

			// create bitmap screen capture
			File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "GCIotdr"
					+ File.separator + "screenshots" + File.separator);
			folder.mkdirs();

			// The drawing cache has to be enabled before reading it. The bitmap is copied before
			// the cache is disabled again, because the cache may be released then.
			leftSideGraph.setDrawingCacheEnabled(true);
			Bitmap b1 = Bitmap.createBitmap(leftSideGraph.getDrawingCache());
			leftSideGraph.setDrawingCacheEnabled(false);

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

		pdfPath = new File(Environment.getExternalStorageDirectory() + File.separator + "GCIotdr" + File.separator
				+ "screenshots"	+ File.separator);
		pdfPath.mkdirs();

		String fileName = "";
		// Always the same name, so each call overwrites the previous temp.jpg.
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
		switch (v.getId()) {
		case R.id.btnMeasure:
			break;

		default:
			SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint();

			if (seriesSelection != null) {
				// Series 1 and 2 are cursors A and B, and series 3 clears the selection. Any other
				// series, or a long press away from every series, leaves the chart without a drag
				// listener.
				if (seriesSelection.getSeriesIndex() == 1 || seriesSelection.getSeriesIndex() == 2 ||
						seriesSelection.getSeriesIndex() == 3) {

					if (seriesSelection.getSeriesIndex() == 1)
						selectBar(true, false);
					else if (seriesSelection.getSeriesIndex() == 2)
						selectBar(false, true);
					else
						selectBar(false, false);

					seriesIndex = seriesSelection.getSeriesIndex();

					// Touch handling is attached only after a cursor series is chosen. onTouch
					// removes it again on ACTION_UP.
					chartView.setOnTouchListener(this);

				} else {
					// Returning false lets the long press go on to other handlers when a
					// non-cursor series was hit.
					seriesIndex = -1;
					return false;
				}
			}
			break;
		}
		return true;
	}

	private void selectBar(boolean Aflag, boolean Bflag) {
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
		GraphicalView chartView = (GraphicalView) v;

		// Only series 1 (cursor A) and 2 (cursor B) can be dragged. onLongClick also accepts
		// series 3, but it only deselects both bars and nothing moves here.
		if (seriesIndex == 1 || seriesIndex == 2) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				xPoint = event.getX();
				yPoint = event.getY();

				// The axis range and plot size are read again on every move, so the pixel-to-value
				// conversion follows the chart's current zoom and pan.
				int[] screenMargin = renderer.getMargins();

				currentMinX = renderer.getXAxisMin();
				currentMinY = renderer.getYAxisMin();

				currentMaxX = renderer.getXAxisMax();
				currentMaxY = renderer.getYAxisMax();

				graphWidth = chartView.getWidth() - (screenMargin[1] + screenMargin[3]);
				graphHeight = chartView.getHeight() - (screenMargin[0] + screenMargin[2]);

				// Touch coordinates are relative to the whole view. Removing the margins gives
				// coordinates inside the plot area, which the converters expect.
				float x = xPoint - screenMargin[1];
				float y = yPoint - screenMargin[0];

				double barxPos = convertScreenxToKm(x);
				double baryPos = convertScreenxToDB(y);

				// Keeps the cursor from being dragged below 0 km.
				if (barxPos < 0)
					barxPos = 0.0;
				if (baryPos < MIN_Y)
					baryPos = MIN_Y;

				// A drag moves only the selected cursor. The other cursor is passed with its
				// stored value so it stays where it was.
				if (seriesIndex == 1)
					updateChartView(barxPos, bBarXValue, 100);
				else if (seriesIndex == 2)
					updateChartView(aBarXValue, barxPos, 100);

			} // end of (event.getAction() == MotionEvent.ACTION_MOVE)

			else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The listener was added in onLongClick. Removing it when the finger lifts means
				// ordinary touches no longer move the cursor until the next long press.
				chartView.setOnTouchListener(null);

				if (seriesIndex == 1 || seriesIndex == 2) {
					updateChartView(aBarXValue, bBarXValue, 1);
					chartView.invalidate();
				}

				// Resets the selection so later touches are ignored until a new long press picks a
				// cursor.
				seriesIndex = -1;

			} // end of (event.getAction() == MotionEvent.ACTION_UP)

		} // end of if (seriesIndex == 1 || seriesIndex == 2)

		return true;
	}

	private float convertScreenxToKm(float screenPoint) {
		double adjustedVal;

		// Maps a pixel offset from the plot's left edge to an X-axis value by linear interpolation
		// over the current axis range. Example: range 0–50 over a 500 px plot, so x=100 gives
		// 50/500*100+0 = 10. graphWidth must be set by onTouch first; if it is 0 the result is
		// infinite or NaN.
		adjustedVal = (currentMaxX - currentMinX) / graphWidth * screenPoint + currentMinX;

		return (float) adjustedVal;
	}

	private float convertScreenxToDB(float screenPoint) {
		double adjustedVal;

		// Screen Y grows downward while dB grows upward, so the slope is negated and measured from
		// currentMaxY. Example: range -40..10 over 250 px, so y=50 gives -(50/250)*50+10 = 0.
		adjustedVal = -(currentMaxY - currentMinY) / graphHeight * screenPoint + currentMaxY;

		return (float) adjustedVal;
	}

	private int convertKmIdx(float Xindex) {
		double max_km;
		double cal;
		int intCal;
		int max_idx;

		max_idx = xDataArray1.length;
		max_km = xDataArray1[max_idx - 1];

		// Assumes X samples are evenly spaced from 0 to the last value, so the index is
		// proportional to distance. Example: 1000 samples ending at 20 km, so 5 km gives 1000*5/20
		// = 250. An empty xDataArray1 throws here, and a last value of 0 makes the quotient
		// infinite or NaN.
		cal = max_idx * Xindex / max_km;
		intCal = (int) cal;

		// Clamps to a valid array index. An input past the last X value would otherwise produce an
		// index equal to or above the length.
		if (intCal < 0)
			intCal = 0;
		else if (intCal >= max_idx)
			intCal = max_idx - 1;

		return intCal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null)
			return;

		String returnValue = data.getStringExtra("SELECTED_VALUE");

		if (CommonUtil.isNull(returnValue)) {
			Toast.makeText(context, "Setting Value is abnormal.", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (requestCode) {
		case 1: {
			// distance span
			String strDistance = "1";
			// The returned value is used only if it matches an entry in arrDistanceSpan. Any other
			// value falls back to "1".
			for (int i = 0; i < arrDistanceSpan.length; i++) {
				if (returnValue.equals(arrDistanceSpan[i])) {
					strDistance = arrDistanceSpan[i];
					break;
				}
			}

			// In AUTO mode the span is stored as 0, and the pulse-width control is disabled.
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

			// The sampling rate and read length are recalculated from the new span, because both
			// depend on it.
			MAX_X = mDistanceSpan;
			pref.setDistanceSpanEx(MAX_X);
			pref.setAverageEx(secToAverage(currentSec));
			showTextDistanceSpan(mDistanceSpan);
			showTextPulseWidth(mPulseWidthEx);

			boolean hrMode = pref.getHrMode();
			pref.setSamplingMhzEx(CommonUtil.calSamplingMhz(mDistanceSpan, hrMode));
			pref.setReadLenEx(CommonUtil.calReadLen(mDistanceSpan, mIOR, hrMode));

			// Two clicks toggle real-time off and then on again, restarting it with the new
			// settings.
			if (rtMode == 1 && rtON && mRealTimeRun && rtWavelength != mChooseWaveLength) {
				btnRealTime.performClick(); // stop RealTime
				btnRealTime.performClick(); // start Realtime
			}
			break;
		}

		case 2: {
			// average
			String strAvr = "10 sec";
			// An unmatched value falls back to "10 sec", which secToAverage turns into 10000.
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

		case 3: {
			// pulse width
			if (returnValue.equalsIgnoreCase("Auto")) {
				textPulseWidth.setText("Auto");
				// -1 marks automatic pulse width.
				mPulseWidthEx = -1;
			} else {
				textPulseWidth.setText(returnValue + " ns");
				mPulseWidthEx = Integer.parseInt(CommonUtil.convertStringToDigString(returnValue));
			}
			pref.setPulseWidthEx(mPulseWidthEx);

			// Restarts real-time only when the chosen pulse width differs from the one it is
			// running with.
			if (rtMode == 1 && rtON && rtPulse != mPulseWidthEx) {
				btnRealTime.performClick(); // stop RealTime
				btnRealTime.performClick(); // start Realtime
			}
			break;
		}

		case 5: {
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

			// Both branches restart real-time whenever the wavelength changed.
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

		case 6: {
			long samplingRateMHz = CommonUtil.calSamplingMhz(mDistanceSpan, mHrMode);
			pref.setSamplingMhzEx(samplingRateMHz);
			int readLenTemp = CommonUtil.calReadLen(mDistanceSpan, mIOR, mHrMode);
			pref.setReadLenEx(readLenTemp);
			break;
		}

		case 7: {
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

	/**
	 * Turns a duration label into a count of averageEx1 units per second. With averageEx1 = 1000,
	 * "2 min" gives 120000. Unknown labels return 10000, the same as "10 sec". A null label
	 * throws.
	 */
	private int secToAverage(String strAvr3) {
		if (strAvr3.equals("1 sec"))
			return averageEx1;
		else if (strAvr3.equals("2 sec"))
			return averageEx1 * 2;
		else if (strAvr3.equals("5 sec"))
			return averageEx1 * 5;
		else if (strAvr3.equals("10 sec"))
			return averageEx1 * 10;
		else if (strAvr3.equals("20 sec"))
			return averageEx1 * 20;
		else if (strAvr3.equals("30 sec"))
			return averageEx1 * 30;
		else if (strAvr3.equals("1 min"))
			return averageEx1 * 60;
		else if (strAvr3.equals("2 min"))
			return averageEx1 * 120;
		else if (strAvr3.equals("4 min"))
			return averageEx1 * 240;
		else
			return 10000;
	}

	/**
	 * If the adapter is off, the user is asked to enable it with request code 2. A connection is
	 * attempted only when the adapter is on and a bonded device is recorded.
	 */
	public void checkTurnOnAndConnect() {
		if(bluetoothAdapter.isEnabled()) {

			if (pref.isBluetoothBonded())
			{
				showProgressDialog("Bluetooth Connect..Try ");
				mBTService.connect(null);
			}
		}
		else {
			Intent DiscoveryIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(DiscoveryIntent, 2);
		}
	}

	private void autoEnableBtn() {
		textPulseWidth.setEnabled(true);
	}

	private void autoDisableBtn() {
		textPulseWidth.setEnabled(false);
	}
}
