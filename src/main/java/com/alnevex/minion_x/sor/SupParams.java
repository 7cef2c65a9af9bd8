package com.alnevex.minion_x.sor;

import com.alnevex.minion_x.common.CommonUtil;

/**
 * Holds the supplier block, which is made of eight zero-terminated strings in fixed order.
 */
public class SupParams {
	public String SPID_blockId = "";
	public String SN_supplierName = "";
	public String MFID_OTDRMainframeID = "";
	public String OTDR_OTDRMainframeSN = "";
	public String OMID_opticalModuleId = "";
	public String OMSN_opticalModuleSN = "";
	public String SR_softwareRevision = "";
	public String OT_other = "";
	
	/**
	 * Byte size when every string is written with one terminator. With all fields empty the result
	 * is 8; for example, an id of 9 characters and seven empty strings gives 17. This counts
	 * characters, which equals bytes only for single-byte text.
	 */
	public int getSize() {
		/**
		 * Size is calculated from the length of all the Strings
		 * Plus one for every string (NULL terminated)
		 */
		return SPID_blockId.length() + 1 + SN_supplierName.length() + 1 + MFID_OTDRMainframeID.length() + 1 + OTDR_OTDRMainframeSN.length() + 1 + OMID_opticalModuleId.length() + 1 + OMSN_opticalModuleSN.length() + 1 + SR_softwareRevision.length() + 1 + OT_other.length() + 1;
	}

	/**
	 * @return the sPID_blockId
	 */
	public String getSPID_blockId() {
		return SPID_blockId;
	}

	/**
	 * @param sPID_blockId the sPID_blockId to set
	 */
	public void setSPID_blockId(String sPID_blockId) {
		SPID_blockId = sPID_blockId;
	}

	/**
	 * @return the sN_supplierName
	 */
	public String getSN_supplierName() {
		return SN_supplierName;
	}

	/**
	 * @param sN_supplierName the sN_supplierName to set
	 */
	public void setSN_supplierName(String sN_supplierName) {
		SN_supplierName = sN_supplierName;
	}

	/**
	 * @return the mFID_OTDRMainframeID
	 */
	public String getMFID_OTDRMainframeID() {
		return MFID_OTDRMainframeID;
	}

	/**
	 * @param mFID_OTDRMainframeID the mFID_OTDRMainframeID to set
	 */
	public void setMFID_OTDRMainframeID(String mFID_OTDRMainframeID) {
		MFID_OTDRMainframeID = mFID_OTDRMainframeID;
	}

	/**
	 * @return the oTDR_OTDRMainframeSN
	 */
	public String getOTDR_OTDRMainframeSN() {
		return OTDR_OTDRMainframeSN;
	}

	/**
	 * @param oTDR_OTDRMainframeSN the oTDR_OTDRMainframeSN to set
	 */
	public void setOTDR_OTDRMainframeSN(String oTDR_OTDRMainframeSN) {
		OTDR_OTDRMainframeSN = oTDR_OTDRMainframeSN;
	}

	/**
	 * @return the oMID_opticalModuleId
	 */
	public String getOMID_opticalModuleId() {
		return OMID_opticalModuleId;
	}

	/**
	 * @param oMID_opticalModuleId the oMID_opticalModuleId to set
	 */
	public void setOMID_opticalModuleId(String oMID_opticalModuleId) {
		OMID_opticalModuleId = oMID_opticalModuleId;
	}

	/**
	 * @return the oMSN_opticalModuleSN
	 */
	public String getOMSN_opticalModuleSN() {
		return OMSN_opticalModuleSN;
	}

	/**
	 * @param oMSN_opticalModuleSN the oMSN_opticalModuleSN to set
	 */
	public void setOMSN_opticalModuleSN(String oMSN_opticalModuleSN) {
		OMSN_opticalModuleSN = oMSN_opticalModuleSN;
	}

	/**
	 * @return the sR_softwareRevision
	 */
	public String getSR_softwareRevision() {
		return SR_softwareRevision;
	}

	/**
	 * @param sR_softwareRevision the sR_softwareRevision to set
	 */
	public void setSR_softwareRevision(String sR_softwareRevision) {
		SR_softwareRevision = sR_softwareRevision;
	}

	/**
	 * @return the oT_other
	 */
	public String getOT_other() {
		return OT_other;
	}

	/**
	 * @param oT_other the oT_other to set
	 */
	public void setOT_other(String oT_other) {
		OT_other = oT_other;
	}

	/**
	 * Reads eight zero-terminated strings in field order from the front of byteSrc. Fields are
	 * assigned only after all eight parse, so a truncated block leaves the object unchanged and
	 * throws IndexOutOfBoundsException.
	 */
	public boolean setParams(byte[] byteSrc) {
		try {
			int endIndex = CommonUtil.indexOfNull(byteSrc);// Every block has a header for block identifier and revision
			byte[] bytesupId = CommonUtil.subBytes(byteSrc, 0, endIndex);
			String supplierId = CommonUtil.convertByteToString(bytesupId);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

			endIndex = CommonUtil.indexOfNull(byteSrc);
			byte[] Nameindb = CommonUtil.subBytes(byteSrc, 0, endIndex);
			String supplier = CommonUtil.convertByteToString(Nameindb);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

			endIndex = CommonUtil.indexOfNull(byteSrc);
			byte[] MFidindb = CommonUtil.subBytes(byteSrc, 0, endIndex);
			String MFid = CommonUtil.convertByteToString(MFidindb);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

			endIndex = CommonUtil.indexOfNull(byteSrc);
			byte[] MFSNinb = CommonUtil.subBytes(byteSrc, 0, endIndex);
			String MFSN = CommonUtil.convertByteToString(MFSNinb);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

			endIndex = CommonUtil.indexOfNull(byteSrc);
			byte[] omdidindb = CommonUtil.subBytes(byteSrc, 0, endIndex);
			String omdid = CommonUtil.convertByteToString(omdidindb);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

			endIndex = CommonUtil.indexOfNull(byteSrc);
			byte[] omsninb = CommonUtil.subBytes(byteSrc, 0, endIndex);
			String omsn = CommonUtil.convertByteToString(omsninb);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

			endIndex = CommonUtil.indexOfNull(byteSrc);
			byte[] srinb = CommonUtil.subBytes(byteSrc, 0, endIndex);
			String srid = CommonUtil.convertByteToString(srinb);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

			endIndex = CommonUtil.indexOfNull(byteSrc);
			byte[] otinb = CommonUtil.subBytes(byteSrc, 0, endIndex);
			String other = CommonUtil.convertByteToString(otinb);
			// The result is discarded, because no field follows the last string.
			CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

			setSPID_blockId(supplierId);
			setSN_supplierName(supplier);
			setMFID_OTDRMainframeID(MFid);
			setOTDR_OTDRMainframeSN(MFSN);
			setOMID_opticalModuleId(omdid);
			setOMSN_opticalModuleSN(omsn);
			setSR_softwareRevision(srid);
			setOT_other(other);

		}
		catch (IndexOutOfBoundsException e) {
			throw e;
		}

		return true;
	}
}
