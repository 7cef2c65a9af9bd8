/*
 * Fills a KeyEvents sub-block for one event from raw byte arrays, one item code at a time. Each
 * code picks a field and a way to decode it. Some values are scaled and rounded, and text items
 * are cut to a fixed count. writeFile2 hands the whole object to the builder, so the sub-block's
 * fields are what gets written.
 */
package com.alnevex.minion_x.sorWriteFramework;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.sor.KeyEvents;

public class EventSorFormat {

	static public final byte EVENT_ITEM_NO_DATA 	= 0;
	static public final byte EVENT_ITEM_EPT 	 	= 1;
	static public final byte EVENT_ITEM_ACI 		= 2;
	static public final byte EVENT_ITEM_EL 			= 3;
	static public final byte EVENT_ITEM_ER 			= 4;
	static public final byte EVENT_ITEM_EC 			= 5;
	static public final byte EVENT_ITEM_LMT 		= 6;
	static public final byte EVENT_ITEM_ML1			= 7;
	static public final byte EVENT_ITEM_ML2			= 8;
	static public final byte EVENT_ITEM_ML3			= 9;
	static public final byte EVENT_ITEM_ML4			= 10;
	static public final byte EVENT_ITEM_ML5			= 11;
	static public final byte EVENT_ITEM_CMT			= 12;

	static public final byte EVENT_TYPE_REFLECTANCE = 1;
	static public final byte EVENT_TYPE_LOSS = 2;
	static public final byte EVENT_TYPE_GAIM = 3;
	static public final byte EVENT_TYPE_END = 4;
	static public final byte EVENT_TYPE_LAUNCH = 5;

	static public final String strEVENT_TYPE_REFLECTANCE_EC = "1F9999";
	static public final String strEVENT_TYPE_LOSS_EC = "0F9999";
	static public final String strEVENT_TYPE_END_EC = "1E9999";
	static public final String strEVENT_TYPE_GAIM_EC = "0F9999";
	static public final String strEVENT_TYPE_LAUNCH_EC = "1F9999";

	static public final String cmtEVENT_TYPE_REFLECTANCE_EC = "REF";
	static public final String cmtEVENT_TYPE_LOSS_EC = "LOS";
	static public final String cmtEVENT_TYPE_END_EC = "END";
	static public final String cmtEVENT_TYPE_GAIM_EC = "GAI";
	static public final String cmtEVENT_TYPE_LAUNCH_EC = "LAU";


	/**
	 * Public, unlike in EventSerial. It turns true on any setEventValue call, even one with a code
	 * that matches no case.
	 */
	public boolean settingFlag = false;

	public KeyEvents.KeyEventSubBlock keyEventSubBlock = new KeyEvents.KeyEventSubBlock();

	public void setEventValue(int item, byte[] value)
	{
		this.settingFlag = true;

		// No default case, so codes outside 0 to 12 leave the sub-block untouched.
		switch ( item ) {//for int convert byte/char type convert to number value
			case EVENT_ITEM_NO_DATA:
				break;
			case EVENT_ITEM_EPT:
				keyEventSubBlock.EPT_evnetPropagationTime = CommonUtil.getInt(value);
				break;
			case EVENT_ITEM_ACI:
				keyEventSubBlock.ACI_attenCoeffLeadInFiber = CommonUtil.getShort(value);
				break;
			case EVENT_ITEM_EL:
				// The value is scaled by 1000 and 0.5 is added before the cast, so positive values
				// round to nearest. For example, 0.2346 gives 235.1 and is stored as 235. Negative
				// values truncate toward zero, so -0.0004 gives 0.1 and is stored as 0. Above
				// 32.767 the result wraps: 40 becomes 40000, then -25536.
				double lossEventValue = CommonUtil.getFloat(value)*1000 + 0.5;
				keyEventSubBlock.EL_eventLoss = (short)lossEventValue;
				break;
			case EVENT_ITEM_ER:
				// Same scale-by-1000 rounding as EL, but the double-to-int cast saturates at the
				// int limits instead of wrapping.
				double reflecValue = CommonUtil.getFloat(value)*1000 + 0.5;
				keyEventSubBlock.ER_eventReflectance = (int)reflecValue;
				break;
			case EVENT_ITEM_EC:
				// EC is read as 6 characters and LMT as 2. How a shorter or longer array is
				// handled rests on CommonUtil.getCharArray.
				keyEventSubBlock.EC_EventCode_CharArr = CommonUtil.getCharArray(value, 6);
				break;
			case EVENT_ITEM_LMT:
				keyEventSubBlock.LMT_LossMeasureTech_CharArr = CommonUtil.getCharArray(value, 2);
				break;
			case EVENT_ITEM_CMT:
				// The whole array is decoded with the platform default charset, so any trailing
				// zero bytes stay in the string.
				keyEventSubBlock.CMT_comment = new String(value, 0, value.length);
				break;
			case EVENT_ITEM_ML1:
				keyEventSubBlock.ML1_markerLocations = CommonUtil.getInt(value);
				break;
			case EVENT_ITEM_ML2:
				keyEventSubBlock.ML2_markerLocations = CommonUtil.getInt(value);
				break;
			case EVENT_ITEM_ML3:
				keyEventSubBlock.ML3_markerLocations = CommonUtil.getInt(value);
				break;
			case EVENT_ITEM_ML4:
				keyEventSubBlock.ML4_markerLocations = CommonUtil.getInt(value);
				break;
			case EVENT_ITEM_ML5:
				keyEventSubBlock.ML5_markerLocations = CommonUtil.getInt(value);
				break;
		}
	}

	public boolean getSettingFlag()
	{
		return this.settingFlag;
	}
}
