package com.alnevex.minion_x.view.measurement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alnevex.minion_x.chart.SetupLineChart;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.Sor;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MeasureActivity extends Activity
		implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener{
	private Context context;
	private PrefManager pref;
	
	private LinearLayout chartLayout;
    private GraphicalView chartView; 
    XYMultipleSeriesRenderer renderer;      
    private XYMultipleSeriesDataset dataset;
    private List<double[]> xValues;
    private List<double[]> yValues;
    private double[] XValuesSeriesZero;
    private double[] YValuesSeriesZero;
    private double[] xDataArray1;
    private double[] yDataArray1;
    private int[] lineColors;
    private PointStyle[] lineStyles;
	private String[] lineTitles;	
    private float MAX_X;
    private double LIMIT_X = 0.005;
    private double LIMIT_Y = 2.5;
    private float MIN_Y = -40.0f;
    
    private String[] arrDistanceSpan;
    private TextView textDistanceSpan;
    private TextView textPulseWidth;
    public boolean barAFlag;
    public boolean barBFlag;
    public double aBarXValue = 0.0;
    public double bBarXValue = 0.0;
    private double hBarYValue = 0.0;

    private Sor orgSor;
    private int mMode = 0;
    private double m_step;
    private double currentMaxX;
    private double currentMinX;
    private int graphWidth;
    private float pixelDistance;
    private float range;
    
    private int m_realTimeSeq;
    private int realTimeMode;
    private float zoomRate = 2;
    
    private int AdetailDelta = 0;
    private int BdetailDelta = 0;
    private float INTERPOLATION_FACTOR = 4.0f;

    private int rt = 0;
    
    public void LongClickArrowRightFast() {
        selectArrowFast(false, true);
        rightArrowActionFast();
        // Both cursors are clamped to [0, range] after the move, so a fast step past either end
        // pins the bar at the edge instead of leaving the axis.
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

        // The step size for the redraw follows the visible X span: spans up to 13 pass 1, up to 31
        // pass 100, and anything wider passes 200.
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
        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        graphWidth = chartView.getWidth() - margins[1] - margins[3];
        // The step is 1/200 of the visible X span, so one press moves a bar by the same fraction
        // at any zoom; e.g. a 0 to 20 km view gives a 0.1 km step.
        m_step = (currentMaxX - currentMinX) / 200.0;
        if(barAFlag) {
            // The fine branch is taken when the step is under half of pixelDistance; the step is
            // then raised to pixelDistance and the bar advances by a quarter of it per press.
            if(m_step < pixelDistance / 2) {
                if(m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // The counter cycles 0 to 3; on every fourth press (back to 0) the bar snaps to
                // the nearest sample in xDataArray1, so sub-sample moves stay aligned with the
                // trace.
                AdetailDelta++;
                if(AdetailDelta < 0)
                    AdetailDelta = 3;
                else if(AdetailDelta >= 4)
                    AdetailDelta = 0;

                aBarXValue += m_step / INTERPOLATION_FACTOR;
                if(AdetailDelta == 0) {
                    // Unlike the coarse branch, this snap has no null check on xDataArray1.
                    aBarXValue = xDataArray1[convertKmIdx((float)(aBarXValue + (m_step / 4)))];
                }

                try {
                    // The 100 ms sleep runs on the calling thread and paces repeated fine moves.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if(m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta = 0;
                // In the coarse branch the bar moves a whole step and is then snapped to a sample,
                // so its position always matches a data point when data exists.
                aBarXValue += m_step;
                if(xDataArray1 != null)
                    aBarXValue = xDataArray1[convertKmIdx((float)aBarXValue)];
                // The bar is kept from falling below the left edge of the visible axis.
                if(aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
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
                if(bBarXValue < currentMinX) {
                    bBarXValue = currentMinX;
                }
            }
        }
	}

	/**
	 * This is the same as rightArrowAction except that the step is 1/20 of the visible span, ten
	 * times larger; e.g. a 0 to 20 km view gives 1 km per press.
	 */
	private void rightArrowActionFast() {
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
                if(aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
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
                if(bBarXValue < currentMinX) {
                    bBarXValue = currentMinX;
                }
            }
        }
    }
	
	/**
	 * When pulseWidthEx is -1 the label shows "Auto". Otherwise the "A)" prefix appears when the
	 * span or the stored pulse width is on auto.
	 */
	private void showTextPulseWidthAuto(int pulseWidthEx) {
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
	

	/**
	 * When the stored span is 0 the pulse width label shows "Span-Auto" whatever value is passed
	 * in.
	 */
	private void showTextPulseWidth(int pulseWidthEx) {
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
	
	
	/**
	 * A span of 0 means auto mode and disables the auto-dependent buttons. A nonzero span is shown
	 * as the first preset from index 2 onward that lies within plus or minus 20% of it; e.g. 9.5
	 * matches a "10" preset and shows "10.0 Km".
	 */
	private void showTextDistanceSpan(float distanceSpanEx) {
		if(distanceSpanEx != 0.0f) {	
			autoEnableBtn();
			float prefSpanEx = pref.getDistanceSpanEx();
			boolean ubutFlag = false;
			for(int i=2;i<arrDistanceSpan.length;i++) {
				float fSpanEx = Float.valueOf(arrDistanceSpan[i]);
				if(fSpanEx*0.8 < distanceSpanEx && distanceSpanEx <fSpanEx*1.2) {
					if(prefSpanEx == 0.0) {
						textDistanceSpan.setText("A)" + String.format("%.1f", fSpanEx) + " Km");
					} else {
						textDistanceSpan.setText(String.format("%.1f", fSpanEx) + " Km");
					}					
					ubutFlag = true;
					break;
				} 
			}
			// When no preset lies within 20%, the raw span is printed without rounding to a
			// preset.
			if(ubutFlag == false) {
				textDistanceSpan.setText(String.format("%.1f", distanceSpanEx) + " Km");
			}
		} else {
			textDistanceSpan.setText("Auto");
			autoDisableBtn();
		}
	}

	
	private void initRenderer() {		
		float min_y = getMINY(yDataArray1);

		// A MAX_X of 0 means no range is known yet, so 50 km is used as the default axis.
		if(MAX_X == 0) {
			MAX_X = 50.0f;
		}
		// The placeholder series gets about one point per km, rounded; e.g. MAX_X 50 gives 50
		// points spaced 1 km apart.
		initXYValueSeriesZero((float)MAX_X, (int)(MAX_X+0.5));
			
		if(realTimeMode==0) {
			// A stored bar position beyond the axis resets both bars to 0, not just the one that
			// is out of range.
			if(pref.getBarApos()>MAX_X || pref.getBarBpos()>MAX_X) {
				SettingRenderer((float)MAX_X, (float)min_y, 0.0f, 0.0f);	
			} else {
				SettingRenderer((float)MAX_X, (float)min_y, (float)pref.getBarApos(),(float)pref.getBarBpos());
			}		
		} else {
			// In real-time mode only the first frame (rt == 0) loads the bar positions from
			// preferences. Later frames keep the bars where the user left them.
			if(rt==0) {
				if(pref.getBarApos()>MAX_X || pref.getBarBpos()>MAX_X) {
					SettingRenderer((float)MAX_X, (float)min_y, 0.0f, 0.0f);	
				} else {
					SettingRenderer((float)MAX_X, (float)min_y, (float)pref.getBarApos(),(float)pref.getBarBpos());
				}	
			} else {
				SettingRenderer((float)MAX_X, (float)min_y, (float)aBarXValue, (float)bBarXValue);	
			}
			rt++;
			m_realTimeSeq++;
		}		
	}	
	
	private void initRendererModSor() {
		float min_y = getMINY(yDataArray1);
		
		if(MAX_X == 0) {
			MAX_X = 50.0f;
		}
		initXYValueSeriesZero((float)MAX_X, (int)(MAX_X+0.5));
			
		if(pref.getBarApos()>MAX_X || pref.getBarBpos()>MAX_X) {
			SettingRenderer((float)MAX_X, (float)min_y, 0.0f, 0.0f);	
		} else {
			SettingRenderer((float)MAX_X, (float)min_y, (float)pref.getBarApos(),(float)pref.getBarBpos());
		}					
	}	
	
	/**
	 * This returns the lowest Y value, but never higher than MIN_Y (-40 dB); a null array yields
	 * MIN_Y itself.
	 */
	private float getMINY(double[] yDataArray2) {
		double min_y = MIN_Y;
		if(yDataArray2==null) {
			return (float)min_y;
		}
		for(double data : yDataArray2) {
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
        float x_unit = X_MAX/INIT_CNT;

        XValuesSeriesZero = new double[INIT_CNT];
        YValuesSeriesZero = new double[INIT_CNT];
        for(int i=0;i<INIT_CNT;i++){
            XValuesSeriesZero[i] = x_min+x_unit*i;
            YValuesSeriesZero[i] = 0;
        }
    }
    
	/**
	 * This rebuilds the whole chart view. Cursor series are added before addEvent so their order
	 * in xValues matches the titles and colours built in setLineTitleColorStyles.
	 */
	private void SettingRenderer(float X_MAX, float Y_MAX, float aBar, float bBar) {
		float x_min = 0;
        float x_max = 1;
        float y_min = 0; 
        float y_max = 0;
        zoomRate = 2;

		if(chartView != null) {
            chartView = null;
        }
        aBarXValue = aBar;
        bBarXValue = bBar;
        if(pref.getRealTimeMode()==0) {
        	updateABValueLayoutView();
        } else {
        	updateABValueLayoutView();
        } 
		xValues = new ArrayList<>();
        yValues = new ArrayList<>();
        if(xDataArray1==null || xDataArray1.length==0) {
        	xValues.add(XValuesSeriesZero);
        	yValues.add(YValuesSeriesZero);
        } else {
        	xValues.add(xDataArray1);
        	yValues.add(yDataArray1);
        }           
        
        addABBarClickPoint(aBar, bBar);
        addHBarClickPoint(hBarYValue);

        // On the first real-time frame the event range comes from the full axis. Otherwise it uses
        // the current renderer bounds, so the renderer must already exist here.
        if(realTimeMode == 1 && m_realTimeSeq == 0) {
            addEvent(0, X_MAX, Y_MAX, 0);
        } else {
            // These bounds are read before the renderer is replaced below, so the user's zoom can
            // be restored afterwards.
            x_min = (float) renderer.getXAxisMin();
            x_max = (float) renderer.getXAxisMax();
            y_min = (float) renderer.getYAxisMin();
            y_max = (float) renderer.getYAxisMax();
            addEvent(x_min, x_max, y_min, y_max);
        }
		setLineTitleColorStyles();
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
        int Y_max = (int)0.0;
		
        SetupLineChart.setChartSettings(renderer,"","Km","dB",0, MAX_X, Y_min, Y_max, Color.LTGRAY, Color.LTGRAY);

        // In real time after the first frame the previous zoom window is reapplied, so streaming
        // updates do not reset the view.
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
        // Pan and zoom are bounded to 0..X_MAX in X and Y_MAX..0 in Y, with Y_MAX being the
        // minimum level found by getMINY.
        renderer.setPanLimits(new double[] {0, X_MAX, Y_MAX, 0});
        renderer.setZoomLimits(new double[] {0, X_MAX, Y_MAX, 0});
        renderer.setClickEnabled(false);
        renderer.setSelectableBuffer(50);
        renderer.setShowLegend(false);
        renderer.setInScroll(false);
        dataset = SetupLineChart.buildDataset(lineTitles,xValues,yValues);
        
        // When an orgSor exists, mode 1 is set and events are applied before the chart view is
        // created from the dataset.
        if(orgSor != null) {
        	mMode = 1;
        	eventView();
        } 
		
        chartView = ChartFactory.getLineChartView(context, dataset, renderer);       
        chartView.setOnLongClickListener(this);
        if(chartLayout!=null) {
        	if(chartLayout.getChildCount()>0) {
        		chartLayout.removeAllViews();
        	}       
        } 
        
        LogUtil.d("MeasureActivity", "aBar = " + aBar + ", bBar = " + bBar );
        
        // chartLayout is dereferenced here without the null check used above.
        chartLayout.addView(chartView);
    }
	
	/**
	 * The colour, style and title arrays must line up index for index with the series in xValues:
	 * the trace or placeholder, A bar, B bar, H bar, then events.
	 */
	private void setLineTitleColorStyles() {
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

		// The first four series are fixed, so events begin at index 4 and are named from event1.
		for(int i=4;i<xValues.size();i++) {
			arrTitle.add("event"+(i-3));
			arrColor.add(Color.RED);
			arrStyle.add(PointStyle.TRIANGLE);
		}
		
		lineColors = new int[arrColor.size()];
		lineStyles = new PointStyle[arrStyle.size()];
		// The title array is sized from the colour list; both lists always grow together, so the
		// lengths match.
		lineTitles = new String[arrColor.size()];
		
		for(int i=0;i<arrColor.size();i++) {			
			lineColors[i] = arrColor.get(i);
			lineStyles[i] = arrStyle.get(i);
			lineTitles[i] = arrTitle.get(i);
		}	
	}

}
