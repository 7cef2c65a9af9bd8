/*
 * Holds the scan settings and trace samples that SorWriteFramework copies into a written trace
 * file. defaultParam resets every setting to fixed starting values, and prefParam overwrites them
 * from stored preferences and a wavelength string array. setData loads the samples with their sign
 * flipped and records how many there are. The writers read fData[0], so setData must run first,
 * because fData is null after defaultParam.
 */
package com.alnevex.minion_x.sorWriteFramework;

import android.content.Context;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.preference.PrefManager;

import java.util.ArrayList;
import java.util.Date;

public class EssentialParam {

	// current time in seconds, shifted by a fixed local offset
	long nowSeconds = new Date().getTime() / 1000 + 32399;

	/**
	 * Seconds value taken from field nowSeconds, truncated to int when prefParam runs.
	 */
	public int timeStamp;

	/**
	 * prefParam sets fiberType and waveLength_Essential as a pair, from the position of the
	 * matched wavelength string.
	 */
	public int fiberType;
	public int waveLength_Essential;
	public int pulseWidth_Essential;
	public float ior_essential;

	public int scanRange_dtsNum;
	public float sensitivity;
	public float essentialDistance;
	public int avgSec;

	/**
	 * Samples hold the negated input values; the array length equals scanRange_dtsNum after
	 * setData.
	 */
	public float[] fData;

    public int lossType;
    public float fiberEndLossThrd;
    public float rtlThrd;

	public int xStartOffset;

	private PrefManager pref;

	public void defaultParam()
	{
		this.timeStamp = 0;

		this.fiberType = 652;
	    this.waveLength_Essential = 1310;
	    this.pulseWidth_Essential = 300;
	    this.ior_essential = 1.468F;

		this.scanRange_dtsNum = 0;
		this.sensitivity = 1;
		this.essentialDistance = 1;
		this.avgSec = 1;
		this.fData = null;

		this.lossType = 0;
		this.fiberEndLossThrd = 0;
		this.rtlThrd = 0;

		this.xStartOffset = 0;
	}

	/**
	 * Negates each sample into a new array, so [2.5, -1.0] becomes [-2.5, 1.0]. An empty list
	 * gives a zero-length array, and a null element throws when it is unboxed.
	 */
	public void setData(ArrayList<Float> data) {
		int length = data.size();
		fData = new float[length];
		for (int i=0; i<length; i++)
		{
			fData[i] = data.get(i) * (-1);
		}
		this.scanRange_dtsNum = length;
	}

	public void prefParam(Context context)
	{
		// set preferences param
		PrefManager pref = PrefManager.getInstance(context);
		pref.getWavelenString();
		String[] strEssentialWvlen = context.getResources().getStringArray(R.array.wavelen_ex_xxx);

		ior_essential = pref.getIOREx();
		// The cast truncates the seconds value captured when this object was built, not at this
		// call.
		timeStamp = (int)nowSeconds;

		fiberType = 652;
		waveLength_Essential = 1310;
		pulseWidth_Essential = pref.getRealPulseWidth();
		// The search starts at index 1, so index 0 is never compared. With no match, the 652/1310
		// pair set just above stays. The break after the switch makes the first matching index
		// win.
		for(int i = 1; i< strEssentialWvlen.length; i++) {
			if(strEssentialWvlen[i].equals(pref.getWavelenString())) {
				switch (i) {
					case 1: {
						fiberType = 652;
						waveLength_Essential = 1310;
					}
					break;
					case 2: {
						fiberType = 652;
						waveLength_Essential = 1550;
					}
					break;
					case 3: {
						fiberType = 652;
						waveLength_Essential = 1625;
					}
					break;
					case 4: {
						fiberType = 652;
						waveLength_Essential = 1650;
					}
					break;
					case 5: {
						fiberType = 651;
						waveLength_Essential = 850;
					}
					break;
					case 6: {
						fiberType = 651;
						waveLength_Essential = 1300;
					}
					break;
					// Matching indexes above 6 land here and get the same pair as index 1.
					default:
						fiberType = 652;
						waveLength_Essential = 1310;
						break;
				}
				break;
			}
		}
	}
}
