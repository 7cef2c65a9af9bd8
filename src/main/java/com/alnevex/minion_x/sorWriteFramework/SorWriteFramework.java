/*
 * Converts an EssentialParam and a list of events into SorBuilder scan, device and trace structs,
 * then saves them with buildAndSave. Afterwards it asks the Android media scanner to index the
 * path. writeFile takes EventSerial events, shifts the trace so its peak is zero, and sets the
 * event types itself. writeFile2 takes EventSorFormat events and copies the trace unchanged. Both
 * variants return the builder's short result unchanged.
 */
package com.alnevex.minion_x.sorWriteFramework;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.util.ArrayList;

public class SorWriteFramework {
	
	private Context context;
	
	
	public SorWriteFramework(Context c){

		this.context = c;
		
	}

	/**
	 * Preconditions: ep.fData must be non-null and non-empty, because fData[0] is read. The
	 * builder's trace buffer and event table must hold lDataCount samples and etsList.size()
	 * events, since they are written by index.
	 */
	public short writeFile(final String path, EssentialParam ep, ArrayList<EventSerial> etsList, byte saveMode) {

		short nResult = 0;
		SorBuilder.ST_SCANPARAM stScanParam = new SorBuilder.ST_SCANPARAM();
		SorBuilder.ST_DEVICEPARAM stDeviceParam = new SorBuilder.ST_DEVICEPARAM();
		SorBuilder.ST_OTDRDATA_EVENT stOtdrData = new SorBuilder.ST_OTDRDATA_EVENT();

		// 스캔 파라매터 입력
		stScanParam.fiberType = ep.fiberType;
		stScanParam.WaveLength = ep.waveLength_Essential;
		stScanParam.ScanRange_dataNum = ep.scanRange_dtsNum;
		stScanParam.PulseWidth = ep.pulseWidth_Essential;
		stScanParam.IOR = ep.ior_essential;
		stScanParam.AvgTime = ep.avgSec;
		stScanParam.LossThrd = ep.sensitivity;
		stScanParam.Unit = 1;
		stScanParam.XStartOffset = ep.xStartOffset;
		stScanParam.Timestamp = ep.timeStamp;

		// 데이타포인트 입력
		stOtdrData.lDataCount = ep.fData.length;
		
		stOtdrData.dbDistance = ep.essentialDistance;	// Range Scan distance
		// The size is cast to short; a list longer than 32767 wraps and the event loop then writes
		// no rows.
		stOtdrData.nEventCount = (short)etsList.size();			// Event Count
		
		// 디바이스 파라매터 입력
		stDeviceParam.BrandName = "GCI".toCharArray();
		stDeviceParam.MFGID = "OFIX_OTDR".toCharArray();
		stDeviceParam.MFGSN_debug = "A".toCharArray();
		stDeviceParam.ModuleID = "9001".toCharArray();
		Log.d("dd", String.copyValueOf(stDeviceParam.ModuleID));
		stDeviceParam.SN_debug = "A".toCharArray();
		
		//TraceData 입력
		float maxVal = ep.fData[0];
		// Finds the largest sample. Subtracting it below moves the peak to 0 and makes every other
		// point negative, so [-3, -1, -2] becomes [-2, 0, -1].
		for(int h = 1; h < stOtdrData.lDataCount; h++){
			if(ep.fData[h] > maxVal)
				maxVal = ep.fData[h];
		}
		for(int h = 0; h < stOtdrData.lDataCount; h++){
			stOtdrData.TraceDataBuf[h] = ep.fData[h] - maxVal;
		}
				
		//Event Table 입력
		for(int h = 0; h <stOtdrData.nEventCount; h++){
			stOtdrData.EventTable[h] = new SorBuilder.ST_EVENT();
			stOtdrData.EventTable[h].nStart =  (int)etsList.get(h).startPos;
			stOtdrData.EventTable[h].nEnd = (int)etsList.get(h).endPos;
			stOtdrData.EventTable[h].dfAttenuation = etsList.get(h).attLSA;
			stOtdrData.EventTable[h].dfTwoPtLoss = etsList.get(h).loss2P;
			stOtdrData.EventTable[h].dfLSAloss = etsList.get(h).lossLSA;
			stOtdrData.EventTable[h].dfReflectance = etsList.get(h).RTL;
			// Types other than 1 and 2 leave nType and EventCode at their ST_EVENT defaults.
			if(etsList.get(h).type == 1) {
				stOtdrData.EventTable[h].nType = 1;
				stOtdrData.EventTable[h].EventCode = "1F".toCharArray();
			}
			if(etsList.get(h).type == 2) {
				stOtdrData.EventTable[h].nType = 2;
				stOtdrData.EventTable[h].EventCode = "0F".toCharArray();
			}
			// These overrides run after the type checks, so the first row gets nType 0 and the
			// last gets nType 4, each keeping any EventCode set above. With a single event, the
			// last-row rule runs second and nType ends as 4.
			if(h == 0) {
				stOtdrData.EventTable[h].nType = 0;
			}
			if(h == stOtdrData.nEventCount-1) {
				stOtdrData.EventTable[h].nType = 4;
			}
			
		} 
		
		// (byte)255 equals -1, so only that value picks the first revision text pair; every other
		// saveMode picks the second.
		if(saveMode == (byte)255){
			stDeviceParam.SoftwareRev = "2.01".toCharArray();
			stDeviceParam.Other = "SR4731 issue1".toCharArray();
		}else{
			stDeviceParam.SoftwareRev = "2".toCharArray();
			stDeviceParam.Other = "SR4731 issue2".toCharArray();
		}
		
		char[] fileName = path.toCharArray();
		SorBuilder sorBuilderClass = new SorBuilder(this.context);
		nResult = sorBuilderClass.buildAndSave(fileName, stScanParam, stOtdrData, stDeviceParam);

		
		
		String[] s = {path};
		// media scan
		MediaScannerConnection.scanFile(context, s, null, null);

		return nResult;
	}

	/**
	 * Same flow as writeFile, with three differences: trace samples are copied without the peak
	 * shift, no event type is set here, and each row takes its EventSorFormat whole.
	 */
	public short writeFile2(final String path, EssentialParam ep, ArrayList<EventSorFormat> etsList2, byte saveMode) {

		short nResult = 0;
		SorBuilder.ST_SCANPARAM stScanParam = new SorBuilder.ST_SCANPARAM();
		SorBuilder.ST_DEVICEPARAM stDeviceParam = new SorBuilder.ST_DEVICEPARAM();
		SorBuilder.ST_OTDRDATA_EVENT stOtdrData = new SorBuilder.ST_OTDRDATA_EVENT();

		// 스캔 파라매터 입력
		stScanParam.fiberType = ep.fiberType;
		stScanParam.WaveLength = ep.waveLength_Essential;
		stScanParam.ScanRange_dataNum = ep.scanRange_dtsNum;
		stScanParam.PulseWidth = ep.pulseWidth_Essential;
		stScanParam.IOR = ep.ior_essential;
		stScanParam.AvgTime = ep.avgSec;
		stScanParam.LossThrd = ep.sensitivity;
		stScanParam.Unit = 1;
		stScanParam.XStartOffset = ep.xStartOffset;
		stScanParam.Timestamp = ep.timeStamp;

		// 데이타포인트 입력
		stOtdrData.lDataCount = ep.fData.length;

		stOtdrData.dbDistance = ep.essentialDistance;	// Range Scan distance
		stOtdrData.nEventCount = (short)etsList2.size();			// Event Count

		// 디바이스 파라매터 입력
		stDeviceParam.BrandName = "GCI".toCharArray();
		stDeviceParam.MFGID = "OFIX_OTDR".toCharArray();
		stDeviceParam.MFGSN_debug = "A".toCharArray();
		stDeviceParam.ModuleID = "9001".toCharArray();
		Log.d("dd", String.copyValueOf(stDeviceParam.ModuleID));
		stDeviceParam.SN_debug = "A".toCharArray();

		//TraceData 입력
		float maxVal = ep.fData[0];
		for(int h = 1; h < stOtdrData.lDataCount; h++){
			if(ep.fData[h] > maxVal)
				maxVal = ep.fData[h];
		}
		for(int h = 0; h < stOtdrData.lDataCount; h++){
			stOtdrData.TraceDataBuf[h] = ep.fData[h];
		}

		//Event Table 입력
		stOtdrData.nEventCount = (short) etsList2.size();
		for(int h = 0; h < etsList2.size(); h++){
			stOtdrData.EventTable2[h] = new SorBuilder.ST_EVENT2();

			// The event object is stored by reference, so the builder reads its keyEventSubBlock
			// as the caller left it.
			stOtdrData.EventTable2[h].eventSorFormat = etsList2.get(h);
			// Every row gets the same fixed event code and loss technique, whatever the
			// sub-block's own EC and LMT fields hold.
			stOtdrData.EventTable2[h].EventCode2 = "1F9999".toCharArray();
			stOtdrData.EventTable2[h].LossMeasureTech2 = "LS".toCharArray();
		}

		if(saveMode == (byte)255){
			stDeviceParam.SoftwareRev = "2.01".toCharArray();
			stDeviceParam.Other = "SR4731 issue1".toCharArray();
		}else{
			stDeviceParam.SoftwareRev = "2".toCharArray();
			stDeviceParam.Other = "SR4731 issue2".toCharArray();
		}

		char[] fileName = path.toCharArray();
		SorBuilder sorBuilderClass = new SorBuilder(this.context);
		nResult = sorBuilderClass.buildAndSave(fileName, stScanParam, stOtdrData, stDeviceParam);

		String[] s = {path};
		// media scan
		MediaScannerConnection.scanFile(context, s, null, null);

		return nResult;
	}

}
