package com.alnevex.minion_x.view.measurement;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.chart.SetupLineChart;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.KeyEvents;
import com.alnevex.minion_x.view.common.CustomDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MeasureActivity extends Activity
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private float MAX_X;
    private float MIN_Y = -40.0F;

    int rtMode, rtPulse;
    float rtSpan;
    int rtWavelength;

    private String[] arrDistanceSpan;
    private String[] arrWaveLenxxx;
    private String[] arrTxMode;
    private String[] arrPulse;
    private String[] arrCodeLen;
    private String[] arrAverage;
    private String[] arrChooseWaveLength;
    private String[] arrhrMode;

    private int mMode = 0;

    private Context context;
    private BTService mBTService;

    private double[] XValuesSeriesZero;
    private double[] YValuesSeriesZero;
    private PrefManager pref;

    XYMultipleSeriesRenderer renderer;
    private double[] xDataArray1 = null;
    private double[] yDataArray1 = null;


    private double[] xDataArray1_2 = null;
    private double[] yDataArray1_2  = null;

    private double[] xDataArray1_3  = null;
    private double[] yDataArray1_3  = null;


    public double aBarXValue =0, bBarXValue=0;
    private double hBarYValue = 0.0d;
    public boolean barAFlag,barBFlag;


    public SetParams setParams; // to send via Bluetooth
    private int mySeq=0;
    private int    oldSecond;
    private int mCodeLenEx;
    private int	mPulseWidthEx;
    private float	mDistanceSpan;
    private float	mIOR;
    private int	mChooseWaveLength;
    private int	iFiber;

    private boolean mHrMode = false;
    private int	mFastMode;
    private ArrayList<KeyEvents.EventItemReal> eventList1;

    /* Chart Data */
    private XYMultipleSeriesDataset dataset;
    private List<double[]> xValues;
    private List<double[]> yValues;

    private String[]	lineTitles;
    private int[] 		lineColors;
    private PointStyle[] lineStyles;
    private GraphicalView chartView;

    /* Is Service Bind or not */
    private boolean isBinding = false;


    /**
     * Each bar is stored as 300 points in 150 pairs at one x value. The pairs step up from the
     * y-axis minimum in steps of range/150, so with a 40 dB range each step is about 0.27 dB and
     * the bar stops one step short of the top.
     */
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


    /**
     * The horizontal bar is 1000 points at one y value, running from 0 up to just below MAX_X,
     * whatever the current zoom.
     */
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
        int i = 0;
        int len = eventList1.size();
        for (i = 0; i < len; i++) {
            _addEvent(i, xMin, xMax, yMin, yMax);
        }
    }

    /**
     * Each event adds a single-point series placed on the trace at the event's distance, drawn
     * 0.05 below the trace. This needs yDataArray1 to be loaded; the x and y units are computed
     * but not applied.
     */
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

        // The span used for an event is capped at MAX_X, so zooming out past the fiber length does
        // not grow the units.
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
            // If fewer than 1000 samples fall inside the visible x range, the full-resolution
            // series is used whatever mode was passed in. Modes 100 and 200 use the reduced series
            // only when zoomed out.
            int idxShow2 = convertKmIdx((float) xMax);
            // few points visible: draw the full-resolution trace
            if ((idxShow2 - idxShow1) < 1000) {
                mode = 1;
            }
        }

        // The series lists are emptied from the end so that the x and y lists stay paired index by
        // index. Everything added below must then line up with the colors and styles set by
        // setLineTitleColorStyles.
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


        // The horizontal bar follows the level at A when A is active, then at B, and otherwise
        // sits at the chart floor of MIN_Y.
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

        // This assumes the renderer already holds at least as many series renderers as there are
        // line colors.
        for (int i = 0; i < lineColors.length; i++) {
            SimpleSeriesRenderer sRenderer = renderer.getSeriesRendererAt(i);
            sRenderer.setColor(lineColors[i]);
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setPointStyle(lineStyles[i]);
        }

        dataset.clear();
        SetupLineChart.addXYSeries(dataset, lineTitles, xValues, yValues, 0);

        // The order here matters: the dataset is rebuilt before the event view and the redraw, so
        // both see the new series.
        mMode = 1;
        eventView();
        chartView.invalidate();

    }

    @Override
    public void onResume() {
        // A pending file open and a pending event jump are handled before super.onResume. An event
        // jump moves only the bar that is currently active, and a stored value of 0 means no jump.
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
        if (mBTService != null) {

            // The device is told that the screen is closing before the service is unbound. The
            // short sleep gives the send a moment to go out first.
            mBTService.sendSettingData(null, 153);
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The flag prevents a second unbind, which would throw for a connection that is not bound.
        if (isBinding) {
            unbindService(mServiceConnection);
            isBinding = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // The bar positions are reset before the dialog is shown, so they are cleared even
                // if the user then cancels.
                case KeyEvent.KEYCODE_BACK: {
                    pref.setBarApos(0);
                    pref.setBarBpos(0);
                    createDialog(3).show();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    private CustomDialog createDialog(int id) {
        final CustomDialog customDialog = new CustomDialog(context);

        Resources rsc = getResources();

        switch (id) {

            case 3:
                customDialog.setTitle(rsc.getString(R.string.common_dialog_title));
                customDialog.setMessage(rsc.getString(R.string.dialog_msg_move_to_main_act));
                customDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming leaves the screen: it sets real-time mode 3 and finishes the
                        // activity.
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
            case 4:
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

        // Ids other than 3 and 4 return null, so callers that call show() must pass one of those
        // two.
        return null;
    }

    private void readArrValue() {
        // The Korean display language picks the Korean arrays for span, pulse, average, wavelength
        // and mode. All other languages get the _eng sets. Wavelength, transmit mode and code
        // length are shared by both.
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
        // These copies keep the values that the request was started with. The thread below may
        // later overwrite the pulse width field.
        rtSpan = mDistanceSpan;
        rtPulse = mPulseWidthEx;
        rtWavelength = mChooseWaveLength;
        rtMode = mode;

        Thread t = new Thread() {
            @Override
            public void run() {
                if                                                            (mDistanceSpan == 0) {
                    pref.setAutoParamFlag(true);
                    pref.setAutoReceiveFlag(false);
                    mPulseWidthEx = -1;
                } else {
                    pref.setAutoParamFlag(false);
                    pref.setAutoReceiveFlag(false);
                    mPulseWidthEx = pref.getPulseWidthEx();
                }

                // Auto pulse applies when the span is 0, where the pulse was set to -1 above, or
                // when the stored pulse width is itself -1. The width steps up with the span: 3 km
                // gives 50, 35 km gives 500, and anything over 100 km gives 10000.
                if (mPulseWidthEx == -1)                            //in auto pulse
                {
                    // With a span of 0 this branch always gives 20.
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

                pref.set___RealPulseWidth(mPulseWidthEx);

                // This reads the stored pulse width, not the auto value chosen above. It is used
                // as the code length whenever the matched transmit mode is not index 1.
                mCodeLenEx = pref.getPulseWidthEx();

                setParams = new SetParams();
                setParams.setAvrTime(oldSecond);
                setParams.setDynamicRange(0);
                setParams.setFiberUnit(iFiber);
                setParams.setIor(mIOR);
                // The cast binds before the multiply, so the span is truncated first: a span of
                // 2.5 gives 2 * 100 = 200, not 250.
                setParams.setLogCount((int) mDistanceSpan * 100);
                setParams.setPixDistance("10");
                // Both of these are integer divisions, so remainders are dropped. For example, a
                // pulse of 20 gives 0 here and 4 in the field set further down.
                setParams.setPulseOld(mPulseWidthEx / 50);
                setParams.setRso(0);


                int mProtocolWL = 0;
                // Wavelengths not listed here send 0.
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

                setParams.setDistanceSpanEx((int) DistanceSpanEx);
                setParams.setPulseWidthEx(mPulseWidthEx / 5);
                setParams.setIOREx(pref.getIOREx());


                // Index 0 of the transmit mode names is never matched. If no name matches the
                // stored mode, no transmit mode or code length is set.
                for (int i = 1; i < arrTxMode.length; i++) {
                    if (arrTxMode[i].equals(pref.getTxModeEx())) {
                        setParams.setTxModeEx(i);
                        if                                                    (i == 1) {
                            setParams.setCodeLenEx(mPulseWidthEx / 5);
                            // For transmit mode 1, the span and the hr flag replace the mode index
                            // with a fixed code. With no span set the code depends only on the hr
                            // flag, and with a span set the index stays 1 unless hr is on.
                            if                                                                (mDistanceSpan == 0) {
                                if                                                                                (mHrMode == true)
                                    setParams.setTxModeEx(0x30);
                                else
                                    setParams.setTxModeEx(0x51);
                            } else if                                                                              (mHrMode == true)
                                setParams.setTxModeEx(0x40);
                        } else {
                            setParams.setCodeLenEx(mCodeLenEx);
                        }
                        break;
                    }
                }

                if (pref.getOtdrHW().equals("1610")) {
                    // Scaled by 10 and nudged by 0.1 before truncation, so 0.2 dB becomes 2 rather
                    // than 1 when the float lands just below.
                    setParams.setEventThreshold10Ex((int) (pref.getLossEventThresholdEx() * 10f + 0.1));

                } else {
                    // Packs two thresholds into one int: the reflection threshold times 10 is
                    // shifted up by a factor of 256 and the loss threshold times 10 sits in the
                    // low part. For example, 0.5 and 0.2 give 1280 + 2 = 1282. The added 0.1 keeps
                    // float error such as 1.9999 from truncating down a step.
                    setParams.setEventThreshold10Ex((int) (pref.getReflEventThresholdEx() * 256 * 10 + pref.getLossEventThresholdEx() * 10f + 0.1));
                }

                setParams.setSamplingMhzEx(pref.getSamplingMhzEx());

                // Mode 1 forces the average to 1000 before it is copied into the parameters. This
                // is done off the UI thread, as is the text update.
                if (mode == 1) {
                    pref.setAverageEx(1000);
                    textAverageSetText(pref.getAverageEx());
                }

                setParams.setAverageEx(pref.getAverageEx());

                int readlenEx = CommonUtil.calReadLen(mDistanceSpan, mIOR, hrMode);

                // Fast mode divides the read length by 1 or by 4. In auto mode the choice depends
                // on the sampling rate and the stored distance. Distances of exactly 1100 or from
                // 1400 to 2400 at 100 MHz fall through to the 3200 test and keep the full length.
                if (mFastMode == 1) {

                    if (pref.getAutoParamFlag() == true) {
                        if (pref.getSamplingMhzEx() == 100 && pref.getDistance() < 1100) readlenEx /= 1;
                        else if (pref.getSamplingMhzEx() == 100 && pref.getDistance() > 1100 && pref.getDistance() < 1400) readlenEx /= 4;
                        else if (pref.getSamplingMhzEx() == 100 && pref.getDistance() > 2400 && pref.getDistance() < 2800) readlenEx /= 4;
                        else if (pref.getSamplingMhzEx() == 100 && pref.getDistance() < 3200) readlenEx /= 1;
                        else readlenEx /= 4;
                    } else if                                         (mDistanceSpan <= 4) {
                        // The decimation value is only written on this path, so other paths keep
                        // whatever value was stored before.
                        pref.setDecim(1);
                        readlenEx /= 1;
                    } else {
                        readlenEx /= 4;
                    }
                }

                pref.setReadLenEx(readlenEx);

                setParams.setReadLenEx(pref.getReadLenEx());

                // The sequence counter restarts for every new measurement request. Mode 0 and mode
                // 1 send different commands, and any other mode builds the parameters but sends
                // nothing.
                mySeq = 0;
                if                        (mode == 0) {
                    mBTService.sendSettingData(setParams, 17);

                } else if                                (mode == 1) {
                    mBTService.sendSettingData(setParams, 33);
                }

            }
        };
        t.start();

        // This check runs right after the thread starts, without waiting for it, so the toast can
        // show while the thread still tries to send.
        if(PrefManager.getInstance(context).isBTConnected() == false) {
            dismissProgressDialog();
            LogUtil.d("DISMISS", "1959");
            Toast.makeText(context, getResources().getString(R.string.no_device), Toast.LENGTH_SHORT).show();
        }
    }
}
