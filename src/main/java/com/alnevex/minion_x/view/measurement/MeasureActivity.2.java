package com.alnevex.minion_x.view.measurement;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.preference.PrefManager;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    // = View Widgets: Button
    private Button btnMeasure;
    private Button btnRealTime;
    private Button btnScreen;
    private Button btnEvent;
    private Button btnVisible;
    private Button imgBarA;
    private Button imgBarB;

    private Button btnPlus;
    private Button btnMinus;
    private Button btnPlusY;
    private Button btnMinusY;
    private Button rightArrow;
    private Button leftArrow;
    private Button leftArrowFast;
    private Button rightArrowFast;
    // = View Widget: ImageView
    private ImageView mapMode;
    private ImageView reflSave;
    private ImageView bleConnectStatus;
    private ImageView lineLayout;
    private ImageView lineLayout1;

    // = View Widget: TextView
    private TextView textConnectStatus;
    private TextView textSeq;
    private TextView textFileNo;
    private TextView textStartPos;
    
    public TextView textMeasureAdB;
    private TextView textMeasureA;
    private TextView textMeasureA_BdB;

    public TextView textMeasureBdB;
    private TextView textMeasureB;
    private TextView textMeasureA_B;
    
    private TextView textAverage;
    private TextView textDistanceSpan;
    private TextView textPulseWidth;
    private TextView textIOR;

    private TextView textdBPerKm;
    private TextView textChooseWavelength;

    // = View Widget: ProgressBar
    private ProgressBar progress;

    // = View: GraphicalView for AChartEngine
    private GraphicalView chartView;
    XYMultipleSeriesRenderer renderer;

    private LinearLayout chartLayout;
    private LinearLayout leftSideGraph;
    private FrameLayout mapLayout;
    private FrameLayout leftLayout;
    private FrameLayout rightLayout;
    private FrameLayout leftLayout1;
    private FrameLayout rightLayout1;
    private LinearLayout settingLayout;

    /* variable for string message */
    String currentSec;
    private PrefManager pref;
    private float mIOR;
    private float range;
    private int iFiber;
    private float pixelDistance;

    // Measurement values
    public double aBarXValue = 0;
    public double bBarXValue = 0;

    public boolean barAFlag, barBFlag;
    private boolean mapFlag;
    private boolean updateMapFlag;

    private int graphWidth;
    private double currentMinX;
    private double currentMaxX;
    private double m_step;
    private double[] xDataArray1;

    private int oldSecond;
    private int AdetailDelta = 0;
    private int BdetailDelta = 0;
    /**
     * Number of fine sub-steps per coarse step when the bar moves by less than one sample spacing.
     */
    private float INTERPOLATION_FACTOR = 4.0f;

    private float mDistanceSpan;
    private int mPulseWidthEx;
    private int mCodeLenEx;

    // 1 second = 1000 ms
    int averageEx1 = 1000;

    /*
        Init all layout variable for main measurement view
     */
    private void initLayout() {

        // = Initiate layout for graph view

        chartLayout = (LinearLayout) findViewById(R.id.graphLayout);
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
        // The start position always begins at 0.0 m, whatever the stored settings.
        textStartPos.setText("0.0 m");


        bleConnectStatus = (ImageView) findViewById(R.id.bleConnectStatus);
        bleConnectStatus.setOnClickListener(this);
        textConnectStatus = (TextView) findViewById(R.id.textConnectStatus);
        textSeq = (TextView) findViewById(R.id.textSeq);

        // = Set default value of variables related to averaging.
        pref.setAverageEx(pref.getAverageEx());
        textAverageSetText(pref.getAverageEx());
        textIOR.setText("" + pref.getIOREx());

        // = Set default measurement parameters for Distance span and Pulse Width.
        mDistanceSpan = pref.getDistanceSpanEx();
        oldSecond = pref.getSecond();
        mPulseWidthEx = pref.getPulseWidthEx();
        mCodeLenEx = pref.getCodeLenEx();
        mIOR = pref.getIOREx();
        // The wavelength is always reset to 1625 and the event click to 0 each time the layout is
        // initialised, whatever was stored before.
        pref.setWaveLength(1625);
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
        // Holding an arrow repeats the move every 250 ms; the fast arrows below repeat every 300
        // ms. A single click goes to onClick instead.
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
        leftArrowFast.setOnTouchListener(new LongTouchIntervalListener(300L) {
            public void onTouchInterval() { MeasureActivity.this.LongClickArrowLeftFast(); }
        });
        rightArrowFast = (Button) findViewById(R.id.rightArrowFast);
        rightArrowFast.getBackground().setAlpha(140);
        rightArrowFast.setOnClickListener(this);
        rightArrowFast.setOnTouchListener(new LongTouchIntervalListener(300L) {
            public void onTouchInterval() { MeasureActivity.this.LongClickArrowRightFast(); }
        });

        showTextDistanceSpan(pref.getDistanceSpanEx());
        showTextPulseWidth(pref.getPulseWidthEx());

        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
    }

    /**
     * Maps the averaging time in ms to its label. Only the listed multiples of 1000 ms update the
     * label. Any other value leaves both textAverage and currentSec unchanged, and currentSec
     * stays null if this method has never matched.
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

    /**
     * Runs on each repeat while the left arrow is held, every 250 ms. It moves the selected bar (A
     * takes priority over B), clamps it, then redraws.
     */
    public void LongClickArrowLeft() {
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
        // Span thresholds are in x-axis units. Spans up to 13 use a third argument of 1, and
        // anything wider than 31 uses 200. The final two branches are identical.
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
    /**
     * Runs on each repeat while the fast left arrow is held, every 300 ms. It uses the coarser
     * 1/20 step.
     */
    public void LongClickArrowLeftFast() {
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
    
    /**
     * Moves the selected bar one step left in x-axis units. Only one bar moves, and A wins if both
     * flags are set.
     */
    private void leftArrowAction() {

        // The visible x range is read again on every press, so zooming between presses changes the
        // step size.
        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        // Margins index 1 and 3 are taken as the left and right margins, following the
        // AChartEngine order of top, left, bottom, right. graphWidth is computed here but not used
        // in this method.
        graphWidth = chartView.getWidth() - margins[1] - margins[3];

        // One step is 1/200 of the visible x span, so the move scales with zoom. For example, a 20
        // km span gives m_step = 0.1 km.
        m_step = (currentMaxX - currentMinX) / 200.0;

        if (barAFlag) {
            // Sub-step mode applies when one coarse step is under half a sample spacing. Each
            // press then moves the bar by a quarter of a step, so four presses cover one step
            // before it snaps again. For example, a 0.5 km span gives m_step = 0.0025; with
            // pixelDistance = 0.01, m_step is raised to 0.01 and each press moves 0.0025.
            if(m_step < (pixelDistance / 2.0)) {
                // This always holds inside the outer branch, so m_step is always raised to
                // pixelDistance here.
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // AdetailDelta counts the quarter-steps 3, 2, 1, 0 and wraps below 0 back to 3.
                // The >= 4 branch only applies if the counter was left out of range elsewhere.
                AdetailDelta--;
                if(AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if(AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }
                // The quarter-step comes from INTERPOLATION_FACTOR, while the snap below uses a
                // literal 4.0. Both must change together, or the snap lands on the wrong sample.
                aBarXValue = aBarXValue - (m_step/INTERPOLATION_FACTOR);
                if(AdetailDelta == 0) {
                    // On the fourth quarter-step the bar snaps back onto a real sample. The
                    // quarter-step is added back before the lookup, so rounding in convertKmIdx
                    // does not drop the bar one sample too far. Unlike the coarse branch,
                    // xDataArray1 is not null-checked here.
                    aBarXValue = xDataArray1[convertKmIdx((float)((aBarXValue + m_step / 4.0)))];
                }
                try {
                    // This blocks the calling thread for 100 ms on every fine step, which slows
                    // the repeat rate while the arrow is held.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // A coarse move resets the sub-step counter, so the next fine run starts from a
                // snapped sample.
                AdetailDelta = 0;
                aBarXValue = aBarXValue - m_step ;
                if(xDataArray1 != null) {
                    // Snapping to the nearest entry of xDataArray1 keeps the bar on a measured
                    // sample. If no data is loaded yet, the raw, unsnapped value is kept.
                    aBarXValue = xDataArray1[convertKmIdx((float)(aBarXValue))];
                }
                // A left move never goes past the visible left edge of the chart. The caller later
                // clamps the value again to the range 0..range.
                if(aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
                }
            }
        } else if (barBFlag) {
            // This is the B-bar twin of the A branch. BdetailDelta is separate, so each bar keeps
            // its own quarter-step phase.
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
                // The step is subtracted before BdetailDelta is reset. This is the reverse order
                // of the A branch, but the result is the same.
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

    /**
     * This is the same as leftArrowAction except for the step divisor of 20 instead of 200.
     */
    private void leftArrowActionFast() {

        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        graphWidth = chartView.getWidth() - margins[1] - margins[3];

        // The fast variant steps 1/20 of the visible span instead of 1/200, ten times coarser. For
        // example, a 10 km span moves 0.5 km per step.
        m_step = (currentMaxX - currentMinX) / 20.0;

        if (barAFlag) {
            // Fine mode is still possible in the fast variant when the span is very narrow, for
            // example with pixelDistance larger than twice the span divided by 20.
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

    /**
     * Runs on each repeat while the right arrow is held, every 250 ms. It clamps the bars the same
     * way as the left-arrow method.
     */
    public void LongClickArrowRight() {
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
}
