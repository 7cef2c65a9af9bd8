/*
 * Turns raw measurement buffers into an in-memory trace and an event table, then writes them out
 * as a text file of values or as a SOR file. The buffers are a trace sample block, a
 * 26-byte-per-record event block and an optional auto-parameter block. The five-argument
 * constructor stores the buffers and runs dataParser at once. dataParser reads scaling settings
 * from PrefManager, derives a launch offset, decodes samples by their byte width and fills
 * measureEvent2Arr slots keyed by event index. Both save methods read measureData, which only
 * dataParser creates. The static makeEventData helpers build six-byte frames without touching any
 * instance state.
 */
package com.alnevex.minion_x.makefile;

import android.content.Context;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.parser.MeasureDataItem;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sorWriteFramework.EssentialParam;
import com.alnevex.minion_x.sorWriteFramework.EventSerial;
import com.alnevex.minion_x.sorWriteFramework.EventSorFormat;
import com.alnevex.minion_x.sorWriteFramework.SorWriteFramework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class DataFileManager {
	
	/**
	 * These widths also serve as the dataType codes that dataParser branches on: 4 means
	 * little-endian float samples, 2 unsigned 16-bit samples, 1 unsigned byte samples.
	 */
	private static final int U32_DATA_SIZE = 4; //  unsigned long : 4Byte
	private static final int USHORT_DATA_SIZE = 2;// unsigned short : 2Byte
	private static final int UCHAR_DATA_SIZE = 1; //  unsigned char : 1 Byte
	private static final int FLOAT_DATA_SIZE = 4; //  float : 4Byte
	private static final int EVENT_VALUE_SIZE = 4;
	/**
	 * Fixes the length of both event arrays, so dataParser keeps only event indexes 0 to 10 and
	 * saveSorFile scans exactly these 11 slots.
	 */
	private static final int MAX_EVENT_NO = 11;
	private static final int EVENT_NUM_SIZE = 1;
	private static final int EVENT_ITEM_SIZE = 1;
	
	/**
	 * Stays at 4-byte samples when the one-argument constructor is used.
	 */
	private int dataType = U32_DATA_SIZE;
	
	PrefManager pref;
	public Context context;
	
	/**
	 * Data & Event Data
	 */
	private MeasureDataItem measureData;
	private EventSerial[] measureEventArr = new EventSerial[MAX_EVENT_NO];
	/**
	 * One slot per event index; a later record with the same index writes into the object already
	 * in that slot instead of adding another.
	 */
	private EventSorFormat[] measureEvent2Arr = new EventSorFormat[MAX_EVENT_NO];

	/**
	 * The three buffers keep the arrays passed to the constructor by reference and are only read
	 * during parsing.
	 */
	private byte[] parserDataBuf;
	private byte[] parserEventBuf;
	private byte[] parserAutoParamBuf;
	
	/**
	 * AutoParam
	 *
	 */
	private byte[] autoParam_samplingMhz;
	/**
	 * Each of these is 4 bytes long, but autoParamParsor fills only the first 2 bytes and leaves
	 * the upper 2 at zero.
	 */
	private byte[] autoParam_pulseWidthDiv5;
	private byte[] autoParam_avrageCount;
	private byte[] autoParam_readLen;
	private byte[] autoParam_eventThreshold10;
	private boolean autoParamFlag = false;
	
	/**
	 * Its negation, 50, stands in for all-0xFF samples and is also the upper clamp in the 2- and
	 * 1-byte decoders.
	 */
	private float MIN_Y = -50;
	
	/**
	 * Constructor
	 * @param context
	 */
	public DataFileManager(Context context){
		// No parsing happens here, so measureData stays null; saveDataFile and saveSorFile need an
		// instance built with the parsing constructor.
		pref = PrefManager.getInstance(context);
		this.context = context;
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param data trace data
	 * @param event event data
	 * @param dataType size of one trace sample in bytes
	 * @param autoParam auto parameter data
	 */
	public DataFileManager(Context context, byte[] data, byte[] event, int dataType, byte[] autoParam){
		pref = PrefManager.getInstance(context);
		this.context = context;
		this.dataType = dataType;
	
		parserDataBuf = data;
		parserEventBuf = event;
		parserAutoParamBuf = autoParam;
		// Parsing runs inside construction, so the preferences dataParser reads must already hold
		// this measurement's settings.
		dataParser();
	}
	
	
	/**
	 * Parses the trace data and the event data.
	 */
	private void dataParser(){
		
		// setting param
		autoParamFlag = pref.getAutoParamFlag();
		// Runs before the scale and offset are derived, so the values it stores in preferences
		// come from this buffer; autoParamParsor also checks the flag itself.
		if(autoParamFlag)
		{
			autoParamParsor(parserAutoParamBuf); 	//Auto Parameter parsing
		}
		
		// An explicit span picks cc by threshold: for example, 25 gives cc = 2 and 150 gives cc =
		// 0.5. A zero span falls back to the auto-km string, which Float.valueOf must be able to
		// parse.
		if(pref.getDistanceSpanEx() != 0)
		{
			if(pref.getDistanceSpanEx() < 20)
				cc = 4;
			else if(pref.getDistanceSpanEx() < 30)
				cc = 2;
			else if(pref.getDistanceSpanEx() < 100)
				cc = 1;
			else
				cc = 0.5;
		}
		else
		{
		// no distance span set => auto Km
		if(Float.valueOf(pref.getAutoKm()) < 20)
			cc = 4;
		else if(Float.valueOf(pref.getAutoKm()) < 30)
			cc = 2;
		else if(Float.valueOf(pref.getAutoKm()) < 100)
			cc = 1;
		else
			cc = 0.5;
		}
		
		launchPos  = pref.getStartPos();
		// Worked example with an index of 1.5 and cc = 2: fac = 0.0199862 and fac1 = 0.0999308. A
		// start position of 1 then gives samp_space_event = 50.03 and samp_space_trace = 1.0007.
		fac        = 0.0299792458 / pref.getIOREx();
		fac1       = (0.299792458 / pref.getIOREx()) / cc;
		samp_space_event   = launchPos / fac;
		samp_space_trace   = launchPos *0.1 / fac1;
		// A zero start position always starts decoding at sample 0, whatever fac1 is.
		if(pref.getStartPos() == 0){
			startPos = 0;
		}else{
			startPos = samp_space_trace;	
		}
		
		measureData = new MeasureDataItem();
		ArrayList<Float> arrX = new ArrayList<Float>();
		ArrayList<Float> arrY = new ArrayList<Float>();	
		
		byte[] _tmpdata = null;
		
		// step.1 trace data parsing
		if(dataType == U32_DATA_SIZE){
			int ONE_DATA_SIZE = U32_DATA_SIZE;
			int arrSize = parserDataBuf.length / ONE_DATA_SIZE;
			for(int idx = (int) startPos; idx < arrSize; idx++){
				_tmpdata = new byte[ONE_DATA_SIZE];
				System.arraycopy(parserDataBuf, idx * ONE_DATA_SIZE, _tmpdata, 0, ONE_DATA_SIZE);
				float _x = (float) ((idx+0.000001));
				float _y = ByteBuffer.wrap(_tmpdata).order(ByteOrder.LITTLE_ENDIAN).getFloat();
				
				// Four 0xFF bytes form a float NaN, so such samples are replaced by 50 rather than
				// kept as NaN.
				if(_tmpdata[0] == -1 && _tmpdata[1] == -1 && _tmpdata[2] == -1 && _tmpdata[3] == -1){
					_y = MIN_Y * (-1);
				}
				
				arrX.add(_x);
				arrY.add(_y);
			}
			measureData.setArrXValue(arrX);
			measureData.setArrYValue(arrY);
		}else if(dataType == USHORT_DATA_SIZE){
			int ONE_DATA_SIZE = USHORT_DATA_SIZE;
			int arrSize = parserDataBuf.length / ONE_DATA_SIZE;
			byte[] _sample = null;
			for(int idx = (int) startPos; idx < arrSize; idx++){
				_sample = new byte[ONE_DATA_SIZE];
				_tmpdata = new byte[U32_DATA_SIZE];
				System.arraycopy(parserDataBuf, idx * ONE_DATA_SIZE, _sample, 0, ONE_DATA_SIZE);
				_tmpdata[0] = _sample[0];
				_tmpdata[1] = _sample[1];
				_tmpdata[2] = 0;
				_tmpdata[3] = 0;
				
				float _x = idx + 1;
				float _y = ByteBuffer.wrap(_tmpdata).order(ByteOrder.LITTLE_ENDIAN).getInt() * 0.001f;
				
				if(_y > (MIN_Y * (-1))){
					_y = MIN_Y * (-1);
				}
				
				if(_sample[0] == -1 && _sample[1] == -1){
					_y = MIN_Y * (-1);
				}
				
				arrX.add(_x);
				arrY.add(_y);
			}
			measureData.setArrXValue(arrX);
			measureData.setArrYValue(arrY);
			
		}
		// OTDR data, one byte per sample
		 else if(dataType == UCHAR_DATA_SIZE){
			 int ONE_DATA_SIZE = UCHAR_DATA_SIZE;
				int arrSize = parserDataBuf.length / ONE_DATA_SIZE;
				byte[] _sample = null;
				for(int idx = (int) startPos; idx < arrSize; idx++){
					_sample = new byte[ONE_DATA_SIZE];
					_tmpdata = new byte[U32_DATA_SIZE];
					System.arraycopy(parserDataBuf, idx * ONE_DATA_SIZE, _sample, 0, ONE_DATA_SIZE);
					_tmpdata[0] = _sample[0];
					_tmpdata[1] = 0;
					_tmpdata[2] = 0;
					_tmpdata[3] = 0;
					
					float _x = idx + 1;
					float _y = ByteBuffer.wrap(_tmpdata).order(ByteOrder.LITTLE_ENDIAN).getInt() * 0.23529412f;
					
					if(_y > (MIN_Y * (-1))){
						_y = MIN_Y * (-1);
					}
					
					if(_sample[0] == -1){
						_y = MIN_Y * (-1);
					}
					
					arrX.add(_x);
					arrY.add(_y);
				}
				measureData.setArrXValue(arrX);
				measureData.setArrYValue(arrY);
		 }
		
		// step.2 event parsing & event table setting
		/**
		 * Data format (26 bytes per event)
		 * 	Event index		: 2 bytes
		 * 	A100psec		: 4 bytes
		 * 	B100psec		: 4 bytes
		 * 	C100psec		: 4 bytes
		 * 	Reflectance		: 4 bytes
		 * 	Loss			: 4 bytes
		 * 	Type			: 4 bytes
		 */
		// Event block parsing..		
		int ONE_EVENT_SIZE = 26;
		// A null event buffer yields no events, and trailing bytes short of a whole 26-byte record
		// are ignored.
		int eventSize = (parserEventBuf == null) ? 0 : parserEventBuf.length / ONE_EVENT_SIZE;
		byte[] b_eventIdx;
		byte[] b_type;
		byte[] b_A100psec;
		byte[] b_B100psec;
		byte[] b_C100psec;
		byte[] b_reflectance;
		byte[] b_loss;

		for(int idx = 0; idx < eventSize; idx++){

			int _nowIdx = 0;
			int _eventIdx = 0;
			int _A100psec = 0;
			int _B100psec = 0;
			int _C100psec = 0;
			float _reflectance = 0;
			float _loss = 0;
			int _type = 0;
			b_eventIdx = new byte[USHORT_DATA_SIZE];
			b_A100psec = new byte[FLOAT_DATA_SIZE];
			b_B100psec = new byte[FLOAT_DATA_SIZE];
			b_C100psec = new byte[FLOAT_DATA_SIZE];
			b_reflectance = new byte[FLOAT_DATA_SIZE];
			b_loss = new byte[FLOAT_DATA_SIZE];
			b_type = new byte[FLOAT_DATA_SIZE];
			
			// _nowIdx advances by each field's length, walking the record layout 2 + 6 × 4 = 26
			// bytes within record idx.
			System.arraycopy(parserEventBuf, (idx * ONE_EVENT_SIZE) + _nowIdx, b_eventIdx, 0, USHORT_DATA_SIZE); _nowIdx += b_eventIdx.length;
			System.arraycopy(parserEventBuf, (idx * ONE_EVENT_SIZE) + _nowIdx, b_A100psec, 0, FLOAT_DATA_SIZE); _nowIdx += b_A100psec.length;
			System.arraycopy(parserEventBuf, (idx * ONE_EVENT_SIZE) + _nowIdx, b_B100psec, 0, FLOAT_DATA_SIZE); _nowIdx += b_B100psec.length;
			System.arraycopy(parserEventBuf, (idx * ONE_EVENT_SIZE) + _nowIdx, b_C100psec, 0, FLOAT_DATA_SIZE); _nowIdx += b_C100psec.length;
			System.arraycopy(parserEventBuf, (idx * ONE_EVENT_SIZE) + _nowIdx, b_reflectance, 0, FLOAT_DATA_SIZE); _nowIdx += b_reflectance.length;
			System.arraycopy(parserEventBuf, (idx * ONE_EVENT_SIZE) + _nowIdx, b_loss, 0, FLOAT_DATA_SIZE); _nowIdx += b_loss.length;
			System.arraycopy(parserEventBuf, (idx * ONE_EVENT_SIZE) + _nowIdx, b_type, 0, FLOAT_DATA_SIZE); _nowIdx += b_type.length;
			
			_eventIdx = CommonUtil.getShort(b_eventIdx);
			_A100psec = CommonUtil.getInt(b_A100psec);
			_B100psec = CommonUtil.getInt(b_B100psec);
			_C100psec = CommonUtil.getInt(b_C100psec);
			_reflectance = CommonUtil.getFloat(b_reflectance);
			_loss = CommonUtil.getFloat(b_loss);	
			_type = CommonUtil.getInt(b_type);
			
			// Shifts the three positions back by the launch offset, with the cast truncating
			// toward zero. For example, 5000 − 50.03 = 4949.97 becomes 4949.
			_A100psec = (int) (_A100psec - samp_space_event);
			_B100psec = (int) (_B100psec - samp_space_event);
			_C100psec = (int) (_C100psec - samp_space_event);
			
			// Events at or before the launch point lose their B and C positions too.
			if(_A100psec <= 0)
			{
				_B100psec = 0;
				_C100psec = 0;
			}
					
			b_A100psec = CommonUtil.convert4Byte(_A100psec);
			b_B100psec = CommonUtil.convert4Byte(_B100psec);
			b_C100psec = CommonUtil.convert4Byte(_C100psec);
			
			// B and C are zeroed whenever A is not positive, so this test passes exactly when A is
			// positive.
			if(_A100psec > 0 || _B100psec != 0 || _C100psec != 0)
			{
			// Indexes outside 0 to 10 are dropped without error.
			if(_eventIdx >= 0 && _eventIdx < measureEvent2Arr.length){
				
				if(measureEvent2Arr[_eventIdx] == null)
					measureEvent2Arr[_eventIdx] = new EventSorFormat();
				
				// These defaults remain for type 0 and for any type value not listed below.
				String strCMT = "";
				String strEC = "1F9999";
				
				switch(_type){
					case 0: //NONE
						break;
					case EventSorFormat.EVENT_TYPE_REFLECTANCE: //REFRENCE
						strCMT = "REF";
						strEC = "1F9999";
						break;
					case EventSorFormat.EVENT_TYPE_LOSS: //LOSS
						strCMT = "LOS";
						strEC = "0F9999";
						break;
					case EventSorFormat.EVENT_TYPE_GAIM: //GAIN
						strCMT = "GAI";
						strEC = "0F9999";
						break;
					case EventSorFormat.EVENT_TYPE_END: //END
						strCMT = "END";
						strEC = "1E9999";
						break;
					case EventSorFormat.EVENT_TYPE_LAUNCH: //LAUNCH
						strCMT = "LAU";
						strEC = "1F9999";
						break;
				}			
				
				// A feeds EPT, ML1 and ML2; B feeds ML3 and ML4; C feeds ML5. Loss and reflectance
				// are passed through as their raw 4 bytes.
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_EPT, b_A100psec);
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_ACI, CommonUtil.convert2Byte(0));
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_EL, b_loss);
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_ER, b_reflectance);
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_EC, CommonUtil.convertStringToByte(strEC));
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_ML1, b_A100psec);
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_ML2, b_A100psec);
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_ML3, b_B100psec);
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_ML4, b_B100psec);
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_ML5, b_C100psec);
				measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_CMT, CommonUtil.convertStringToByte(strCMT));
				// Launch events get the "2P" marker code, and every other kept event gets "LS".
				if(_type == EventSorFormat.EVENT_TYPE_LAUNCH)
				{
					measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_LMT, CommonUtil.convertStringToByte("2P"));
				}
				else
				{
					measureEvent2Arr[_eventIdx].setEventValue(EventSorFormat.EVENT_ITEM_LMT, CommonUtil.convertStringToByte("LS"));
				}
				}

			}
			
			
		}
	}

	/**
	 * AutoParam parsor
	 * @param autoPram auto parameter data
	 */
	public void autoParamParsor(byte[] autoPram){
		// Reads preferences again and re-checks the flag, since this public method can also be
		// called on its own.
		PrefManager pref = PrefManager.getInstance(this.context);
		autoParamFlag = pref.getAutoParamFlag();
	
		
		if(autoParamFlag){
			
			// Five 4-byte fields sit at offsets 0, 4, 8, 12 and 16, and only the first 2 bytes of
			// each are copied, so the buffer needs at least 18 bytes.
			autoParam_samplingMhz = new byte[4];			// 2byte
			autoParam_pulseWidthDiv5 = new byte[4];			// 2byte
			autoParam_avrageCount = new byte[4];			// 2byte
			autoParam_readLen = new byte[4];				// 2byte
			autoParam_eventThreshold10 = new byte[4];		// 2byte
			
			
			int _startIdx = 0; // 2 bytes are read from each 4-byte field
			System.arraycopy(autoPram, _startIdx, autoParam_samplingMhz, 0,2);
			_startIdx +=4;
			System.arraycopy(autoPram, _startIdx, autoParam_pulseWidthDiv5, 0,2);
			_startIdx +=4;
			System.arraycopy(autoPram, _startIdx, autoParam_avrageCount, 0,2);
			_startIdx +=4;
			System.arraycopy(autoPram, _startIdx, autoParam_readLen, 0,2);
			_startIdx +=4;
			System.arraycopy(autoPram, _startIdx, autoParam_eventThreshold10, 0,2);
			
			pref.setSamplingMhzEx(CommonUtil.convertByteArrayToInt(autoParam_samplingMhz));
			// A raw 10 is stored as a pulse width of 10. Other values are multiplied by 5, so 2
			// becomes 10, and a result of 0 is replaced by 3.
			if(CommonUtil.convertByteArrayToInt(autoParam_pulseWidthDiv5) == 10){
				pref.setRealPulseWidth(10);
			}else{
				pref.setRealPulseWidth(CommonUtil.convertByteArrayToInt(autoParam_pulseWidthDiv5) * 5);
				if(pref.getRealPulseWidth() == 0){
					pref.setRealPulseWidth(3);
				}
			}
			// The read length is stored both as the read length and as the distance.
			pref.setReadLenEx(CommonUtil.convertByteArrayToInt(autoParam_readLen));
			pref.setDistance(CommonUtil.convertByteArrayToInt(autoParam_readLen)); // Event Distance
			
			pref.setAutoReceiveFlag(true);
		}
		
	}
	
	/**
	 * 트레이스 데이터 값을 한 줄에 하나씩 담은 Data File(.txt) 만들기
	 * @param tDir 저장 폴더
	 * @param tSavedName 파일 이름
	 */
	public void saveDataFile(String tDir, String tSavedName){
		
		File file = new File(tDir);
		if(!file.exists()){
			file.mkdirs();
		}
		
		// Throws NullPointerException if this instance was not built through the parsing
		// constructor.
		ArrayList<Float> fData = measureData.getArrYValue();
		
		FileOutputStream fos;
		try{
			
			fos = new FileOutputStream(tDir + File.separator + tSavedName);
			float f;
			for(int i=0; i<fData.size(); i++){
				 f = fData.get(i);
				 fos.write(Float.toString(f).getBytes());
				 fos.write("\n".getBytes());
			}
			fos.flush();
			fos.close();
		    LogUtil.d("DataFileManager", "Content of StringBuffer written to File.");
	    } 
	    
		catch (IOException e) 
		{
	      e.printStackTrace();
	    }
	}
	
	/**
	 * SOR 파일 만들기
	 * @param tDir 저장 폴더
	 * @param tSavedName 파일 이름
	 */
	public void saveSorFile(String tDir, String tSavedName){
		
		File file = new File(tDir);
		if(!file.exists()){
			file.mkdirs();
		}
		
		ArrayList<Float> fData = measureData.getArrYValue();
		
		// Essential Param Variable
		EssentialParam essentialParam = new EssentialParam();
		// 기본 Param
		essentialParam.defaultParam();
		// setting Param
		essentialParam.prefParam(context);
		// data
		essentialParam.setData(fData);
		
		SorWriteFramework sorWriteFramework = new SorWriteFramework(context);
		ArrayList<EventSorFormat> eventList = new ArrayList<EventSorFormat>();
		
		// collect the events that have been set
		for(int i = 0; i < MAX_EVENT_NO; i++){
			if(measureEvent2Arr[i] != null && measureEvent2Arr[i].getSettingFlag()){
				eventList.add(measureEvent2Arr[i]);
			}
		}
		
		sorWriteFramework.writeFile2(tDir + tSavedName, essentialParam, eventList, (byte)0x00);
		
	}
	
	
	
	
	/**
	 * Builds sample event frames for one event.
	 * @param _eventNum 
	 * @return _dataForEvent
	 */
	public static ArrayList<Byte> makeEventData(byte _eventNum){
		ArrayList<Byte> _dataForEvent = new ArrayList<Byte>();
		
		ArrayList<Byte> _dataStringLupe; 
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)1, 10.0f);
		_dataForEvent.addAll(_dataStringLupe);
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)2, 20.0f);
		_dataForEvent.addAll(_dataStringLupe);
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)4, 1.33f);
		_dataForEvent.addAll(_dataStringLupe);
		
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)7, 1);
		_dataForEvent.addAll(_dataStringLupe);
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)8, 1.0f);
		_dataForEvent.addAll(_dataStringLupe);
		return _dataForEvent;
	}
	
	
	
	/**
	 * Builds frames for items 1, 2, 3, 4 and 7 to 11 using int values only. The item-11 frame is
	 * appended twice, giving ten frames, or 60 bytes with 4-byte values.
	 */
	public static ArrayList<Byte> makeEventData2(byte _eventNum){
		ArrayList<Byte> _dataForEvent = new ArrayList<Byte>();
		
		ArrayList<Byte> _dataStringLupe; 
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)1, 1000000);
		_dataForEvent.addAll(_dataStringLupe);
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)2, 0);
		_dataForEvent.addAll(_dataStringLupe);
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)3, 1330);
		_dataForEvent.addAll(_dataStringLupe);	
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)4, 50000);
		_dataForEvent.addAll(_dataStringLupe);
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)7, 1045300);
		_dataForEvent.addAll(_dataStringLupe);
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)8, 1045300);
		_dataForEvent.addAll(_dataStringLupe);
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)9, 1050400);
		_dataForEvent.addAll(_dataStringLupe);
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)10, 1050400);
		_dataForEvent.addAll(_dataStringLupe);
		_dataStringLupe = makeOneEventFrame(_eventNum, (byte)11, 1045300);
		_dataForEvent.addAll(_dataStringLupe);
		_dataForEvent.addAll(_dataStringLupe);
		return _dataForEvent;
	}
	
	/**
	 * 
	 * @param evtNo event number
	 * @param evtItem event item
	 * @param value value stored as 4 bytes
	 * @return 1 frame
	 */
	private static ArrayList<Byte> makeOneEventFrame(byte evtNo, byte evtItem, int value){
		ArrayList<Byte> oneFrame = new ArrayList<Byte>();
		
		oneFrame.add(evtNo); // evtNo (event order) 
		oneFrame.add(evtItem);  // event item
		
		byte[] _bValue = CommonUtil.convert4Byte(value);
		for(int idx = 0; idx < _bValue.length; idx++){
			oneFrame.add(_bValue[idx]);
		}
		return oneFrame;
	}
	
	/**
	 * 
	 * @param evtNo event number
	 * @param evtItem event item
	 * @param value value stored as 4 bytes
	 * @return 1 frame
	 */
	private static ArrayList<Byte> makeOneEventFrame(byte evtNo, byte evtItem, float value){
		ArrayList<Byte> oneFrame = new ArrayList<Byte>();
		
		oneFrame.add(evtNo); // evtNo (event order)
		oneFrame.add(evtItem);  // event item
		byte[] _bValue = CommonUtil.convert4Byte(value);
		
		for(int idx = 0; idx < _bValue.length; idx++){
			oneFrame.add(_bValue[idx]);
		}
		
		return oneFrame;
	}
	
	/**
	 *  Qucik OTDR cc 설정
	 */
	private double cc;
	
	/**
	 *  Launch cable length
	 */
	private double launchPos;
	
	/**
	 *  0.0299792458 / Index(Refractive)
	 */
	private double fac;
	
	/**
	 *  0.299792458 / Index(Refractive) / cc
	 */
	private double fac1;
	
	/**
	 * SAMP_SPACE_EVENT
	 */
	private double samp_space_event;
	
	/**
	 * SAMP_SPACE_TRACE
	 */
	private double samp_space_trace;
	
	/**
	 * Index of the first trace sample
	 */
	private double startPos;
	
}
