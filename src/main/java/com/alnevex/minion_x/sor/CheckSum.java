/*
 * Reads a checksum block from raw bytes: a zero-terminated block id, then a 2-byte checksum.
 * setParams consumes the bytes in that order, and getSize reports how many bytes that layout
 * takes.
 */
package com.alnevex.minion_x.sor;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.sorWriteFramework.CppUtil;

public class CheckSum {
    /**
     * Held without its terminator. getSize adds one byte back for it.
     */
    public String CBID_blockId = "";              //null to terminate | length = blockId.size+1
    public short   CSM_checkSum = 0;              //2 bytes = unsigned short

    public CheckSum() {}

    public String getCBID_blockId() {
        return CBID_blockId;
    }

    public void setCBID_blockId(String blockId) {
        this.CBID_blockId = blockId;
    }

    /**
     * Widening from short sign-extends, so a checksum with its top bit set comes back negative.
     */
    public int getCSM_checkSum() {
        return CSM_checkSum;
    }

    public void setCSM_checkSum(short checksum) {
        this.CSM_checkSum = checksum;
    }

    /**
     * The fields are assigned only after both reads succeed, so a failed parse leaves the object
     * unchanged. The caught IndexOutOfBoundsException is rethrown, and a normal return is always
     * true.
     */
    public boolean setParams(byte[] byteSrc){
        boolean result = true;

        try {
            // Get CBID_blockId
            int startIndex = 0;
            // endIndex is the terminator's position, so the id is bytes 0 to endIndex-1.
            int endIndex = CommonUtil.indexOfNull(byteSrc);
            String CBID_blockId = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, startIndex, endIndex));

            // Drops the id and its terminator, so the checksum starts at index 0. For "AB" plus a
            // zero byte, endIndex is 2 and 3 bytes go.
            byte[] subByteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

            //Get CSM_checkSum
            short CSM_checkSum = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(subByteSrc, 0, 2));
            // Any bytes after the checksum are ignored.
            subByteSrc = CommonUtil.removeByteArray(subByteSrc, 0, 2);

            setCBID_blockId(CBID_blockId);
            setCSM_checkSum(CSM_checkSum);

        } catch(IndexOutOfBoundsException e) {
            throw e;
        }

        return result;
    }

    /**
     * The id length plus one, plus the checksum's width. With the 2 bytes noted on the field, a
     * 5-character id gives 8.
     */
    public int getSize() {
        int size = 0;
        size += this.CBID_blockId.length()+1;
        size += CppUtil.sizeof(this.CSM_checkSum);
        return size;
    }
}
