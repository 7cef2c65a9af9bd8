/*
 * Reads a data points block from raw bytes: a zero-terminated id, a 4-byte total point count, and
 * a 2-byte group count. Each group then has a 4-byte value count, a 2-byte scale factor and that
 * many 2-byte values, and is held as a Dtp_ScaleFactor. setParams fills the fields, getSize
 * rebuilds the byte length from what was parsed, and getScanRange counts the values held.
 */
package com.alnevex.minion_x.sor;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.sorWriteFramework.CppUtil;

import java.util.ArrayList;

public class DataPts {
    public String DPID_blockId = "";                  //null to terminate | length = blockId.size+1
    /**
     * Stored as read; setParams never checks it against the group totals.
     */
    public int    TNDP_totalNumberOfDataPoints = 0;   //4 bytes = unsigned long (int)
    /**
     * Compared as a signed short in setParams, so a count with its top bit set parses no groups.
     */
    public short  TSF_totalNumberOfScaleFactorUsed = 0; //2 bytes = unsigned short
    public ArrayList<Dtp_ScaleFactor> FactorList = new ArrayList<>();

    public DataPts() { }

    /**
     * Each group adds its two header fields plus one short per value held. It uses DSFList's size
     * rather than the stored count.
     */
    public int getSize(){
        int size = 0;
        size += this.DPID_blockId.length()+1;
        size += CppUtil.sizeof(this.TNDP_totalNumberOfDataPoints);
        size += CppUtil.sizeof(this.TSF_totalNumberOfScaleFactorUsed);
        for(int idx=0; idx<FactorList.size(); idx++){
            size += CppUtil.sizeof(this.FactorList.get(idx).TPS_totalDataPointsForScaleFactor);
            size += CppUtil.sizeof(this.FactorList.get(idx).SF_scaleFactor);
            //All of DSFList
            size += this.FactorList.get(idx).DSFList.size() * CppUtil.sizeof((short)0);
        }

        return size;
    }

    public String getDPID_blockId() {
        return DPID_blockId;
    }

    public void setDPID_blockId(String DPID) {
        this.DPID_blockId = DPID;
    }

    public int getTNDP_totalNumberOfDataPoints() {
        return TNDP_totalNumberOfDataPoints;
    }

    public void setTNDP_totalNumberOfDataPoints(int TNDP) {
        this.TNDP_totalNumberOfDataPoints = TNDP;
    }

    public int getTSF_totalNumberOfScaleFactorUsed() {
        return TSF_totalNumberOfScaleFactorUsed;
    }

    public void setTSF_totalNumberOfScaleFactorUsed(short TSF) {
        this.TSF_totalNumberOfScaleFactorUsed = TSF;
    }

    public ArrayList<Dtp_ScaleFactor> getFactorList() {
        return FactorList;
    }

    /**
     * Sums the values actually held, which can differ from TNDP. Groups of 3 and 5 values give 8.
     */
    public int getScanRange(){
        int pointCount = 0;
        for (int i = 0; i < FactorList.size(); i++) {
            pointCount+=FactorList.get(i).getDSFList().size();
        }
        return pointCount;
    }

    public void setFactorList(ArrayList<Dtp_ScaleFactor> factorList) {
        this.FactorList = factorList;
    }

    /**
     * All fields, including a newly built FactorList, are assigned only once the whole block
     * parses. A thrown exception leaves the earlier state.
     */
    public boolean setParams(byte[] byteSrc){
        boolean result = true;

        try {
            // Get DPID_blockId
            int startIndex = 0;
            int endIndex = CommonUtil.indexOfNull(byteSrc);
            String DPID_blockId = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, startIndex, endIndex));

            // Removes the id and its terminator, so the counts start at index 0.
            byte[] subByteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

            // Get TNDP_totalNumberOfDataPoints
            int TNDP_totalNumberOfDataPoints = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(subByteSrc, 0, 4));
            subByteSrc = CommonUtil.removeByteArray(subByteSrc, 0, 4);

            // Get TSF_totalNumberOfScaleFactorUsed
            short TSF_totalNumberOfScaleFactorUsed = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(subByteSrc, 0, 2));
            subByteSrc = CommonUtil.removeByteArray(subByteSrc, 0, 2);

            //Get Dtp
            ArrayList<Dtp_ScaleFactor> factorList = new ArrayList<>();
            // Read offset carried across scale factor blocks
            int ptr = 0;
            for(int i=0; i<TSF_totalNumberOfScaleFactorUsed; i++){
                ArrayList<Short> DSFList = new ArrayList<>();

                // ptr is at the start of a group here.
                int TPS_totalDataPointsForScaleFactor = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(subByteSrc, ptr, 4));
                ptr += 4;
                // ptr is not advanced past the scale factor. The value loop adds 2 before each
                // read, so the first value comes from ptr+2.
                short SF_scaleFactor = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(subByteSrc, ptr, 2));

                // Bytes after the scale factor must hold two per value. With 20 bytes and ptr at
                // 4, (20-4-2)/2 allows at most 7. A negative count passes and reads nothing.
                if (TPS_totalDataPointsForScaleFactor > (subByteSrc.length - ptr - 2) / 2) {
                    throw new IndexOutOfBoundsException("Data point count " + TPS_totalDataPointsForScaleFactor
                            + " exceeds remaining block length " + (subByteSrc.length - ptr - 2));
                }

                // A group at p with 2 values: count at p, scale factor at p+4, values at p+6 and
                // p+8. ptr ends at p+10, the next group.
                for(int j=0; j<TPS_totalDataPointsForScaleFactor; j++){
                    ptr += 2;
                    short DSF = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(subByteSrc, ptr, 2));
                    DSFList.add(DSF);
                }
                // Move past the last value read
                ptr += 2;
                Dtp_ScaleFactor newFactor = new Dtp_ScaleFactor();

                newFactor.setTPS_totalDataPointsForScaleFactor(TPS_totalDataPointsForScaleFactor);
                newFactor.setSF_scaleFactor(SF_scaleFactor);
                newFactor.setDSFList(DSFList);

                // The stored count matches DSFList's size whenever it is not negative.
                factorList.add(newFactor);
            }

            //Setter
            setDPID_blockId(DPID_blockId);
            setTNDP_totalNumberOfDataPoints(TNDP_totalNumberOfDataPoints);
            setTSF_totalNumberOfScaleFactorUsed(TSF_totalNumberOfScaleFactorUsed);
            setFactorList(factorList);

        } catch(IndexOutOfBoundsException e) {
            throw e;
        }


        return result;
    }

    // Inner Classes
    public static class Dtp_ScaleFactor {
        public int TPS_totalDataPointsForScaleFactor; //4 bytes = unsigned long (integer)
        public short  SF_scaleFactor; //2 bytes = unsigned short

        //All of DSFList
        public ArrayList<Short>  DSFList = new ArrayList<>(); //Dynamic Array, each member has 2 bytes = unsigned short

        public Dtp_ScaleFactor() {}

        public int getTPS_totalDataPointsForScaleFactor() {
            return TPS_totalDataPointsForScaleFactor;
        }

        public void setTPS_totalDataPointsForScaleFactor(int TPS) {
            this.TPS_totalDataPointsForScaleFactor = TPS;
        }

        /**
         * Sign-extends, so a factor above 32767 as unsigned comes back negative.
         */
        public int getSF_scaleFactor() {
            return SF_scaleFactor;
        }

        public void setSF_scaleFactor(short SF) {
            this.SF_scaleFactor = SF;
        }

        /**
         * Returns the live list, so changes made through it alter getSize and getScanRange.
         */
        public ArrayList<Short> getDSFList() {
            return DSFList;
        }

        public void setDSFList(ArrayList<Short> DSFList) {
            this.DSFList = DSFList;
        }
    }
}
