/*
 * Loads a trace file holding one float per line on a worker thread and turns it into a
 * MeasureDataItem. run first sets fixed defaults, taking the pixel spacing from the fast-mode
 * preference. It then reads every line, records the line count as the data count, and adds one
 * point per value, with X equal to the value's 1-based position times the pixel spacing. The
 * result or the failure goes to the Callback from this thread. parserLine handles an index;value
 * line format instead, filling settings from indices 0 to 6 and thinning the remaining points.
 */
package com.alnevex.minion_x.parser;

import android.content.Context;

import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.preference.PrefManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class OpenDatFileThread extends Thread {
	private static final String TAG = "OpenDatFileThread";
	private int maxCount;
	private int dataCount;
	private float saveYValue;
	private Context context;
	private File openFile;
	private Callback callback;
	private MeasureDataItem measureData;

	public OpenDatFileThread(Context context, String filePath, Callback callback) {
		this.context = context;
		this.openFile = new File(filePath);
		this.callback = callback;
		this.measureData = new MeasureDataItem();
		this.dataCount = 0;
	}

	@Override
	public void run() {
		super.run();
		try {
			BufferedReader in = new BufferedReader(new FileReader(openFile));
			// Must run before onPoint, since every X value is scaled by the pixel spacing set
			// here.
			initGraphParameter();
			ArrayList<Float> arrOneLineMeasruData = new ArrayList<Float>();
			String fString;
			float fData;
			
			while (true) {
				fString = in.readLine();
				if(fString == null) 
					break;
					
				// A blank or non-numeric line throws NumberFormatException, which ends the read
				// through the error callback below.
				fData = Float.parseFloat(fString);
				arrOneLineMeasruData.add(fData);
			}
			
			in.close();		
			initGraphLength(String.format("%d", arrOneLineMeasruData.size()));
			
			// dataCount starts at 0, so with fast mode on the third value lands at X = 3 × 0.025 =
			// 0.075.
			for(int i = 0; i < arrOneLineMeasruData.size(); i++) {
				onPoint(arrOneLineMeasruData.get(i));
			}
						
			this.callback.onCompleted(true, measureData);
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
			this.callback.onError();
		}
	}

	/**
	 * The index and the value are split and parsed outside the try, so a line without ';' or with
	 * a non-integer index throws to the caller, while a bad value is only printed.
	 */
	private void parserLine(String line) {
		String[] orgData = line.split(";");
		int lineNo = Integer.parseInt(orgData[0]);
		String data = orgData[1];
		
		try {
			switch (lineNo) {
			case 0:
				this.measureData.setPixelDistance(Float.parseFloat(data));
				break;
			case 1:
				this.measureData.setDynamicRange(Float.parseFloat(data));
				break;
			case 2:
				this.measureData.setPulse(Float.parseFloat(data));
				break;
			case 3:
				this.measureData.setWaveLength(Float.parseFloat(data));
				break;
			case 4:
				this.measureData.setAvrTime(Float.parseFloat(data));
				break;
			case 5:
				this.measureData.setDataCount(Integer.parseInt(data));
				maxCount = this.measureData.getDataCount();
				LogUtil.d(TAG, "data Length = " + maxCount);
				break;
			case 6:
				this.measureData.setFiberPortNo(Integer.parseInt(data));
				break;
			default:
				float yValue = Float.parseFloat(data);
				// Example with maxCount 3 and values 3, 3, 5: the first seeds saveYValue and,
				// matching it, is skipped; the second is skipped too; the third differs and gives
				// the single point at X = 3 × spacing, Y = 5.
				if (this.dataCount == 0) {
					this.saveYValue = yValue;
				}
				
				this.dataCount++;
				// Only points where the value changes (and the last one) are kept
				if (this.saveYValue != yValue || this.dataCount == maxCount) {
					this.saveYValue = yValue;
					float xValue = this.dataCount * this.measureData.getPixelDistance();
					this.measureData.addXValue(xValue);
					this.measureData.addYValue(yValue);
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initGraphParameter() {
		try {
			PrefManager pref = PrefManager.getInstance(this.context);
			
			// If anything here throws, the settings not yet set stay at zero, and a zero spacing
			// puts every X at 0.
			if(pref.getFastMode() == 1) {
				this.measureData.setPixelDistance(Float.parseFloat("0.025"));
			} else {
				this.measureData.setPixelDistance(Float.parseFloat("0.0025"));
			}
			
			this.measureData.setDynamicRange(Float.parseFloat("1"));
			this.measureData.setPulse(Float.parseFloat("0.0000016"));
			this.measureData.setWaveLength(Float.parseFloat("1310"));
			this.measureData.setAvrTime(Float.parseFloat("1"));
			this.measureData.setFiberPortNo(Integer.parseInt("1"));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void initGraphLength(String data) {
		try {
			this.measureData.setDataCount(Integer.parseInt(data));
			maxCount = this.measureData.getDataCount();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void onPoint(float fdata) {
		float xValue, yValue;
		yValue = fdata;
		
		try {
			this.dataCount++;
			xValue = this.dataCount * this.measureData.getPixelDistance();
			this.measureData.addXValue(xValue);
			this.measureData.addYValue(yValue);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	public interface Callback {
		void onCompleted(boolean success, MeasureDataItem measureData);

		void onError();
	}
}
