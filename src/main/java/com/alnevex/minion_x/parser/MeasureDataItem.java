/*
 * Holds one measured trace as two parallel float lists, where the X value at index i pairs with
 * the Y value at index i, together with the acquisition settings that produced it, and can be
 * serialized as a whole.
 */
package com.alnevex.minion_x.parser;

import java.io.Serializable;
import java.util.ArrayList;

public class MeasureDataItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private float pixelDistance;
	private float dynamicRange;
	private float pulse;
	private float waveLength;
	private float avrTime;
	private int dataCount;
	private int fiberPortNo;
	/**
	 * Nothing ties the lengths of the two lists together; callers keep them equal by adding to
	 * both for each point.
	 */
	private ArrayList<Float> arrXValue;
	private ArrayList<Float> arrYValue;

	public MeasureDataItem() {
		arrXValue = new ArrayList<Float>();
		arrYValue = new ArrayList<Float>();
	}

	public float getPixelDistance() {
		return this.pixelDistance;
	}

	public void setPixelDistance(float distance) {
		this.pixelDistance = distance;
	}

	public float getDynamicRange() {
		return this.dynamicRange;
	}

	public void setDynamicRange(float dr) {
		this.dynamicRange = dr;
	}

	public float getPulse() {
		return this.pulse;
	}

	public void setPulse(float times) {
		this.pulse = times;
	}

	public float getWaveLength() {
		return this.waveLength;
	}

	public void setWaveLength(float waveLength) {
		this.waveLength = waveLength;
	}

	public float getAvrTime() {
		return this.avrTime;
	}

	public void setAvrTime(float average) {
		this.avrTime = average;
	}

	public int getDataCount() {
		return this.dataCount;
	}

	public void setDataCount(int count) {
		this.dataCount = count;
	}

	public int getFiberPortNo() {
		return this.fiberPortNo;
	}

	public void setFiberPortNo(int fiberPortNo) {
		this.fiberPortNo = fiberPortNo;
	}

	public ArrayList<Float> getArrXValue() {
		return arrXValue;
	}

	/**
	 * The given list is stored as is, so later changes by the caller show up here, and a null list
	 * makes addXValue throw NullPointerException.
	 */
	public void setArrXValue(ArrayList<Float> arrXValue) {
		this.arrXValue = arrXValue;
	}

	public void addXValue(Float value) {
		this.arrXValue.add(value);
	}

	public ArrayList<Float> getArrYValue() {
		return arrYValue;
	}

	public void setArrYValue(ArrayList<Float> arrYValue) {
		this.arrYValue = arrYValue;
	}

	public void addYValue(Float value) {
		this.arrYValue.add(value);
	}

	/**
	 * With 0.0025 per pixel and 4000 points this gives about 10.0; it uses the stored count, not
	 * the sizes of the lists.
	 */
	public float getMaxDistance() {
		return pixelDistance * dataCount;
	}
}
