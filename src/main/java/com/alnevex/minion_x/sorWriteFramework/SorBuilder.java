package com.alnevex.minion_x.sorWriteFramework;

import android.content.Context;
import android.util.Log;

import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.CheckSum;
import com.alnevex.minion_x.sor.DataPts;
import com.alnevex.minion_x.sor.FxdParams;
import com.alnevex.minion_x.sor.GenParams;
import com.alnevex.minion_x.sor.KeyEvents;
import com.alnevex.minion_x.sor.LnkParams;
import com.alnevex.minion_x.sor.MapParams;
import com.alnevex.minion_x.sor.SpecialParams;
import com.alnevex.minion_x.sor.SupParams;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This builds an OTDR SOR file in memory from scan, device and event data and writes it block by
 * block. The file is then read back to stamp a 16-bit CRC into its last two bytes. The return
 * codes are listed below.
 */
public class SorBuilder {
    /*
        Return codes:
        0: ok
        2: sor file open/read error
        5: sor file write error
        6: block size is zero
    */
    private final Context context;
    private int m_sizeofMap = 0;                              // size of the Map block
    private int m_sizeofGen = 0;                         // size of the General Parameters block
    private int m_sizeofSup = 0;                               // size of the Supplier Parameters block
    private int m_sizeofFxd = 0;                          // size of the Fixed Parameters block
    private int m_sizeofKeyEvent = 0;                         // size of the KeyEvent block
    private int m_sizeofLnk = 0;                        // size of the Link Parameters block
    private int m_sizeofDataPts = 0;                             // size of the Data points block
    private int m_sizeofUser = 0;                         // size of the User-Named Params block
    private int m_sizeofCksum = 0;                          // size of the Cksum block

    private static final String MAP_BLK_STR = "Map";
    private static final String GEN_BLK_STR = "GenParams";
    private static final String SUP_BLK_STR = "SupParams";
    private static final String FXD_BLK_STR = "FxdParams";
    private static final String EVT_BLK_STR = "KeyEvents";
    private static final String LNK_BLK_STR = "LnkParams";
    private static final String DPT_BLK_STR = "DataPts";
    private static final String SPP_BLK_STR = "UserNamedplus";
    private static final String CKS_BLK_STR = "Cksum";

    public MapParams.MapBlockInfo m_MapBlockInfo;
    public MapParams m_MapBlock;
    public GenParams m_GenBlock;
    public SupParams m_SupBlock;
    public FxdParams m_FxdBlock;
    public KeyEvents m_KeyEvtBlock;
    public LnkParams m_LnkBlock;
    public DataPts.Dtp_ScaleFactor m_DptBlockInfo;
    public DataPts m_DptBlock;
    public SpecialParams m_SPPBlock;
    public CheckSum m_CksBlock;

    public String automeas;
    public String justmeas;

    public static class ST_SCANPARAM
    {
        public int PulseWidth = 0;
        public int fiberType = 0;
        public int WaveLength = 0;
        public int AvgTime = 0;
        public double IOR = 0;
        public int ScanRange_dataNum = 0;
        public int ScanMode = 0;
        public int Unit = 0;
        public int Timestamp = 0;
        public boolean bIsAutoRange = false;	// Auto or Manual
        public double LossThrd =  0.0;
        public double RTLThrd =  0.0;
        public double FBEndLossThrd =   0.0;
        public int XStartOffset = 0;
    }

    public static class ST_DEVICEPARAM
    {
        /**
         * These one-element defaults are placeholders. Callers replace the arrays, and copyValueOf
         * writes every char, including the default NUL.
         */
        public char[] ModuleID = new char[1];
        public char[] ModuleSN = new char[1];

        public char[] SN_debug = new char[1];

        public char[] MFGSN_debug = new char[1];
        public  char[] MFGID = new char[1];

        public char[] ModelName = new char[1];
        public char[] BrandName = new char[1];

        public char[] CableID = new char[1];
        public int FiberID = 0;

        public char[] SoftwareRev = new char[1];
        public char[] Other = new char[1];
    }

    public static class ST_EVENT
    {
        public int nType = 0;          //type : Reflect or not
        public int nStart = 0;                 //Start Point of event
        public int nEnd = 0;                  //End Point of event

        public double dfPeak = 0;

        public double	dfAttenuation = 0;              //event attenuation in LSA
        public double dfLSAloss = 0;	          //event Loss in LSA
        public double dfTwoPtLoss = 0;                  //event Loss in 2Pt
        public double dfReflectance = 0;	  //event Reflectance
        public char[] EventCode = new char[6];                      //Event Code
        public char[] LossMeasureTech = new char[2];
        public double[] l5Points = new double[5];                           //5 Points to calculate Loss

        public ST_EVENT() {
            EventCode = new char[6];                      //Event Code
            LossMeasureTech = new char[2];
            l5Points = new double[5];
        }
    }

    public static class ST_EVENT2 {
        public EventSorFormat eventSorFormat = new EventSorFormat();

        public char[] EventCode2 = new char[6];
        public char[] LossMeasureTech2 = new char[2];

        public ST_EVENT2() {

        }

    }

    public static class ST_OTDRDATA_EVENT
    {
        public int lDataCount = 0;
        public short nEventCount = 0;
        public double fTotalLoss = 0;

        /**
         * This preallocates 1,200,000 doubles (about 9.6 MB) on every instance, which limits the
         * number of trace points that can be held.
         */
        public double[] TraceDataBuf = new double[1200000];
        public SorBuilder.ST_EVENT[] EventTable = new SorBuilder.ST_EVENT[200];
        public SorBuilder.ST_EVENT2[] EventTable2 = new SorBuilder.ST_EVENT2[200];

        public int lPowerOffset = 0;
        public int lDataSpacing = 0;

        public double dbDistance = 0.0;
    }

    public SorBuilder(Context context) {
        this.context = context;

        m_MapBlockInfo = new MapParams.MapBlockInfo();

        m_MapBlock = new MapParams();
        m_GenBlock = new GenParams();
        m_SupBlock = new SupParams();
        m_FxdBlock = new FxdParams();
        m_KeyEvtBlock = new KeyEvents();
        m_LnkBlock = new LnkParams();
        m_DptBlockInfo = new DataPts.Dtp_ScaleFactor();

        m_DptBlock = new DataPts();
        m_SPPBlock = new SpecialParams();
        m_CksBlock = new CheckSum();

    }

    /**
     * This fills the General, Supplier, Fixed and Checksum blocks. It reads preferences for span,
     * sampling, fast mode and averages, and these must be set before it is called.
     */
    public void SetScanParams(ST_SCANPARAM ScanParams, ST_OTDRDATA_EVENT  pOTDRData, ST_DEVICEPARAM pDeviceParams) {
        int nPulseWidth = ScanParams.PulseWidth;
        int nWaveLength = ScanParams.WaveLength;

        double dIOR = ScanParams.IOR;
        int nAvgTime = ScanParams.AvgTime;
        int nUnit = ScanParams.Unit;

        int nDataNum = pOTDRData.lDataCount;

        double dbDistance = pOTDRData.dbDistance;


        m_MapBlock.MBID_blockId = MAP_BLK_STR;    // String Containing "Map"
        m_GenBlock.PBID_blockUD = GEN_BLK_STR;    // String Containing "GenParams"

        // General Parameters
        m_GenBlock.LC_languageCode_CharArr[0] = 'E';
        m_GenBlock.LC_languageCode_CharArr[1] = 'N';
        // The cable ID ends at the first NUL in the array. The supplier fields below copy the
        // whole array, including any NULs.
        m_GenBlock.CID_cableId = new String(pDeviceParams.CableID, 0, CppUtil.strlen(pDeviceParams.CableID, 0));	// Save the Cable ID
        m_GenBlock.FID_fiberId = "" + pDeviceParams.FiberID;  //Save the fiber ID
        m_GenBlock.FT_fiberType = 652;    // set the default fiber type to 652
        m_GenBlock.NW_nominalWavelength = (short)nWaveLength;  //Set the nominal wavelength.
        m_GenBlock.OL_originalLocation = " ";                  // Set the original and terminating locations to blank.
        m_GenBlock.TL_terminatingLocation = " ";
        m_GenBlock.CCD_cableCode = " ";
        m_GenBlock.CDF_currentDataFlag_CharArr[0] = ' ';
        m_GenBlock.CDF_currentDataFlag_CharArr[1] = ' ';      // Set current data flag to blank
        m_GenBlock.UO_userOffset = 0;                       // Set relative user offset to zero
        m_GenBlock.UOD_userOffsetDistance = 0;         // Set relative user offset distance to zero
        m_GenBlock.OP_operator = " ";
        m_GenBlock.CMT_comment = " ";

        // Supplier Parameters
        m_SupBlock.SPID_blockId = SUP_BLK_STR;       // Save the supplier parameters block ID
        m_SupBlock.SN_supplierName = String.copyValueOf(pDeviceParams.BrandName);    // Save the supplier name
        m_SupBlock.MFID_OTDRMainframeID = String.copyValueOf(pDeviceParams.MFGID);    // Save the OTDR Mainframe ID
        m_SupBlock.OTDR_OTDRMainframeSN = String.copyValueOf(pDeviceParams.MFGSN_debug);    // Save the OTDR Mainframe Serial number
        m_SupBlock.OMID_opticalModuleId = String.copyValueOf(pDeviceParams.ModuleID);             // Save the optical module ID
        m_SupBlock.OMSN_opticalModuleSN = String.copyValueOf(pDeviceParams.SN_debug);             // Save the optical module Serial number
        m_SupBlock.SR_softwareRevision = String.copyValueOf(pDeviceParams.SoftwareRev);        // Save the software revision
        m_SupBlock.OT_other = String.copyValueOf(pDeviceParams.Other);                   // Save the other information

        m_FxdBlock.FPID_blockId = FXD_BLK_STR;
        m_FxdBlock.DTS_dateTimeStamp = ScanParams.Timestamp;  //Save time stamp

        m_FxdBlock.UD_unitOfDistance_CharArr[0] = 'k';      // set default units to km
        m_FxdBlock.UD_unitOfDistance_CharArr[1] = 'm';

        // The wavelength is stored in tenths, so 1550 becomes 15500. This fits in a short only up
        // to 3276.
        m_FxdBlock.AW_actualWavelength = (short)(nWaveLength*10);
        m_FxdBlock.AO_acquitionOffset = 0;  //Set the acquisition offset to zero.
        m_FxdBlock.AOD_acquitionOffsetDistance = ScanParams.XStartOffset;  //Set the acquisition offset distance.

        m_FxdBlock.TPW_totalNumOfPulseWidthsUsed = 1;
        m_FxdBlock.PWU_pulseWidthsUsed.clear();
        m_FxdBlock.PWU_pulseWidthsUsed.add((short)nPulseWidth);

        Log.d("CSOR", "pulse = " + nPulseWidth);
        Log.d("CSOR", "m_FxdBlock.vtPulseWidthUsed.get(0) = " + m_FxdBlock.PWU_pulseWidthsUsed.get(0));

        int lSampleSpace = pOTDRData.lDataSpacing;
        PrefManager pref = PrefManager.getInstance(context);
        float realDistance_m = (pref.getDistanceSpanEx() *1000.0f);
        // Samples are spread over the configured span. If lDataCount is 0 this division gives
        // infinity.
        double dbSampleSpace = (double) realDistance_m / nDataNum;


        // sampling rate in Hz, reduced when decimation is used in fast mode
        float samplingRate = (float)(pref.getSamplingMhzEx() * 2 * Math.pow(10, 6));
        if(pref.getFastMode() == 1)
        {
            if(pref.getAutoParamFlag() == true)
            {
                // The branches are tested in order. For 100 with distance 1400–2400 or 2800–3200,
                // the "<3200" branch keeps the full rate. Exactly 1100, 2400 to 2800 edges, and
                // distances of 3200 or more fall to the divide-by-4 default.
                if(pref.getSamplingMhzEx() == 100 && pref.getDistance() <1100)
                    samplingRate = (samplingRate/(1.0f));
                else if (pref.getSamplingMhzEx() == 100 && pref.getDistance() >1100 && pref.getDistance() <1400)
                    samplingRate = (samplingRate/(4.0f));
                else if (pref.getSamplingMhzEx() == 100 && pref.getDistance() > 2400 && pref.getDistance() <2800)
                    samplingRate = (samplingRate/(4.0f));
                else if (pref.getSamplingMhzEx() == 100 && pref.getDistance() <3200)
                    samplingRate = (samplingRate/(1.0f));
                else
                    samplingRate = (samplingRate/(4.0f));
            }
            else
            {
                if(pref.getDecim() == 1)
                {
                    samplingRate = (samplingRate/(1.0f)) ;
                }else
                {
                    samplingRate = (samplingRate/(4.0f));
                }
            }
        }

        float dataRate = (float)(1.0/samplingRate);
        // Spacing is the time of 10000 samples in units of 1e-10 s. At 2e8 Hz that is 10000 × 5e-9
        // s = 5e-5 s, which becomes 500000.
        float fWavePeriod = 10000*dataRate;			// time of 10000 samples
        int wavePeriod = (int)(fWavePeriod*Math.pow(10, 10));

        m_FxdBlock.DS_dataSpacing.clear();
        m_FxdBlock.DS_dataSpacing.add(wavePeriod);   //Set the data spacing.
        m_FxdBlock.NPPW_numOfDataPoints.clear();
        m_FxdBlock.NPPW_numOfDataPoints.add(nDataNum);          // Set the number of data points.

        // The IOR is stored times 100000, so 1.4682 becomes 146820. SetEvents_old divides by the
        // same factor.
        m_FxdBlock.GI_groupIndex = (int)(10000.0*dIOR*10.0);  //Set the group index.
        m_FxdBlock.BC_backscatterCoefficient = 820;  //Set the backscatter coefficient.
        m_FxdBlock.NAV_numOfAverage = pref.getAverageEx();      //Set the number of Averages.
        m_FxdBlock.AT_averageTime = (short)(nAvgTime*10);     //Set the average time.

        double nRange = nDataNum * dbSampleSpace;

        m_FxdBlock.realDistanceKm();
        // The range is rounded to whole km. AR is km × 50000 and ARD is km × 100, so 5 km gives
        // 250000 and 500.
        double autoKm = Math.round(m_FxdBlock.AutoKm);
        pref.setAutoKm(String.valueOf(autoKm));
        m_FxdBlock.AR_acquisitionRange = (int)autoKm*50000;
        m_FxdBlock.ARD_aquisitionRangeDistance = (int)autoKm*100;

        m_FxdBlock.FPO_frontPanelOffset = 0;   // Set the front panel offset
        m_FxdBlock.NF_noiseFloorLevel = 0;     // Set the noise floor level
        m_FxdBlock.NFSF_noiseFloorScaleFactor = 0;   // Set the noise floor scale factor

        m_FxdBlock.PO_powerOffsetFirstPoint = (short) pOTDRData.lPowerOffset;    // Set the power offset of first point.

        // Only thresholds strictly between 0.1 and 9.9 are kept, stored times 1000, so 0.2 becomes
        // 200. Anything else falls back to 100.
        if(ScanParams.LossThrd > 0.1 && ScanParams.LossThrd < 9.9)
        {
            m_FxdBlock.LT_lossThreshold = (short) (ScanParams.LossThrd * 1000);
        }else
        {
            m_FxdBlock.LT_lossThreshold = 100;
        }
        m_FxdBlock.RT_reflectionThreshold = (short)ScanParams.RTLThrd;		//   Set the reflectance threshold
        m_FxdBlock.ET_endOfFiberThreshold = (short)ScanParams.FBEndLossThrd;  // Set the end of fiber threshold.

        m_FxdBlock.TT_traceType_CharArr[0] = 'S';
        m_FxdBlock.TT_traceType_CharArr[1] = 'T';      // Set the trace type to standard

        m_FxdBlock.WC__windowCoordinates_Arr[0] = 0;
        m_FxdBlock.WC__windowCoordinates_Arr[1] = 0;
        m_FxdBlock.WC__windowCoordinates_Arr[2] = 0;
        m_FxdBlock.WC__windowCoordinates_Arr[3] = 0;       //  Set the window coordinates to 0

        m_CksBlock.CBID_blockId = CKS_BLK_STR;     // Set the checksum block ID
        m_CksBlock.CSM_checkSum = 0;
    }

    /**
     * This variant builds the events from EventTable. It reads the pulse width and group index, so
     * SetScanParams must run first.
     */
    public void SetEvents_old(ST_OTDRDATA_EVENT pOTDRDataEvent)
    {
        m_KeyEvtBlock.KEID_blockId = EVT_BLK_STR;    // String Containing "KeyEvents"
        m_KeyEvtBlock.TNKE_totalNumOfKeyEvents = pOTDRDataEvent.nEventCount;    // Set the total num of key events

        int Length_Wave2 = 0;

        if(m_FxdBlock.PWU_pulseWidthsUsed.size() != 0 )
        {
            Length_Wave2 = m_FxdBlock.PWU_pulseWidthsUsed.get(0);
        }

        double dbIOR = m_FxdBlock.GI_groupIndex * 1.0f / 10000.0f / 10.0f;
        double dbDistance = pOTDRDataEvent.dbDistance;

        Log.d("dd", "SorBuilder dbDistance = " + dbDistance);

        m_KeyEvtBlock.keyEventList.clear();

        for(int e = 0; e < m_KeyEvtBlock.TNKE_totalNumOfKeyEvents; e++)
        {
            KeyEvents.KeyEventSubBlock keySubBlk = new KeyEvents.KeyEventSubBlock();      //    Create an instance of subblock KeyEventSubBlock

            keySubBlk.EN_eventNumber= (short) e;   // set the event number

            // nStart and nEnd are point indices scaled by dbDistance to get the distance passed to
            // RangeToTime.
            int lTime = RangeToTime(pOTDRDataEvent.EventTable[e].nStart * dbDistance, dbIOR);    // Convert from range to time
            Log.d("dd", "save sor - event time = " + lTime);
            int lEndTime = RangeToTime(pOTDRDataEvent.EventTable[e].nEnd * dbDistance, dbIOR);

            // A time of 0 is raised to 1, so the first event never sits at time zero.
            if (lTime == 0)
                lTime = 1;
            keySubBlk.EPT_evnetPropagationTime =  lTime;
            keySubBlk.ACI_attenCoeffLeadInFiber = (short)(pOTDRDataEvent.EventTable[e].dfAttenuation*1000);                               // Set the acquisition attenuation coefficient
            keySubBlk.EL_eventLoss = (short)(pOTDRDataEvent.EventTable[e].dfTwoPtLoss*1000);                                          // Set the event loss
            keySubBlk.ER_eventReflectance = (int)(pOTDRDataEvent.EventTable[e].dfReflectance*1000);                                    // Set the event reflectance

            keySubBlk.EC_EventCode_CharArr[0] = pOTDRDataEvent.EventTable[e].EventCode[0];    // Set the event code
            keySubBlk.EC_EventCode_CharArr[1] = pOTDRDataEvent.EventTable[e].EventCode[1];

            for(int i=2; i<6;i++)
                keySubBlk.EC_EventCode_CharArr[i] = '9';

            //    Set the loss measurement techniques
            keySubBlk.LMT_LossMeasureTech_CharArr[0] = '2';
            keySubBlk.LMT_LossMeasureTech_CharArr[1] = 'P';


            keySubBlk.ML_MarkerLocation[0] = keySubBlk.EPT_evnetPropagationTime;
            keySubBlk.ML_MarkerLocation[1] = keySubBlk.EPT_evnetPropagationTime;
            keySubBlk.ML_MarkerLocation[2] = lEndTime;
            keySubBlk.ML_MarkerLocation[3] = lEndTime;
            keySubBlk.ML_MarkerLocation[4] = keySubBlk.EPT_evnetPropagationTime;

            keySubBlk.CMT_comment = " ";

            int nEventLoss = (int)(pOTDRDataEvent.EventTable[e].dfLSAloss*1000);
            // The LSA loss times 1000 goes into the comment text, replacing the blank set just
            // above.
            keySubBlk.CMT_comment = nEventLoss+"";

            m_KeyEvtBlock.keyEventList.add(keySubBlk);     // Add this subblock to the vector

        }


        double fTotalLoss = pOTDRDataEvent.fTotalLoss;
        m_KeyEvtBlock.EEL_endToEndLoss = (int)(fTotalLoss*1000);   // Set the end-to-end loss
        m_KeyEvtBlock.ELMP1_endToEndMarkerPosition = 0;  // Set the EndtoEndmarker position
        m_KeyEvtBlock.ELMP2_endToEndMarkerPosition = 0;   // Set the EndtoEndmarker position
        m_KeyEvtBlock.ORL_opticalReturnLoss = 0;         // Set the Optical Return Loss
        m_KeyEvtBlock.RLMP1_opticalReturnLossMarkerPosition = 0;    // Set the ORLmarker position
        m_KeyEvtBlock.RLMP2_opticalReturnLossMarkerPosition = 0;  	// Set the ORLmarker position

    }

    public void SetEvents2(ST_OTDRDATA_EVENT pOTDRDataEvent)
    {
        m_KeyEvtBlock.KEID_blockId = EVT_BLK_STR;    // String Containing "KeyEvents"
        m_KeyEvtBlock.TNKE_totalNumOfKeyEvents = pOTDRDataEvent.nEventCount;    // Set the total num of key events

        m_KeyEvtBlock.keyEventList.clear();

        // The loop count comes from nEventCount, not from the table length, so counts over 200
        // overflow the fixed event arrays.
        for(int e = 0; e < m_KeyEvtBlock.TNKE_totalNumOfKeyEvents; e++)
        {
            KeyEvents.KeyEventSubBlock keySubBlk = new KeyEvents.KeyEventSubBlock();    //    Create an instance of subblock KeyEventSubBlock

            keySubBlk.EN_eventNumber= (short) e;   // set the event number

            // Every field is copied from the prepared event entry. EventTable2 must hold non-null
            // entries for the first nEventCount indices.
            keySubBlk.EPT_evnetPropagationTime =  pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.EPT_evnetPropagationTime;
            keySubBlk.ACI_attenCoeffLeadInFiber = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.ACI_attenCoeffLeadInFiber;
            keySubBlk.EL_eventLoss = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.EL_eventLoss;
            keySubBlk.ER_eventReflectance = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.ER_eventReflectance;
            for(int i=0; i<6;i++)
            {
                keySubBlk.EC_EventCode_CharArr[i] = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.EC_EventCode_CharArr[i];    // Set the event code
            }

            //    Set the loss measurement techniques
            keySubBlk.LMT_LossMeasureTech_CharArr[0] = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.LMT_LossMeasureTech_CharArr[0];
            keySubBlk.LMT_LossMeasureTech_CharArr[1] = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.LMT_LossMeasureTech_CharArr[1];


            keySubBlk.ML_MarkerLocation[0] = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.ML1_markerLocations;
            keySubBlk.ML_MarkerLocation[1] = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.ML2_markerLocations;
            keySubBlk.ML_MarkerLocation[2] = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.ML3_markerLocations;
            keySubBlk.ML_MarkerLocation[3] = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.ML4_markerLocations;
            keySubBlk.ML_MarkerLocation[4] = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.ML5_markerLocations;

            keySubBlk.CMT_comment = pOTDRDataEvent.EventTable2[e].eventSorFormat.keyEventSubBlock.CMT_comment;

            m_KeyEvtBlock.keyEventList.add(keySubBlk);     // Add this subblock to the vector
        }

        m_KeyEvtBlock.EEL_endToEndLoss = 0;   // Set the end-to-end loss
        m_KeyEvtBlock.ELMP1_endToEndMarkerPosition = 0;  // Set the EndtoEndmarker position
        m_KeyEvtBlock.ELMP2_endToEndMarkerPosition = 0;   // Set the EndtoEndmarker position
        m_KeyEvtBlock.ORL_opticalReturnLoss = 0;         // Set the Optical Return Loss
        m_KeyEvtBlock.RLMP1_opticalReturnLossMarkerPosition = 0;    // Set the ORLmarker position
        m_KeyEvtBlock.RLMP2_opticalReturnLossMarkerPosition = 0;  	// Set the ORLmarker position
    }

    public void SetRawData(double [] pRawData, int nDataNum)
    {
        m_DptBlock.DPID_blockId = DPT_BLK_STR;
        m_DptBlock.TNDP_totalNumberOfDataPoints = nDataNum;	                //    Total number of data points
        m_DptBlock.TSF_totalNumberOfScaleFactorUsed = 1;  //Total number of scale factor used.

        m_DptBlockInfo.TPS_totalDataPointsForScaleFactor = m_DptBlock.TNDP_totalNumberOfDataPoints; //set the total data points for scale factor
        m_DptBlockInfo.SF_scaleFactor = 1000;   // Set the scale factor

        int nSize = 1;					 // Number of doubles per point

        // The scale factor is applied as a negative multiplier, so a sample of -12.345 becomes
        // (short)12345. Products outside the short range wrap around when cast.
        double mul = -m_DptBlockInfo.SF_scaleFactor;
        double[] pBuf = pRawData;
        int pBufCount = 0;

        m_DptBlockInfo.DSFList.clear();

        // The raw buffer must hold at least nDataNum values, otherwise the index goes past the end
        // of the array.
        for (int i = 0; i<m_DptBlockInfo.TPS_totalDataPointsForScaleFactor; i++)    // Convert from double to short
        {
            short temp = (short) (pBuf[pBufCount] * mul);
            m_DptBlockInfo.DSFList.add(temp);

            pBufCount+=nSize;//double type nSize
        }

        m_DptBlock.FactorList.clear();
        m_DptBlock.FactorList.add(m_DptBlockInfo);
    }

    public short WriteMapBlock(FileOutputStream is)  throws IOException
    {
        short nRet = 0;
        byte[] pBuf = new byte[256];
        int lSize = 0;
        int nSize = 2;

        m_MapBlock.MBID_blockId =  MAP_BLK_STR;    // String Containing "Map"
        m_MapBlock.MRN_revisionNo = 200;   // Map revision number (200 for ver 2.00)
        // This fixed size is what gets written to the file. The measured size is stored in
        // m_sizeofMap only after the buffer has been built.
        m_MapBlock.MBS_SizeOfMap = 102;    // Size of the map block
        m_MapBlock.NB_numberOfBlocks = 7;  // Number of block descriptions in the map

        // Create a new instance of BlockList & add it to the vector

        m_MapBlock.blockList.clear();

        // General parameter block info
        m_MapBlockInfo = new MapParams.MapBlockInfo();

        m_MapBlockInfo.BlockName = GEN_BLK_STR;
        m_MapBlockInfo.Revision = 200;                           // map revision number for block
        // m_sizeofGen and the other sizes read here are all zero unless calcBlockSize2 ran first.
        m_MapBlockInfo.SizeOfBlock = m_sizeofGen;                           // map size of the block

        m_MapBlock.blockList.add(m_MapBlockInfo);

        // Supplier parameters block info
        m_MapBlockInfo = new MapParams.MapBlockInfo();

        m_MapBlockInfo.BlockName = SUP_BLK_STR;                             // map block name
        m_MapBlockInfo.Revision = 200;                           // map revision number for block
        m_MapBlockInfo.SizeOfBlock = m_sizeofSup;                           // map size of the block

        m_MapBlock.blockList.add(m_MapBlockInfo);

        // Fixed parameters block info
        m_MapBlockInfo = new MapParams.MapBlockInfo();

        m_MapBlockInfo.BlockName = FXD_BLK_STR;                    // map block name
        m_MapBlockInfo.Revision = 200;                           // map revision number for block
        m_MapBlockInfo.SizeOfBlock = m_sizeofFxd;                           // map size of the block

        m_MapBlock.blockList.add(m_MapBlockInfo);

        // Key Events Block Info
        m_MapBlockInfo = new MapParams.MapBlockInfo();

        m_MapBlockInfo.BlockName = EVT_BLK_STR;              // map block name
        m_MapBlockInfo.Revision = 200;                           // map revision number for block
        m_MapBlockInfo.SizeOfBlock = m_sizeofKeyEvent;                           // map size of the block

        m_MapBlock.blockList.add(m_MapBlockInfo);

        // Data Points Block Info
        m_MapBlockInfo = new MapParams.MapBlockInfo();

        m_MapBlockInfo.BlockName = DPT_BLK_STR;                                // map block name
        m_MapBlockInfo.Revision = 200;                           // map revision number for block
        m_MapBlockInfo.SizeOfBlock = m_sizeofDataPts;                           // map size of the block

        m_MapBlock.blockList.add(m_MapBlockInfo);


        // CheckSum Block Info
        m_MapBlockInfo = new MapParams.MapBlockInfo();

        m_MapBlockInfo.BlockName = CKS_BLK_STR;                               // map block name
        m_MapBlockInfo.Revision = 200;                           // map revision number for block
        m_MapBlockInfo.SizeOfBlock = m_sizeofCksum;                           // map size of the block

        m_MapBlock.blockList.add(m_MapBlockInfo);

        nSize = CppUtil.memcpy(pBuf, m_MapBlock.MBID_blockId, lSize);
        lSize += nSize;  // copy map id to buffer

        nSize = CppUtil.memcpy(pBuf, m_MapBlock.MRN_revisionNo, lSize);
        lSize += nSize;   // copy map revision number to buffer

        nSize = CppUtil.memcpy(pBuf, m_MapBlock.MBS_SizeOfMap, lSize);
        lSize += nSize;   // copy size of map

        // The count written here is the number of listed blocks plus one for the map itself, so 6
        // listed blocks give 7. This replaces the constant set above.
        m_MapBlock.NB_numberOfBlocks = (short)(m_MapBlock.blockList.size() + 1);
        nSize = CppUtil.memcpy(pBuf, m_MapBlock.NB_numberOfBlocks , lSize);
        lSize += nSize;  // copy number of blocks in list

        for(int e = 0; e < m_MapBlock.blockList.size(); e++){

            nSize = CppUtil.memcpy(pBuf, m_MapBlock.blockList.get(e).BlockName, lSize);
            lSize += nSize;  // copy block name to buffer

            nSize = CppUtil.memcpy(pBuf, m_MapBlock.blockList.get(e).Revision, lSize);
            lSize += nSize;        // copy revision number of the block

            nSize = CppUtil.memcpy(pBuf, m_MapBlock.blockList.get(e).SizeOfBlock, lSize);
            lSize += nSize;		// copy size of block in bytes
        }
        m_sizeofMap = lSize; // Save the size of the map to class var

        try {
            // catch file write error
            is.write(pBuf, 0, lSize);           // write the map data
        } catch (IOException e) {
            e.printStackTrace();
            nRet = 5;                      // return write error code
        }

        return nRet;
    }

    public short WriteGenBlock(FileOutputStream is)
    {
        short nRet = 0;

        byte[] pBuf = new byte[1024];
        int lSize = 0;
        int nSize = 2;   // copy ID to buffer

        nSize = CppUtil.memcpy(pBuf, m_GenBlock.PBID_blockUD, lSize);
        lSize += nSize;  // copy ID to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.LC_languageCode_CharArr, lSize);
        lSize += nSize;  // copy Language Code to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.CID_cableId,  lSize);
        lSize += nSize;  // copy Cable ID to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.FID_fiberId, lSize);
        lSize += nSize;  // copy Fiber ID to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.FT_fiberType,  lSize);
        lSize += nSize;  // copy Fiber Type to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.NW_nominalWavelength,  lSize);
        lSize += nSize;  // copy Nominal Wavelength to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.OL_originalLocation, lSize);
        lSize += nSize;  // copy Original Location to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.TL_terminatingLocation, lSize);
        lSize += nSize;  // copy Terminating Location to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.CCD_cableCode, lSize);
        lSize += nSize; // copy cable code to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.CDF_currentDataFlag_CharArr, lSize);
        lSize += nSize;  // copy current data flag to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.UO_userOffset, lSize);
        lSize += nSize;  // copy user offset to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.UOD_userOffsetDistance, lSize);
        lSize += nSize;  // copy user offset distance to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.OP_operator,  lSize);
        lSize += nSize; // copy Operator to buffer
        nSize = CppUtil.memcpy(pBuf, m_GenBlock.CMT_comment, lSize);
        lSize += nSize; // copy Comment to buffer
        try {
        // catch file write error
            is.write(pBuf, 0, lSize);          // Write the general parameters block
        } catch (IOException e) {
            // catch file write error
            nRet = 5;                      // return write error code
        }

        return nRet;
    }

    public short WriteSupBlock(FileOutputStream is)
    {
        short nRet = 0;

        byte[] pBuf = new byte[1024];
        int lSize = 0;
        int nSize = 2;

        nSize = CppUtil.memcpy(pBuf, m_SupBlock.SPID_blockId, lSize);
        lSize += nSize;  // copy block id to buffer
        nSize = CppUtil.memcpy(pBuf, m_SupBlock.SN_supplierName, lSize);
        lSize += nSize;  // copy supplier name to buffer
        nSize = CppUtil.memcpy(pBuf, m_SupBlock.MFID_OTDRMainframeID,  lSize);
        lSize += nSize;  // copy mainframe id to buffer
        nSize = CppUtil.memcpy(pBuf, m_SupBlock.OTDR_OTDRMainframeSN,  lSize);
        lSize += nSize;  // copy mainframe sn to buffer
        nSize = CppUtil.memcpy(pBuf, m_SupBlock.OMID_opticalModuleId,  lSize);
        lSize += nSize; // copy optical module id to buffer
        nSize = CppUtil.memcpy(pBuf, m_SupBlock.OMSN_opticalModuleSN, lSize);
        lSize += nSize; // copy optical module sn to buffer
        nSize = CppUtil.memcpy(pBuf, m_SupBlock.SR_softwareRevision, lSize);
        lSize += nSize;  // copy software revision to buffer
        nSize = CppUtil.memcpy(pBuf, m_SupBlock.OT_other, lSize);
        lSize += nSize;  // copy other information to buffer

        try {
            is.write(pBuf, 0, lSize);
        } catch (IOException e) {
            nRet = 5;         // return write error code
        }

        return nRet;
    }

    public short WriteFxdBlock(FileOutputStream is)
    {
        short nRet = 0;

        byte[] pBuf = new byte[1024];
        int lSize = 0;
        int nSize = 2;

        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.FPID_blockId, lSize);
        lSize += nSize;  // copy block id to buffer
        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.DTS_dateTimeStamp, lSize);
        lSize += nSize;  // copy date and time stamp to buffer
        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.UD_unitOfDistance_CharArr,  lSize);
        lSize += nSize;  // copy unit of distance to buffer
        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.AW_actualWavelength, lSize);
        lSize += nSize;  // copy actual wavelength to buffer

        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.AO_acquitionOffset, lSize);
        lSize += nSize; // copy acquisition offset to buffer
        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.AOD_acquitionOffsetDistance, lSize);
        lSize += nSize; // copy acquisition offset distance to buffer
        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.TPW_totalNumOfPulseWidthsUsed, lSize);
        lSize += nSize;  // copy number of pulse widths to buffer


        // The counts and all three lists must hold at least TPW entries, because each loop pass
        // reads index e from each of them.
        if(m_FxdBlock.TPW_totalNumOfPulseWidthsUsed > 0){
            for(int e = 0; e < m_FxdBlock.TPW_totalNumOfPulseWidthsUsed; e++){
                nSize = CppUtil.memcpy(pBuf, m_FxdBlock.PWU_pulseWidthsUsed.get(e).shortValue(), lSize);
                lSize += nSize; // copy pulse width used to buffer
                nSize = CppUtil.memcpy(pBuf, m_FxdBlock.DS_dataSpacing.get(e).intValue(), lSize);
                lSize += nSize;  // copy data spacing to buffer
                nSize = CppUtil.memcpy(pBuf, m_FxdBlock.NPPW_numOfDataPoints.get(e).intValue(), lSize);
                lSize += nSize; // copy number of data points for pulse width to buffer
            }
        }else
        {
            nSize = CppUtil.memcpy(pBuf, m_FxdBlock.PWU_pulseWidthsUsed.get(0).shortValue(), lSize);
            lSize += nSize; // copy pulse width used to buffer

            nSize = CppUtil.memcpy(pBuf, m_FxdBlock.DS_dataSpacing.get(0).intValue(), lSize);
            lSize += nSize;  // copy data spacing to buffer

            nSize = CppUtil.memcpy(pBuf, m_FxdBlock.NPPW_numOfDataPoints.get(0).intValue(), lSize);
            lSize += nSize; // copy number of data points for pulse width to buffer

        }

        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.GI_groupIndex, lSize);
        lSize += nSize;  // copy group index to buffer
        nSize = CppUtil.memcpy(pBuf,  m_FxdBlock.BC_backscatterCoefficient, lSize);
        lSize += nSize;  // copy backscatter coefficient to buffer
        nSize = CppUtil.memcpy(pBuf,  m_FxdBlock.NAV_numOfAverage, lSize);
        lSize += nSize;  // copy number of averages to buffer
        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.AT_averageTime, lSize);
        lSize += nSize; // copy average time to buffer
        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.AR_acquisitionRange, lSize);
        lSize += nSize; // copy acquisition range to buffer

        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.ARD_aquisitionRangeDistance, lSize);
        lSize += nSize; // copy acquisition range distance to buffer


        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.FPO_frontPanelOffset,  lSize);
        lSize += nSize; // copy front panel offset to buffer
        nSize = CppUtil.memcpy(pBuf,  m_FxdBlock.NF_noiseFloorLevel, lSize);
        lSize += nSize; // copy noise floor level to buffer
        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.NFSF_noiseFloorScaleFactor, lSize);
        lSize += nSize; // copy noise floor scale factor to buffer

        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.PO_powerOffsetFirstPoint, lSize);
        lSize += nSize;  // copy power offset of first point to buffer

        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.LT_lossThreshold, lSize);
        lSize += nSize; // copy loss threshold to buffer

        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.RT_reflectionThreshold, lSize);
        lSize += nSize; // copy reflectance threshold to buffer

        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.ET_endOfFiberThreshold, lSize);
        lSize += nSize; // copy end of fiber to buffer

        nSize = CppUtil.memcpy(pBuf, m_FxdBlock.TT_traceType_CharArr, lSize);
        lSize += nSize; // copy trace type to buffer
        for(int e = 0; e < m_FxdBlock.WC__windowCoordinates_Arr.length; e++){
            nSize = CppUtil.memcpy(pBuf, m_FxdBlock.WC__windowCoordinates_Arr[e], lSize);
            lSize += nSize; // copy window coordinates to buffer
        }

        try {
            is.write(pBuf, 0, lSize);
        } catch (IOException e) {
            nRet = 5;         // return write error code
        }

        return nRet;
    }

    public short WriteEvtBlock(FileOutputStream is)
    {
        short nRet = 0;

        // The buffer is sized exactly to the computed block size, so if the size is 0 or stale the
        // block cannot be written. Code 6 reports a zero size.
        if(m_sizeofKeyEvent <= 0)
            return 6;

        byte[] pBuf = new byte[m_sizeofKeyEvent];
        int lSize = 0;
        int nSize = 2;

        nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.KEID_blockId, lSize);
        lSize += nSize;  // copy key events block id to buffer
        nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.TNKE_totalNumOfKeyEvents,  lSize);
        lSize += nSize;  // copy total number of key events to buffer

        for(int e  = 0; e < m_KeyEvtBlock.keyEventList.size(); e++){

            // copy the event number to the buffer
            nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.keyEventList.get(e).EN_eventNumber, lSize);
            lSize += nSize;

            // copy the event propagation 2 pt_time to the buffer
            nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.keyEventList.get(e).EPT_evnetPropagationTime, lSize);
            lSize += nSize;

            // copy the acquisition atenuation Coefficient of lead in fiber buffer
            nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.keyEventList.get(e).ACI_attenCoeffLeadInFiber, lSize);
            lSize += nSize;

            // copy the 2 pt event loss to the buffer
            nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.keyEventList.get(e).EL_eventLoss, lSize);
            lSize += nSize; // copy event loss to buffer

            // copy the event reflectance to the buffer
            nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.keyEventList.get(e).ER_eventReflectance, lSize);
            lSize += nSize; // copy evnet reflectence to buffer

            // copy the event code buffer
            nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.keyEventList.get(e).EC_EventCode_CharArr, lSize);
            lSize += nSize; // copy event code to buffer

            nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.keyEventList.get(e).LMT_LossMeasureTech_CharArr, lSize);
            lSize += nSize;

            for(int i = 0; i < m_KeyEvtBlock.keyEventList.get(e).ML_MarkerLocation.length ; i++){

                // copy the five marker locations to the buffer
                nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.keyEventList.get(e).ML_MarkerLocation[i], lSize);
                lSize += nSize; // copy marker location buffer
            }

            nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.keyEventList.get(e).CMT_comment, lSize);
            lSize += nSize;// copy comment buffer
        }

        nSize = CppUtil.memcpy(pBuf,  m_KeyEvtBlock.EEL_endToEndLoss, lSize);
        lSize += nSize;                                               // copy end to end loss
        nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.ELMP1_endToEndMarkerPosition, lSize);
        lSize += nSize;                                               // copy end to end marker pos
        nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.ELMP2_endToEndMarkerPosition, lSize);
        lSize += nSize;                                               // copy end to end marker pos
        nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.ORL_opticalReturnLoss, lSize);
        lSize += nSize;                                               // copy optical return loss
        nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.RLMP1_opticalReturnLossMarkerPosition, lSize);
        lSize += nSize; // copy return loss marker pos
        nSize = CppUtil.memcpy(pBuf, m_KeyEvtBlock.RLMP2_opticalReturnLossMarkerPosition, lSize);
        lSize += nSize; // copy return loss marker pos

        // catch file write error
        try {
            is.write(pBuf, 0, lSize);
        } catch (IOException e) {
            nRet = 5;                      // return write error code
        }

        return nRet;
    }

    public short WriteDptBlock(FileOutputStream is)
    {
        short nRet = 0;

        if(m_sizeofDataPts <= 0)
            return 6;

        // The buffer size comes from m_DptBlock.getSize(). If the size does not match the points
        // in DSFList, memcpy runs past the end of the buffer.
        byte[] pBuf = new byte[m_sizeofDataPts];
        int lSize = 0;
        int nSize = 2;

        nSize = CppUtil.memcpy(pBuf, m_DptBlock.DPID_blockId, lSize);
        lSize += nSize;                                                          // copy data points block ID
        nSize = CppUtil.memcpy(pBuf, m_DptBlock.TNDP_totalNumberOfDataPoints, lSize);
        lSize += nSize;                                                          // copy total number of data points

        nSize = CppUtil.memcpy(pBuf, m_DptBlock.TSF_totalNumberOfScaleFactorUsed,  lSize);
        lSize += nSize;                 // copy total number of scale factors used

        for(int e = 0; e < m_DptBlock.FactorList.size(); e++){
            nSize = CppUtil.memcpy(pBuf, m_DptBlock.FactorList.get(e).TPS_totalDataPointsForScaleFactor, lSize);
            lSize += nSize;                                                      // copy total data points in scale factor

            nSize = CppUtil.memcpy(pBuf, m_DptBlock.FactorList.get(e).SF_scaleFactor, lSize);
            lSize += nSize;                                                      // copy scale factor

            // The points are always taken from m_DptBlockInfo, whatever the factor entry. This is
            // correct only because SetRawData adds exactly that one object.
            for(int i = 0; i < m_DptBlockInfo.DSFList.size(); i++){
                nSize = CppUtil.memcpy(pBuf, m_DptBlockInfo.DSFList.get(i).shortValue(), lSize);
                lSize += nSize;
            }
        }

        // catch file write error
        try {
            is.write(pBuf, 0, lSize);
        } catch (IOException e) {
            nRet = 5;                      // return write error code
        }

        return nRet;
    }

    public short WriteCksBlock(FileOutputStream is)
    {
        short nRet = 0;

        byte[] pBuf = new byte[100];
        int lSize = 0;
        int nSize = 2;

        nSize = CppUtil.memcpy(pBuf, m_CksBlock.CBID_blockId,  lSize);
        lSize += nSize;                    // Copy the block ID
        // A zero placeholder goes here. WriteCheckSum later replaces these two bytes with the CRC
        // of everything before them.
        m_CksBlock.CSM_checkSum = 0;                   // Save the checksum to the CBlock
        nSize = CppUtil.memcpy(pBuf, m_CksBlock.CSM_checkSum, lSize);
        lSize += nSize;  

        // catch write errors
        try {
            is.write(pBuf, 0, lSize);

        } catch (IOException e) {
            nRet = 5;
        }

        return nRet;
    }


    public short WriteCheckSum(char[] pSorFile)
    {
        // The whole file is read into a buffer of the file's size, so the CRC covers all of it and
        // the rewrite below keeps it whole.
        byte[] pSorBuf = new byte[(int) new File(new String(pSorFile)).length()];
        int dwSorFileSize = 0;
        short uwCheckSum = 0;		                        // WordFixed 16-bit(Set to 0)

        try{
            dwSorFileSize = readBin(pSorFile, pSorBuf);
        }catch(IOException e)
        {
            return 2;
        }

        // readBin returns 0 for an empty file, so this catches an empty file as a read error
        // instead of a negative CRC length.
        if(dwSorFileSize <= 0)
            return 2;


        // The last two bytes of the file are left out of the CRC and then overwritten with it, so
        // the checksum block must be the final block and its checksum field must be the last two
        // bytes written.
        uwCheckSum = CalcCRCByBit(pSorBuf, dwSorFileSize-2);

        CppUtil.memcpy(pSorBuf, uwCheckSum, dwSorFileSize-2);

        // Write the file

        FileOutputStream out;

        short nRet = 0;

        try {
            File file = new File(new String(pSorFile));
            out = new FileOutputStream(file);
            out.write(pSorBuf,0,dwSorFileSize);
            out.close();

        } catch (IOException e) {
            nRet = 5;              // return write error code
        }


        return nRet;
    }

    // calculation the crc by bit
    public short CalcCRCByBit(byte[] pBuf, int dwSize)
    {
        short usData = (short)0x1021;                                // CRC_code(0001000000100001)
        short usCRC = (short) 0x0000;                                // CRC_code(Code to be asked)
        int dwCount =0;

        // A null buffer or a length of zero or less gives a CRC of 0. This covers files of two
        // bytes or fewer.
        if((pBuf == null) || (dwSize <= 0))
        {
            return (short)0;
        }

        while(dwSize != 0)
        {
            // This processes each byte MSB first, one bit per pass (0x80 down to 1). In Java, *
            // binds tighter than ^, so the shift happens before the polynomial XOR. The data bit
            // is then XORed in as the polynomial rather than into the top bit.
            for(int k=0x80; k!=0; k/=2) {
                if((usCRC&0x8000)!=0)  {
                    usCRC=(short)(usCRC*2^usData);
                } else {
                    usCRC=(short)(usCRC*2);
                }
                if((pBuf[dwCount]&k)!=0) {
                    usCRC=(short)(usCRC^usData);
                }
            }
            dwCount++;
            dwSize--;
        }
        return usCRC;
    }


    public void calcBlockSize2(){
        // Save the Block size of general, supplier, fixed, KeyEvent. Data Points
        m_sizeofGen = m_GenBlock.getSize();
        m_sizeofSup = m_SupBlock.getSize();
        m_sizeofFxd = m_FxdBlock.getSize();

        m_sizeofKeyEvent = m_KeyEvtBlock.getSize();
        m_sizeofDataPts = m_DptBlock.getSize();

        // calculate the size of the checksum block
        m_sizeofCksum = m_CksBlock.getSize();
    }


    public static int readBin(char[] filePath, byte[] readBuf) throws IOException {
        // The stream is not closed if read throws.
        DataInputStream dis = new DataInputStream(new FileInputStream(new File(new String(filePath))));
        dis.readFully(readBuf);
        int len = readBuf.length;

        dis.close();

        return len;
    }

    /**
     * The full save runs in a fixed order: fill the blocks, compute the sizes, write the blocks,
     * close the stream, then apply the checksum. The method returns 0 or the first nonzero block
     * code.
     */
    public short buildAndSave(char[] pSorFile, ST_SCANPARAM pScanParams, ST_OTDRDATA_EVENT pData, ST_DEVICEPARAM deviceParam)
    {
        this.SetScanParams(pScanParams, pData, deviceParam);			                // General Block

        this.SetEvents2(pData);			                    // Event

        this.SetRawData(pData.TraceDataBuf, pData.lDataCount);

        // Calculate the block sizes
        this.calcBlockSize2();

        FileOutputStream out;

        short nRet = 0;

        try {
            File file = new File(new String(pSorFile));
            out = new FileOutputStream(file);

            // The block write order has to match the order of the block list built in
            // WriteMapBlock (Gen, Sup, Fxd, KeyEvents, DataPts, Cksum), because readers find each
            // block through the map.
            nRet = this.WriteMapBlock(out);
            // If a block fails, the method returns here without closing the stream, and the partly
            // written file stays on disk.
            if(nRet != 0)
                return nRet;
            nRet = this.WriteGenBlock(out);
            if(nRet != 0)
                return nRet;
            nRet = this.WriteSupBlock(out);
            if(nRet != 0)
                return nRet;
            nRet = this.WriteFxdBlock(out);
            if(nRet != 0)
                return nRet;
            nRet = this.WriteEvtBlock(out);
            if(nRet != 0)
                return nRet;
            nRet = this.WriteDptBlock(out);
            if(nRet != 0)
                return nRet;
            nRet = this.WriteCksBlock(out);
            if(nRet != 0)
                return nRet;

            // The stream must be closed before WriteCheckSum reopens the file by path. That way
            // every block is flushed before the file is read back, and the CRC covers the final
            // bytes.
            out.close();

            // The checksum pass reads the finished file back, computes a CRC over it and rewrites
            // the file in full. That is why the checksum block writes a zero first.
            nRet = this.WriteCheckSum(pSorFile);
            if(nRet != 0)
                return nRet;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("SaveSorFile IOException");
        }

        return 0;
    }

    public int RangeToTime(double dfRange, double dfIOR)
    {
        // This converts one-way distance in km to time in units of 100 ps using c = 299792.458
        // km/s. For example, 1 km at IOR 1.5 gives about 50034. Fractions are truncated.
        double dfTime = dfRange * dfIOR * 10000000 / 299792.458;		// *10,000,000 converts to 100ps

        return (int)dfTime;
    }

}
