/*
 * Holds measurement settings as plain fields with getters and setters, and renders them in two
 * forms. getString writes seven of the older fields as "index;value" lines, while getBytes packs
 * mostly the "Ex" fields into a fixed 36-byte block through CommonUtil's converters. Nothing here
 * checks ranges or links one field to another, so callers must fill the fields before calling
 * either method. Any field left unset goes out as its initial value, an empty string or zero.
 */
package com.alnevex.minion_x.view.measurement;

import com.alnevex.minion_x.common.CommonUtil;

public class SetParams {

    private String pixDistance = "";
    private int dynamicRange = 0;
    private int pulse = 0;
    private int waveLength = 0;
    private int avrTime = 0;
    private int logCount = 0;
    private int fiberUnit = 0;
    private float ior = 0.0f;
    private float rso = 0.0f;
    
    private int fiberEx = 0;
    private int waveLenEx = 0;
    /**
     * Neither this field nor eventThreshold10Ex has an initializer, so as Java fields both start
     * at zero like the others.
     */
    private int codeLenEx;

    private int txModeEx = 0;
    private int distanceEx = 0;
    private int distanceSpanEx = 0;
    private int pulseWidthEx = 0;
    private long samplingMhzEx = 0;
    private int averageEx = 0;
    private int readLenEx = 0;
    private float IOREx = 0;
    private int eventThreshold10Ex;

	public String getPixDistance() {
		return pixDistance;
	}
	
	public void setPixDistance(String pixDistance) {
		this.pixDistance = pixDistance;
	}
	
	public int getDynamicRange() {
		return dynamicRange;
	}
	
	public void setDynamicRange(int dynamicRange) {
		this.dynamicRange = dynamicRange;
	}
	
	public int getPulse() {
		return pulse;
	}
	
	/**
	 * This is the only setter for pulse, the value getPulse returns and getString emits under key
	 * 2.
	 */
	public void setPulseOld(int pulse) {
		this.pulse = pulse;
	}
	
	public int getWaveLength() {
		return waveLength;
	}
	
	public void setWaveLength(int waveLength) {
		this.waveLength = waveLength;
	}
	
	public int getAvrTime() {
		return avrTime;
	}
	
	public void setAvrTime(int avrTime) {
		this.avrTime = avrTime;
	}
	
	public int getLogCount() {
		return logCount;
	}
	
	public void setLogCount(int logCount) {
		this.logCount = logCount;
	}
	
	public int getFiberUnit() {
		return fiberUnit;
	}
	
	public void setFiberUnit(int fiberUnit) {
		this.fiberUnit = fiberUnit;
	}
	
	public float getIor() {
		return ior;
	}
	
	public void setIor(float ior) {
		this.ior = ior;
	}
	
	public float getRso() {
		return rso;
	}
	
	public void setRso(float rso) {
		this.rso = rso;
	}
	
	public int getFiberEx() {
		return fiberEx;
	}

	public void setFiberEx(int fiberEx) {
		this.fiberEx = fiberEx;
	}

	public int getWaveLenEx() {
		return waveLenEx;
	}

	public void setWaveLenEx(int waveLenEx) {
		this.waveLenEx = waveLenEx;
	}
	
	public int getCodeLenEx() {
		return codeLenEx;
	}

	public void setCodeLenEx(int codeLenEx) {
		this.codeLenEx = codeLenEx;
	}
	
	public int getTxModeEx() {
		return txModeEx;
	}

	public void setTxModeEx(int txModeEx) {
		this.txModeEx = txModeEx;
	}

	/**
	 * Reads distanceEx, the value getBytes writes into the first four bytes of the block.
	 */
	public int getDistanceSpanEx() {
		return distanceEx;
	}

	public void setDistanceSpanEx(int distanceEx) {
		this.distanceEx = distanceEx;
	}

	public int getPulseWidthEx() {
		return pulseWidthEx;
	}

	public void setPulseWidthEx(int pulseWidthEx) {
		this.pulseWidthEx = pulseWidthEx;
	}

	public long getSamplingMhzEx() {
		return samplingMhzEx;
	}

	public void setSamplingMhzEx(long samplingMhzEx) {
		this.samplingMhzEx = samplingMhzEx;
	}

	public int getAverageEx() {
		return averageEx;
	}

	public void setAverageEx(int averageEx) {
		this.averageEx = averageEx;
	}

	public int getReadLenEx() {
		return readLenEx;
	}

	public void setReadLenEx(int readLenEx) {
		this.readLenEx = readLenEx;
	}

	public float getIOREx() {
		return IOREx;
	}

	public void setIOREx(float IOREx) {
		this.IOREx = IOREx;
	}
	public void setEventThreshold10Ex(int eventThreshold10Ex){
		this.eventThreshold10Ex = eventThreshold10Ex;
	}

	public int getEventThreshold10Ex(){
		return eventThreshold10Ex;
	}
	
	/**
	 * Builds one line per field in the form "index;value\n" for keys 0 to 6, in the order
	 * pixDistance, dynamic range, pulse, wavelength, average time, log count and fiber unit. ior,
	 * rso and the Ex fields are left out. With every field at its initial value, the first two
	 * lines are "0;\n" and "1;0\n".
	 */
	public String getString() {
		String retStr = "0;" + getPixDistance() + "\n";
		retStr += "1;" + getDynamicRange() + "\n";
		retStr += "2;" + getPulse() + "\n";
		retStr += "3;" + getWaveLength() + "\n";
		retStr += "4;" + getAvrTime() + "\n";
		retStr += "5;" + getLogCount() + "\n";
		retStr += "6;" + getFiberUnit() + "\n";

		return retStr;
	}
	
	/**
	 * Fills the buffer in a fixed order, copying each converted value at the running offset. There
	 * are eight 4-byte fields and two 2-byte fields, so 8 × 4 + 2 × 2 = 36 bytes. Byte order, and
	 * how the float and long values become bytes, are decided by CommonUtil.
	 */
	public byte[] getBytes() {
    	
		// The size must equal the sum of the widths in the layout below. If a field is added, or a
		// converter returns more bytes than listed, System.arraycopy throws
		// IndexOutOfBoundsException.
		byte[] buff = new byte[36];
		int offset = 0;
		
		byte[] arr_data = null;
		
		// ||--4BYTE--|--4BYTE--|--4BYTE--|--4BYTE--|--4BYTE--|--2BYTE--|--2BYTE--|--4BYTE--|--4BYTE--|--4BYTE--||

		arr_data = CommonUtil.convert4Byte(getDistanceSpanEx());
		System.arraycopy(arr_data, 0, buff, offset, arr_data.length);
		offset += arr_data.length;
		
		// The second slot, bytes 4 to 7, carries avrTime; averageEx goes later, at offset 28.
		arr_data = CommonUtil.convert4Byte(getAvrTime());
		System.arraycopy(arr_data, 0, buff, offset, arr_data.length);
		offset += arr_data.length;
		
		arr_data = CommonUtil.convert4Byte(getPulseWidthEx());
		System.arraycopy(arr_data, 0, buff, offset, arr_data.length);
		offset += arr_data.length;
		
		arr_data = CommonUtil.convert4Byte(getIOREx());
		System.arraycopy(arr_data, 0, buff, offset, arr_data.length);
		offset += arr_data.length;

		arr_data = CommonUtil.convert4Byte(getWaveLenEx());
		System.arraycopy(arr_data, 0, buff, offset, arr_data.length);
		offset += arr_data.length;

		// The offset is 20 here. The two 2-byte fields fill bytes 20 to 23, so the remaining
		// 4-byte fields start at 24.
		arr_data = CommonUtil.convert2Byte(getTxModeEx());
		System.arraycopy(arr_data, 0, buff, offset, arr_data.length);
		offset += arr_data.length;

		arr_data = CommonUtil.convert2Byte(getEventThreshold10Ex());
		System.arraycopy(arr_data, 0, buff, offset, arr_data.length);
		offset += arr_data.length;

		// samplingMhzEx is a long but is given a 4-byte slot, bytes 24 to 27.
		arr_data = CommonUtil.convert4Byte(getSamplingMhzEx());
		System.arraycopy(arr_data, 0, buff, offset, arr_data.length);
		offset += arr_data.length;
		
		arr_data = CommonUtil.convert4Byte(getAverageEx());
		System.arraycopy(arr_data, 0, buff, offset, arr_data.length);
		offset += arr_data.length;

		// This is the last field, bytes 32 to 35; the offset is not advanced because the buffer is
		// then full.
		arr_data = CommonUtil.convert4Byte(getReadLenEx());
		System.arraycopy(arr_data, 0, buff, offset, arr_data.length);
		
		return buff;
	}
}
