package com.alnevex.minion_x.view.measurement;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.sor.KeyEvents;
import java.util.ArrayList;

public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

	private ImageView lineLayout;
	private ImageView lineLayout1;
	private LinearLayout chartLayout;
	private FrameLayout mapLayout;
	private ArrayList<KeyEvents.EventItemReal> eventList1;

    public void makeMap(){
        mapLayout.removeAllViewsInLayout();
        int chartViewWidth = chartLayout.getWidth();
        ArrayList<Float> xScale = new ArrayList<Float>();
        ArrayList<KeyEvents.EventItemReal> event = null;
        event = eventList1;
        double preDistance = 0.0;

        int mEvtPoint = 0;
        int j = 1 ;

        // eventList1 must hold at least one event: the integer division below divides by this
        // count, so an empty list throws ArithmeticException.
        int eventQty = eventList1.size();
        // The horizontal span available for markers is the chart width less 180 px. The end marker
        // is placed at exactly this x, so the last event lands on the right edge.
        int eventMiddle = (chartViewWidth - 180);
        // Spacing between consecutive markers. For example, a 1080 px chart with 5 events gives
        // eventMiddle 900 and TFixed 180, so events sit at x = 180, 360, 540, 720 and 900. Integer
        // division drops any remainder, so the last regular slot can fall short of eventMiddle.
        int TFixed = (int) (eventMiddle / eventQty);
        // Half a step. The per-segment distance label starts here so that it sits between the
        // previous marker and the current one. With TFixed 180, the first label is at 90 and the
        // next at 270.
        int BFixed = TFixed/2;
        // tempTopMargin tracks the x of the current event's marker. It starts one step in because
        // x near 0 is taken by the start marker at 10.
        int tempTopMargin = TFixed;
        // tempButtomMargin tracks the x of the segment label that ends at the current event. It
        // always stays half a step behind tempTopMargin.
        int tempButtomMargin = BFixed;

        // All views below are added to this frame by absolute margins, in pixels. Vertical rows
        // are fixed: icons at 350, the count and segment distance at 400, km at 550, dB at 600 and
        // type at 650.
        FrameLayout mapFrameLayout = (FrameLayout) findViewById(R.id.mapLayout);
        // Events are drawn in list order. Positions and segment lengths assume the list is sorted
        // by increasing distance.
        for (KeyEvents.EventItemReal e : event) {
            double distance = e.getEventLocationKm();
            double splice = e.getEventLoss();
            double reflect = e.getEventReflect();
            String comment = e.getEventCmt();
            // mEvtPoint is 1-based after this increment. It is compared with the list size to pick
            // out the last event.
            mEvtPoint++;
            // This start-of-line icon and its row captions are added at fixed x positions for
            // every event whose distance is non-zero, not only for the first event.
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
                // Absolute position from the start of the line, with three decimals.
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
                // Loss bands for REF labels: up to 0.7 dB is CON; 3 to 5 dB, 5 to 9, 9 to 13, 13
                // to 16 and 16 to 20 map to the splitter ratios shown. Each lower bound is
                // inclusive and each upper bound exclusive. Losses between 0.7 and 3 dB, 20 dB or
                // more, and negative values above the first band fall to the blank label.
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
                // j runs in step with mEvtPoint, so the red number is the event's 1-based index in
                // the whole list, counting events that drew nothing.
                tv_countPoint.setText(String.valueOf(j));
                FrameLayout.LayoutParams layoutCount = new FrameLayout.LayoutParams(300, 100);
                layoutCount.leftMargin = tempTopMargin;
                layoutCount.topMargin = 400;
                mapFrameLayout.addView(tv_countPoint, layoutCount);
                TextView tv_distancePoint = new TextView(MeasureActivity.this);
                tv_distancePoint.setTextSize(10);
                // Segment length measured from the previous event, whatever its type. preDistance
                // is updated only at the end of each iteration, so this still reads the previous
                // event's distance. For the first event it is 0.0, so the segment equals the
                // distance itself.
                tv_distancePoint.setText(String.format("%.3f", distance - preDistance) + "km");
                FrameLayout.LayoutParams layoutPeerPoint = new FrameLayout.LayoutParams(300, 100);
                // The REF segment label is shifted 35 px left of the midpoint. The LOS and end
                // labels use 15 and 25 px, so changing one offset does not move the others.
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
                // SPLICE requires both a loss of at most 0.3 dB and a reflectance of exactly 0. A
                // low-loss event with any non-zero reflectance skips the splitter bands, since
                // those start at 3 dB, and ends up blank.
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
                // The total is the last event's own distance, not a sum of segments. It therefore
                // relies on the last event being the farthest.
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
                // The segment label still follows the running half-step position, so it sits
                // between the previous slot and where the last slot would be, not the fixed end
                // marker.
                layoutPeerPoint.leftMargin = (tempButtomMargin - 25);
                layoutPeerPoint.topMargin = 400;
                mapFrameLayout.addView(tv_distancePoint, layoutPeerPoint);
            }
            // Updating preDistance and the positions after all drawing for this event is required.
            // Moving these lines up would make each segment read zero and shift every marker one
            // step right.
            preDistance = distance;
            tempTopMargin += TFixed;
            tempButtomMargin += TFixed;
            j++;
        }
        // The two connector images are shown only after the map is built, and they remain visible
        // on later calls.
        lineLayout.setVisibility(View.VISIBLE);
        lineLayout1.setVisibility(View.VISIBLE);
    }
}
