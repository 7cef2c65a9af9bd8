/*
 * Holds one SOR parameter block as public fields. setParams fills the fields by parsing a raw byte
 * block, and the other methods derive a byte size, a distance in km and a total data-point count
 * from them. setParams reads each field in a fixed order from the front of the buffer and trims
 * the consumed bytes after every read, so each read depends on every earlier one having taken
 * exactly its width. getSize sums the widths the fields occupy and counts the three
 * per-pulse-width lists by their current length. realDistanceKm runs through calKm, which also
 * records the uncorrected distance in AutoKm.
 */
package com.alnevex.minion_x.sor;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.sorWriteFramework.CppUtil;

import java.util.ArrayList;

/**
 * <p>FxdParamsクラス</p>
 * <p>SORファイル随伴情報を格納するクラス</p>
 *
 */
public class FxdParams {

	/**
	 * コンストラクタ
	 */
	public FxdParams() {
		// The empty id, empty lists and fixed-length arrays set here let getSize and the
		// list-based methods run on a fresh object without null checks. The string fields
		// UD_unitOfDistance and TT_traceType stay null until setParams or their setters assign
		// them.
		this.FPID_blockId = "";
		this.DTS_dateTimeStamp = 0;
		// The array lengths of two, two and four are what getSize measures for the unit, trace
		// type and window coordinate entries.
		this.UD_unitOfDistance_CharArr = new char[2];
		this.AW_actualWavelength = 0;
		this.AO_acquitionOffset = 0;
		this.AOD_acquitionOffsetDistance = 0;
		this.TPW_totalNumOfPulseWidthsUsed = 0;
		this.PWU_pulseWidthsUsed = new ArrayList<Short>();
		this.DS_dataSpacing = new ArrayList<Integer>();
		this.NPPW_numOfDataPoints = new ArrayList<Integer>();
		this.GI_groupIndex = 0;
		this.BC_backscatterCoefficient = 0;
		this.NAV_numOfAverage = 0;
		this.AT_averageTime = 0;
		this.AR_acquisitionRange = 0;
		this.ARD_aquisitionRangeDistance = 0;
		this.FPO_frontPanelOffset = 0;
		this.NF_noiseFloorLevel = 0;
		this.NFSF_noiseFloorScaleFactor = 0;
		this.PO_powerOffsetFirstPoint = 0;
		this.LT_lossThreshold = 0;
		this.RT_reflectionThreshold = 0;
		this.ET_endOfFiberThreshold = 0;
		this.TT_traceType_CharArr = new char[2];
		this.WC__windowCoordinates_Arr = new int[4];
	}

	/**
	 * SORファイル随伴情報
	 */

	/**
	 * ブロック識別子
	 * NULL終端の文字列
	 */
	public String FPID_blockId;

	/**
	 * 時刻
	 */
	public int DTS_dateTimeStamp;

	/**
	 * 距離単位
	 * 2バイトの文字列
	 */
	public String UD_unitOfDistance;
	/**
	 * setParams and the setter write only the String field above, so this array keeps the length
	 * of two given by the constructor, and that length is what getSize counts.
	 */
	public char UD_unitOfDistance_CharArr[];

	/**
	 * 実測波長
	 */
	public short AW_actualWavelength;

	/**
	 * 測定開始点のオフセット値
	 */
	public int AO_acquitionOffset;

	/**
	 * 測定開始点のオフセット距離
	 */
	public int AOD_acquitionOffsetDistance;

	/**
	 * 使用パルス幅の数
	 */
	public short TPW_totalNumOfPulseWidthsUsed;

	/**
	 * 使用パルス幅
	 * 使用パルス幅の数分の情報
	 */
	public ArrayList<Short> PWU_pulseWidthsUsed = new ArrayList<Short>();

	/**
	 * データ間隔
	 * 使用パルス幅の数分の情報
	 */
	public ArrayList<Integer> DS_dataSpacing = new ArrayList<Integer>();
	/**
	 * データ点数
	 * 使用パルス幅の数分の情報
	 */
	public ArrayList<Integer> NPPW_numOfDataPoints = new ArrayList<Integer>();

	/**
	 * 群屈折率
	 * 単位：1e-5
	 */
	public int GI_groupIndex;

	/**
	 * 散乱係数
	 */
	public short BC_backscatterCoefficient;

	/**
	 * 平均化回数
	 */
	public int NAV_numOfAverage;

	/**
	 * 平均化時間
	 */
	public short AT_averageTime;

	/**
	 * 取得範囲
	 */
	public int AR_acquisitionRange;

	/**
	 * 取得範囲の距離
	 */
	public int ARD_aquisitionRangeDistance;

	/**
	 * フロントパネルのオフセット値
	 */
	public int FPO_frontPanelOffset;

	/**
	 * ノイズフロアレベル
	 */
	public short NF_noiseFloorLevel;

	/**
	 * ノイズフロアの倍率
	 */
	public short NFSF_noiseFloorScaleFactor;

	/**
	 * 先頭データ点の電力オフセット
	 */
	public short PO_powerOffsetFirstPoint;

	/**
	 * 損失閾値
	 */
	public short LT_lossThreshold;

	/**
	 * 反射閾値
	 */
	public short RT_reflectionThreshold;

	/**
	 * ファイバ終端閾値
	 */
	public short ET_endOfFiberThreshold;

	/**
	 * トレース種別
	 * 2バイトの文字列
	 */
	public String TT_traceType;
	/**
	 * As with the unit of distance, parsing sets only the String field, and this array keeps its
	 * constructor length of two for getSize.
	 */
	public char TT_traceType_CharArr[];

	/**
	 * 表示ウィンドウ座標
	 */
	public int WC1_windowCoordinates;
	public int WC2_windowCoordinates;
	public int WC3_windowCoordinates;
	public int WC4_windowCoordinates;
	/**
	 * Parsing writes the four separate WC fields above, while getSize measures this array, which
	 * holds four elements from the constructor.
	 */
	public int WC__windowCoordinates_Arr[];

	/**
	 * Returns the byte count of the block by adding the width CppUtil.sizeof reports for each
	 * field in the same order setParams reads them. The three lists are sized by element count
	 * times the element width, so the result grows with the lists actually stored rather than with
	 * the TPW value.
	 */
	public int getSize(){
		int size = 0;
		// One extra byte is counted for the null terminator that setParams strips from the id. The
		// String length counts characters, so this matches the byte count only while each
		// character of the id took one byte.
		size += this.FPID_blockId.length()+1;
		size += CppUtil.sizeof(DTS_dateTimeStamp);
		size += CppUtil.sizeof(UD_unitOfDistance_CharArr);
		size += CppUtil.sizeof(AW_actualWavelength);
		size += CppUtil.sizeof(AO_acquitionOffset);
		size += CppUtil.sizeof(AOD_acquitionOffsetDistance);
		size += CppUtil.sizeof(TPW_totalNumOfPulseWidthsUsed);
		// The count comes from the list size, not TPW_totalNumOfPulseWidthsUsed, so the two can
		// differ if the list or TPW is set separately.
		size += this.PWU_pulseWidthsUsed.size() * CppUtil.sizeof((short)0);
		size += this.DS_dataSpacing.size() * CppUtil.sizeof(0);
		size += this.NPPW_numOfDataPoints.size() * CppUtil.sizeof(0);
		size += CppUtil.sizeof(GI_groupIndex);
		size += CppUtil.sizeof(BC_backscatterCoefficient);
		size += CppUtil.sizeof(NAV_numOfAverage);
		size += CppUtil.sizeof(AT_averageTime);
		size += CppUtil.sizeof(AR_acquisitionRange);
		size += CppUtil.sizeof(ARD_aquisitionRangeDistance);
		size += CppUtil.sizeof(FPO_frontPanelOffset);
		size += CppUtil.sizeof(NF_noiseFloorLevel);
		size += CppUtil.sizeof(NFSF_noiseFloorScaleFactor);
		size += CppUtil.sizeof(PO_powerOffsetFirstPoint);
		size += CppUtil.sizeof(LT_lossThreshold);
		size += CppUtil.sizeof(RT_reflectionThreshold);
		size += CppUtil.sizeof(ET_endOfFiberThreshold);
		size += CppUtil.sizeof(TT_traceType_CharArr);
		size += CppUtil.sizeof(WC__windowCoordinates_Arr);
		return size;
	}

	///////////////////////////////////////////////////////////////////
	//Getter/Setter
	///////////////////////////////////////////////////////////////////
	/**
	 * @return fPID_blockId
	 */
	public String getFPID_blockId() {
		return FPID_blockId;
	}

	/**
	 * @param fPID_blockId セットする fPID_blockId
	 */
	public void setFPID_blockId(String fPID_blockId) {
		this.FPID_blockId = fPID_blockId;
	}

	/**
	 * @return dTS_dateTimeStamp
	 */
	public int getDTS_dateTimeStamp() {
		return DTS_dateTimeStamp;
	}

	/**
	 * @param dTS_dateTimeStamp セットする dTS_dateTimeStamp
	 */
	public void setDTS_dateTimeStamp(int dTS_dateTimeStamp) {
		this.DTS_dateTimeStamp = dTS_dateTimeStamp;
	}

	/**
	 * @return uD_unitOfDistance
	 */
	public String getUD_unitOfDistance() {
		return UD_unitOfDistance;
	}

	/**
	 * @param uD_unitOfDistance セットする uD_unitOfDistance
	 */
	public void setUD_unitOfDistance(String uD_unitOfDistance) {
		this.UD_unitOfDistance = uD_unitOfDistance;
	}

	/**
	 * @return aW_actualWavelength
	 */
	public int getAW_actualWavelength() {
		// The stored value is a short and is widened to int on return, while the setter still
		// takes a short, so callers must narrow a value before passing it back.
		return AW_actualWavelength;
	}

	/**
	 * @param aW_actualWavelength セットする aW_actualWavelength
	 */
	public void setAW_actualWavelength(short aW_actualWavelength) {
		this.AW_actualWavelength = aW_actualWavelength;
	}

	/**
	 * @return aO_acquitionOffset
	 */
	public int getAO_acquitionOffset() {
		return AO_acquitionOffset;
	}

	/**
	 * @param aO_acquitionOffset セットする aO_acquitionOffset
	 */
	public void setAO_acquitionOffset(int aO_acquitionOffset) {
		this.AO_acquitionOffset = aO_acquitionOffset;
	}

	/**
	 * @return aOD_acquitionOffsetDistance
	 */
	public int getAOD_acquitionOffsetDistance() {
		return AOD_acquitionOffsetDistance;
	}

	/**
	 * @param aOD_acquitionOffsetDistance セットする aOD_acquitionOffsetDistance
	 */
	public void setAOD_acquitionOffsetDistance(int aOD_acquitionOffsetDistance) {
		this.AOD_acquitionOffsetDistance = aOD_acquitionOffsetDistance;
	}

	/**
	 * @return tPW_totalNumOfPulseWidthsUsed
	 */
	public int getTPW_totalNumOfPulseWidthsUsed() {
		return TPW_totalNumOfPulseWidthsUsed;
	}

	/**
	 * @param tPW_totalNumOfPulseWidthsUsed セットする tPW_totalNumOfPulseWidthsUsed
	 */
	public void setTPW_totalNumOfPulseWidthsUsed(short tPW_totalNumOfPulseWidthsUsed) {
		this.TPW_totalNumOfPulseWidthsUsed = tPW_totalNumOfPulseWidthsUsed;
	}

	/**
	 * @return pWU_pulseWidthsUsed
	 */
	public ArrayList<Short> getPWU_pulseWidthsUsed() {
		return PWU_pulseWidthsUsed;
	}

	/**
	 * @param pWU_pulseWidthsUsed セットする pWU_pulseWidthsUsed
	 */
	public void setPWU_pulseWidthsUsed(ArrayList<Short> pWU_pulseWidthsUsed) {
		// The list given is stored by reference without a copy, so later changes made through the
		// caller's list appear in this object and in getSize and the distance methods.
		this.PWU_pulseWidthsUsed = pWU_pulseWidthsUsed;
	}

	/**
	 * @return dS_dataSpacing
	 */
	public ArrayList<Integer> getDS_dataSpacing() {
		return DS_dataSpacing;
	}

	/**
	 * @param dS_dataSpacing セットする dS_dataSpacing
	 */
	public void setDS_dataSpacing(ArrayList<Integer> dS_dataSpacing) {
		this.DS_dataSpacing = dS_dataSpacing;
	}

	/**
	 * @return nPPW_numOfDataPoints
	 */
	public ArrayList<Integer> getNPPW_numOfDataPoints() {
		return NPPW_numOfDataPoints;
	}

	/**
	 * @param nPPW_numOfDataPoints セットする nPPW_numOfDataPoints
	 */
	public void setNPPW_numOfDataPoints(ArrayList<Integer> nPPW_numOfDataPoints) {
		this.NPPW_numOfDataPoints = nPPW_numOfDataPoints;
	}

	/**
	 * @return gI_groupIndex
	 */
	public int getGI_groupIndex() {
		return GI_groupIndex;
	}

	/**
	 * @param gI_groupIndex セットする gI_groupIndex
	 */
	public void setGI_groupIndex(int gI_groupIndex) {
		this.GI_groupIndex = gI_groupIndex;
	}

	/**
	 * @return bC_backscatterCoefficient
	 */
	public int getBC_backscatterCoefficient() {
		return BC_backscatterCoefficient;
	}

	/**
	 * @param bC_backscatterCoefficient セットする bC_backscatterCoefficient
	 */
	public void setBC_backscatterCoefficient(short bC_backscatterCoefficient) {
		this.BC_backscatterCoefficient = bC_backscatterCoefficient;
	}

	/**
	 * @return nAV_numOfAverage
	 */
	public int getNAV_numOfAverage() {
		return NAV_numOfAverage;
	}

	/**
	 * @param nAV_numOfAverage セットする nAV_numOfAverage
	 */
	public void setNAV_numOfAverage(int nAV_numOfAverage) {
		this.NAV_numOfAverage = nAV_numOfAverage;
	}

	/**
	 * @return aT_averageTime
	 */
	public int getAT_averageTime() {
		return AT_averageTime;
	}

	/**
	 * @param aT_averageTime セットする aT_averageTime
	 */
	public void setAT_averageTime(short aT_averageTime) {
		this.AT_averageTime = aT_averageTime;
	}

	/**
	 * @return aR_acquisitionRange
	 */
	public int getAR_acquisitionRange() {
		return AR_acquisitionRange;
	}

	/**
	 * @param aR_acquisitionRange セットする aR_acquisitionRange
	 */
	public void setAR_acquisitionRange(int aR_acquisitionRange) {
		this.AR_acquisitionRange = aR_acquisitionRange;
	}

	/**
	 * @return aRD_aquisitionRangeDistance
	 */
	public int getARD_aquisitionRangeDistance() {
		return ARD_aquisitionRangeDistance;
	}

	/**
	 * @param aRD_aquisitionRangeDistance セットする aRD_aquisitionRangeDistance
	 */
	public void setARD_aquisitionRangeDistance(int aRD_aquisitionRangeDistance) {
		this.ARD_aquisitionRangeDistance = aRD_aquisitionRangeDistance;
	}

	/**
	 * @return fPO_frontPanelOffset
	 */
	public int getFPO_frontPanelOffset() {
		return FPO_frontPanelOffset;
	}

	/**
	 * @param fPO_frontPanelOffset セットする fPO_frontPanelOffset
	 */
	public void setFPO_frontPanelOffset(int fPO_frontPanelOffset) {
		this.FPO_frontPanelOffset = fPO_frontPanelOffset;
	}

	/**
	 * @return nF_noiseFloorLevel
	 */
	public int getNF_noiseFloorLevel() {
		return NF_noiseFloorLevel;
	}

	/**
	 * @param nF_noiseFloorLevel セットする nF_noiseFloorLevel
	 */
	public void setNF_noiseFloorLevel(short nF_noiseFloorLevel) {
		this.NF_noiseFloorLevel = nF_noiseFloorLevel;
	}

	/**
	 * @return nFSF_noiseFloorScaleFactor
	 */
	public int getNFSF_noiseFloorScaleFactor() {
		return NFSF_noiseFloorScaleFactor;
	}

	/**
	 * @param nFSF_noiseFloorScaleFactor セットする nFSF_noiseFloorScaleFactor
	 */
	public void setNFSF_noiseFloorScaleFactor(short nFSF_noiseFloorScaleFactor) {
		this.NFSF_noiseFloorScaleFactor = nFSF_noiseFloorScaleFactor;
	}

	/**
	 * @return pO_powerOffsetFirstPoint
	 */
	public int getPO_powerOffsetFirstPoint() {
		return PO_powerOffsetFirstPoint;
	}

	/**
	 * @param pO_powerOffsetFirstPoint セットする pO_powerOffsetFirstPoint
	 */
	public void setPO_powerOffsetFirstPoint(short pO_powerOffsetFirstPoint) {
		this.PO_powerOffsetFirstPoint = pO_powerOffsetFirstPoint;
	}

	/**
	 * @return lT_lossThreshold
	 */
	public int getLT_lossThreshold() {
		return LT_lossThreshold;
	}

	/**
	 * @param lT_lossThreshold セットする lT_lossThreshold
	 */
	public void setLT_lossThreshold(short lT_lossThreshold) {
		this.LT_lossThreshold = lT_lossThreshold;
	}

	/**
	 * @return rT_reflectionThreshold
	 */
	public int getRT_reflectionThreshold() {
		return RT_reflectionThreshold;
	}

	/**
	 * @param rT_reflectionThreshold セットする rT_reflectionThreshold
	 */
	public void setRT_reflectionThreshold(short rT_reflectionThreshold) {
		this.RT_reflectionThreshold = rT_reflectionThreshold;
	}

	/**
	 * @return eT_endOfFiberThreshold
	 */
	public int getET_endOfFiberThreshold() {
		return ET_endOfFiberThreshold;
	}

	/**
	 * @param eT_endOfFiberThreshold セットする eT_endOfFiberThreshold
	 */
	public void setET_endOfFiberThreshold(short eT_endOfFiberThreshold) {
		this.ET_endOfFiberThreshold = eT_endOfFiberThreshold;
	}

	/**
	 * @return tT_traceType
	 */
	public String getTT_traceType() {
		return TT_traceType;
	}

	/**
	 * @param tT_traceType セットする tT_traceType
	 */
	public void setTT_traceType(String tT_traceType) {
		this.TT_traceType = tT_traceType;
	}

	/**
	 * @return wC1_windowCoordinates
	 */
	public int getWC1_windowCoordinates() {
		return WC1_windowCoordinates;
	}

	/**
	 * @param wC1_windowCoordinates セットする wC1_windowCoordinates
	 */
	public void setWC1_windowCoordinates(int wC1_windowCoordinates) {
		this.WC1_windowCoordinates = wC1_windowCoordinates;
	}

	/**
	 * @return wC2_windowCoordinates
	 */
	public int getWC2_windowCoordinates() {
		return WC2_windowCoordinates;
	}

	/**
	 * @param wC2_windowCoordinates セットする wC2_windowCoordinates
	 */
	public void setWC2_windowCoordinates(int wC2_windowCoordinates) {
		this.WC2_windowCoordinates = wC2_windowCoordinates;
	}

	/**
	 * @return wC3_windowCoordinates
	 */
	public int getWC3_windowCoordinates() {
		return WC3_windowCoordinates;
	}

	/**
	 * @param wC3_windowCoordinates セットする wC3_windowCoordinates
	 */
	public void setWC3_windowCoordinates(int wC3_windowCoordinates) {
		this.WC3_windowCoordinates = wC3_windowCoordinates;
	}

	/**
	 * @return wC4_windowCoordinates
	 */
	public int getWC4_windowCoordinates() {
		return WC4_windowCoordinates;
	}

	/**
	 * @param wC4_windowCoordinates セットする wC4_windowCoordinates
	 */
	public void setWC4_windowCoordinates(int wC4_windowCoordinates) {
		this.WC4_windowCoordinates = wC4_windowCoordinates;
	}



	/**
	 * SORファイルから随伴情報を取得する
	 * @param byteSrc 随伴情報部分のbyte
	 * @return 常にtrue
	 */
	public boolean setParams(byte[] byteSrc) {
		// result is never changed, so the method either returns true or throws.
		boolean result = true;
		try {
			//FPID
			String fn_stFPID = "";
			// The id runs up to the first null byte that CommonUtil.indexOfNull finds. For
			// example, if the null is at offset 4, bytes 0 to 3 become the id and five bytes are
			// dropped, which removes the terminator as well.
			int fn_int_NullIndexOfStFPID = CommonUtil.indexOfNull(byteSrc);
			byte[] fn_byteSrcStFPID = CommonUtil.subBytes(byteSrc, 0, fn_int_NullIndexOfStFPID);
			fn_stFPID = CommonUtil.convertByteToString(fn_byteSrcStFPID);
			byte[] by_afterFPID = CommonUtil.removeByteArray(byteSrc, 0, fn_int_NullIndexOfStFPID + 1);

			//DTS
			byte[] fn_byteSrcIntDTS = CommonUtil.subBytes(by_afterFPID, 0, 4);

			// After the id, the fixed-width fields read before the lists take 18 bytes: 4 for DTS,
			// 2 for UD, 2 for AW, 4 for AO, 4 for AOD and 2 for TPW.
			int fn_intDTS = CommonUtil.convertByteArrayToInt(fn_byteSrcIntDTS);
			byte[] by_afterDTS = CommonUtil.removeByteArray(by_afterFPID, 0, 4);

			//UD
			byte[] fn_byteSrcUD = CommonUtil.subBytes(by_afterDTS, 0, 2);
			String fn_stUD = CommonUtil.convertByteToString(fn_byteSrcUD);
			byte[] by_afterUD = CommonUtil.removeByteArray(by_afterDTS, 0, 2);

			//AW
			byte[] fn_byteSrcAW = CommonUtil.subBytes(by_afterUD, 0, 2);
			short fn_swAW = CommonUtil.convertByteArrayToShort(fn_byteSrcAW);
			byte[] by_afterAW = CommonUtil.removeByteArray(by_afterUD, 0, 2);

			//AO
			byte[] fn_byteSrcAO = CommonUtil.subBytes(by_afterAW, 0, 4);
			int fn_intAO = CommonUtil.convertByteArrayToInt(fn_byteSrcAO);
			byte[] by_afterAO = CommonUtil.removeByteArray(by_afterAW, 0, 4);

			//AOD
			byte[] fn_byteSrcAOD = CommonUtil.subBytes(by_afterAO, 0, 4);
			int fn_intAOD = CommonUtil.convertByteArrayToInt(fn_byteSrcAOD);
			byte[] by_afterAOD = CommonUtil.removeByteArray(by_afterAO, 0, 4);

			//TPW
			byte[] fn_byteSrcTPW = CommonUtil.subBytes(by_afterAOD, 0, 2);
			short fn_swTPW = CommonUtil.convertByteArrayToShort(fn_byteSrcTPW);
			byte[] by_afterTPW = CommonUtil.removeByteArray(by_afterAOD, 0, 2);

			//PWU
			ArrayList<Short> fn_listPWU = new ArrayList<Short>();
			// The count comes from the TPW value just read. All PWU values are read first, then
			// all DS values and then all NPPW values, rather than interleaving them per pulse
			// width. With TPW of 2 this takes 4, 8 and 8 bytes, 20 in all, and a zero or negative
			// count reads nothing.
			for(int i_intCounter=0;i_intCounter<fn_swTPW;i_intCounter++){
				byte[] fn_byteSrcPWU = CommonUtil.subBytes(by_afterTPW, 0, 2);
				short fn_swPWU = CommonUtil.convertByteArrayToShort(fn_byteSrcPWU);
				// by_afterTPW is reassigned in place, so after the three loops it starts at GI.
				// Later reads depend on each loop consuming exactly its 2 or 4 bytes per entry.
				by_afterTPW = CommonUtil.removeByteArray(by_afterTPW, 0, 2);
				fn_listPWU.add(fn_swPWU);
			}

			//DS
			ArrayList<Integer>fn_listDS = new ArrayList<Integer>();
			// Each DS entry takes 4 bytes and is read only after every PWU entry has been
			// consumed.
			for(int i_intCounter=0;i_intCounter<fn_swTPW;i_intCounter++){
				byte[] fn_byteSrcIntDS = CommonUtil.subBytes(by_afterTPW, 0, 4);
				int fn_intDS = CommonUtil.convertByteArrayToInt(fn_byteSrcIntDS);
				by_afterTPW = CommonUtil.removeByteArray(by_afterTPW, 0, 4);
				fn_listDS.add(fn_intDS);
			}

			//NPPW
			ArrayList<Integer>fn_listNPPW = new ArrayList<Integer>();
			// Each NPPW entry takes 4 bytes, and this loop runs the same TPW times as the two
			// loops before it.
			for(int i_intCounter=0;i_intCounter<fn_swTPW;i_intCounter++){
				byte[] fn_byteSrcIntNPPW = CommonUtil.subBytes(by_afterTPW, 0, 4);
				int fn_intNPPW = CommonUtil.convertByteArrayToInt(fn_byteSrcIntNPPW);
				by_afterTPW = CommonUtil.removeByteArray(by_afterTPW, 0, 4);
				fn_listNPPW.add(fn_intNPPW);
			}

			//GI
			byte[] fn_byteSrcIntGI = CommonUtil.subBytes(by_afterTPW, 0, 4);
			int fn_intGI = CommonUtil.convertByteArrayToInt(fn_byteSrcIntGI);
			byte[] by_afterGI = CommonUtil.removeByteArray(by_afterTPW, 0, 4);

			//BC
			byte[] fn_byteSrcBC = CommonUtil.subBytes(by_afterGI, 0, 2);
			short fn_swBC = CommonUtil.convertByteArrayToShort(fn_byteSrcBC);
			byte[] by_afterBC = CommonUtil.removeByteArray(by_afterGI, 0, 2);

			//NAV
			byte[] fn_byteSrcIntNAV = CommonUtil.subBytes(by_afterBC, 0, 4);
			int fn_intNAV = CommonUtil.convertByteArrayToInt(fn_byteSrcIntNAV);
			byte[] by_afterNAV = CommonUtil.removeByteArray(by_afterBC, 0, 4);

			//AT
			byte[] fn_byteSrcAT = CommonUtil.subBytes(by_afterNAV, 0, 2);
			short fn_swAT = CommonUtil.convertByteArrayToShort(fn_byteSrcAT);
			byte[] by_afterAT = CommonUtil.removeByteArray(by_afterNAV, 0, 2);

			//AR
			byte[] fn_byteSrcIntAR = CommonUtil.subBytes(by_afterAT, 0, 4);
			int fn_intAR = CommonUtil.convertByteArrayToInt(fn_byteSrcIntAR);
			byte[] by_afterAR = CommonUtil.removeByteArray(by_afterAT, 0, 4);

			//ARD
			byte[] fn_byteSrcIntARD = CommonUtil.subBytes(by_afterAR, 0, 4);
			int fn_intARD = CommonUtil.convertByteArrayToInt(fn_byteSrcIntARD);
			byte[] by_afterARD = CommonUtil.removeByteArray(by_afterAR, 0, 4);

			//FPO
			byte[] fn_byteSrcIntFPO = CommonUtil.subBytes(by_afterARD, 0, 4);
			int fn_intFPO = CommonUtil.convertByteArrayToInt(fn_byteSrcIntFPO);
			byte[] by_afterFPO = CommonUtil.removeByteArray(by_afterARD, 0, 4);

			//NF
			byte[] fn_byteSrcNF = CommonUtil.subBytes(by_afterFPO, 0, 2);
			short fn_swNF = CommonUtil.convertByteArrayToShort(fn_byteSrcNF);
			byte[] by_afterNF = CommonUtil.removeByteArray(by_afterFPO, 0, 2);

			//NFSF
			byte[] fn_byteSrcNFSF = CommonUtil.subBytes(by_afterNF, 0, 2);
			short fn_swNFSF = CommonUtil.convertByteArrayToShort(fn_byteSrcNFSF);
			byte[] by_afterNFSF = CommonUtil.removeByteArray(by_afterNF, 0, 2);

			//PO
			byte[] fn_byteSrcPO = CommonUtil.subBytes(by_afterNFSF, 0, 2);
			short fn_swPO = CommonUtil.convertByteArrayToShort(fn_byteSrcPO);
			byte[] by_afterPO = CommonUtil.removeByteArray(by_afterNFSF, 0, 2);

			//LT
			byte[] fn_byteSrcLT = CommonUtil.subBytes(by_afterPO, 0, 2);
			short fn_swLT = CommonUtil.convertByteArrayToShort(fn_byteSrcLT);
			byte[] by_afterLT = CommonUtil.removeByteArray(by_afterPO, 0, 2);

			//RT
			byte[] fn_byteSrcRT = CommonUtil.subBytes(by_afterLT, 0, 2);
			short fn_swRT = CommonUtil.convertByteArrayToShort(fn_byteSrcRT);
			byte[] by_afterRT = CommonUtil.removeByteArray(by_afterLT, 0, 2);

			//ET
			byte[] fn_byteSrcET = CommonUtil.subBytes(by_afterRT, 0, 2);
			short fn_swET = CommonUtil.convertByteArrayToShort(fn_byteSrcET);
			byte[] by_afterET = CommonUtil.removeByteArray(by_afterRT, 0, 2);

			//TT
			byte[] fn_byteSrcTT = CommonUtil.subBytes(by_afterET, 0, 2);
			// TT is read as a 2-byte string and stored only in the String field.
			String fn_stTT = CommonUtil.convertByteToString(fn_byteSrcTT);
			byte[] by_afterTT = CommonUtil.removeByteArray(by_afterET, 0, 2);

			//WC1
			byte[] fn_byteSrcIntWC1 = CommonUtil.subBytes(by_afterTT, 0, 4);
			int fn_intWC1 = CommonUtil.convertByteArrayToInt(fn_byteSrcIntWC1);
			byte[] by_afterWC1 = CommonUtil.removeByteArray(by_afterTT, 0, 4);

			//WC2
			byte[] fn_byteSrcIntWC2 = CommonUtil.subBytes(by_afterWC1, 0, 4);
			int fn_intWC2 = CommonUtil.convertByteArrayToInt(fn_byteSrcIntWC2);
			byte[] by_afterWC2 = CommonUtil.removeByteArray(by_afterWC1, 0, 4);

			//WC3
			byte[] fn_byteSrcIntWC3 = CommonUtil.subBytes(by_afterWC2, 0, 4);
			int fn_intWC3 = CommonUtil.convertByteArrayToInt(fn_byteSrcIntWC3);
			byte[] by_afterWC3 = CommonUtil.removeByteArray(by_afterWC2, 0, 4);

			//WC4
			byte[] fn_byteSrcIntWC4 = CommonUtil.subBytes(by_afterWC3, 0, 4);
			int fn_intWC4 = CommonUtil.convertByteArrayToInt(fn_byteSrcIntWC4);
			CommonUtil.removeByteArray(by_afterWC3, 0, 4);

			//データセット
			this.setFPID_blockId(fn_stFPID);
			this.setDTS_dateTimeStamp(fn_intDTS);
			this.setUD_unitOfDistance(fn_stUD);
			this.setAW_actualWavelength(fn_swAW);
			this.setAO_acquitionOffset(fn_intAO);
			this.setAOD_acquitionOffsetDistance(fn_intAOD);
			this.setTPW_totalNumOfPulseWidthsUsed(fn_swTPW);
			this.setPWU_pulseWidthsUsed(fn_listPWU);
			this.setDS_dataSpacing(fn_listDS);
			this.setNPPW_numOfDataPoints(fn_listNPPW);
			this.setGI_groupIndex(fn_intGI);
			this.setBC_backscatterCoefficient(fn_swBC);
			this.setNAV_numOfAverage(fn_intNAV);
			this.setAT_averageTime(fn_swAT);
			this.setAR_acquisitionRange(fn_intAR);
			this.setARD_aquisitionRangeDistance(fn_intARD);
			this.setFPO_frontPanelOffset(fn_intFPO);
			this.setNF_noiseFloorLevel(fn_swNF);
			this.setNFSF_noiseFloorScaleFactor(fn_swNFSF);
			this.setPO_powerOffsetFirstPoint(fn_swPO);
			this.setLT_lossThreshold(fn_swLT);
			this.setRT_reflectionThreshold(fn_swRT);
			this.setET_endOfFiberThreshold(fn_swET);
			this.setTT_traceType(fn_stTT);
			this.setWC1_windowCoordinates(fn_intWC1);
			this.setWC2_windowCoordinates(fn_intWC2);
			this.setWC3_windowCoordinates(fn_intWC3);
			this.setWC4_windowCoordinates(fn_intWC4);
		} catch (IndexOutOfBoundsException e) {
			// The exception is rethrown unchanged, so a block too short for its fields reaches the
			// caller as an IndexOutOfBoundsException.
			throw e;
		}
		return result;
	}

	/**
	 * 呼び出しの都度、計算して返す
	 * AutoKmには補正値を加える前の距離を保持する
	 *
	 * @param dataSpace データ間隔の合計
	 * @param dataPointCount データ点数の合計
	 * @return dis 補正値を加えたkmの距離
	 */
	public double calKm(double dataSpace,double dataPointCount){
		double dis;
		double puls;
		double light;
		double fiber;
		double ratio;
		// Scales the spacing by 1e-10 and then divides it by 10000. For example, a spacing of
		// 100000 gives 1e-9.
		puls = Math.pow(10, -10)*dataSpace/10000;
		light = 2.99792458*Math.pow(10, 8);
		// The group index is stored in units of 1e-5, so 146800 becomes a ratio of 1.468, and the
		// speed of light divided by it gives about 2.0422e8. A group index of 0 gives a ratio of
		// 0, which makes fiber infinite and the distance infinite, or NaN when dataPointCount is
		// also 0.
		ratio = this.getGI_groupIndex()*Math.pow(10, -5);
		fiber = light/ratio;
		// Multiplies the speed by the spacing per point and the point count, then divides by 1000.
		// With the numbers above and 1000 points, 2.0422e8 × 1e-6 / 1000 gives about 0.20422.
		dis = ( fiber * ( puls * dataPointCount ) )/Math.pow(10, 3);

		// AutoKm is overwritten on every call, including calls made through realDistanceKm, so it
		// holds the distance from the most recent calculation without the correction.
		AutoKm = dis;
		// The correction of 1e-5 is added only to the return value. In the example the result is
		// about 0.20423, while AutoKm holds 0.20422.
		return Math.pow(10, -5) + dis;		//補正値
	}

	/**
	 * Stays 0.0 until calKm runs for the first time.
	 */
	public double AutoKm;


	/**
	 * データ間隔とデータ点数の合計から距離(km)を算出する
	 *
	 * @return 距離(km)
	 */
	public double realDistanceKm(){
		double spacingSum=0.0;
		double pointSum=0.0;
		// The loop runs over the length of DS_dataSpacing and indexes NPPW_numOfDataPoints at the
		// same positions. NPPW must therefore hold at least as many entries as DS, or get throws
		// IndexOutOfBoundsException.
		for(int i_cou=0;i_cou<this.DS_dataSpacing.size();i_cou++){
			// For example, spacings [10, 20] with point counts [100, 300] give a spacingSum of
			// 1000 + 6000 = 7000 and a pointSum of 400. calKm then receives a mean spacing of 17.5
			// with 400 points, and 17.5 × 400 gives back the 7000 total.
			spacingSum += Double.valueOf(this.DS_dataSpacing.get(i_cou)) * this.NPPW_numOfDataPoints.get(i_cou);
			pointSum += Double.valueOf(this.NPPW_numOfDataPoints.get(i_cou));
		}
		// Each pulse width's spacing is weighted by its own point count, so calKm gets the mean
		// spacing and the total point count, and the distance is the sum of each pulse width's.
		return calKm(pointSum == 0 ? 0 : spacingSum / pointSum, pointSum);
	}

	/**
	 * SOR全体のデータ数
	 *
	 * @return dataCount
	 */
	public int realDataCount(){
		// Adds the point count of every pulse width in an int. An empty list gives 0, and a total
		// above Integer.MAX_VALUE wraps to a negative value.
		int intNoONP=0;
		for(int i_cou=0;i_cou<this.NPPW_numOfDataPoints.size();i_cou++){
			intNoONP += this.NPPW_numOfDataPoints.get(i_cou);
		}
		return intNoONP;
	}

}
