/*
 * Holds a key-events block: a block id, an event count, one KeyEventSubBlock per event, and six
 * trailing summary values. setParams reads these from a byte array front to back, builds a fresh
 * event list in a loop sized by the parsed count, and stores everything only at the end. getSize
 * walks the current event list to add up the block's byte size. KeyEventSubBlock carries each
 * parsed event, while EventItemReal is a separate serializable holder of float-based event values
 * that getEventItemReal hands out empty.
 */
package com.alnevex.minion_x.sor;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.sorWriteFramework.CppUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class KeyEvents {
    public String KEID_blockId;
    /**
     * The count is stored separately from keyEventList. setParams keeps the two equal, but getSize
     * uses the list's size, not this value.
     */
    public short TNKE_totalNumOfKeyEvents;
    /**
     * setParams replaces this list with a newly built one rather than adding to it.
     */
    public ArrayList<KeyEventSubBlock> keyEventList;
    public int EEL_endToEndLoss;
    public int ELMP1_endToEndMarkerPosition;
    public int ELMP2_endToEndMarkerPosition;
    /**
     * Return loss is the one trailing value read from two bytes; the other five take four bytes
     * each.
     */
    public short ORL_opticalReturnLoss;
    public int RLMP1_opticalReturnLossMarkerPosition;
    public int RLMP2_opticalReturnLossMarkerPosition;

    /**
     * An empty id and empty list let getSize return only the fixed trailing sizes before any
     * parsing.
     */
    public KeyEvents() {
        KEID_blockId = "";
        TNKE_totalNumOfKeyEvents = 0;
        keyEventList = new ArrayList<KeyEventSubBlock>();
        EEL_endToEndLoss = 0;
        ELMP1_endToEndMarkerPosition = 0;
        ELMP2_endToEndMarkerPosition = 0;
        ORL_opticalReturnLoss = 0;
        RLMP1_opticalReturnLossMarkerPosition = 0;
        RLMP2_opticalReturnLossMarkerPosition = 0;
    }

    public String getKEID_blockId() {
        return KEID_blockId;
    }

    public void setKEID_blockId(String KEID_blockId) {
        this.KEID_blockId = KEID_blockId;
    }

    public int getTNKE_totalNumOfKeyEvents() {
        return TNKE_totalNumOfKeyEvents;
    }

    public void setTNKE_totalNumOfKeyEvents(short TNKE_totalNumOfKeyEvents) {
        this.TNKE_totalNumOfKeyEvents = TNKE_totalNumOfKeyEvents;
    }

    /**
     * Returns the stored list itself, so changes made through it change what getSize counts.
     */
    public ArrayList<KeyEventSubBlock> getKeyEventList() {
        return keyEventList;
    }

    /**
     * Keeps the caller's list reference; later changes the caller makes to it show up here.
     */
    public void setKeyEventList(ArrayList<KeyEventSubBlock> keyEventList) {
        this.keyEventList = keyEventList;
    }

    public int getEEL_endToEndLoss() {
        return EEL_endToEndLoss;
    }

    public void setEEL_endToEndLoss(int EEL_endToEndLoss) {
        this.EEL_endToEndLoss = EEL_endToEndLoss;
    }

    public int getELMP1_endToEndMarkerPosition() {
        return ELMP1_endToEndMarkerPosition;
    }

    public void setELMP1_endToEndMarkerPosition(int ELMP1_endToEndMarkerPosition) {
        this.ELMP1_endToEndMarkerPosition = ELMP1_endToEndMarkerPosition;
    }

    public int getELMP2_endToEndMarkerPosition() {
        return ELMP2_endToEndMarkerPosition;
    }

    public void setELMP2_endToEndMarkerPosition(int ELMP2_endToEndMarkerPosition) {
        this.ELMP2_endToEndMarkerPosition = ELMP2_endToEndMarkerPosition;
    }

    public int getORL_opticalReturnLoss() {
        return ORL_opticalReturnLoss;
    }

    public void setORL_opticalReturnLoss(short ORL_opticalReturnLoss) {
        this.ORL_opticalReturnLoss = ORL_opticalReturnLoss;
    }

    public int getRLMP1_opticalReturnLossMarkerPosition() {
        return RLMP1_opticalReturnLossMarkerPosition;
    }

    public void setRLMP1_opticalReturnLossMarkerPosition(int RLMP1_opticalReturnLossMarkerPosition) {
        this.RLMP1_opticalReturnLossMarkerPosition = RLMP1_opticalReturnLossMarkerPosition;
    }

    public int getRLMP2_opticalReturnLossMarkerPosition() {
        return RLMP2_opticalReturnLossMarkerPosition;
    }

    public void setRLMP2_opticalReturnLossMarkerPosition(int RLMP2_opticalReturnLossMarkerPosition) {
        this.RLMP2_opticalReturnLossMarkerPosition = RLMP2_opticalReturnLossMarkerPosition;
    }

    /**
     * Each read takes from index 0 and then removes what it read, so order matters throughout.
     * Each event has 42 fixed bytes (2+4+2+2+4+6+2+5×4) plus its comment and one terminator byte,
     * so two events with 3-char comments use 2×(42+4)=92 bytes. A 22-byte trailer follows the
     * events. Values are committed only after all reads succeed, and the method returns true on
     * every normal return.
     */
    public boolean setParams(byte[] byteSrc, double samplingRate) {
        boolean result = true;
        try {
            // Get Key Event Block ID.
            int size = CommonUtil.indexOfNull(byteSrc);
            // The id length comes from indexOfNull; the terminator is removed along with it.
            String keid = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, size));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, size + 1);

            // Get Total Key Events.
            short tnke = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(byteSrc, 0, 2));
            // The count is a signed two-byte value; zero or a negative count skips the loop and
            // leaves the event list empty.
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 2);

            // Get Key Event List.
            ArrayList<KeyEventSubBlock> eventList = new ArrayList<KeyEventSubBlock>();
            // Each iteration consumes exactly one event record, so the trailer is found only if
            // every event before it was read in full.
            for (int i = 0; i < tnke; i++) {
                // Get Event Number.
                short en = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(byteSrc, 0, 2));
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 2);

                // Get Propagation Time.
                int ept = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
                // Propagation time takes four bytes; the lead-in coefficient and the event loss
                // that follow take two each.
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

                // Get Attenuation Coefficient Lead-in Fiber.
                short aci = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(byteSrc, 0, 2));
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 2);

                // Get Event Loss.
                short el = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(byteSrc, 0, 2));
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 2);

                // Get Event Reflectance.
                int er = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
                // Reflectance takes four bytes.
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

                // Get Event Code for Reading.
                String ec = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, 6));
                // The event code is a fixed six bytes with no terminator, kept as a string.
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 6);

                // Get Loss Measurement Technique.
                String lmt = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, 2));
                // The loss-measurement technique is a fixed two bytes.
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 2);

                // Get Marker Location1.
                int ml1 = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
                // The five marker locations are read as consecutive four-byte values into separate
                // ints, not into the ML_MarkerLocation array.
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

                // Get Marker Location2.
                int ml2 = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

                // Get Marker Location3.
                int ml3 = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

                // Get Marker Location4.
                int ml4 = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

                // Get Marker Location5.
                int ml5 = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

                // Get Comment.
                size = CommonUtil.indexOfNull(byteSrc);
                String cmt = CommonUtil.convertByteToString(CommonUtil.subBytes(byteSrc, 0, size));
                // The comment is the only variable-length part of an event; size is reused from
                // the block-id read.
                byteSrc = CommonUtil.removeByteArray(byteSrc, 0, size + 1);

                // Values go into the string and ML1–ML5 fields through setters; the char and int
                // arrays of the new sub-block keep their initial contents.
                KeyEventSubBlock event = new KeyEventSubBlock();
                event.setEN_eventNumber(en);
                event.setEPT_evnetPropagationTime(ept);
                event.setACI_attenCoeffLeadInFiber(aci);
                event.setEL_eventLoss(el);
                event.setER_eventReflectance(er);
                event.setEC_eventCodeForRead(ec);
                event.setLMT_lossMeasureTech(lmt);
                event.setML1_markerLocations(ml1);
                event.setML2_markerLocations(ml2);
                event.setML3_markerLocations(ml3);
                event.setML4_markerLocations(ml4);
                event.setML5_markerLocations(ml5);
                event.setCMT_comment(cmt);

                // List order matches the order of records in the bytes.
                eventList.add(event);
            }

            // Get End to End Loss.
            int eel = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
            // The trailer starts right after the last event comment; if any event was misread,
            // these values shift.
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

            // Get End to End Loss Marker Position 1.
            int elmp1 = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

            // Get End to End Loss Marker Position 2.
            int elmp2 = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

            // Get Optical Return loss.
            short orl = CommonUtil.convertByteArrayToShort(CommonUtil.subBytes(byteSrc, 0, 2));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 2);

            // Get Optical Return Loss Marker Position 1.
            int rlmp1 = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
            byteSrc = CommonUtil.removeByteArray(byteSrc, 0, 4);

            // Get Optical Return Loss Marker Position 2.
            int rlmp2 = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(byteSrc, 0, 4));
            CommonUtil.removeByteArray(byteSrc, 0, 4);

            // All fields are replaced together, including a new list object.
            setKEID_blockId(keid);
            setTNKE_totalNumOfKeyEvents(tnke);
            setKeyEventList(eventList);
            setEEL_endToEndLoss(eel);
            setELMP1_endToEndMarkerPosition(elmp1);
            setELMP2_endToEndMarkerPosition(elmp2);
            setORL_opticalReturnLoss(orl);
            setRLMP1_opticalReturnLossMarkerPosition(rlmp1);
            setRLMP2_opticalReturnLossMarkerPosition(rlmp2);
        } catch (IndexOutOfBoundsException e) {
            // The caller receives the IndexOutOfBoundsException raised when the bytes run out
            // partway through.
            throw e;
        }
        return result;
    }

    /**
     * Per event, this adds CppUtil.sizeof of the six-char code array, the two-char technique array
     * and the five-int marker array, not the parsed strings or ML1–ML5, plus the comment length
     * plus one. An empty id adds 1, and an event comment "ab" adds 3. The id and every event
     * comment must be non-null.
     */
    public int getSize() {
        int blockSize = 0;
        blockSize += KEID_blockId.length() + 1;
        blockSize += CppUtil.sizeof(TNKE_totalNumOfKeyEvents);
        // Iterates the list actually held, so a count field that disagrees with the list does not
        // affect the result.
        for (int i = 0; i < keyEventList.size(); i++) {
            blockSize += CppUtil.sizeof(keyEventList.get(i).EN_eventNumber);
            blockSize += CppUtil.sizeof(keyEventList.get(i).EPT_evnetPropagationTime);
            blockSize += CppUtil.sizeof(keyEventList.get(i).ACI_attenCoeffLeadInFiber);
            blockSize += CppUtil.sizeof(keyEventList.get(i).EL_eventLoss);
            blockSize += CppUtil.sizeof(keyEventList.get(i).ER_eventReflectance);
            blockSize += CppUtil.sizeof(keyEventList.get(i).EC_EventCode_CharArr);
            blockSize += CppUtil.sizeof(keyEventList.get(i).LMT_LossMeasureTech_CharArr);
            blockSize += CppUtil.sizeof(keyEventList.get(i).ML_MarkerLocation);
            blockSize += keyEventList.get(i).CMT_comment.length() + 1;
        }
        blockSize += CppUtil.sizeof(EEL_endToEndLoss);
        blockSize += CppUtil.sizeof(ELMP1_endToEndMarkerPosition);
        blockSize += CppUtil.sizeof(ELMP2_endToEndMarkerPosition);
        blockSize += CppUtil.sizeof(ORL_opticalReturnLoss);
        blockSize += CppUtil.sizeof(RLMP1_opticalReturnLossMarkerPosition);
        blockSize += CppUtil.sizeof(RLMP2_opticalReturnLossMarkerPosition);
        return blockSize;
    }

    /**
     * One event's values as parsed by setParams, plus fixed-size arrays that getSize reads.
     */
    public static class KeyEventSubBlock {

        public short EN_eventNumber = 0;                                        // Event Number
        public int EPT_evnetPropagationTime = 0;                                // Event propagation time
        public short ACI_attenCoeffLeadInFiber = 0;                             // Attenuation Coefficient Lead-in Fiber
        public short EL_eventLoss = 0;                                          // Event Loss
        public int ER_eventReflectance = 0;                                     // Event Reflectance
        /**
         * These three arrays have lengths 6, 2 and 5; in the code here they are only read by
         * getSize and keep their initial contents.
         */
        public char[] EC_EventCode_CharArr = new char[6];                       // Event Code for Reading
        public char[] LMT_LossMeasureTech_CharArr = new char[2];                // Loss Measurement Technique.
        public int[] ML_MarkerLocation = new int[5];                            // LONGINT, Marker Locations
        /**
         * Defaults to empty so getSize can measure a newly created sub-block.
         */
        public String CMT_comment = "";                                         // Comment

        /**
         * Filled from the six-byte event code that setParams reads.
         */
        public String EC_eventCodeForRead;
        private String LMT_lossMeasureTech;
        public int ML1_markerLocations;
        public int ML2_markerLocations;
        public int ML3_markerLocations;
        public int ML4_markerLocations;
        public int ML5_markerLocations;

        EventItemReal eventItemReal;

        public int getEN_eventNumber() {
            return EN_eventNumber;
        }

        public void setEN_eventNumber(short EN_eventNumber) {
            this.EN_eventNumber = EN_eventNumber;
        }

        public int getEPT_evnetPropagationTime() {
            return EPT_evnetPropagationTime;
        }

        public void setEPT_evnetPropagationTime(int EPT_evnetPropagationTime) {
            this.EPT_evnetPropagationTime = EPT_evnetPropagationTime;
        }

        public int getACI_attenCoeffLeadInFiber() {
            return ACI_attenCoeffLeadInFiber;
        }

        public void setACI_attenCoeffLeadInFiber(short ACI_attenCoeffLeadInFiber) {
            this.ACI_attenCoeffLeadInFiber = ACI_attenCoeffLeadInFiber;
        }

        public short getEL_eventLoss() {
            return EL_eventLoss;
        }

        public void setEL_eventLoss(short EL_eventLoss) {
            this.EL_eventLoss = EL_eventLoss;
        }

        public int getER_eventReflectance() {
            return ER_eventReflectance;
        }

        public void setER_eventReflectance(int ER_eventReflectance) {
            this.ER_eventReflectance = ER_eventReflectance;
        }

        public String getEC_eventCodeForRead() {
            return EC_eventCodeForRead;
        }

        public void setEC_eventCodeForRead(String EC_eventCodeForRead) {
            this.EC_eventCodeForRead = EC_eventCodeForRead;
        }

        public String getLMT_lossMeasureTech() {
            return LMT_lossMeasureTech;
        }

        public void setLMT_lossMeasureTech(String LMT_lossMeasureTech) {
            this.LMT_lossMeasureTech = LMT_lossMeasureTech;
        }

        public int getML1_markerLocations() {
            return ML1_markerLocations;
        }

        public void setML1_markerLocations(int ML1_markerLocations) {
            this.ML1_markerLocations = ML1_markerLocations;
        }

        public int getML2_markerLocations() {
            return ML2_markerLocations;
        }

        public void setML2_markerLocations(int ML2_markerLocations) {
            this.ML2_markerLocations = ML2_markerLocations;
        }

        public int getML3_markerLocations() {
            return ML3_markerLocations;
        }

        public void setML3_markerLocations(int ML3_markerLocations) {
            this.ML3_markerLocations = ML3_markerLocations;
        }

        public int getML4_markerLocations() {
            return ML4_markerLocations;
        }

        public void setML4_markerLocations(int ML4_markerLocations) {
            this.ML4_markerLocations = ML4_markerLocations;
        }

        public int getML5_markerLocations() {
            return ML5_markerLocations;
        }

        public void setML5_markerLocations(int ML5_markerLocations) {
            this.ML5_markerLocations = ML5_markerLocations;
        }

        public String getCMT_comment() {
            return CMT_comment;
        }

        public void setCMT_comment(String CMT_comment) {
            this.CMT_comment = CMT_comment;
        }
    }

    /**
     * The explicit serialVersionUID means Java serialization does not derive one from the class
     * shape, so editing the fields does not by itself change the stream identifier.
     */
    public static class EventItemReal implements Serializable {
        private static final long serialVersionUID = 1L;
        private String eventType;
        private float eventLoss;
        private float eventReflect;
        private String eventTechnique;
        private float eventLocationKm;
        private String eventCmt;

        public String getEventType() {
            return eventType;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public float getEventLoss() {
            return eventLoss;
        }

        public void setEventLoss(float eventLoss) {
            this.eventLoss = eventLoss;
        }

        public float getEventReflect() {
            return eventReflect;
        }

        public void setEventReflect(float eventReflect) {
            this.eventReflect = eventReflect;
        }

        public String getEventTechnique() {
            return eventTechnique;
        }

        public void setEventTechnique(String eventTechnique) {
            this.eventTechnique = eventTechnique;
        }

        public float getEventLocationKm() {
            return eventLocationKm;
        }

        public void setEventLocationKm(float eventLocationKm) {
            this.eventLocationKm = eventLocationKm;
        }

        public String getEventCmt() {
            return eventCmt;
        }

        public void setEventCmt(String cmt) {
            this.eventCmt = cmt;
        }
    }

    /**
     * Each call returns a new, empty instance and does not return the eventItemReal field of any
     * sub-block.
     */
    public EventItemReal getEventItemReal() {
        return new EventItemReal();
    }
}
