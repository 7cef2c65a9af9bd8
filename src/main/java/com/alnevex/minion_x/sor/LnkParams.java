/*
 * Parses a link-parameter block from a byte array into a list of landmark records. setParams reads
 * the buffer from front to back: a null-terminated block identifier, a two-byte landmark count,
 * and then that many landmark records. Each record has a fixed-width part and ends in a
 * null-terminated comment. Every field is cut from the front of the working array and then
 * removed, so the next read always starts at offset zero. The new list replaces landMakrList only
 * after every record has been read.
 */
package com.alnevex.minion_x.sor;

import com.alnevex.minion_x.common.CommonUtil;

import java.util.ArrayList;

public class LnkParams {
	public String LPID_blockId;
	public int TNL_totalNumOfLandmark;
	/**
	 * Starts as an empty list, so getLandMakrList returns an empty list rather than null if
	 * setParams has not run.
	 */
	public ArrayList<LandMark> landMakrList = new ArrayList<LandMark>();

	/**
	 * @return the lPID_blockId
	 */
	public String getLPID_blockId() {
		return LPID_blockId;
	}

	/**
	 * @param lPID_blockId the lPID_blockId to set
	 */
	public void setLPID_blockId(String lPID_blockId) {
		LPID_blockId = lPID_blockId;
	}

	/**
	 * @return the tNL_totalNumOfLandmark
	 */
	public int getTNL_totalNumOfLandmark() {
		return TNL_totalNumOfLandmark;
	}

	/**
	 * @param tNL_totalNumOfLandmark the tNL_totalNumOfLandmark to set
	 */
	public void setTNL_totalNumOfLandmark(int tNL_totalNumOfLandmark) {
		TNL_totalNumOfLandmark = tNL_totalNumOfLandmark;
	}

	/**
	 * @return the landMakrList
	 */
	public ArrayList<LandMark> getLandMakrList() {
		return landMakrList;
	}

	/**
	 * @param landMakrList the landMakrList to set
	 */
	public void setLandMakrList(ArrayList<LandMark> landMakrList) {
		this.landMakrList = landMakrList;
	}

	/**
	 * Returns true once every declared landmark is parsed, and has no false path. Errors raised
	 * while slicing are re-thrown to the caller, and in that case landMakrList keeps its previous
	 * contents.
	 */
	public boolean setParams(byte[] byteSrc) {
		try {
			// The identifier runs up to the first null byte, so endIndex is its length in bytes.
			int endIndex = CommonUtil.indexOfNull(byteSrc);
			byte[] byteLnkBlkId = CommonUtil.subBytes(byteSrc, 0, endIndex); // Every block has a header for block identifier and revision
			String LnkBlkId = CommonUtil.convertByteToString(byteLnkBlkId);
			// Removing endIndex + 1 bytes also drops the null terminator, so the two-byte count
			// begins at offset 0.
			byte[] byteBfLandmarkList = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

			// The count is read as the next two bytes. For example, a count of 3 makes the loop
			// below consume three records in a row.
			endIndex = 2;
			byte[] byteTnl = CommonUtil.subBytes(byteBfLandmarkList, 0, endIndex);
			// The count goes through the int converter, while the landmark number below uses the
			// short converter even though both are two bytes wide.
			int intTnl = CommonUtil.convertByteArrayToInt(byteTnl);
			byte[] byteAfLandmarkList = CommonUtil.removeByteArray(byteBfLandmarkList, 0, endIndex);

			// Records collect in a local list, so a failure partway through never leaves a
			// half-filled landMakrList.
			ArrayList<LandMark> landList = new ArrayList<LandMark>();
			// A count of zero skips the loop and stores an empty list; the bytes after the count
			// are then not read.
			for (int i = 0; i < intTnl; i++) {

				// The fixed part of a record is 32 bytes (2+2+4+2+4+4+2+4+4+2+2). With comment
				// "ab", a record spans 32 + 2 + 1 = 35 bytes including the terminator. Changing
				// any width here shifts every later field and record.
				endIndex = 2;
				byte[] byte_lmn = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				// The landmark number is kept as a short, matching the setter's parameter type.
				short short_lmn = CommonUtil.convertByteArrayToShort(byte_lmn);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				endIndex = 2;
				byte[] byte_lmc = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				// The two-byte landmark code is kept as text, not as a number.
				String str_lmc = CommonUtil.convertByteToString(byte_lmc);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				endIndex = 4;
				byte[] byte_lml = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				// Location, both GPS fields, and the two sheath-marker fields are four bytes wide.
				// The related-event, correction-factor and mode-field fields are two bytes, but
				// all of them are stored as int.
				int int_lml = CommonUtil.convertByteArrayToInt(byte_lml);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				endIndex = 2;
				byte[] byte_ren = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				int int_ren = CommonUtil.convertByteArrayToInt(byte_ren);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				endIndex = 4;
				byte[] byte_gpa1 = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				int int_gpa1 = CommonUtil.convertByteArrayToInt(byte_gpa1);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				endIndex = 4;
				byte[] byte_gpa2 = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				int int_gpa2 = CommonUtil.convertByteArrayToInt(byte_gpa2);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				endIndex = 2;
				byte[] byte_fci = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				int int_fci = CommonUtil.convertByteArrayToInt(byte_fci);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				endIndex = 4;
				byte[] byte_smi = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				int int_smi = CommonUtil.convertByteArrayToInt(byte_smi);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				endIndex = 4;
				byte[] byte_sml = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				int int_sml = CommonUtil.convertByteArrayToInt(byte_sml);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				endIndex = 2;
				// The units field is also two bytes converted to text, like the landmark code.
				byte[] byte_usml = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				String str_usml = CommonUtil.convertByteToString(byte_usml);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				endIndex = 2;
				byte[] byte_mfdl = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				int int_mfdl = CommonUtil.convertByteArrayToInt(byte_mfdl);
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex);

				// The comment has no fixed width, so its end is found by searching for the next
				// null byte in what remains of the buffer.
				endIndex = CommonUtil.indexOfNull(byteAfLandmarkList);
				byte[] byte_cmt = CommonUtil.subBytes(byteAfLandmarkList, 0, endIndex);
				String str_cmt = CommonUtil.convertByteToString(byte_cmt);
				// The + 1 drops the comment's terminator, so the next record starts at offset 0.
				// Without it, every later record would be misread by one byte.
				byteAfLandmarkList = CommonUtil.removeByteArray(byteAfLandmarkList, 0, endIndex + 1);

				// LandMark is a non-static inner class, so each record is created through this
				// LnkParams instance.
				LandMark newLandMark = new LandMark();
				newLandMark.setLMN_landmarkNumber(short_lmn);
				newLandMark.setLMC_landmarkCode(str_lmc);
				newLandMark.setLML_landmarkLocation(int_lml);
				newLandMark.setREN_relatedEventNumber(int_ren);
				newLandMark.setGPA1_GPSInformation(int_gpa1);
				newLandMark.setGPA2_GPSInformation(int_gpa2);
				newLandMark.setFCI_fiberCorrectionFactor(int_fci);
				newLandMark.setSMI_sheathMarkerEnteringLandmark(int_smi);
				newLandMark.setSML_SheatMarkerLeavingLandmark(int_sml);
				newLandMark.setUSML_unitsOfSheathMarkerLeavingLandmark(str_usml);
				newLandMark.setMFDL_modeFieldDiameterLeavingLandmark(int_mfdl);
				newLandMark.setCMT_comment(str_cmt);
				landList.add(newLandMark);
			}
			// The finished list replaces the field only at this point, after all intTnl records
			// have been parsed.
			setLandMakrList(landList);
			return true;
		}
		catch (IndexOutOfBoundsException e) {
			// Only IndexOutOfBoundsException is caught, and it is re-thrown unchanged. The caller
			// sees it as if it were not caught at all.
			throw e;
		}
	}

	/**
	 * Holds one parsed landmark record. Its values are filled by setParams through the setters, in
	 * the same order as the fields appear in the byte stream.
	 */
	public class LandMark {
		/**
		 * Stored as a short. Its getter widens it to int and keeps the sign, so a stored -1 is
		 * returned as -1.
		 */
		private short LMN_landmarkNumber;
		private String LMC_landmarkCode;
		private int LML_landmarkLocation;
		private int REN_relatedEventNumber;
		private int GPA1_GPSInformation;
		private int GPA2_GPSInformation;
		private int FCI_fiberCorrectionFactor;
		private int SMI_sheathMarkerEnteringLandmark;
		private int SML_SheatMarkerLeavingLandmark;
		private String USML_unitsOfSheathMarkerLeavingLandmark;
		private int MFDL_modeFieldDiameterLeavingLandmark;

		private String CMT_comment; // string null terminated

		@SuppressWarnings("unused")
		char[] LMC_LandmarkCode_CharArr = new char[2];
		@SuppressWarnings("unused")
		char[] USML_unitsOfSheathMarkerLeavingLandmark_CharArr = new char[2];

		/**
		 * @return the lMN_landmarkNumber
		 */
		public int getLMN_landmarkNumber() {
			return LMN_landmarkNumber;
		}

		/**
		 * @param lMN_landmarkNumber the lMN_landmarkNumber to set
		 */
		public void setLMN_landmarkNumber(short lMN_landmarkNumber) {
			LMN_landmarkNumber = lMN_landmarkNumber;
		}

		/**
		 * @return the lMC_landmarkCode
		 */
		public String getLMC_landmarkCode() {
			return LMC_landmarkCode;
		}

		/**
		 * @param lMC_landmarkCode the lMC_landmarkCode to set
		 */
		public void setLMC_landmarkCode(String lMC_landmarkCode) {
			LMC_landmarkCode = lMC_landmarkCode;
		}

		/**
		 * @return the lML_landmarkLocation
		 */
		public int getLML_landmarkLocation() {
			return LML_landmarkLocation;
		}

		/**
		 * @param lML_landmarkLocation the lML_landmarkLocation to set
		 */
		public void setLML_landmarkLocation(int lML_landmarkLocation) {
			LML_landmarkLocation = lML_landmarkLocation;
		}

		/**
		 * @return the rEN_relatedEventNumber
		 */
		public int getREN_relatedEventNumber() {
			return REN_relatedEventNumber;
		}

		/**
		 * @param rEN_relatedEventNumber the rEN_relatedEventNumber to set
		 */
		public void setREN_relatedEventNumber(int rEN_relatedEventNumber) {
			REN_relatedEventNumber = rEN_relatedEventNumber;
		}

		/**
		 * @return the gPA1_GPSInformation
		 */
		public int getGPA1_GPSInformation() {
			return GPA1_GPSInformation;
		}

		/**
		 * @param gPA1_GPSInformation the gPA1_GPSInformation to set
		 */
		public void setGPA1_GPSInformation(int gPA1_GPSInformation) {
			GPA1_GPSInformation = gPA1_GPSInformation;
		}

		/**
		 * @return the gPA2_GPSInformation
		 */
		public int getGPA2_GPSInformation() {
			return GPA2_GPSInformation;
		}

		/**
		 * @param gPA2_GPSInformation the gPA2_GPSInformation to set
		 */
		public void setGPA2_GPSInformation(int gPA2_GPSInformation) {
			GPA2_GPSInformation = gPA2_GPSInformation;
		}

		/**
		 * @return the fCI_fiberCorrectionFactor
		 */
		public int getFCI_fiberCorrectionFactor() {
			return FCI_fiberCorrectionFactor;
		}

		/**
		 * @param fCI_fiberCorrectionFactor the fCI_fiberCorrectionFactor to set
		 */
		public void setFCI_fiberCorrectionFactor(int fCI_fiberCorrectionFactor) {
			FCI_fiberCorrectionFactor = fCI_fiberCorrectionFactor;
		}

		/**
		 * @return the sMI_sheathMarkerEnteringLandmark
		 */
		public int getSMI_sheathMarkerEnteringLandmark() {
			return SMI_sheathMarkerEnteringLandmark;
		}

		/**
		 * @param sMI_sheathMarkerEnteringLandmark the sMI_sheathMarkerEnteringLandmark to set
		 */
		public void setSMI_sheathMarkerEnteringLandmark(int sMI_sheathMarkerEnteringLandmark) {
			SMI_sheathMarkerEnteringLandmark = sMI_sheathMarkerEnteringLandmark;
		}

		/**
		 * @return the sML_SheatMarkerLeavingLandmark
		 */
		public int getSML_SheatMarkerLeavingLandmark() {
			return SML_SheatMarkerLeavingLandmark;
		}

		/**
		 * @param sML_SheatMarkerLeavingLandmark the sML_SheatMarkerLeavingLandmark to set
		 */
		public void setSML_SheatMarkerLeavingLandmark(int sML_SheatMarkerLeavingLandmark) {
			SML_SheatMarkerLeavingLandmark = sML_SheatMarkerLeavingLandmark;
		}

		/**
		 * @return the uSML_unitsOfSheathMarkerLeavingLandmark
		 */
		public String getUSML_unitsOfSheathMarkerLeavingLandmark() {
			return USML_unitsOfSheathMarkerLeavingLandmark;
		}

		/**
		 * @param uSML_unitsOfSheathMarkerLeavingLandmark the uSML_unitsOfSheathMarkerLeavingLandmark to set
		 */
		public void setUSML_unitsOfSheathMarkerLeavingLandmark(String uSML_unitsOfSheathMarkerLeavingLandmark) {
			USML_unitsOfSheathMarkerLeavingLandmark = uSML_unitsOfSheathMarkerLeavingLandmark;
		}

		/**
		 * @return the mFDL_modeFieldDiameterLeavingLandmark
		 */
		public int getMFDL_modeFieldDiameterLeavingLandmark() {
			return MFDL_modeFieldDiameterLeavingLandmark;
		}

		/**
		 * @param mFDL_modeFieldDiameterLeavingLandmark the mFDL_modeFieldDiameterLeavingLandmark to set
		 */
		public void setMFDL_modeFieldDiameterLeavingLandmark(int mFDL_modeFieldDiameterLeavingLandmark) {
			MFDL_modeFieldDiameterLeavingLandmark = mFDL_modeFieldDiameterLeavingLandmark;
		}

		/**
		 * @return the cMT_comment
		 */
		public String getCMT_comment() {
			return CMT_comment;
		}

		/**
		 * @param cMT_comment the cMT_comment to set
		 */
		public void setCMT_comment(String cMT_comment) {
			CMT_comment = cMT_comment;
		}
	}
}
