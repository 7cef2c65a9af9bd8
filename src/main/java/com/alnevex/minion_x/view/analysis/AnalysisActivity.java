/*
 * Plots up to two dB-versus-km traces read from SOR or DAT files on an achartengine line chart.
 * Two movable km cursors (A and B), a horizontal bar at the selected cursor's dB level, numbered
 * event markers and readouts of distance, dB and dB per km between the cursors sit on top. Loader
 * threads hand results back to the UI thread, which fills full, half and third resolution arrays
 * and calls initRenderer, and that builds the renderer and chart view in SettingRenderer. Every
 * later redraw goes through updateChartView, which rebuilds the shared xValues/yValues lists in
 * the order traces, A bar, B bar, horizontal bar, events. Zoom, arrow, drag and map handlers all
 * read and write the shared cursor and axis fields.
 */
package com.alnevex.minion_x.view.analysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.chart.SetupLineChart;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.parser.MeasureDataItem;
import com.alnevex.minion_x.parser.OpenDatFileThread;
import com.alnevex.minion_x.parser.OpenSorFileThread;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.DataPts.Dtp_ScaleFactor;
import com.alnevex.minion_x.sor.KeyEvents.EventItemReal;
import com.alnevex.minion_x.sor.Sor;
import com.alnevex.minion_x.view.common.CustomDialog;
import com.alnevex.minion_x.view.common.EventListDialog;
import com.alnevex.minion_x.view.common.OpenDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The activity is its own click, long-click and touch listener: onClick dispatches the buttons by
 * view id, onLongClick picks up a cursor bar on the chart, and onTouch then drags it.
 */
public class AnalysisActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private static final String TAG = "AnalysisActivity";

    private Context context;
    private Button btnScreen;
    private Button btnEvent;
    private Button btnVisible;
    private Button btnOpenFile;
    private Button btnInit;
    private ImageView reflecSave;
    /**
     * Last reflection value saved by the reflection button: B cursor dB minus A cursor dB, also
     * written to preferences.
     */
    public float reflYValue = 0;
    private FrameLayout mapLayout;
    private FrameLayout leftLayout;
    private FrameLayout rightLayout;
    private ImageView lineLayout;
    private ImageView lineLayout1;
    private LinearLayout settingLayout;
    private Button btnMinus;
    private Button btnPlus;
    private Button btnMinusY;
    private Button btnPlusY;
    private Button leftArrow;
    private Button leftArrowFast;
    private Button rightArrow;
    private Button rightArrowFast;
    private ImageView mapMode;
    private Button imgBarA;
    private Button imgBarB;
    private LinearLayout chartLayout;
    private LinearLayout leftSideGraphAnalysis;
    private GraphicalView chartView;

    /**
     * A flat 0 dB series spread over 0 to MAX_X km. It is drawn in the first series slot when no
     * trace is loaded so the chart still has a series 0, and it is rebuilt by
     * initXYValueSeriesZero.
     */
    private double[] XValuesSeriesZero;
    private double[] YValuesSeriesZero;

    private ProgressBar progress;
    private PrefManager pref;

    private OpenSorFileThread openSorThread;
    private OpenDatFileThread openDatThread;

    /**
     * Parallel lists of x and y arrays, one pair per chart series. The list index is the series
     * index, so the add order (traces, A bar, B bar, horizontal bar, events) must stay in step
     * with A_BAR, B_BAR, H_BAR and the color and title arrays.
     */
    private List<double[]> xValues;
    private List<double[]> yValues;

    /**
     * Trace 1 and trace 2 at full resolution: x in km is sample index times pixelDistance, y is in
     * negative dB. A null xDataArray1 means no first trace is loaded, and many methods test for
     * that.
     */
    private double[] xDataArray1;
    private double[] yDataArray1;
    private double[] xDataArray2;
    private double[] yDataArray2;
    /**
     * Half-resolution copies holding every second sample, drawn when updateChartView is called
     * with delta 100.
     */
    private double[] xDataArray1_2;
    private double[] yDataArray1_2;
    private double[] xDataArray2_2;
    private double[] yDataArray2_2;

    /**
     * Third-resolution copies holding every third sample, drawn for delta 200.
     */
    private double[] xDataArray1_3;
    private double[] yDataArray1_3;
    private double[] xDataArray2_3;
    private double[] yDataArray2_3;

    /**
     * Events of each trace as read from its SOR file; addEvent, eventView and the Event button use
     * the list of the active mode, the map uses list 1.
     */
    private ArrayList<EventItemReal> eventList1;
    private ArrayList<EventItemReal> eventList2;

    /**
     * Which cursor the arrows, the zoom centering and the horizontal bar follow; set through
     * selectBar, which writes both flags together.
     */
    private boolean barAFlag;
    private boolean barBFlag;

    /**
     * mapFlag is true while the event map replaces the chart and its arrow panels.
     */
    private boolean mapFlag;
    private boolean updateMapFlag;

    /**
     * Per-series color, point style and title, rebuilt by setLineTitleColorStylesAnalysis from the
     * current series lists.
     */
    private int[] lineColors;
    private PointStyle[] lineStyles;
    private String[] lineTitles;
    /**
     * Parsed SOR of each trace; a non-null value marks that slot as occupied when a trace is
     * removed or a second file is rejected.
     */
    private Sor orgSor1;
    private Sor orgSor2;


    /**
     * Request code for the file picker, and the ids createDialog accepts for the remove-trace
     * confirmation.
     */
    private static final int REQ_OPEN_FILE = 1;
    private static final int REMOVE_GRAPH1_DIALOG = 2;
    private static final int REMOVE_GRAPH2_DIALOG = 3;

    /**
     * Active trace. It selects whose events are drawn and annotated and, for the single-click
     * arrows, which trace's samples a cursor snaps to; MODE_NONE draws no events.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_GRAPH1 = 1;
    private static final int MODE_GRAPH2 = 2;
    private int mMode = MODE_NONE;
    /**
     * Series indices of the A bar, B bar and horizontal bar within xValues: 1, 2, 3 when one trace
     * slot is filled and 2, 3, 4 when both are, as set in SettingRenderer.
     */
    private int A_BAR = 1;
    private int B_BAR = 2;
    private int H_BAR = 3;
    /**
     * Series index of the bar being long-pressed and dragged, or -1 when there is none; onTouch
     * ignores moves unless it equals A_BAR or B_BAR. xPoint is the last touch x in pixels.
     */
    private int seriesIndex;
    private float xPoint;

    private TextView textFile1;
    private TextView textFile2;
    private TextView textDistanceSpan;
    private TextView textAverage;
    private TextView textPulse;
    private TextView textIOR;
    private TextView textMeasureA;
    private TextView textMeasureB;
    private TextView textMeasureA_B;
    private TextView textMeasureAdB;
    private TextView textMeasureBdB;
    private TextView textMeasureA_BdB;
    private TextView textdBPerKm;

    public String fileName;

    private XYMultipleSeriesRenderer renderer;
    /**
     * Visible axis range, copied from the renderer by the arrow, drag and readout code before use.
     * A stale copy puts the left-edge clamps and the A/B recentring in the wrong place.
     */
    private double currentMinX;
    private double currentMinY;
    private double currentMaxX;
    private double currentMaxY;

    /**
     * Cursor positions in km. Before a file is opened they are saved to preferences so that
     * SettingRenderer can put them back after the rebuild.
     */
    private double aBarXValue;
    private double bBarXValue;
    /**
     * Km moved per arrow step. getdBValue_A/B also read it to undo the sub-sample offset, so it
     * must still hold the step that made that offset.
     */
    private double m_step;
    /**
     * Km between adjacent samples of the last loaded SOR trace (distance divided by point count);
     * arrow steps are never smaller than this.
     */
    private float pixelDistance;
    private double distanceKm1;
    private double distanceKm2;
    /**
     * Narrowest x span in km that zoom-in will still halve. It is set from trace 1's distance when
     * it loads: 0.01 up to 8 km, rising step by step to 0.4 beyond 55 km.
     */
    private double LIMIT_X = 0.005;
    /**
     * Narrowest y span in dB that the Y zoom-in will still halve.
     */
    private double LIMIT_Y = 2.5;
    /**
     * Right end of the x axis in km and the pan and zoom limit; 50 until a file sets it to the
     * longest loaded trace.
     */
    private float MAX_X;
    private float oldMAX_X;
    /**
     * Upper bound for both cursors in the long-press arrow handlers: MAX_X minus 0.1 km, set when
     * a SOR trace loads through the picker.
     */
    private float range;
    /**
     * Bottom of the y axis in dB and the horizontal bar's rest level: -40, or -50 when the stored
     * average and pulse-width settings reach 65536 and 500.
     */
    private float MIN_Y = -40;

    /**
     * Point counts reported by each SOR; a second file whose count differs from dptCounts1 is
     * rejected.
     */
    private int dptCounts1;
    private int dptCounts2;

    /**
     * Plot area width in pixels. It is recomputed as chart width minus left and right margins
     * before each screen-to-km conversion.
     */
    private int graphWidth;

    /**
     * Setting label arrays loaded by readArrValue; showSettingValue matches the trace distance
     * against arrSpan.
     */
    private String[] arrWaveLen;
    private String[] arrTxMode;
    private String[] arrDistance;
    private String[] arrSpan;
    private String[] arrPulse;
    private String[] arrAverage;

    /**
     * Which arrow button is highlighted, set by selectArrow and selectArrowFast.
     */
    private boolean RArrow;
    private boolean LArrow;
    private boolean RArrowFast;
    private boolean LArrowFast;

    /**
     * The chart's dataset; updateChartView clears and refills it in place instead of creating a
     * new view.
     */
    private XYMultipleSeriesDataset dataset;

    /**
     * Sub-sample position of each cursor in fine steps, cycling through 0 to 3. While it is
     * nonzero the cursor sits between samples and getdBValue_A/B interpolate.
     */
    private int AdetailDelta = 0;
    private int BdetailDelta = 0;
    /**
     * Number of fine steps per sample spacing, used to size fine moves: 4, or 8 for traces of 99
     * km or more.
     */
    private float INTERPOLATION_FACTOR = 4f;
    private int rt = 0;

    private String filename1;

    private byte[] sor;

    public float adB = 0;
    public float bdB = 0;

    /**
     * Which file label the next picked SOR file fills: 0 for label 1, 1 for label 2; it wraps
     * after two files.
     */
    int fileSwitch = 0;

    /**
     * Averaging count that textAverageSetText multiplies to match the stored average against its
     * labels.
     */
    int averageEx1 = 1 * 1000;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        pref = PrefManager.getInstance(this);

        setContentView(R.layout.activity_otdr_analysis_new);

        // First estimate of the plot width from the display width; the arrow and drag code replace
        // it with the laid-out chart width minus margins.
        graphWidth = getWidth() * 25 / 30;
        MAX_X = 50.0f;

        eventList1 = new ArrayList<EventItemReal>();
        eventList2 = new ArrayList<EventItemReal>();

        // Start both cursors at 0 km; SettingRenderer reads these back when it builds the chart.
        pref.setBarApos(0);
        pref.setBarBpos(0);

        // Views must be bound before initRenderer, which writes the readout TextViews and adds the
        // chart view to chartLayout.
        initLayout();

        readArrValue();

        initTextView();

        // Draws the empty chart: with no trace loaded this is a flat 0 dB series over 0 to 50 km.
        initRenderer();

        // Clears the modified-file flag so the onResume that follows does not start the
        // modified-file loader.
        pref.setOpenModFile(0);

    }

    /**
     * Writes the whole array to the path; FileOutputStream truncates an existing file,
     * try-with-resources closes the stream, and I/O errors are only printed.
     */
    private static void writeBytesToFile(byte[] bFile, String fileDest) {

        try (FileOutputStream fileOutputStream = new FileOutputStream(fileDest)) {
            fileOutputStream.write(bFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views, registers listeners and sets the starting cursor and map flags; onClick later
     * identifies each button by these view ids.
     */
    private void initLayout() {

        textFile1 = (TextView) findViewById(R.id.textFileNo1);
        textFile2 = (TextView) findViewById(R.id.textFileNo2);

        chartLayout = (LinearLayout) findViewById(R.id.graphLayout);

        leftSideGraphAnalysis = (LinearLayout) findViewById(R.id.leftSideGraphAnalysis);
        mapLayout = (FrameLayout) findViewById(R.id.mapLayout);
        leftLayout = (FrameLayout) findViewById(R.id.leftLayout);
        rightLayout = (FrameLayout) findViewById(R.id.rightLayout);

        lineLayout = (ImageView) findViewById(R.id.lineLayout);
        lineLayout1 = (ImageView) findViewById(R.id.lineLayout1);

        settingLayout = (LinearLayout) findViewById(R.id.settingLayout);

        btnEvent = (Button) findViewById(R.id.btnEvent);
        btnEvent.setOnClickListener(this);

        btnVisible = (Button) findViewById(R.id.btnExtendVisible);
        btnVisible.setOnClickListener(this);

        btnOpenFile = (Button) findViewById(R.id.btnOpenFile);
        btnOpenFile.setOnClickListener(this);

        btnInit = (Button) findViewById(R.id.btnInit);
        btnInit.setOnClickListener(this);

        btnScreen = (Button) findViewById(R.id.btnScreen);
        btnScreen.setOnClickListener(this);

        imgBarA = (Button) findViewById(R.id.btnImgA);
        imgBarA.setOnClickListener(this);

        imgBarB = (Button) findViewById(R.id.btnImgB);
        imgBarB.setOnClickListener(this);
        barAFlag = false;
        barBFlag = false;

        reflecSave = (ImageView) findViewById(R.id.reflecSave);
        reflecSave.setOnClickListener(this);

        mapMode = (ImageView) findViewById(R.id.mapMode);
        mapFlag = false;
        updateMapFlag = false;
        mapMode.setOnClickListener(this);

        textDistanceSpan = (TextView) findViewById(R.id.textDistanceSpan);
        textAverage = (TextView) findViewById(R.id.textAverage);
        textPulse = (TextView) findViewById(R.id.textPulseWidth);
        textIOR = (TextView) findViewById(R.id.textIOR);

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
        // Arrow buttons are drawn semi-transparent over the chart: alpha 140 of 255 at start, 180
        // after a click and 150 after a hold ends.
        leftArrow.getBackground().setAlpha(140);
        leftArrow.setOnClickListener(this);
        // Holding an arrow repeats the cursor step every 100 ms through LongTouchIntervalListener,
        // which also runs one step at once on press.
        leftArrow.setOnTouchListener(new LongTouchIntervalListener(100) {
            @Override
            public void onTouchInterval() {
                LongClickArrowLeft();
            }
        });

        rightArrow = (Button) findViewById(R.id.rightArrow);
        rightArrow.getBackground().setAlpha(140);
        rightArrow.setOnClickListener(this);
        rightArrow.setOnTouchListener(new LongTouchIntervalListener(100) {
            @Override
            public void onTouchInterval() {
                LongClickArrowRight();
            }
        });

        leftArrowFast = (Button) findViewById(R.id.leftArrowFast);
        leftArrowFast.getBackground().setAlpha(140);
        leftArrowFast.setOnClickListener(this);
        leftArrowFast.setOnTouchListener(new LongTouchIntervalListener(100) {

            @Override
            public void onTouchInterval() {
                LongClickArrowLeftFast();
            }
        });

        rightArrowFast = (Button) findViewById(R.id.rightArrowFast);
        rightArrowFast.getBackground().setAlpha(140);
        rightArrowFast.setOnClickListener(this);
        rightArrowFast.setOnTouchListener(new LongTouchIntervalListener(100) {

            @Override
            public void onTouchInterval() {
                LongClickArrowRightFast();
            }

        });

        // Hidden until a SOR load starts.
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
    }

    /**
     * Maps a km value to the sample index of trace 1 at or below it by scaling against its last x
     * value, clamped to the array; xDataArray1 must be set and non-empty. Example: 1000 samples
     * ending at 9.99 km and 5 km give 1000*5/9.99 = 500.5, so index 500; -1 km gives 0 and 20 km
     * gives 999.
     */
    private int convertKmIdx(float screen_X_km_value) {
        int array_idx;
        double big_x;

        int max_idx = xDataArray1.length;
        double max_km = xDataArray1[max_idx - 1];

        big_x = (max_idx * screen_X_km_value) / max_km;
        array_idx = (int) big_x;
        if (array_idx < 0)
            array_idx = 0;
        else if (array_idx >= max_idx)
            array_idx = max_idx - 1;

        return array_idx;
    }

    /**
     * Records which slow arrow is active and highlights it; left wins if both flags are true, and
     * two falses unhighlight both.
     */
    private void selectArrow(boolean leftFlag, boolean rightFlag) {
        LArrow = leftFlag;
        RArrow = rightFlag;
        if (leftFlag) {
            leftArrow.setBackgroundResource(R.drawable.left_arrow_sel);
            rightArrow.setBackgroundResource(R.drawable.right_arrow);
        } else if (rightFlag) {
            leftArrow.setBackgroundResource(R.drawable.left_arrow);
            rightArrow.setBackgroundResource(R.drawable.right_arrow_sel);
        } else {
            leftArrow.setBackgroundResource(R.drawable.left_arrow);
            rightArrow.setBackgroundResource(R.drawable.right_arrow);
        }
    }

    /**
     * Same as selectArrow for the fast arrow pair.
     */
    private void selectArrowFast(boolean leftFlagFast, boolean rightFlagFast) {
        LArrowFast = leftFlagFast;
        RArrowFast = rightFlagFast;
        if (leftFlagFast) {
            leftArrowFast.setBackgroundResource(R.drawable.left_arrow_fast_sel);
            rightArrowFast.setBackgroundResource(R.drawable.right_arrow_fast);
        } else if (rightFlagFast) {
            leftArrowFast.setBackgroundResource(R.drawable.left_arrow_fast);
            rightArrowFast.setBackgroundResource(R.drawable.right_arrow_fast_sel);
        } else {
            leftArrowFast.setBackgroundResource(R.drawable.left_arrow_fast);
            rightArrowFast.setBackgroundResource(R.drawable.right_arrow_fast);
        }
    }

    /**
     * One repeat tick of the held slow left arrow. It steps the selected cursor, clamps both
     * cursors to 0..range and redraws at a resolution chosen from the visible width.
     */
    public void LongClickArrowLeft() {

        selectArrow(true, false);

        leftArrowAction();
        if (aBarXValue < 0) {
            aBarXValue = 0;
        } else if (aBarXValue >= range) {
            aBarXValue = range;
        }

        if (bBarXValue < 0) {
            bBarXValue = 0;
        } else if (bBarXValue >= range) {
            bBarXValue = range;
        }

        // Up to 13 km visible asks for full resolution, over 13 to 31 km for half, and anything
        // wider for third; updateChartView still falls back to full when fewer than 1000 samples
        // are in view. Example: a 20 km view asks for delta 100.
        if ((currentMaxX - currentMinX) <= 13) {
            updateChartView(aBarXValue, bBarXValue, 1);

        } else if ((currentMaxX - currentMinX) > 13 && (currentMaxX - currentMinX) <= 31) {
            updateChartView(aBarXValue, bBarXValue, 100);
        } else if ((currentMaxX - currentMinX) > 31 && (currentMaxX - currentMinX) <= 110) {
            updateChartView(aBarXValue, bBarXValue, 200);
        } else {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }

    /**
     * Same tick for the fast left arrow, whose step is 1/20 of the view instead of 1/200.
     */
    public void LongClickArrowLeftFast() {

        selectArrowFast(true, false);

        leftArrowActionFast();
        if (aBarXValue < 0) {
            aBarXValue = 0;
        } else if (aBarXValue >= range) {
            aBarXValue = range;
        }

        if (bBarXValue < 0) {
            bBarXValue = 0;
        } else if (bBarXValue >= range) {
            bBarXValue = range;
        }

        if ((currentMaxX - currentMinX) <= 13) {
            updateChartView(aBarXValue, bBarXValue, 1);
        } else if ((currentMaxX - currentMinX) > 13 && (currentMaxX - currentMinX) <= 31) {
            updateChartView(aBarXValue, bBarXValue, 100);
        } else if ((currentMaxX - currentMinX) > 31 && (currentMaxX - currentMinX) <= 110) {
            updateChartView(aBarXValue, bBarXValue, 200);
        } else {
            updateChartView(aBarXValue, bBarXValue, 200);
        }

    }

    /**
     * Moves the selected cursor left by a slow step of 1/200 of the visible width and snaps it to
     * trace 1's sample grid. When that step is under half a sample spacing it switches to fine
     * mode, moving by a fraction of a spacing so the cursor can sit between samples.
     */
    private void leftArrowAction() {
        int margins[] = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();

        // achartengine margins are top, left, bottom, right, so this subtracts the left and right
        // margins.
        graphWidth = chartView.getWidth() - margins[1] - margins[3];
        // Example: a 10 km view gives m_step 0.05 km.
        m_step = (currentMaxX - currentMinX) / 200.0;

        if (barAFlag) {
            // Fine mode raises the step to one sample spacing, moves the cursor
            // spacing/INTERPOLATION_FACTOR and counts AdetailDelta down 3, 2, 1, 0, snapping back
            // onto a sample at 0. Example: spacing 0.001 km and factor 4 move 0.00025 km per tick
            // and land on a sample every fourth tick.
            if (m_step < pixelDistance / 2f) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta--;
                if (AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if (AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }

                aBarXValue -= (m_step / INTERPOLATION_FACTOR);
                if (AdetailDelta == 0) {
                    // The added quarter step moves a position lying just below a sample onto that
                    // sample instead of the previous one, because convertKmIdx rounds down.
                    aBarXValue = xDataArray1[convertKmIdx((float) (aBarXValue + (m_step / 4.0)))];
                }

                // Each fine tick pauses the UI thread for 100 ms, which together with the 100 ms
                // repeat slows fine movement while the arrow is held.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                // Coarse mode: the step is at least one sample spacing, any sub-sample offset is
                // dropped, and the cursor snaps to a sample and is kept at or right of the view's
                // left edge.
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta = 0;
                aBarXValue -= m_step;
                if (xDataArray1 != null)
                    aBarXValue = xDataArray1[convertKmIdx((float) aBarXValue)];

                if (aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
                }
            }

        } else if (barBFlag) {
            if (m_step < pixelDistance / 2f) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                BdetailDelta--;
                if (BdetailDelta < 0) {
                    BdetailDelta = 3;
                } else if (BdetailDelta >= 4) {
                    BdetailDelta = 0;
                }

                bBarXValue -= (m_step / INTERPOLATION_FACTOR);
                if (BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float) (bBarXValue + (m_step / 4.0)))];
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
                bBarXValue -= m_step;
                BdetailDelta = 0;
                if (xDataArray1 != null)
                    bBarXValue = xDataArray1[convertKmIdx((float) bBarXValue)];

                if (bBarXValue < currentMinX) {
                    bBarXValue = currentMinX;
                }
            }

        }

    }

    /**
     * Fast variant of leftArrowAction, identical except that the step is 1/20 of the visible
     * width, so fine mode only starts at much narrower zoom.
     */
    private void leftArrowActionFast() {
        int margins[] = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();

        graphWidth = chartView.getWidth() - margins[1] - margins[3];
        m_step = (currentMaxX - currentMinX) / 20.0;

        if (barAFlag) {
            if (m_step < pixelDistance / 2f) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta--;
                if (AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if (AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }

                aBarXValue -= (m_step / INTERPOLATION_FACTOR);
                if (AdetailDelta == 0) {
                    aBarXValue = xDataArray1[convertKmIdx((float) (aBarXValue + (m_step / 4.0)))];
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
                aBarXValue -= m_step;
                if (xDataArray1 != null)
                    aBarXValue = xDataArray1[convertKmIdx((float) aBarXValue)];

                if (aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
                }
            }

        } else if (barBFlag) {
            if (m_step < pixelDistance / 2f) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                BdetailDelta--;
                if (BdetailDelta < 0) {
                    BdetailDelta = 3;
                } else if (BdetailDelta >= 4) {
                    BdetailDelta = 0;
                }

                bBarXValue -= (m_step / INTERPOLATION_FACTOR);
                if (BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float) (bBarXValue + (m_step / 4.0)))];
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
                bBarXValue -= m_step;
                BdetailDelta = 0;

                if (xDataArray1 != null)
                    bBarXValue = xDataArray1[convertKmIdx((float) bBarXValue)];

                if (bBarXValue < currentMinX) {
                    bBarXValue = currentMinX;
                }
            }

        }
    }

    /**
     * One repeat tick of the held slow right arrow; clamping and resolution choice are as in
     * LongClickArrowLeft.
     */
    public void LongClickArrowRight() {

        selectArrow(false, true);

        rightArrowAction();
        if (aBarXValue < 0) {
            aBarXValue = 0;
        } else if (aBarXValue >= range) {
            aBarXValue = range;
        }

        if (bBarXValue < 0) {
            bBarXValue = 0;
        } else if (bBarXValue >= range) {
            bBarXValue = range;
        }

        if ((currentMaxX - currentMinX) <= 13) {
            updateChartView(aBarXValue, bBarXValue, 1);
        } else if ((currentMaxX - currentMinX) > 13 && (currentMaxX - currentMinX) <= 31) {
            updateChartView(aBarXValue, bBarXValue, 100);
        } else if ((currentMaxX - currentMinX) > 31 && (currentMaxX - currentMinX) <= 110) {
            updateChartView(aBarXValue, bBarXValue, 200);
        } else {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }

    /**
     * One repeat tick of the held fast right arrow; clamping and resolution choice are as in
     * LongClickArrowLeft.
     */
    public void LongClickArrowRightFast() {

        selectArrowFast(false, true);

        rightArrowActionFast();
        if (aBarXValue < 0) {
            aBarXValue = 0;
        } else if (aBarXValue >= range) {
            aBarXValue = range;
        }

        if (bBarXValue < 0) {
            bBarXValue = 0;
        } else if (bBarXValue >= range) {
            bBarXValue = range;
        }

        if ((currentMaxX - currentMinX) <= 13) {
            updateChartView(aBarXValue, bBarXValue, 1);
        } else if ((currentMaxX - currentMinX) > 13 && (currentMaxX - currentMinX) <= 31) {
            updateChartView(aBarXValue, bBarXValue, 100);
        } else if ((currentMaxX - currentMinX) > 31 && (currentMaxX - currentMinX) <= 110) {
            updateChartView(aBarXValue, bBarXValue, 200);
        } else {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }

    /**
     * Mirror of leftArrowAction moving right, with AdetailDelta counting 1, 2, 3, 0 upward. The
     * only bound applied here is the view's left edge; the caller caps the cursor at range.
     */
    private void rightArrowAction() {

        int margins[] = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();

        graphWidth = chartView.getWidth() - margins[1] - margins[3];
        m_step = (currentMaxX - currentMinX) / 200.0;

        if (barAFlag) {

            if (m_step < pixelDistance / 2f) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta++;
                if (AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if (AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }

                aBarXValue += (m_step / INTERPOLATION_FACTOR);
                if (AdetailDelta == 0) {
                    aBarXValue = xDataArray1[convertKmIdx((float) (aBarXValue + (m_step / 4.0)))];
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
                aBarXValue += m_step;
                if (xDataArray1 != null)
                    aBarXValue = xDataArray1[convertKmIdx((float) aBarXValue)];

                if (aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
                }

            }

        } else if (barBFlag) {

            if (m_step < pixelDistance / 2f) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                BdetailDelta++;
                if (BdetailDelta < 0) {
                    BdetailDelta = 3;
                } else if (BdetailDelta >= 4) {
                    BdetailDelta = 0;
                }

                bBarXValue += (m_step / INTERPOLATION_FACTOR);
                if (BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float) (bBarXValue + (m_step / 4.0)))];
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
                bBarXValue += m_step;
                BdetailDelta = 0;

                if (xDataArray1 != null)
                    bBarXValue = xDataArray1[convertKmIdx((float) bBarXValue)];

                if (bBarXValue < currentMinX) {
                    bBarXValue = currentMinX;
                }
            }

        }

    }

    /**
     * Fast variant of rightArrowAction with a step of 1/20 of the visible width.
     */
    private void rightArrowActionFast() {

        int margins[] = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();

        graphWidth = chartView.getWidth() - margins[1] - margins[3];
        m_step = (currentMaxX - currentMinX) / 20.0;

        if (barAFlag) {

            if (m_step < pixelDistance / 2f) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta++;
                if (AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if (AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }

                aBarXValue += (m_step / INTERPOLATION_FACTOR);
                if (AdetailDelta == 0) {
                    aBarXValue = xDataArray1[convertKmIdx((float) (aBarXValue + (m_step / 4.0)))];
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
                aBarXValue += m_step;
                if (xDataArray1 != null)
                    aBarXValue = xDataArray1[convertKmIdx((float) aBarXValue)];

                if (aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
                }

            }

        } else if (barBFlag) {

            if (m_step < pixelDistance / 2f) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                BdetailDelta++;
                if (BdetailDelta < 0) {
                    BdetailDelta = 3;
                } else if (BdetailDelta >= 4) {
                    BdetailDelta = 0;
                }

                bBarXValue += (m_step / INTERPOLATION_FACTOR);
                if (BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float) (bBarXValue + (m_step / 4.0)))];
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
                bBarXValue += m_step;
                BdetailDelta = 0;

                if (xDataArray1 != null)
                    bBarXValue = xDataArray1[convertKmIdx((float) bBarXValue)];

                if (bBarXValue < currentMinX) {
                    bBarXValue = currentMinX;
                }
            }

        }

    }

    private void initTextView() {
    }

    /**
     * Rebuilds the chart from the current trace arrays. A fresh renderer is made first because
     * SettingRenderer reads its axis range while adding the bars, before swapping in the final
     * renderer; the cursors come back from the positions saved in preferences.
     */
    private void initRenderer() {

        renderer = new XYMultipleSeriesRenderer();
        // Lowest dB over both traces, never above MIN_Y; passed on as the event y range.
        float MIN_YValues = getMINY(yDataArray1);
        float MIN_YValues2 = getMINY(yDataArray2);

        if (MIN_YValues > MIN_YValues2)
            MIN_YValues = MIN_YValues2;

        float newMaxX = 0;
        // Both branches build the same zero series of round(MAX_X) points. Example: MAX_X 50 gives
        // 50 points at 0, 1, ..., 49 km.
        if (xDataArray1 == null && xDataArray2 == null) {
            newMaxX = MAX_X;
            int arrayCnt = (int) (newMaxX + 0.5);
            initXYValueSeriesZero(newMaxX, arrayCnt);
        } else {
            newMaxX = MAX_X;

            initXYValueSeriesZero(newMaxX, (int) (newMaxX + 0.5));
        }

        SettingRenderer(MAX_X, MIN_YValues, pref.getBarApos(), pref.getBarBpos());
        // Redrawing through updateChartView makes the resolution choice, horizontal bar and event
        // annotations match every later redraw.
        updateChartView(aBarXValue, bBarXValue, 1);
        chartView.repaint();
    }

    /**
     * Same steps as initRenderer, run by the modified-file loader.
     */
    private void initRendererModSor() {

        renderer = new XYMultipleSeriesRenderer();
        float MIN_YValues = getMINY(yDataArray1);
        float MIN_YValues2 = getMINY(yDataArray2);

        if (MIN_YValues > MIN_YValues2)
            MIN_YValues = MIN_YValues2;

        float newMaxX = 0;
        if (xDataArray1 == null && xDataArray2 == null) {
            newMaxX = MAX_X;
            int arrayCnt = (int) (newMaxX + 0.5);
            initXYValueSeriesZero(newMaxX, arrayCnt);
        } else {
            newMaxX = MAX_X;

            initXYValueSeriesZero(newMaxX, (int) (newMaxX + 0.5));
        }

        SettingRenderer(MAX_X, MIN_YValues, pref.getBarApos(), pref.getBarBpos());
        updateChartView(aBarXValue, bBarXValue, 1);
        chartView.repaint();
    }

    /**
     * Returns the smaller of MIN_Y and the array's lowest value; a null array returns MIN_Y.
     * Example: with MIN_Y -40, a trace dipping to -45.2 gives -45.2 and a trace staying above -40
     * gives -40.
     */
    private float getMINY(double[] dArrYValues) {

        double minYValues = MIN_Y;
        if (dArrYValues == null) {
            return MIN_Y;
        }
        int size = dArrYValues.length;
        for (int i = 0; i < size; i++) {

            if (minYValues > dArrYValues[i]) {
                minYValues = dArrYValues[i];
            }
        }
        return (float) minYValues;
    }

    /**
     * Fills arrayCnt points spaced maxX/arrayCnt from 0, all at 0 dB, so the last point lies one
     * spacing short of maxX. Example: maxX 50 and arrayCnt 50 give 0, 1, ..., 49.
     */
    private void initXYValueSeriesZero(float maxX, int arrayCnt) {
        int i;
        float minX = 0;

        float xRange = maxX / arrayCnt;

        XValuesSeriesZero = new double[arrayCnt];
        YValuesSeriesZero = new double[arrayCnt];

        for (i = 0; i < arrayCnt; i++) {
            XValuesSeriesZero[i] = (i * xRange) + minX;
            YValuesSeriesZero[i] = 0;

        }
    }

    /**
     * Builds the series lists, the final renderer and a new chart view, replacing whatever
     * chartLayout showed. Cursors start at the given positions and the horizontal bar at MIN_Y.
     * The renderer must be non-null on entry, since the bars take their height from its y range
     * and the readout reads its x range.
     */
    private void SettingRenderer(float maxX, float minY, float barApos, float barBpos) {
        chartView = null;
        aBarXValue = barApos;
        bBarXValue = barBpos;
        hBarYValue = MIN_Y;
        // Readouts are refreshed against the renderer passed in, before the final renderer exists.
        updateABValueLayoutView();

        xValues = new ArrayList<>();
        yValues = new ArrayList<>();

        A_BAR = 1;
        B_BAR = 2;
        H_BAR = 3;

        if (xDataArray1 != null && xDataArray1.length != 0) {
            xValues.add(xDataArray1);
            yValues.add(yDataArray1);
        }

        if (xDataArray2 != null && xDataArray2.length != 0) {
            xValues.add(xDataArray2);
            yValues.add(yDataArray2);
        }

        // With neither trace slot filled, the zero series takes series 0 so the bars still start
        // at index 1.
        if (xDataArray1 == null || xDataArray1.length == 0) {
            if (xDataArray2 == null || xDataArray2.length == 0) {
                xValues.add(XValuesSeriesZero);
                yValues.add(YValuesSeriesZero);
            }
        }

        if (xDataArray1 != null && xDataArray1.length != 0) {
            if (xDataArray2 != null && xDataArray2.length != 0) {
                // two traces: the bar series come after both of them
                A_BAR = 2;
                B_BAR = 3;
                H_BAR = 4;
            }
        }

        // The bars are built against the temporary renderer's y range; the updateChartView call
        // that follows in initRenderer rebuilds them against the final range.
        addABBarClickPoint(barApos, barBpos);
        // add horizontal bar
        addHBarClickPoint(hBarYValue);

        float MaxXValue = (float) (renderer.getXAxisMax());
        float MinXValue = (float) (renderer.getXAxisMin());
        float MaxYValue = (float) (renderer.getYAxisMax());
        float MinYValue = (float) (renderer.getYAxisMin());
        // Markers take their y from the trace at each event's km; the span arguments only feed
        // offsets that _addEvent multiplies by zero.
        addEvent(0, maxX, minY, 0);


        // Colors and titles are computed after all series are added, because the event entries
        // follow the length of xValues.
        setLineTitleColorStylesAnalysis();
        renderer = null;
        // The renderer is built from the per-series colors and styles; updateChartView later
        // recolors series by the same indices.
        renderer = SetupLineChart.buildRenderer(lineColors, lineStyles);

        renderer.setGridColor(Color.argb(75, 53, 32, 32));
        renderer.setMarginsColor(Color.LTGRAY);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.BLACK);
        renderer.setYLabelsPadding(10f);

        int length = renderer.getSeriesRendererCount();
        // Every series renderer gets filled points and 2-pixel lines.
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
            XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            float lineWidth = 2;
            r.setLineWidth(lineWidth);
        }

        int Min = (int) minY;
        int minXAxis = (int) MIN_Y;

        // Passes the x range 0 to MAX_X and the y range MIN_Y to 0, the full view shown after
        // every rebuild.
        SetupLineChart.setChartSettings(renderer, "", "Km", "dB", 0, MAX_X, minXAxis, 0, Color.LTGRAY, Color.LTGRAY);

        renderer.setAxisTitleTextSize(0);
        renderer.setXLabels(10);
        renderer.setLabelsTextSize(40f);
        renderer.setYLabels(11);
        renderer.setShowGrid(true);
        renderer.setXLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        // Pinch zoom stops at 0.05 km wide and LIMIT_Y dB high; the +/- buttons check LIMIT_X and
        // LIMIT_Y themselves.
        renderer.setZoomEnabled(true, true);
        renderer.setZoomInLimitX(0.05);
        renderer.setZoomInLimitY(LIMIT_Y);
        renderer.setExternalZoomEnabled(true);
        renderer.setZoomRate(2f);

        // Panning and zooming are held inside the same box as the starting axes, given as {xMin,
        // xMax, yMin, yMax}.
        renderer.setPanLimits(new double[] { 0, maxX, minXAxis, 0});
        renderer.setZoomLimits(new double[] { 0, maxX, minXAxis, 0 });

        // Clicks are off; the long press uses getCurrentSeriesAndPoint, which accepts points
        // within the 50-pixel selectable buffer.
        renderer.setClickEnabled(false);
        renderer.setSelectableBuffer(50);
        renderer.setShowLegend(false);
        renderer.setInScroll(false);

        dataset = SetupLineChart.buildDataset(lineTitles, xValues, yValues);
        chartView = ChartFactory.getLineChartView(context, dataset, renderer);

        // A long press on the chart starts a cursor drag in onLongClick.
        chartView.setOnLongClickListener(this);

        // Only one chart view is kept in the layout.
        if (chartLayout != null && chartLayout.getChildCount() > 0) {

            chartLayout.removeAllViews();
        }
        LogUtil.d(TAG, "graph width = " + graphWidth + ", aBar = " + barApos + ", bBar = " + barBpos);
        chartLayout.addView(chartView);
    }

    /**
     * Builds lineColors, lineStyles and lineTitles in series order: a white entry when trace 1 is
     * missing, green for trace 1, orange for trace 2, then the blue A bar, red B bar and gray
     * horizontal bar. Each series in xValues past H_BAR adds a red triangle titled event1, event2
     * and so on. The selected and unselected bar branches add the same values.
     */
    private void setLineTitleColorStylesAnalysis() {

        ArrayList<String> tmpLineTitles = new ArrayList<String>();
        ArrayList<Integer> tmpLineColors = new ArrayList<Integer>();
        ArrayList<PointStyle> tmpLineStyles = new ArrayList<PointStyle>();

        if (xDataArray1 == null || xDataArray1.length == 0) {
            tmpLineTitles.add("nullData");
            tmpLineColors.add(Color.WHITE);
            tmpLineStyles.add(PointStyle.POINT);
        }

        if (xDataArray1 != null && xDataArray1.length != 0) {
            tmpLineTitles.add("aData");
            tmpLineColors.add(Color.argb(255, 0, 166, 81));
            tmpLineStyles.add(PointStyle.POINT);
        }

        if (xDataArray2 != null && xDataArray2.length != 0) {
            tmpLineTitles.add("bData");
            tmpLineColors.add(Color.argb(255, 255, 138, 0));
            tmpLineStyles.add(PointStyle.POINT);
        }

        tmpLineTitles.add("Abar");
        if (barAFlag) {
            tmpLineColors.add(Color.BLUE);
            tmpLineStyles.add(PointStyle.POINT);
        } else {
            tmpLineColors.add(Color.BLUE);
            tmpLineStyles.add(PointStyle.POINT);
        }

        tmpLineTitles.add("Bbar");
        if (barBFlag) {
            tmpLineColors.add(Color.RED);
            tmpLineStyles.add(PointStyle.POINT);
        } else {
            tmpLineColors.add(Color.RED);
            tmpLineStyles.add(PointStyle.POINT);
        }
        // horizontal bar
        tmpLineTitles.add("HBar");

        tmpLineColors.add(Color.GRAY);
        tmpLineStyles.add(PointStyle.POINT);

        // Example: with two traces H_BAR is 4, so eight series in xValues yield event1 to event3
        // for indices 5 to 7.
        for (int i = H_BAR + 1; i < xValues.size(); i++) {
            tmpLineTitles.add("event" + (i - H_BAR));
            tmpLineColors.add(Color.RED);
            tmpLineStyles.add(PointStyle.TRIANGLE);
        }


        // lineTitles is sized from the color count, which equals the title count since each step
        // adds one of each.
        lineColors = new int[tmpLineColors.size()];
        lineStyles = new PointStyle[tmpLineStyles.size()];
        lineTitles = new String[tmpLineColors.size()];

        for (int i = 0; i < tmpLineColors.size(); i++) {
            lineColors[i] = tmpLineColors.get(i);
            lineStyles[i] = tmpLineStyles.get(i);
            lineTitles[i] = tmpLineTitles.get(i);
        }
    }

    /**
     * Appends the A and B bars as vertical series of 200 points each at a fixed km, climbing from
     * the renderer's y minimum in 100 steps with each y used twice. Example: a y range of -40 to 0
     * gives -40, -40, -39.6, -39.6, ..., -0.4, -0.4. The dense points give a long press anywhere
     * along a bar a nearby point of that bar's series.
     */
    private void addABBarClickPoint(double barApos, double barBpos) {
        double[] xaValues = new double[200];
        double[] xbValues = new double[200];
        double[] yaValues = new double[200];
        double[] ybValues = new double[200];

        double xSpan = renderer.getXAxisMax() - renderer.getXAxisMin();
        double ySpan = renderer.getYAxisMax() - renderer.getYAxisMin();

        for (int i = 0; i < xaValues.length / 2; i++) {
            xaValues[i * 2] = barApos;
            yaValues[i * 2] = renderer.getYAxisMin() + i * ySpan / (xaValues.length / 2);

            xaValues[i * 2 + 1] = barApos + 0d;
            yaValues[i * 2 + 1] = yaValues[i * 2];
        }

        for (int i = 0; i < xaValues.length / 2; i++) {
            xbValues[i * 2] = barBpos;
            ybValues[i * 2] = renderer.getYAxisMin() + i * ySpan / (xaValues.length / 2);

            xbValues[i * 2 + 1] = barBpos + 0d;
            ybValues[i * 2 + 1] = ybValues[i * 2];
        }

        xValues.add(xaValues);
        xValues.add(xbValues);

        yValues.add(yaValues);
        yValues.add(ybValues);
    }

    /**
     * dB level of the horizontal bar: the selected cursor's interpolated dB, or MIN_Y when no
     * cursor is selected.
     */
    private double hBarYValue = 0;

    /**
     * Appends the horizontal bar as 1000 points at one y, spread over 0 to MAX_X whatever the
     * zoom. Example: MAX_X 50 puts the points 0.05 km apart, up to 49.95 km.
     */
    private void addHBarClickPoint(double barHPos) {
        double[] xhValues = new double[1000];
        double[] yhValues = new double[1000];

        double xMax = renderer.getXAxisMax();
        double xMin = renderer.getXAxisMin();

        double xSpan = xMax - xMin;

        for (int i = 0; i < yhValues.length; i++) {
            yhValues[i] = barHPos;
            xhValues[i] = MAX_X * i / xhValues.length;

        }

        xValues.add(xhValues);
        yValues.add(yhValues);
    }

    /**
     * Appends one single-point series per event of the active trace; in MODE_NONE it adds nothing.
     */
    private void addEvent(float xMin, float xMax, float yMin, float yMax) {
        if (mMode == MODE_GRAPH1) {
            int size = eventList1.size();
            for (int i = 0; i < size; i++) {
                _addEvent(i, xMin, xMax, yMin, yMax);
            }
        } else if (mMode == MODE_GRAPH2) {
            int size = eventList2.size();
            for (int i = 0; i < size; i++) {
                _addEvent(i, xMin, xMax, yMin, yMax);
            }
        }
    }

    /**
     * Builds event i's marker at its km and at the active trace's dB there, or 0 dB when that
     * trace is missing. The text margins are computed from the spans but scaled by 0, leaving the
     * marker exactly on the trace point.
     */
    private void _addEvent(int i, float xMin, float xMax, float yMin, float yMax) {
        double xSpan;
        double ySpan;

        if (renderer != null) {
            xSpan = xMax - xMin;
            ySpan = yMax - yMin;
        } else {
            xSpan = MAX_X;
            ySpan = 0 - MIN_Y;
        }

        xSpan = xSpan > MAX_X ? MAX_X : xSpan;

        double xTextMargin = 0.05;
        double yTextMargin = 0.30;

        double xEvent = 0.0;
        double yEvent = 0.0;

        xSpan = xSpan / 30f;
        ySpan = ySpan / 30f;

        double xr = (xSpan * (float) xTextMargin);
        double yr = (ySpan * (float) yTextMargin);
        if (mMode == MODE_GRAPH1) {
            EventItemReal item = eventList1.get(i);
            xEvent = item.getEventLocationKm();
            if (yDataArray1 != null)
                yEvent = yDataArray1[convertKmIdx1((float) xEvent)];

        } else if (mMode == MODE_GRAPH2) {
            EventItemReal item = eventList2.get(i);
            xEvent = item.getEventLocationKm();
            if (yDataArray2 != null)
                yEvent = yDataArray2[convertKmIdx2((float) xEvent)];

        }

        double[] xaValues = new double[1];
        double[] yaValues = new double[1];

        xaValues[0] = xEvent + (xr * 0);
        yaValues[0] = yEvent - (yr * 0);

        xValues.add(xaValues);
        yValues.add(yaValues);
    }

    /**
     * Central redraw: stores the cursor positions, refreshes the readouts, rebuilds every series
     * in the existing dataset and invalidates the view. delta picks the trace arrays: 1 for full,
     * 100 for half and 200 for third resolution; other values add no trace series. The renderer
     * and chart view must already exist, so SettingRenderer has to run first.
     */
    private void updateChartView(double barApos, double barBpos, int delta) {

        aBarXValue = barApos;
        bBarXValue = barBpos;
        updateABValueLayoutView();

        // Above this many samples in view, the requested lower resolution is kept. Example: a 20
        // km view at 0.005 km spacing spans 4000 samples, so delta 100 stands; a 2 km view spans
        // 400 and drops to full resolution.
        int MAX_DATALEN = 1000;

        double minX = renderer.getXAxisMin();
        double maxX = renderer.getXAxisMax();
        if (xDataArray1 != null) {
            int minIdx = convertKmIdx1((float) minX);
            int maxIdx = convertKmIdx1((float) maxX);
            // Samples are counted on trace 2's grid when it is the active trace.
            if (mMode == MODE_GRAPH2 && xDataArray2 != null) {
                minIdx = convertKmIdx2((float) minX);
                maxIdx = convertKmIdx2((float) maxX);
            }
            // few points visible: draw the full-resolution trace
            if (maxIdx - minIdx < MAX_DATALEN)
                delta = 1;
        }

        // All series are removed and re-added in the fixed order, so their indices keep matching
        // A_BAR, B_BAR, H_BAR and the renderer's series.
        for (int i = xValues.size() - 1; i >= 0; i--) {
            xValues.remove(i);
            yValues.remove(i);
        }

        if (delta == 1) {
            if (xDataArray1 == null) {
                xValues.add(XValuesSeriesZero);
                yValues.add(YValuesSeriesZero);
            } else {
                xValues.add(xDataArray1);
                yValues.add(yDataArray1);
            }
        } else if (delta == 100) {
            if (xDataArray1_2 == null) {
                xValues.add(XValuesSeriesZero);
                yValues.add(YValuesSeriesZero);
            } else {
                xValues.add(xDataArray1_2);
                yValues.add(yDataArray1_2);
            }
        } else if (delta == 200) {
            if (xDataArray1_2 == null) {
                xValues.add(XValuesSeriesZero);
                yValues.add(YValuesSeriesZero);
            } else {
                xValues.add(xDataArray1_3);
                yValues.add(yDataArray1_3);
            }
        }

        // A_BAR equal to 2 means both trace slots are filled, so trace 2 goes in at index 1.
        if (A_BAR == 2) {
            if (delta == 1) {
                if (xDataArray2 == null) {
                    xValues.add(XValuesSeriesZero);
                    yValues.add(YValuesSeriesZero);
                } else {
                    xValues.add(xDataArray2);
                    yValues.add(yDataArray2);
                }
            } else if (delta == 100) {
                if (xDataArray2_2 == null) {
                    xValues.add(XValuesSeriesZero);
                    yValues.add(YValuesSeriesZero);
                } else {
                    xValues.add(xDataArray2_2);
                    yValues.add(yDataArray2_2);
                }
            } else if (delta == 200) {
                if (xDataArray2_2 == null) {
                    xValues.add(XValuesSeriesZero);
                    yValues.add(YValuesSeriesZero);
                } else {
                    xValues.add(xDataArray2_3);
                    yValues.add(yDataArray2_3);
                }
            }
        }

        addABBarClickPoint(barApos, barBpos);


        // The horizontal bar follows the selected cursor's dB at its current position.
        if (barAFlag) {
            hBarYValue = getdBValue_A(barApos);
        } else if (barBFlag) {
            hBarYValue = getdBValue_B(barBpos);
        } else {
            hBarYValue = MIN_Y;
        }

        addHBarClickPoint(hBarYValue);
        float MaxXValue = (float) (renderer.getXAxisMax());
        float MinXValue = (float) (renderer.getXAxisMin());
        float MaxYValue = (float) (renderer.getYAxisMax());
        float MinYValue = (float) (renderer.getYAxisMin());
        // Markers get the visible range, though only their km and trace dB are used.
        addEvent(MinXValue, MaxXValue, MinYValue, MaxYValue);

        setLineTitleColorStylesAnalysis();

        // Colors and point styles are reapplied by index because the series at an index can differ
        // from one redraw to the next.
        for (int i = 0; i < lineColors.length; i++) {
            renderer.getSeriesRendererAt(i).setColor(lineColors[i]);
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setPointStyle(lineStyles[i]);
        }

        // The dataset is refilled in place, so the chart view keeps its renderer and zoom.
        dataset.clear();
        SetupLineChart.addXYSeries(dataset, lineTitles, xValues, yValues, 0);

        // With a trace active, its events are numbered on series 0.
        if (mMode != MODE_NONE) {
            eventView();
        }

        chartView.invalidate();

    }

    /**
     * Runs on every return to this screen. A set modified-file flag starts loading the file named
     * in preferences, and a nonzero stored event-click position moves the selected cursor there
     * and redraws. The flag is cleared when a SOR file is opened from the picker.
     */
    @Override
    protected void onResume() {

        if (pref.getOpenModFile() == 1) {
            String newfilename = pref.getNewModSorName();
            startOpenSorModFileThread(newfilename);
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
    protected void onPause() {
        LogUtil.d(TAG, "onPause()");

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy()");

        super.onDestroy();
    }

    /**
     * Resets the saved cursor positions to 0 km before the activity closes.
     */
    @Override
    public void finish() {

        pref.setBarApos(0);
        pref.setBarBpos(0);

        LogUtil.d(TAG, "finish()");
        super.finish();
    }

    /**
     * Dispatches the buttons by view id. The zoom and arrow branches rewrite the renderer's axis
     * range or the cursors and then call updateChartView so readouts, bars and resolution follow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOpenFile:

                // Cursors are saved first because the load ends in initRenderer, which restores
                // them from these preferences.
                pref.setBarApos((float) aBarXValue);
                pref.setBarBpos((float) bBarXValue);

                // With both trace slots filled, no further file can be opened.
                if (xDataArray1 != null && xDataArray2 != null) {
                    Toast.makeText(context, R.string.toast_msg_impossible_file_open, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, OpenDialog.class);
                    startActivityForResult(intent, REQ_OPEN_FILE);
                }
                break;
            case R.id.btnInit:
                // Leaving map mode first restores the chart and arrow panels, as the map toggle
                // does.
                if (mapFlag) {
                    mapMode.setBackgroundResource(R.drawable.map_new);
                    mapLayout.setVisibility(View.GONE);
                    lineLayout.setVisibility(View.GONE);
                    lineLayout1.setVisibility(View.GONE);
                    chartLayout.setVisibility(View.VISIBLE);
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    mapFlag = false;
                }
                // Clear: drops both traces (with their half and third resolution copies), their
                // events and the file labels, and resets the next file slot to the first.
                xDataArray1 = null;
                yDataArray1 = null;
                xDataArray2 = null;
                yDataArray2 = null;
                xDataArray1_2 = null;
                yDataArray1_2 = null;
                xDataArray1_3 = null;
                yDataArray1_3 = null;
                xDataArray2_2 = null;
                yDataArray2_2 = null;
                xDataArray2_3 = null;
                yDataArray2_3 = null;

                eventList1 = new ArrayList<EventItemReal>();
                eventList2 = new ArrayList<EventItemReal>();

                orgSor1 = null;
                orgSor2 = null;

                mMode = MODE_NONE;
                // Rebuilds with the zero series; the cursors return to the positions last saved in
                // preferences.
                initRenderer();

                textDistanceSpan.setText("");
                textAverage.setText("");
                textPulse.setText("");
                textIOR.setText("");

                // The labels go back to their default texts and fileSwitch to 0, so the next file
                // fills label 1.
                textFile1.setText("SOR1");
                textFile1.setTextColor(getResources().getColor(R.color.color_otdr_black_shadow));
                textFile2.setText("SOR2");
                textFile2.setTextColor(getResources().getColor(R.color.color_otdr_red));
                fileSwitch = 0;
                clearSummaryView();

                Toast.makeText(context, getResources().getString(R.string.clear_screen), Toast.LENGTH_SHORT).show();
                break;


            case R.id.btnEvent:
                // Nothing happens without an active trace.
                if (mMode == MODE_NONE) {

                } else {

                    // Both cursors' dB are stored for the event dialog along with bar A's km.
                    adB = (float) getdBValue_A(aBarXValue);
                    bdB = (float) getdBValue_B(bBarXValue);

                    // The insert position of an added event, as MeasureActivity's Event button sets
                    // it: the 1-based index of the first event past bar A, or the count plus one.
                    // Bar A at 0 km or on an event counts too.
                    ArrayList<EventItemReal> evtList = (mMode == MODE_GRAPH1) ? eventList1 : eventList2;
                    float oldVal = 0.0f;
                    // Example: events at 1, 3 and 5 km with bar A at 2 km store 4 at i=0, then 2
                    // at i=1, and 2 stays; bar A at 6 km ends at 4. An empty list leaves the
                    // stored position untouched.
                    for (int i = 0; i < evtList.size(); i++) {
                        float distSort = evtList.get(i).getEventLocationKm();
                        if (oldVal <= aBarXValue && aBarXValue < distSort) {
                            pref.setDelPos(i + 1);
                        } else if (aBarXValue >= distSort) {
                            pref.setDelPos(evtList.size() + 1);
                        }
                        oldVal = distSort;
                    }

                    pref.setDistAbar((float) aBarXValue);
                    pref.setAbardB(adB);
                    pref.setBbardB(bdB);

                    // The chosen event list goes to EventListDialog as an extra.
                    Intent intent = new Intent(context, EventListDialog.class);
                    if (mMode == MODE_GRAPH1) {
                        intent.putExtra("EXTRA_EVENT_LIST", eventList1);
                    } else if (mMode == MODE_GRAPH2) {
                        intent.putExtra("EXTRA_EVENT_LIST", eventList2);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.btnScreen:
                takeScreenshot();
                break;
            case R.id.btnExtendVisible:
                // Toggles the settings panel between visible and gone.
                int newState = settingLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                settingLayout.setVisibility(newState);

                break;
            // Zoom out in x: the width doubles around the selected cursor, or the view centre when
            // none is selected, and the window is then shifted, and trimmed if wider, to stay
            // within 0..MAX_X. Example: view 10..20 km with bar A at 12 gives 2..22; view 0..10
            // with bar A at 5 gives -5..15, shifted to 0..20; view 5..45 on a 50 km trace becomes
            // 0..50.
            case R.id.btnMinus:
                if (renderer != null) {
                    double minX = renderer.getXAxisMin();
                    double maxX = renderer.getXAxisMax();

                    double newWidthX = 2 * (maxX - minX);
                    double centerX = (minX + maxX) / 2.0;
                    if (barAFlag) {
                        centerX = aBarXValue;
                        minX = centerX - newWidthX / 2;
                        maxX = centerX + newWidthX / 2;

                    } else if (barBFlag) {
                        centerX = bBarXValue;
                        minX = centerX - newWidthX / 2;
                        maxX = centerX + newWidthX / 2;

                    } else {
                        minX = centerX - newWidthX / 2;
                        maxX = centerX + newWidthX / 2;

                    }

                    if (minX < 0) {
                        minX = 0;
                        maxX = newWidthX;
                        if (maxX > MAX_X) {
                            maxX = MAX_X;
                        }
                    } else if (maxX > MAX_X) {
                        maxX = MAX_X;
                        minX = maxX - newWidthX;
                        if (minX < 0) {
                            minX = 0;
                        }

                    }

                    renderer.setXAxisMin(minX);
                    renderer.setXAxisMax(maxX);

                    updateChartView(aBarXValue, bBarXValue, 1);

                    chartView.repaint();

                }

                break;
            // Zoom out in y around the horizontal bar, which needs a selected cursor. The height
            // doubles, centred on the bar's dB, when that lies between MIN_Y and 0; a bar at or
            // below MIN_Y only shows a toast. A bottom below MIN_Y is raised to MIN_Y and the top
            // set to 0. Example: view -30..-20 with the bar at -25 gives -35..-15; view -40..-20
            // with the bar at -30 gives -50..-10, clamped to -40..0.
            case R.id.btnMinusY:
                if (!barAFlag && !barBFlag) {
                    Toast.makeText(context, getResources().getString(R.string.no_flag), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (renderer != null) {
                    double minY = renderer.getYAxisMin();
                    double maxY = renderer.getYAxisMax();
                    double newHeightY = (maxY - minY) * 2;

                    if (barAFlag) {

                        if (hBarYValue <= MIN_Y) {
                            Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                            renderer.setYAxisMin(minY);
                            renderer.setYAxisMax(maxY);
                        } else if (hBarYValue > MIN_Y && hBarYValue < 0) {
                            minY = hBarYValue - newHeightY / 2;
                            maxY = hBarYValue + newHeightY / 2;

                        }
                    }
                    if (barBFlag) {
                        if (hBarYValue <= MIN_Y) {
                            Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                            renderer.setYAxisMin(minY);
                            renderer.setYAxisMax(maxY);
                        } else if (hBarYValue > MIN_Y && hBarYValue < 0) {
                            minY = hBarYValue - newHeightY / 2;
                            maxY = hBarYValue + newHeightY / 2;

                        }
                    }

                    if (minY < MIN_Y) {
                        minY = MIN_Y;
                        maxY = -newHeightY;
                        if (maxY < 0) {
                            maxY = 0;
                        }
                    }
                    renderer.setYAxisMin(minY);
                    renderer.setYAxisMax(maxY);
                    updateChartView(aBarXValue, bBarXValue, 1);

                    chartView.repaint();

                }
                break;
            // Zoom in in x: while the view is wider than LIMIT_X, the width halves around the
            // selected cursor or the view centre and is shifted back inside 0..MAX_X. Example:
            // view 0..50 with bar A at 10 gives -2.5..22.5, shifted to 0..25; bar A at 48 gives
            // 35.5..60.5, shifted to 25..50. At or below LIMIT_X a toast shows and the range is
            // written back unchanged.
            case R.id.btnPlus:
                if (renderer != null) {
                    double minX = renderer.getXAxisMin();
                    double maxX = renderer.getXAxisMax();
                    double newWidthX = maxX - minX;

                    if (newWidthX > LIMIT_X) {
                        newWidthX /= 2.0;
                        double centerX = (minX + maxX) / 2.0;
                        if (barAFlag) {
                            centerX = aBarXValue;

                            minX = centerX - newWidthX / 2;
                            maxX = centerX + newWidthX / 2;
                            if (minX < 0) {
                                minX = 0;
                                maxX = newWidthX;
                            }

                        } else if (barBFlag) {
                            centerX = bBarXValue;
                            minX = centerX - newWidthX / 2;
                            maxX = centerX + newWidthX / 2;
                            if (minX < 0) {
                                minX = 0;
                                maxX = newWidthX;
                            }
                        } else {
                            minX = centerX - newWidthX / 2;
                            maxX = centerX + newWidthX / 2;
                            if (minX < 0) {
                                minX = 0;
                                maxX = newWidthX;
                            }

                        }

                        if (minX < 0) {
                            minX = 0;
                            maxX = newWidthX;
                            if (maxX > MAX_X) {
                                maxX = MAX_X;
                            }
                        } else if (maxX > MAX_X) {
                            maxX = MAX_X;
                            minX = maxX - newWidthX;
                            if (minX < 0) {
                                minX = 0;
                            }
                        }
                    } else if (newWidthX <= LIMIT_X) {
                        Toast.makeText(context, getResources().getString(R.string.limit_x), Toast.LENGTH_SHORT).show();
                    }
                    renderer.setXAxisMin(minX);
                    renderer.setXAxisMax(maxX);

                    updateChartView(aBarXValue, bBarXValue, 1);

                    chartView.repaint();

                }
                break;

            // Zoom in in y around the horizontal bar, which needs a selected cursor. Only heights
            // over LIMIT_Y and up to -MIN_Y are halved; newHeightY is made negative, so maxY
            // becomes bar + height/4 and minY becomes bar - height/4. Example: view -40..0 with
            // the bar at -20 gives -30..-10. A bar exactly at 0 dB, or at or below MIN_Y, only
            // shows a toast, and a height above -MIN_Y changes nothing.
            case R.id.btnPlusY:

                if (!barAFlag && !barBFlag) {
                    Toast.makeText(context, getResources().getString(R.string.no_flag), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (renderer != null) {
                    double minY = renderer.getYAxisMin();
                    double maxY = renderer.getYAxisMax();
                    double newHeightY = maxY - minY;

                    if (newHeightY > LIMIT_Y && newHeightY <= MIN_Y * -1) {
                        if (hBarYValue == 0) {
                            Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                            renderer.setYAxisMin(minY);
                            renderer.setYAxisMax(maxY);

                        } else {
                            newHeightY = -(newHeightY / 2.0);
                            if (barAFlag) {
                                if (hBarYValue <= MIN_Y) {
                                    Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                                    renderer.setYAxisMin(minY);
                                    renderer.setYAxisMax(maxY);
                                } else {

                                    maxY = hBarYValue - newHeightY / 2;
                                    minY = hBarYValue + newHeightY / 2;

                                }
                            }
                            if (barBFlag) {
                                if (hBarYValue <= MIN_Y) {
                                    Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                                    renderer.setYAxisMin(minY);
                                    renderer.setYAxisMax(maxY);
                                } else {
                                    maxY = hBarYValue - newHeightY / 2;
                                    minY = hBarYValue + newHeightY / 2;
                                }
                            }

                            if (minY > 0) {
                                minY = 0;
                                maxY = newHeightY;
                                if (maxY < MIN_Y) {
                                    maxY = MIN_Y;
                                }
                            }
                            renderer.setYAxisMin(minY);
                            renderer.setYAxisMax(maxY);
                            updateChartView(aBarXValue, bBarXValue, 1);

                            chartView.repaint();
                        }
                    } else if (newHeightY <= LIMIT_Y) {
                        Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                        renderer.setYAxisMin(minY);
                        renderer.setYAxisMax(maxY);
                        updateChartView(aBarXValue, bBarXValue, 1);

                        chartView.repaint();
                    }

                }

                break;
            // Single left step of 1/100 of the view, never less than one sample spacing, snapped
            // to the active trace's samples and kept at or right of the view's left edge and 0 km.
            // Example: a 10 km view steps 0.1 km.
            case R.id.leftArrow:

                leftArrow.getBackground().setAlpha(180);

                int margins[] = renderer.getMargins();
                currentMinX = renderer.getXAxisMin();
                currentMaxX = renderer.getXAxisMax();

                graphWidth = chartView.getWidth() - margins[1] - margins[3];
                double m_step = (currentMaxX - currentMinX) / 100.0; //100 point
                if (m_step < pixelDistance) m_step = pixelDistance;

                if (barAFlag) {
                    aBarXValue -= m_step;
                    if (mMode == MODE_GRAPH1)
                        aBarXValue = xDataArray1[convertKmIdx1((float) aBarXValue)];
                    else if (mMode == MODE_GRAPH2)
                        aBarXValue = xDataArray2[convertKmIdx2((float) aBarXValue)];
                    if (aBarXValue < currentMinX)
                        aBarXValue = currentMinX;

                } else if (barBFlag) {
                    bBarXValue -= m_step;
                    if (mMode == MODE_GRAPH1)
                        bBarXValue = xDataArray1[convertKmIdx1((float) bBarXValue)];
                    else if (mMode == MODE_GRAPH2)
                        bBarXValue = xDataArray2[convertKmIdx2((float) bBarXValue)];
                    if (bBarXValue < currentMinX)
                        bBarXValue = currentMinX;
                }

                if (aBarXValue < 0)
                    aBarXValue = 0;

                if (bBarXValue < 0)
                    bBarXValue = 0;

                updateChartView(aBarXValue, bBarXValue, 1);
                break;
            // Single right step of the same size; the cursor snaps to the active trace, is kept at
            // or right of the view's left edge and is capped at MAX_X.
            case R.id.rightArrow:

                rightArrow.getBackground().setAlpha(180);

                int marginsd[] = renderer.getMargins();
                currentMinX = renderer.getXAxisMin();
                currentMaxX = renderer.getXAxisMax();

                graphWidth = chartView.getWidth() - marginsd[1] - marginsd[3];
                double m_step1 = (currentMaxX - currentMinX) / 100.0;
                if (m_step1 < pixelDistance) m_step1 = pixelDistance;

                if (barAFlag) {
                    aBarXValue += m_step1;
                    if (mMode == MODE_GRAPH1) {
                        if (xDataArray1 != null)
                            aBarXValue = xDataArray1[convertKmIdx1((float) aBarXValue)];
                    } else if (mMode == MODE_GRAPH2) {
                        if (xDataArray2 != null)
                            aBarXValue = xDataArray2[convertKmIdx2((float) aBarXValue)];
                    }

                    if (aBarXValue < currentMinX)
                        aBarXValue = currentMinX;

                } else if (barBFlag) {
                    bBarXValue += m_step1;
                    if (mMode == MODE_GRAPH1) {
                        if (xDataArray1 != null)
                            bBarXValue = xDataArray1[convertKmIdx1((float) bBarXValue)];
                    } else if (mMode == MODE_GRAPH2) {
                        if (xDataArray2 != null)
                            bBarXValue = xDataArray2[convertKmIdx2((float) bBarXValue)];
                    }

                    if (bBarXValue < currentMinX)
                        bBarXValue = currentMinX;
                }

                if (aBarXValue > MAX_X)
                    aBarXValue = MAX_X;

                if (bBarXValue > MAX_X)
                    bBarXValue = MAX_X;

                updateChartView(aBarXValue, bBarXValue, 1);
                break;
            // Stores B dB minus A dB as the reflection value, both read from trace 1. Example: A
            // at -20.5 dB and B at -18.2 dB save about 2.3 dB.
            case R.id.reflecSave:

                if (xDataArray1 == null){
                    Toast.makeText(this, "Please do the Measure first", Toast.LENGTH_LONG).show();

                    break;
                }
                adB = (float) getdBValue_A(aBarXValue);
                bdB = (float) getdBValue_B(bBarXValue);

                reflYValue = bdB - adB;

                pref.setRefdB(reflYValue);

                Toast.makeText(this, "Reflection value: " + reflYValue + "dB was saved.\n" +
                        "Move the B cursor to the last point of Event.", Toast.LENGTH_LONG).show();
                break;


            // Toggles between the chart and the event map. The map needs trace 1's events, and
            // makeMap divides the width by their count, so an empty list is refused first.
            case R.id.mapMode:
                if (eventList1.size() == 0) {
                    Toast.makeText(this, R.string.mapmode_fail_analyze, Toast.LENGTH_LONG).show();

                    break;
                }
                if (mapFlag) {
                    mapMode.setBackgroundResource(R.drawable.map_new);
                    mapLayout.setVisibility(View.GONE);
                    lineLayout.setVisibility(View.GONE);
                    lineLayout1.setVisibility(View.GONE);
                    chartLayout.setVisibility(View.VISIBLE);
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    mapFlag = false;

                } else {
                    mapMode.setBackgroundResource(R.drawable.trace_new);
                    mapLayout.setVisibility(View.VISIBLE);

                    makeMap();

                    lineLayout.setVisibility(View.VISIBLE);
                    lineLayout1.setVisibility(View.VISIBLE);
                    chartLayout.setVisibility(View.GONE);
                    leftLayout.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.GONE);
                    mapFlag = true;
                }

                break;
            // Selects cursor A. The first redraw refreshes currentMinX/currentMaxX through
            // updateABValueLayoutView; if A then lies outside the view, it moves a quarter of the
            // way across. Example: view 10..30 km puts A at (20+10)/2 = 15 km.
            case R.id.btnImgA:

                selectBar(true, false);
                seriesIndex = A_BAR;
                updateChartView(aBarXValue, bBarXValue, 1);
                if (aBarXValue <= currentMinX || aBarXValue >= currentMaxX) {
                    aBarXValue = (float) (currentMaxX + currentMinX) / 2f;
                    aBarXValue = (aBarXValue + currentMinX) / 2f;
                    updateChartView(aBarXValue, bBarXValue, 1);
                } else {
                    updateChartView(aBarXValue, bBarXValue, 1);
                }
                break;
            // Selects cursor B, which is placed three quarters of the way across when outside the
            // view. Example: view 10..30 puts B at (20+30)/2 = 25 km.
            case R.id.btnImgB:

                selectBar(false, true);
                seriesIndex = B_BAR;

                updateChartView(aBarXValue, bBarXValue, 1);
                if (bBarXValue <= currentMinX || bBarXValue >= currentMaxX) {
                    bBarXValue = (float) (currentMinX + currentMaxX) / 2f;
                    bBarXValue = (bBarXValue + currentMaxX) / 2f;
                    updateChartView(aBarXValue, bBarXValue, 1);
                } else {
                    updateChartView(aBarXValue, bBarXValue, 1);
                }
                break;
        }
    }

    /**
     * Draws trace 1's events as a horizontal schematic in mapLayout, one column every drawStep
     * pixels. Each REF or LOS event except the last shows an icon, its km, loss, a type label from
     * the loss, its number and the length from the previous event; the last event is drawn at the
     * right edge with the total distance on top. Example: width 1080 and 3 events give drawStep
     * 300, icons at x 300 and 600, and segment lengths near 150 and 450.
     */
    public void makeMap() {
        mapLayout.removeAllViewsInLayout();
        int width = chartLayout.getWidth();

        ImageView img;
        int position = 0;
        int cnt = 1;

        double oldDist = 0;

        ArrayList<EventItemReal> evtList = new ArrayList<EventItemReal>();
        evtList = eventList1;
        int eventQty = eventList1.size();
        int drawStep = (width - 180) / eventQty;

        int paddingStep = drawStep;
        int distOffset = drawStep / 2;

        int p = paddingStep;
        int m = distOffset;
        FrameLayout map = (FrameLayout) findViewById(R.id.mapLayout);

        for (EventItemReal eventItem : evtList) {
            double dist = eventItem.getEventLocationKm();
            double refl = eventItem.getEventReflect();
            double loss = eventItem.getEventLoss();
            String event = eventItem.getEventCmt();


            position++;
            TextView text;
            LayoutParams layout;


            // For each event with a nonzero km, the start icon and the Pos/dB/Type captions are
            // added at the same fixed spot on the left.
            if (dist != 0) {
                img = new ImageView(this);
                img.setBackgroundResource(R.drawable.s_new);
                layout = new LayoutParams(100, 200);
                layout.leftMargin = 10;
                layout.topMargin = 350;
                map.addView(img, layout);

                text = new TextView(this);
                text.setTypeface(null, Typeface.BOLD);
                text.setTextSize(11);
                text.setText("Pos:");
                layout = new LayoutParams(300, 100);
                layout.leftMargin = 30;
                layout.topMargin = 550;
                map.addView(text, layout);

                TextView text1 = new TextView(this);
                text1.setTextSize(11);
                text1.setTypeface(null, Typeface.BOLD);
                text1.setText(" dB:");
                LayoutParams layout1 = new LayoutParams(300, 100);
                layout1.leftMargin = 30;
                layout1.topMargin = 600;
                map.addView(text1, layout1);

                TextView text2 = new TextView(this);
                text2.setTextSize(11);
                text2.setTypeface(null, Typeface.BOLD);
                text2.setText("Type:");
                LayoutParams layout2 = new LayoutParams(300, 100);
                layout2.leftMargin = 30;
                layout2.topMargin = 650;
                map.addView(text2, layout2);

            }

            // REF events get a type label from the loss: 0.5 dB reads CON, 6.2 dB reads SPLIT1:4,
            // and 1.5 dB or 25 dB leave it blank.
            if (event.equals("REF")) {
                if (position != eventList1.size()) {
                    img = new ImageView(this);
                    img.setBackgroundResource(R.drawable.r_new);
                    layout = new LayoutParams(100, 200);
                    layout.leftMargin = p;
                    layout.topMargin = 350;
                    map.addView(img, layout);

                    text = new TextView(this);
                    text.setTextSize(12);
                    text.setText(String.format("%.3f", dist) + "km");
                    layout = new LayoutParams(300, 100);
                    layout.leftMargin = p - 25;
                    layout.topMargin = 550;
                    map.addView(text, layout);

                    TextView text1 = new TextView(this);
                    text1.setTextSize(12);
                    text1.setText(String.format("%.3f", loss) + "dB");
                    LayoutParams layout1 = new LayoutParams(300, 100);
                    layout1.leftMargin = p - 25;
                    layout1.topMargin = 600;
                    map.addView(text1, layout1);

                    if (loss <= 0.7) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("CON");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else if (loss >= 3.0 && loss < 5.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLIT1:2");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else if (loss >= 5.0 && loss < 9.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLIT1:4");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else if (loss >= 9.0 && loss < 13.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLIT1:8");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else if (loss >= 13.0 && loss < 16.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLIT1:16");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else if (loss >= 16.0 && loss < 20.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLIT1:32");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    }

                    TextView text2 = new TextView(this);
                    text2.setTextSize(11);
                    text2.setTextColor(Color.RED);
                    text2.setText(String.valueOf(cnt));
                    LayoutParams layout2 = new LayoutParams(300, 100);
                    layout2.leftMargin = p;
                    layout2.topMargin = 400;
                    map.addView(text2, layout2);

                    TextView text3 = new TextView(this);
                    text3.setTextSize(10);
                    text3.setText(String.format("%.3f", dist - oldDist) + "km");
                    LayoutParams layout3 = new LayoutParams(300, 100);
                    layout3.leftMargin = m - 35;
                    layout3.topMargin = 400;
                    map.addView(text3, layout3);
                }
            }
            // LOS events read SPLICE only when the loss is at most 0.3 dB and the reflectance is
            // zero; the splitter ranges match the REF case.
            if (event.equals("LOS")) {
                if (position != eventList1.size()) {
                    img = new ImageView(this);
                    img.setBackgroundResource(R.drawable.l_new);
                    layout = new LayoutParams(100, 200);
                    layout.leftMargin = p;
                    layout.topMargin = 350;
                    map.addView(img, layout);

                    text = new TextView(this);
                    text.setTextSize(12);
                    text.setText(String.format("%.3f", dist) + "km");
                    layout = new LayoutParams(300, 100);
                    layout.leftMargin = p - 25;
                    layout.topMargin = 550;
                    map.addView(text, layout);

                    TextView text1 = new TextView(this);
                    text1.setTextSize(12);
                    text1.setText(String.format("%.3f", loss) + "dB");
                    LayoutParams layout1 = new LayoutParams(300, 100);
                    layout1.leftMargin = p - 25;
                    layout1.topMargin = 600;
                    map.addView(text1, layout1);

                    if (loss <= 0.3 && refl == 0.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLICE");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else if (loss >= 3.0 && loss < 5.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLIT1:2");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else if (loss >= 5.0 && loss < 9.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLIT1:4");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else if (loss >= 9.0 && loss < 13.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLIT1:8");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else if (loss >= 13.0 && loss < 16.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLIT1:16");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else if (loss >= 16.0 && loss < 20.0) {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("SPLIT1:32");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    } else {
                        TextView text11 = new TextView(this);
                        text11.setTextSize(12);
                        text11.setTextColor(Color.BLUE);
                        text11.setTypeface(null, Typeface.BOLD);
                        text11.setText("");
                        LayoutParams layout11 = new LayoutParams(300, 100);
                        layout11.leftMargin = p - 25;
                        layout11.topMargin = 650;
                        map.addView(text11, layout11);
                    }

                    TextView text2 = new TextView(this);
                    text2.setTextSize(11);
                    text2.setTextColor(Color.RED);
                    text2.setText(String.valueOf(cnt));
                    LayoutParams layout2 = new LayoutParams(300, 100);
                    layout2.leftMargin = p;
                    layout2.topMargin = 400;
                    map.addView(text2, layout2);

                    TextView text3 = new TextView(this);
                    text3.setTextSize(10);
                    text3.setText(String.format("%.3f", dist - oldDist) + "km");
                    LayoutParams layout3 = new LayoutParams(300, 100);
                    layout3.leftMargin = m - 15;
                    layout3.topMargin = 400;
                    map.addView(text3, layout3);
                }
            }
            // The last event is the end point: end icon and labels near the right edge, and a
            // total distance equal to that event's km.
            if (position == eventList1.size()) {
                img = new ImageView(this);
                img.setBackgroundResource(R.drawable.e_new);
                layout = new LayoutParams(100, 200);
                layout.leftMargin = width - 180;
                layout.topMargin = 350;
                map.addView(img, layout);

                text = new TextView(this);
                text.setTextSize(12);
                text.setText(String.format("%.3f", dist) + "km");
                layout = new LayoutParams(300, 100);
                layout.leftMargin = width - 200;
                layout.topMargin = 550;
                map.addView(text, layout);

                TextView text0 = new TextView(this);
                text0.setTypeface(null, Typeface.BOLD);
                text0.setTextSize(14);

                text0.setText("Total Distance: " + String.format("%.3f", dist) + "km");
                LayoutParams layout0 = new LayoutParams(800, 200);
                layout0.leftMargin = 30;
                layout0.topMargin = 50;
                map.addView(text0, layout0);

                TextView text1 = new TextView(this);
                text1.setTextSize(12);
                text1.setText(String.format("%.3f", loss) + "dB");
                LayoutParams layout1 = new LayoutParams(300, 100);
                layout1.leftMargin = width - 200;
                layout1.topMargin = 600;
                map.addView(text1, layout1);

                TextView text2 = new TextView(this);
                text2.setTextSize(11);
                text2.setTextColor(Color.RED);
                text2.setText(String.valueOf(cnt));
                LayoutParams layout2 = new LayoutParams(300, 100);
                layout2.leftMargin = width - 180;
                layout2.topMargin = 400;
                map.addView(text2, layout2);

                TextView text3 = new TextView(this);
                text3.setTextSize(10);
                text3.setText(String.format("%.3f", dist - oldDist) + "km");
                LayoutParams layout3 = new LayoutParams(300, 100);
                layout3.leftMargin = m - 25;
                layout3.topMargin = 400;
                map.addView(text3, layout3);
            }
            // Moves to the next column and keeps this event's km for the next segment length.
            oldDist = dist;
            p += paddingStep;
            m += paddingStep;
            cnt++;
        }
        lineLayout.setVisibility(View.VISIBLE);
        lineLayout1.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the left analysis panel as a JPEG named after the SOR name in preferences with an
     * _analysis or _analysis_map suffix, in a screenshots folder on external storage, then asks
     * the media scanner to index it. Any failure is printed and no toast appears.
     */
    private void takeScreenshot() {
        String fileName = null;
        filename1 = pref.getSORFileName();
        if (mapFlag) {
            fileName = filename1 + "_analysis_map" + ".jpg";
        } else {
            fileName = filename1 + "_analysis" + ".jpg";
        }
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "GCIotdr" + File.separator + "screenshots" + File.separator);
            @SuppressWarnings("unused")
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }

            // The drawing cache is copied before caching is turned off, since turning it off can
            // release the cached bitmap.
            leftSideGraphAnalysis.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(leftSideGraphAnalysis.getDrawingCache());
            leftSideGraphAnalysis.setDrawingCacheEnabled(false);
            Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());

            File file = new File(folder, fileName);
            file.createNewFile();
            FileOutputStream outStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();

            Toast.makeText(this, R.string.screen_capture, Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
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

    /**
     * Interpolated dB of trace 1 under cursor A, or 0 when no trace 1 is loaded; it reads trace 1
     * whichever trace is active. The offset AdetailDelta*m_step/INTERPOLATION_FACTOR is removed to
     * find the base sample, then AdetailDelta quarters of the gap to the next sample are added.
     * Example: AdetailDelta 2 with samples -20.0 and -20.4 dB gives -20.0 + 2*(-0.1) = -20.2 dB.
     */
    private double getdBValue_A(double Ax) {
        double Ay = 0;

        if (xDataArray1 != null) {
            double barX = 0;
            barX = convertKmIdx((float) (Ax - (AdetailDelta * m_step / INTERPOLATION_FACTOR)));
            int barXInt = (int) barX;
            if (barXInt < 0) {
                barXInt = 0;
            }
            int barXInt_1 = barXInt + 1;
            // last point has no successor to interpolate towards
            if (barXInt_1 >= yDataArray1.length) {
                barXInt_1 = barXInt;
            }
            double diff = 0;
            diff = (yDataArray1[barXInt_1] - yDataArray1[barXInt]) / 4.0;

            Ay = yDataArray1[barXInt] + (diff * AdetailDelta);
        }
        return Ay;
    }

    /**
     * Same interpolation for cursor B, using BdetailDelta.
     */
    private double getdBValue_B(double Bx) {
        double By = 0;

        if (xDataArray1 != null) {
            double barX = 0;
            barX = convertKmIdx((float) (Bx - (BdetailDelta * m_step / INTERPOLATION_FACTOR)));
            int barXInt = (int) barX;
            if (barXInt < 0) {
                barXInt = 0;
            }
            int barXInt_1 = barXInt + 1;
            // last point has no successor to interpolate towards
            if (barXInt_1 >= yDataArray1.length) {
                barXInt_1 = barXInt;
            }
            double diff = 0;
            diff = (yDataArray1[barXInt_1] - yDataArray1[barXInt]) / 4.0;

            By = yDataArray1[barXInt] + (diff * BdetailDelta);
        }
        return By;
    }

    /**
     * Resets the cursor readouts to zero.
     */
    private void clearSummaryView() {
        textMeasureA.setText("0.00");
        textMeasureB.setText("0.00");
        textMeasureA_B.setText("0.00");
        textMeasureAdB.setText("0.00");
        textMeasureBdB.setText("0.00");
        textMeasureA_BdB.setText("0.00");
        textdBPerKm.setText("0.00" + " dB/Km");
    }

    /**
     * Numbers the active trace's events as red annotations on series 0, counting from 1, each
     * placed 0.004 km left of its event at a fixed -5 dB.
     */
    private void eventView() {
        ArrayList<EventItemReal> evtList = new ArrayList<EventItemReal>();

        switch (mMode) {
            case MODE_GRAPH1:
                evtList = eventList1;
                break;
            case MODE_GRAPH2:
                evtList = eventList2;
                break;

            default:
                break;
        }

        int eventCnt = 1;
        XYSeries series = dataset.getSeriesAt(0);
        XYSeriesRenderer renderer1 = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
        renderer1.setAnnotationsColor(Color.RED);
        renderer1.setAnnotationsTextSize(40);
        for (EventItemReal eventItem : evtList) {
            double dist = eventItem.getEventLocationKm();

            double refl = eventItem.getEventReflect();
            double loss = eventItem.getEventLoss();

            series.addAnnotation(eventCnt + "", dist - 0.004, -5);
            eventCnt++;
        }
    }

    /**
     * A long press on one of the two cursor bars selects it and makes this activity the chart's
     * touch listener, so the moves that follow drag it in onTouch. A press on any other series
     * returns false and leaves it unconsumed; a press on no series still returns true.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.graph1Text:
            case R.id.graph2Text:
                break;
            default:
                if (v == chartView) {
                    SeriesSelection seriesSelect;
                    seriesSelect = chartView.getCurrentSeriesAndPoint();

                    if (seriesSelect == null) {

                    } else {
                        if (seriesSelect.getSeriesIndex() == A_BAR || seriesSelect.getSeriesIndex() == B_BAR) {
                            if (seriesSelect.getSeriesIndex() == A_BAR) {
                                selectBar(true, false);

                            } else if (seriesSelect.getSeriesIndex() == B_BAR) {
                                selectBar(false, true);

                            } else {
                                selectBar(false, false);
                            }

                            seriesIndex = seriesSelect.getSeriesIndex();
                            chartView.setOnTouchListener(this);
                        } else {
                            seriesIndex = -1;
                            return false;
                        }

                    }
                }
                break;
        }

        return true;
    }


    /**
     * Sets both cursor flags and highlights the matching button; A wins if both are true.
     */
    private void selectBar(boolean Aflag, boolean Bflag) {
        barAFlag = Aflag;
        barBFlag = Bflag;
        if (Aflag) {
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

    /**
     * Drags the bar picked in onLongClick. A move turns the finger x, less the left margin, into
     * km (floored at 0) and redraws asking for half resolution. Lifting the finger detaches the
     * listener, redraws at full resolution and clears seriesIndex. Example: view 0..50 km, a 1000
     * px plot and a 20 px left margin put a finger at 520 px at 25 km.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(seriesIndex == A_BAR || seriesIndex == B_BAR)) {
            return true;
        }


        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            xPoint = event.getX();
            int margins[] = renderer.getMargins();
            currentMinX = renderer.getXAxisMin();
            currentMaxX = renderer.getXAxisMax();

            graphWidth = chartView.getWidth() - margins[1] - margins[3];

            double newValue = convertScreenXToKm(xPoint - margins[1]);
            if (newValue < 0) {
                newValue = 0;
            }
            if (seriesIndex == A_BAR) {
                updateChartView(newValue, bBarXValue, 100);
            } else if (seriesIndex == B_BAR) {
                updateChartView(aBarXValue, newValue, 100);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            chartView.setOnTouchListener(null);
            if (seriesIndex == A_BAR) {
                updateChartView(aBarXValue, bBarXValue, 1);
            } else if (seriesIndex == B_BAR) {
                updateChartView(aBarXValue, bBarXValue, 1);
            }

            chartView.invalidate();
            seriesIndex = -1;
        }
        return true;
    }

    /**
     * Display width in pixels.
     */
    private int getWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Linear map from pixels across the plot to km in the visible range; graphWidth must be
     * nonzero. Example: view 10..20 km, a 500 px plot and 250 px give 15 km.
     */
    private float convertScreenXToKm(float screenX) {
        return (float) ((currentMaxX - currentMinX) / graphWidth * screenX + currentMinX);
    }

    /**
     * convertKmIdx on trace 1's grid; xDataArray1 must be set and non-empty.
     */
    private int convertKmIdx1(float screen_X_km_value) {
        int array_idx;
        double big_x;

        int max_idx = xDataArray1.length;
        double max_km = xDataArray1[max_idx - 1];

        big_x = (max_idx * screen_X_km_value) / max_km;
        array_idx = (int) big_x;
        if (array_idx < 0)
            array_idx = 0;
        else if (array_idx >= max_idx)
            array_idx = max_idx - 1;

        return array_idx;
    }

    /**
     * convertKmIdx on trace 2's grid; xDataArray2 must be set and non-empty.
     */
    private int convertKmIdx2(float screen_X_km_value) {
        int array_idx;
        double big_x;

        int max_idx = xDataArray2.length;
        double max_km = xDataArray2[max_idx - 1];

        big_x = (max_idx * screen_X_km_value) / max_km;
        array_idx = (int) big_x;
        if (array_idx < 0)
            array_idx = 0;
        else if (array_idx >= max_idx)
            array_idx = max_idx - 1;

        return array_idx;
    }

    /**
     * Builds the confirmation dialog for removing trace 1 or 2. OK drops that trace's
     * full-resolution arrays and SOR, makes the other trace active if its SOR is loaded, and
     * rebuilds the chart; any other id returns null.
     */
    private CustomDialog createDialog(int id, final String filename) {
        final CustomDialog customDialog = new CustomDialog(context);

        switch (id) {
            case REMOVE_GRAPH1_DIALOG:
            case REMOVE_GRAPH2_DIALOG: {
                String msg = getResources().getString(R.string.dialog_msg_remove_graph);
                msg = filename + " " + msg;
                customDialog.setTitle(getResources().getString(R.string.common_dialog_title));
                customDialog.setMessage(msg);
                customDialog.setPositiveButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (id == REMOVE_GRAPH1_DIALOG) {

                            xDataArray1 = null;
                            yDataArray1 = null;
                            orgSor1 = null;
                            if (orgSor2 != null) {
                                mMode = MODE_GRAPH2;
                            } else {
                                mMode = MODE_NONE;
                            }
                            initRenderer();

                        } else if (id == REMOVE_GRAPH2_DIALOG) {

                            xDataArray2 = null;
                            yDataArray2 = null;
                            orgSor2 = null;
                            if (orgSor1 != null) {
                                mMode = MODE_GRAPH1;
                            } else {
                                mMode = MODE_NONE;
                            }
                            initRenderer();

                        }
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
        }
        return null;
    }

    /**
     * Handles the picker result: file type 4 goes to the DAT loader and 6 to the SOR loader. For
     * SOR files the label is set at once while parsing runs on its own thread, and the name
     * without .sor is saved for screenshots and the modified-file reload. Example: abc.sor shows
     * as 1.abc.sor and saves abc.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case REQ_OPEN_FILE:
                String filename = data.getStringExtra("EXTRA_FILE_NAME");
                String filenameTextView = data.getStringExtra("EXTRA_FILE_NAME1");
                int fileType = data.getIntExtra("EXTRA_FILE_TYPE", 0);
                if (fileType == 4) {
                    startOpenDatFileThread(filename);
                } else if (fileType == 6) {
                    startOpenSorFileThread(filename);
                    pref.setOpenModFile(0);

                    // fileSwitch alternates 0, 1, 0. A rejected second file sets it back to 1 in
                    // the loader, whose callback runs after this increment.
                    if (fileSwitch == 0) {
                        textFile1.setText("1." + filenameTextView);
                        String tmpfileNameForSor = filenameTextView.replace(".sor", "");
                        pref.setSORFileName(tmpfileNameForSor);
                    } else if (fileSwitch == 1) {
                        textFile2.setText("2." + filenameTextView);
                        String tmpfileNameForSor = filenameTextView.replace(".sor", "");
                        pref.setSORFileName(tmpfileNameForSor);
                    }
                    fileSwitch++;
                    if (fileSwitch > 1) {
                        fileSwitch = 0;
                    }

                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads a DAT file into trace 1 whatever is shown. MAX_X becomes the point count times the
     * spacing, y values are negated, and initRenderer redraws; only the full-resolution arrays are
     * filled.
     */
    private void startOpenDatFileThread(String filename) {
        openDatThread = new OpenDatFileThread(context, filename, new OpenDatFileThread.Callback() {

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        // Shows a fixed error message when loading fails.
                        Toast.makeText(context, "선택한 파일을 불러오는데 실패했습니다.", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onCompleted(boolean mode, final MeasureDataItem item) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        int pointCnt = item.getArrXValue().size();
                        float countDistance = pointCnt * item.getPixelDistance();

                        MAX_X = countDistance;

                        xDataArray1 = new double[item.getArrXValue().size()];
                        yDataArray1 = new double[item.getArrYValue().size()];

                        for (int i = 0; i < item.getArrXValue().size(); i++) {
                            xDataArray1[i] = item.getArrXValue().get(i);
                            yDataArray1[i] = item.getArrYValue().get(i) * -1;
                        }

                        initRenderer();
                    }
                });
            }
        });

        openDatThread.start();
    }

    /**
     * Parses a SOR file on its own thread and, back on the UI thread, puts it in trace 1 if that
     * slot is empty and otherwise in trace 2, then fills the readouts and rebuilds the chart. A
     * second trace is accepted only with the same point count as the first; otherwise it is
     * discarded, trace 1 stays, and a dialog offers to pick again.
     */
    private void startOpenSorFileThread(final String filename) {
        progress.setVisibility(View.VISIBLE);
        openSorThread = new OpenSorFileThread(context, filename,
                new OpenSorFileThread.OpenSorCallback() {
                    @Override
                    public void onError() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onCompleted(boolean mode, final Sor sor) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {


                                int saveNameIdx = filename.lastIndexOf("/");
                                String saveName = filename.substring(saveNameIdx + 1, filename.lastIndexOf("."));

                                // With nothing loaded, the axis length starts from 0 so the new
                                // trace alone sets it.
                                if (xDataArray1 == null && xDataArray2 == null)
                                    MAX_X = 0;

                                // The y floor depends on the stored average and pulse-width
                                // settings.
                                if ((pref.getAverageEx() >= 65536) && (pref.getPulseWidthEx() >= 500)) {
                                    MIN_Y = -50;
                                } else {
                                    MIN_Y = -40;
                                }

                                if (xDataArray1 == null) {
                                    orgSor1 = sor;
                                    distanceKm1 = sor.getFixedParams().realDistanceKm();
                                    dptCounts1 = sor.getFixedParams().realDataCount();
                                    // Example: 20 km over 4000 points gives 0.005 km per sample.
                                    pixelDistance = (float) distanceKm1 / dptCounts1;

                                    if (distanceKm1 >= 99) {
                                        INTERPOLATION_FACTOR = 8.0f;
                                    } else {
                                        INTERPOLATION_FACTOR = 4.0f;
                                    }

                                    // MAX_X only grows, so a longer trace already loaded keeps the
                                    // axis.
                                    MAX_X = Math.max(MAX_X, pixelDistance * dptCounts1);
                                    range = (float) (MAX_X - 0.1);
                                    if (distanceKm1 <= 8) {
                                        LIMIT_X = 0.01;
                                    } else if (distanceKm1 <= 15) {
                                        LIMIT_X = 0.015;
                                    } else if (distanceKm1 <= 35) {
                                        LIMIT_X = 0.02;
                                    } else if (distanceKm1 <= 45) {
                                        LIMIT_X = 0.1;
                                    } else if (distanceKm1 <= 55) {
                                        LIMIT_X = 0.2;
                                    } else {
                                        LIMIT_X = 0.4;
                                    }
                                    // Array sizes come from the data block's point count, while
                                    // the spacing above came from the fixed parameters.
                                    xDataArray1 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()];
                                    yDataArray1 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()];

                                    xDataArray1_2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 2];
                                    yDataArray1_2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 2];

                                    xDataArray1_3 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 3];
                                    yDataArray1_3 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 3];

                                    Dtp_ScaleFactor factor = sor.getDataParams().getFactorList().get(0);

                                    double realDistance = pixelDistance;

                                    for (int i = 0; i < sor.getDataParams().getTNDP_totalNumberOfDataPoints(); i++) {
                                        xDataArray1[i] = i * realDistance;
                                        // Samples are read as unsigned 16-bit values, negated and
                                        // divided by the scale factor to give dB. Example: raw
                                        // 20000 with scale factor 1000 gives -20.0 dB.
                                        yDataArray1[i] = (double) (((factor.getDSFList().get(i)) & 0xffff) * -1) / factor.getSF_scaleFactor();

                                    }

                                    // Every second sample at its true km. Example: 1001 points
                                    // give 500 half points at 0, 2, ..., 998 spacings, and 333
                                    // third points up to 996 spacings.
                                    for (int i = 0; i < sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 2; i++) {
                                        xDataArray1_2[i] = i * 2.0 * realDistance;
                                        yDataArray1_2[i] = ((double) ((factor.getDSFList().get(i * 2)) & 0xffff) * -1) / factor.getSF_scaleFactor();

                                    }

                                    for (int i = 0; i < sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 3; i++) {
                                        xDataArray1_3[i] = i * 3.0 * realDistance;
                                        yDataArray1_3[i] = (double) (((factor.getDSFList().get(i * 3)) & 0xffff) * -1) / factor.getSF_scaleFactor();

                                    }
                                    eventList1 = sor.getEventListForRead();
                                    mMode = MODE_GRAPH1;

                                } else {
                                    orgSor2 = sor;

                                    distanceKm2 = sor.getFixedParams().realDistanceKm();
                                    dptCounts2 = sor.getFixedParams().realDataCount();
                                    // Point counts must match so both traces share one sample
                                    // grid; the higher and lower cases run the same rejection.
                                    if (dptCounts2 > dptCounts1) {

                                        xDataArray2 = null;
                                        yDataArray2 = null;
                                        orgSor2 = null;
                                        if (orgSor1 != null) {
                                            mMode = MODE_GRAPH1;
                                        } else {
                                            mMode = MODE_NONE;
                                        }

                                        // fileSwitch 1 points the next file at label 2 again,
                                        // overriding onActivityResult's wrap to 0.
                                        fileSwitch = 1;
                                        initRenderer();

                                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage(R.string.open_failed);
                                        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(context, OpenDialog.class);
                                                // OK reopens the file picker for another try.
                                                startActivityForResult(intent, REQ_OPEN_FILE);

                                            }
                                        });
                                        dlgAlert.create().show();
                                        progress.setVisibility(View.GONE);
                                        return;

                                    } else if (dptCounts2 < dptCounts1) {

                                        xDataArray2 = null;
                                        yDataArray2 = null;
                                        orgSor2 = null;
                                        if (orgSor1 != null) {
                                            mMode = MODE_GRAPH1;
                                        } else {
                                            mMode = MODE_NONE;
                                        }

                                        fileSwitch = 1;
                                        initRenderer();

                                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage(R.string.open_failed);
                                        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {


                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(context, OpenDialog.class);
                                                startActivityForResult(intent, REQ_OPEN_FILE);


                                            }
                                        });
                                        dlgAlert.create().show();
                                        progress.setVisibility(View.GONE);
                                        return;

                                    }

                                    // pixelDistance and INTERPOLATION_FACTOR now follow trace 2,
                                    // while LIMIT_X stays as trace 1 set it.
                                    pixelDistance = (float) distanceKm2 / dptCounts2;
                                    if (distanceKm2 >= 99) {
                                        INTERPOLATION_FACTOR = 8.0f;
                                    } else {
                                        INTERPOLATION_FACTOR = 4.0f;
                                    }

                                    MAX_X = Math.max(MAX_X, pixelDistance * dptCounts2);
                                    range = (float) (MAX_X - 0.1);

                                    xDataArray2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()];
                                    yDataArray2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()];

                                    xDataArray2_2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 2];
                                    yDataArray2_2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 2];

                                    xDataArray2_3 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 3];
                                    yDataArray2_3 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 3];

                                    Dtp_ScaleFactor factor = sor.getDataParams().getFactorList().get(0);
                                    double realDistance = pixelDistance;

                                    for (int i = 0; i < sor.getDataParams().getTNDP_totalNumberOfDataPoints(); i++) {
                                        xDataArray2[i] = i * realDistance;
                                        yDataArray2[i] = (double) (((factor.getDSFList().get(i)) & 0xffff) * -1) / factor.getSF_scaleFactor();

                                    }

                                    for (int i = 0; i < sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 2; i++) {
                                        xDataArray2_2[i] = i * 2.0 * realDistance;
                                        yDataArray2_2[i] = ((double) ((factor.getDSFList().get(i * 2)) & 0xffff) * -1) / factor.getSF_scaleFactor();

                                    }

                                    for (int i = 0; i < sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 3; i++) {
                                        xDataArray2_3[i] = i * 3.0 * realDistance;
                                        yDataArray2_3[i] = (double) (((factor.getDSFList().get(i * 3)) & 0xffff) * -1) / factor.getSF_scaleFactor();
                                    }

                                    eventList2 = sor.getEventListForRead();
                                    mMode = MODE_GRAPH2;
                                }
                                // The readouts show the file just loaded, then the chart is
                                // rebuilt with the new arrays.
                                progress.setVisibility(View.GONE);
                                showSettingValue(sor);
                                initRenderer();
                            }
                        });
                    }
                });

        openSorThread.start();
    }

    /**
     * Loads a modified SOR file into trace 1 in place of the traces shown; afterwards label 2 is
     * next. With no trace shown (only after Clear, as the Event button needs one) it loads
     * nothing, so the Clear stands.
     */
    private void startOpenSorModFileThread(final String filename) {
        progress.setVisibility(View.VISIBLE);
        openSorThread = new OpenSorFileThread(context, filename,
                new OpenSorFileThread.OpenSorCallback() {
                    @Override
                    public void onError() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onCompleted(boolean mode, final Sor sor) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                int saveNameIdx = filename.lastIndexOf("/");
                                String saveName = filename.substring(saveNameIdx + 1, filename.lastIndexOf("."));

                                if (xDataArray1 == null && xDataArray2 == null)
                                    MAX_X = 0;

                                if ((pref.getAverageEx() >= 65536) && (pref.getPulseWidthEx() >= 500)) {
                                    MIN_Y = -50;
                                } else {
                                    MIN_Y = -40;
                                }
                                // Only with a trace on screen: everything is cleared as Clear
                                // does, label 1 shows the SOR name last saved from the picker plus
                                // .sor, fileSwitch becomes 1, and the file fills trace 1 and its
                                // half and third arrays as in startOpenSorFileThread.
                                if (xDataArray1 != null || xDataArray2 != null) {
                                    xDataArray1 = null;
                                    yDataArray1 = null;
                                    xDataArray2 = null;
                                    yDataArray2 = null;

                                    eventList1 = new ArrayList<EventItemReal>();
                                    eventList2 = new ArrayList<EventItemReal>();

                                    orgSor1 = null;
                                    orgSor2 = null;

                                    mMode = MODE_NONE;
                                    initRendererModSor();

                                    textDistanceSpan.setText("");
                                    textAverage.setText("");
                                    textPulse.setText("");
                                    textIOR.setText("");

                                    textFile1.setText("1." + pref.getSORFileName() + ".sor");
                                    textFile1.setTextColor(getResources().getColor(R.color.color_otdr_black_shadow));
                                    textFile2.setText("SOR2");
                                    textFile2.setTextColor(getResources().getColor(R.color.color_otdr_red));
                                    fileSwitch = 1;
                                    clearSummaryView();


                                    orgSor1 = sor;
                                    distanceKm1 = sor.getFixedParams().realDistanceKm();
                                    dptCounts1 = sor.getFixedParams().realDataCount();
                                    pixelDistance = (float) distanceKm1 / (float) dptCounts1;

                                    if (distanceKm1 >= 99) {
                                        INTERPOLATION_FACTOR = 8.0f;
                                    } else {
                                        INTERPOLATION_FACTOR = 4.0f;
                                    }

                                    MAX_X = Math.max(MAX_X, pixelDistance * dptCounts1);
                                    if (distanceKm1 <= 8) {
                                        LIMIT_X = 0.01;
                                    } else if (distanceKm1 <= 15) {
                                        LIMIT_X = 0.015;
                                    } else if (distanceKm1 <= 35) {
                                        LIMIT_X = 0.02;
                                    } else if (distanceKm1 <= 45) {
                                        LIMIT_X = 0.1;
                                    } else if (distanceKm1 <= 55) {
                                        LIMIT_X = 0.2;
                                    } else {
                                        LIMIT_X = 0.4;
                                    }
                                    xDataArray1 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()];
                                    yDataArray1 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints()];

                                    xDataArray1_2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 2];
                                    yDataArray1_2 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 2];

                                    xDataArray1_3 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 3];
                                    yDataArray1_3 = new double[sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 3];

                                    Dtp_ScaleFactor factor = sor.getDataParams().getFactorList().get(0);

                                    double realDistance = pixelDistance;

                                    for (int i = 0; i < sor.getDataParams().getTNDP_totalNumberOfDataPoints(); i++) {
                                        xDataArray1[i] = i * realDistance;
                                        yDataArray1[i] = (double) (((factor.getDSFList().get(i)) & 0xffff) * -1) / factor.getSF_scaleFactor();

                                    }

                                    for (int i = 0; i < sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 2; i++) {
                                        xDataArray1_2[i] = i * 2.0 * realDistance;
                                        yDataArray1_2[i] = ((double) ((factor.getDSFList().get(i * 2)) & 0xffff) * -1) / factor.getSF_scaleFactor();

                                    }

                                    for (int i = 0; i < sor.getDataParams().getTNDP_totalNumberOfDataPoints() / 3; i++) {
                                        xDataArray1_3[i] = i * 3.0 * realDistance;
                                        yDataArray1_3[i] = (double) (((factor.getDSFList().get(i * 3)) & 0xffff) * -1) / factor.getSF_scaleFactor();

                                    }
                                    eventList1 = sor.getEventListForRead();
                                    mMode = MODE_GRAPH1;
                                }
                                progress.setVisibility(View.GONE);
                                showSettingValue(sor);
                                initRendererModSor();
                            }
                        });
                    }
                });

        openSorThread.start();
    }

    /**
     * Writes both cursors' km (4 decimals) and their distance, their dB (3 decimals) and dB
     * difference, and dB per km as |ΔdB| / |Δkm|. It also refreshes currentMinX/currentMaxX from
     * the renderer, which the A/B buttons rely on. Example: A at 2 km, -20.0 dB and B at 7 km,
     * -21.5 dB read 5.0000, 1.500 and 0.300 dB/Km; cursors at the same km show NaN or Infinity.
     */
    private void updateABValueLayoutView() {

        double a = aBarXValue;
        double b = bBarXValue;

        textMeasureA.setText(String.format("%.4f", a));
        textMeasureB.setText(String.format("%.4f", b));
        textMeasureA_B.setText(String.format("%.4f", Math.abs(a - b)));

        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();

        double adB = getdBValue_A(aBarXValue);
        double bdB = getdBValue_B(bBarXValue);

        textMeasureAdB.setText(String.format("%.3f", adB));
        textMeasureBdB.setText(String.format("%.3f", bdB));
        textMeasureA_BdB.setText(String.format("%.3f", Math.abs(adB - bdB)));

        textdBPerKm.setText(String.format("%.3f dB/Km", (Math.abs(adB - bdB) / (Math.abs(aBarXValue - bBarXValue)))));
    }


    /**
     * Loads the setting label arrays from resources; arrDistance and arrSpan read the same
     * resource.
     */
    private void readArrValue() {

        arrWaveLen = getResources().getStringArray(R.array.wavelen_ex_xxx);
        arrTxMode = getResources().getStringArray(R.array.tx_mode_ex);
        arrDistance = getResources().getStringArray(R.array.distance_span_ex);
        arrSpan = getResources().getStringArray(R.array.distance_span_ex);
        arrPulse = getResources().getStringArray(R.array.pulsewidth_ex);
        arrAverage = getResources().getStringArray(R.array.average_ex);

    }

    /**
     * Fills the distance span, average, pulse and group index readouts from the SOR. The span
     * snaps to the first arrSpan entry from index 2 onward that lies within 10% of the real
     * distance; otherwise the distance itself is shown. Example: 9.6 km matches a 10 entry (9 <
     * 9.6 < 11) and reads 10.0 Km; a group index of 146800 reads 1.4680.
     */
    private void showSettingValue(Sor sor) {
        double distance = sor.getFixedParams().realDistanceKm();
        int pulse = sor.getFixedParams().getPWU_pulseWidthsUsed().get(0);
        sor.getGenParams().getFT_fiberType();
        sor.getGenParams().getNW_nominalWavelength();
        int average = sor.getFixedParams().getNAV_numOfAverage();
        sor.getFixedParams().getAT_averageTime();
        float ior = sor.getFixedParams().getGI_groupIndex() / 100000.0f;
        float sFactor = sor.getDataParams().getFactorList().get(0).getSF_scaleFactor() / 1000.0f;


        boolean isDistanceContain = false;
        for (int i = 2; i < arrSpan.length; i++) {
            float distanceData = Float.valueOf(arrSpan[i]);
            if (distanceData * 0.9 < distance && distance < distanceData * 1.1) {
                textDistanceSpan.setText(String.format("%.1f", distanceData) + " Km");
                isDistanceContain = true;
                break;
            }
        }

        if (!isDistanceContain) {
            textDistanceSpan.setText(String.format("%.1f", distance) + " Km");
        }

        textAverageSetText(average);
        textPulse.setText(pulse + " ns");
        textIOR.setText(String.format("%.4f", ior));
    }

    /**
     * Labels the average only when it equals averageEx1 times 1, 2, 5, 10, 20, 30, 60, 120 or 240;
     * any other count leaves the previous text. Example: 5000 reads the five-second string, and
     * 7000 changes nothing.
     */
    private void textAverageSetText(int setAverage) {
        int averageEx = averageEx1;

        if (setAverage == averageEx) {
            textAverage.setText(R.string.one_sec);
        } else if (setAverage == averageEx * 2) {
            textAverage.setText(R.string.two_sec);
        } else if (setAverage == averageEx * 5) {
            textAverage.setText(R.string.five_sec);
        } else if (setAverage == averageEx * 10) {
            textAverage.setText(R.string.ten_sec);
        } else if (setAverage == averageEx * 20) {
            textAverage.setText(R.string.twenty_sec);
        } else if (setAverage == averageEx * 30) {
            textAverage.setText(R.string.thirty_sec);
        } else if (setAverage == averageEx * 60) {
            textAverage.setText(R.string.one_min);
        } else if (setAverage == averageEx * 120) {
            textAverage.setText(R.string.two_min);
        } else if (setAverage == averageEx * 240) {
            textAverage.setText(R.string.four_min);
        }

    }

    /**
     * Touch listener that repeats onTouchInterval while a button is held, provided a cursor is
     * selected. A press runs one step at once and schedules the Runnable; the Runnable runs a step
     * and reposts itself while the hold lasts. Release or cancel clears touchTime, removes the
     * callback and calls onTouchIntervalUp.
     */
    public abstract class LongTouchIntervalListener implements View.OnTouchListener {

        private long time;
        private long touchTime;
        private final long touchIntervalMills;

        /**
         * The Handler binds to the thread that creates the listener, the UI thread in initLayout,
         * so the steps run there.
         */
        private Handler handler = new Handler();

        private final Runnable touchInterval = new Runnable() {
            @Override
            public void run() {
                onTouchInterval();
                // touchTime holds the press time in epoch milliseconds while the button is held
                // and 0 after release, so this test keeps reposting only during a press.
                if (touchTime > 2 * 1000) {
                    handler.postDelayed(this, touchIntervalMills);
                }
            }
        };

        /**
         * Rejects zero or negative intervals, which would repost without any delay.
         */
        public LongTouchIntervalListener(long touchIntervalMills) {
            if (touchIntervalMills <= 0) {
                throw new IllegalArgumentException("Touch touch interval must be more than zero");
            }
            this.touchIntervalMills = touchIntervalMills;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (barAFlag || barBFlag) {
                        touchTime = System.currentTimeMillis();
                        handler.postDelayed(touchInterval, touchIntervalMills);
                        onTouchInterval();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.no_flag), Toast.LENGTH_SHORT).show();
                    }
                    return true;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchTime = 0;
                    handler.removeCallbacks(touchInterval);
                    onTouchIntervalUp();
                    return true;
            }
            return false;
        }

        public abstract void onTouchInterval();

        /**
         * Ends a hold: unhighlights all arrows, sets them to alpha 150 and redraws at full
         * resolution, since held steps may have drawn at half or third resolution.
         */
        public void onTouchIntervalUp() {
            selectArrow(false, false);
            selectArrowFast(false, false);
            leftArrow.getBackground().setAlpha(150);
            rightArrow.getBackground().setAlpha(150);
            leftArrowFast.getBackground().setAlpha(150);
            rightArrowFast.getBackground().setAlpha(150);
            updateChartView(aBarXValue, bBarXValue, 1);

            chartView.invalidate();
            seriesIndex = -1;

        }
    }

}
