/*
 * Holds a general-parameters block as typed fields, filled one at a time through setters or all at
 * once by setParams, which reads a raw byte array field by field in a fixed order. Variable-length
 * text fields run up to the index CommonUtil.indexOfNull reports and are followed by one skipped
 * byte. The language code and data flag take two bytes each, fiber type and wavelength two bytes
 * each, and the two offsets four bytes each. getSize adds up the same layout from the current
 * field values, counting one extra byte per text field.
 */
package com.alnevex.minion_x.sor;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.sorWriteFramework.CppUtil;

/**
 * General Information Parameter block.
 */

public class GenParams {
    public String PBID_blockUD;                                         // Parameter Block ID
    public String LC_languageCode;                                      // Language Code
    /**
     * setParams and setLC_languageCode never touch this array, so it keeps its initial two
     * elements and getSize sizes it rather than the LC_languageCode string.
     */
    public char[] LC_languageCode_CharArr =new char[]{'E', 'N'};        // CHAR[2], Default as "EN"
    public String CID_cableId;                                          // cable ID
    public String FID_fiberId;                                          // Fiber ID
    /**
     * Fiber type and wavelength are read from two bytes each; their getters widen the short to
     * int.
     */
    public short FT_fiberType;                                          // INTEGER, Fiber Type
    public short NW_nominalWavelength;                                  // INTEGER, Nominal wavelength
    public String OL_originalLocation;                                  // Original Location
    public String TL_terminatingLocation;                               // Terminating Location
    public String CCD_cableCode;                                        // Cable Code
    public String CDF_currentDataFlag;                                  // CHAR[2], Current Data Flag
    /**
     * Starts as two zero chars and no code here writes to it; getSize sizes this array, not the
     * CDF_currentDataFlag string.
     */
    public char[] CDF_currentDataFlag_CharArr=new char[2];              // CHAR[2], Current Data Flag
    /**
     * Both offsets are read from four bytes each.
     */
    public int UO_userOffset;                                           // LONGINT, User offset
    public int UOD_userOffsetDistance;                                  // LONGINT, User offset distance
    public String OP_operator;                                          // operator
    public String CMT_comment;                                          // comment

    // Calculate the size of this block.
    public int getSize() {
        // Each text field adds its length plus one, so a block id of "abc" contributes 4.
        // Fixed-width fields add whatever CppUtil.sizeof reports for their type. Every string
        // field must be non-null here, or length() throws NullPointerException; the constructor
        // ensures this until a setter stores null.
        int blockSize = 0;
        blockSize += PBID_blockUD.length() + 1;
        blockSize += CppUtil.sizeof(LC_languageCode_CharArr);
        blockSize += CID_cableId.length() + 1;
        blockSize += FID_fiberId.length() + 1;
        blockSize += CppUtil.sizeof(FT_fiberType);
        blockSize += CppUtil.sizeof(NW_nominalWavelength);
        blockSize += OL_originalLocation.length() + 1;
        blockSize += TL_terminatingLocation.length() + 1;
        blockSize += CCD_cableCode.length() + 1;
        blockSize += CppUtil.sizeof(CDF_currentDataFlag_CharArr);
        blockSize += CppUtil.sizeof(UO_userOffset);
        blockSize += CppUtil.sizeof(UOD_userOffsetDistance);
        blockSize += OP_operator.length() + 1;
        blockSize += CMT_comment.length() + 1;
        return blockSize;
    }

    /**
     * Empty strings let getSize and the getters work before any parsing. The default language-code
     * array is left as declared.
     */
    public GenParams() {
        PBID_blockUD = "";
        LC_languageCode = "";
        CID_cableId = "";
        FID_fiberId = "";
        FT_fiberType = 0;
        NW_nominalWavelength = 0;
        OL_originalLocation = "";
        TL_terminatingLocation = "";
        CCD_cableCode = "";
        CDF_currentDataFlag = "";
        UO_userOffset = 0;
        UOD_userOffsetDistance = 0;
        OP_operator = "";
        CMT_comment = "";
    }

    public String getPBID_blockUD() {
        return PBID_blockUD;
    }

    public void setPBID_blockUD(String PBID_blockUD) {
        this.PBID_blockUD = PBID_blockUD;
    }

    public String getLC_languageCode() {
        return LC_languageCode;
    }

    public void setLC_languageCode(String LC_languageCode) {
        this.LC_languageCode = LC_languageCode;
    }

    public String getCID_cableId() {
        return CID_cableId;
    }

    public void setCID_cableId(String CID_cableId) {
        this.CID_cableId = CID_cableId;
    }

    public String getFID_fiberId() {
        return FID_fiberId;
    }

    public void setFID_fiberId(String FID_fiberId) {
        this.FID_fiberId = FID_fiberId;
    }

    public int getFT_fiberType() {
        return FT_fiberType;
    }

    public void setFT_fiberType(short FT_fiberType) {
        this.FT_fiberType = FT_fiberType;
    }

    public int getNW_nominalWavelength() {
        return NW_nominalWavelength;
    }

    public void setNW_nominalWavelength(short NW_nominalWavelength) {
        this.NW_nominalWavelength = NW_nominalWavelength;
    }

    public String getOL_originalLocation() {
        return OL_originalLocation;
    }

    public void setOL_originalLocation(String OL_originalLocation) {
        this.OL_originalLocation = OL_originalLocation;
    }

    public String getTL_terminatingLocation() {
        return TL_terminatingLocation;
    }

    public void setTL_terminatingLocation(String TL_terminatingLocation) {
        this.TL_terminatingLocation = TL_terminatingLocation;
    }

    public String getCCD_cableCode() {
        return CCD_cableCode;
    }

    public void setCCD_cableCode(String CCD_cableCode) {
        this.CCD_cableCode = CCD_cableCode;
    }

    public String getCDF_currentDataFlag() {
        return CDF_currentDataFlag;
    }

    public void setCDF_currentDataFlag(String CDF_currentDataFlag) {
        this.CDF_currentDataFlag = CDF_currentDataFlag;
    }

    public int getUO_userOffset() {
        return UO_userOffset;
    }

    public void setUO_userOffset(int UO_userOffset) {
        this.UO_userOffset = UO_userOffset;
    }

    public int getUOD_userOffsetDistance() {
        return UOD_userOffsetDistance;
    }

    public void setUOD_userOffsetDistance(int UOD_userOffsetDistance) {
        this.UOD_userOffsetDistance = UOD_userOffsetDistance;
    }

    public String getOP_operator() {
        return OP_operator;
    }

    public void setOP_operator(String OP_operator) {
        this.OP_operator = OP_operator;
    }

    public String getCMT_comment() {
        return CMT_comment;
    }

    public void setCMT_comment(String CMT_comment) {
        this.CMT_comment = CMT_comment;
    }

    /**
     * Each step reads from index 0 and then removes exactly the bytes it read, so the next field
     * again starts at index 0. Reordering or resizing one step shifts every later field. All
     * values go into locals and are stored only at the end, so an exception thrown while reading
     * leaves the object unchanged. The method returns true on every normal return.
     */
    public boolean setParams(byte[] byteSrc) {
        boolean result = true;
        try {
            // Get Parameter Block Id.
            int size = CommonUtil.indexOfNull(byteSrc);
            // size is used as the id's byte length: with the terminator at index 9, bytes 0 to 8
            // become the id and the next call removes 10 bytes.
            String pbid = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, size));
            // The +1 also drops the terminator byte, so the language code starts at index 0.
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, size + 1);

            // Get Language Code.
            String lc = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, 2));
            // The language code is a fixed two bytes with no terminator, so exactly two bytes are
            // removed.
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 2);

            // Get cable Id.
            size = CommonUtil.indexOfNull(byteSrc);
            // The cable id, and later the fiber id, locations, cable code, operator and comment,
            // use the same pattern: the length from indexOfNull, then length plus one bytes
            // removed.
            String cid = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, size));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, size + 1);

            // Get Fiber Id.
            size = CommonUtil.indexOfNull(byteSrc);
            String fid = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, size));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, size + 1);

            // Get fiber type.
            short ft = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(byteSrc, 0, 2));
            // Fiber type occupies two bytes, as does the nominal wavelength read next.
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 2);

            // Get Nominal wavelength.
            short nw = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(byteSrc, 0, 2));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 2);

            // Get Original Location.
            size = CommonUtil.indexOfNull(byteSrc);
            String ol = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, size));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, size + 1);

            // Get Terminating Location.
            size = CommonUtil.indexOfNull(byteSrc);
            String tl = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, size));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, size + 1);

            // Get Cable Code.
            size = CommonUtil.indexOfNull(byteSrc);
            String ccd = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, size));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, size + 1);

            // Get Current Data Flag.
            String cdf = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, 2));
            // The data flag is a fixed two bytes, read as a string like the language code.
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 2);

            // Get User Offset.
            int uo = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
            // The user offset and the offset distance that follows each take four bytes.
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

            // Get the Offset Distance.
            int uod = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

            // Get Operator.
            size = CommonUtil.indexOfNull(byteSrc);
            String op = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, size));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, size + 1);

            // Get Comment.
            size = CommonUtil.indexOfNull(byteSrc);
            String cmt = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, size));
            CommonUtil.removeByteArray(byteSrc, 0, size + 1);

            // Fields are assigned only after every read has succeeded, so the object never ends up
            // half updated.
            setPBID_blockUD(pbid);
            setLC_languageCode(lc);
            setCID_cableId(cid);
            setFID_fiberId(fid);
            setFT_fiberType(ft);
            setNW_nominalWavelength(nw);
            setOL_originalLocation(ol);
            setTL_terminatingLocation(tl);
            setCCD_cableCode(ccd);
            setCDF_currentDataFlag(cdf);
            setUO_userOffset(uo);
            setUOD_userOffsetDistance(uod);
            setOP_operator(op);
            setCMT_comment(cmt);
        } catch (IndexOutOfBoundsException e) {
            // The caller receives the IndexOutOfBoundsException raised when the array is shorter
            // than the layout needs.
            throw e;
        }
        return result;
    }
}
