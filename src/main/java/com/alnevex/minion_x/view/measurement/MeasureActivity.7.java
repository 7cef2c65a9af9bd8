package com.alnevex.minion_x.view.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.parser.OpenSorFileThread;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.DataPts;
import com.alnevex.minion_x.sor.KeyEvents;
import com.alnevex.minion_x.sor.Sor;
import java.util.ArrayList;
import java.util.Locale;

public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	private Context context;
	private FrameLayout mapLayout;
	///////////////////////////////////////////////////////////////////////////////////////
	private Sor orgSor;// 오리지널파일기억
	private float MAX_X;
	private float range;
	private float pixelDistance;
	public double aBarXValue = 0;
	public double bBarXValue = 0;
	private PrefManager pref;
	private float INTERPOLATION_FACTOR = 4.f;
	///////////////////////////////////////////////////////////////////////////////////////
	private FrameLayout rightLayout, leftLayout;
	private LinearLayout chartLayout;
	///////////////////////////////////////////////////////////////////////////////////////
	
	private OpenSorFileThread openSorThread;
	private ProgressBar progress;
	
	private float mDistanceSpan;
	private int mPulseWidthEx;
	private ArrayList<KeyEvents.EventItemReal> eventList1;

	private boolean mapFlag;
	private boolean updateMapFlag;
	private ImageView mapMode, lineLayout, lineLayout1;
	private TextView textFileNo, textIOR;
	private String sor;
	private double[] xDataArray1, yDataArray1, xDataArray1_2, yDataArray1_2, xDataArray1_3, yDataArray1_3;
	private double LIMIT_X = 0.005;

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
				if(realDistanceKm >= 99){
					INTERPOLATION_FACTOR = 8.f;
				} else {
					INTERPOLATION_FACTOR = 4.f;
				}

				/* 해당파형의 꼭지점or오른쪽 오전을 구해서 해당 뷰의 차트에 max값으로 적용함 */
				orgSor.getFixedParams().setARD_aquisitionRangeDistance(xArrayCounter);

				MAX_X = 0.0f;
				// Since MAX_X starts at 0, the max only clamps a negative product to 0. Otherwise
				// MAX_X is roughly realDistanceKm, for example 20000 samples at 0.001 km each
				// gives 20.0.
				MAX_X = Math.max(MAX_X, pixelDistance * xArrayCounter);

				// This stops the range 0.05 km short of the measured distance, so 20.0 km becomes
				// 19.95.
				range = (float) (realDistanceKm - 0.05);
				
				// The thresholds are checked in ascending order, so each distance falls into the
				// first bucket it fits. For example, 30 km gets 0.02, and anything above 55 km
				// gets 0.4.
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

				// Only the first scale factor entry is used for all three arrays. The list must
				// hold at least one entry.
				DataPts.Dtp_ScaleFactor sf = (DataPts.Dtp_ScaleFactor) sor.getDataParams().getFactorList().get(0);
				double xConstant = (double) pixelDistance;
				int mm = 0;

				for (mm = 0; mm < sor.getDataParams().getTNDP_totalNumberOfDataPoints(); mm++) {
					xDataArray1[mm] = xConstant * mm;
					// Each raw sample is cast to short and masked with 0xFFFF, so it is read as an
					// unsigned 0..65535 value, then negated and divided by the scale factor. For
					// example, a sample of 40000 with a scale factor of 1000 plots at y = -40.0.
					yDataArray1[mm] = (double) (-1 * (0xFFFF & (short) sf.getDSFList().get(mm))) / (double) sf.getSF_scaleFactor();
				}

				for (mm = 0; mm < sor.getDataParams().getTNDP_totalNumberOfDataPoints()/2; mm++) {
					xDataArray1_2[mm] = mm * 2.0 * xConstant;
					// This is the half-density copy of the trace: entry mm takes sample mm*2 and
					// keeps its true x position. With 1001 points the array holds 500 entries, and
					// the last sample, index 1000, is dropped.
					yDataArray1_2[mm] = (double) (-1 * (0xFFFF & (short) sf.getDSFList().get(mm * 2))) / (double) sf.getSF_scaleFactor();
				}

				for (mm = 0; mm < sor.getDataParams().getTNDP_totalNumberOfDataPoints()/3; mm++) {
					xDataArray1_3[mm] = mm * 3.0 * xConstant;
					// This is the third-density copy: entry mm takes sample mm*3. The integer
					// division 1001/3 gives 333 entries, covering samples 0 to 996.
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
						
						initRenderer();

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
							mapFlag = false;
						}

						if (pref.getRealTimeMode() == 0) {
							if (pref.getSavePDF()) {
								Handler handler = new Handler();
								// The PDF and XLS exports are posted 50 ms later, so they run
								// after the chart set up just above has been posted to the UI
								// thread.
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

		// The save dialog is shown before the thread starts, so it is already up when the callback
		// later dismisses the progress dialog.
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

				DataPts.Dtp_ScaleFactor sf = (DataPts.Dtp_ScaleFactor) sor.getDataParams().getFactorList().get(0);
				double xConstant = (double) pixelDistance;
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
		// The first pulse width used is narrowed to short before it widens to int, so values above
		// 32767 wrap to negative.
		int PULSE_WIDTH = (short) sor.getFixedParams().getPWU_pulseWidthsUsed().get(0);
		// The wavelength is divided by 10 using integer truncation. For example, a stored 15500
		// shows as 1550.
		int WAVE = (int) (sor.getFixedParams().getAW_actualWavelength() / 10);
		int AVEANUM = (int) sor.getFixedParams().getNAV_numOfAverage();
		int AVETIME = (int) sor.getFixedParams().getAT_averageTime();
		// The group index is stored scaled by 100000. For example, 146850 becomes 1.4685, which is
		// shown to four decimals.
		float IOR = (float) (sor.getFixedParams().getGI_groupIndex() / 100000.f);
		float SCALEFACTOR = ((DataPts.Dtp_ScaleFactor) sor.getDataParams().getFactorList().get(0)).getSF_scaleFactor() / 1000.f;

		showTextDistanceSpan((float) DISTANCEkm);
		showTextPulseWidthAuto(PULSE_WIDTH );
		
		// The file name is shown only when saving is done directly, with no dialog, outside
		// real-time mode, and with SOR saving enabled.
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
		ArrayList<String> cumuLossList = new ArrayList<String>();
		int size = eventList1.size();
		int cnt = 0;
		
		for (KeyEvents.EventItemReal e : eventList1) {
			double eventDistanceKm = e.getEventLocationKm();
			cnt++;
			
			// A pulse width of -1 means the A-bar position is chosen from the distance span. A
			// span of 0.5 km or less skips the first branch and takes the 10 km value, 0.04.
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
			// This is the loss between the fixed A point and this event's location. The sign is
			// dropped, so only the magnitude is stored.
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

			// This is called once per event, so the chart ends up showing the A/B bars at the last
			// event.
			updateChartView(aBarXValue, bBarXValue, 1);
		}
	}

}
