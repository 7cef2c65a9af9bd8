/*
 * Collects the measured values of one trace event, one item at a time, from raw byte arrays. An
 * item code chooses which field the decoded number goes into. SorWriteFramework.writeFile later
 * copies these fields into its event table.
 */
package com.alnevex.minion_x.sorWriteFramework;

import com.alnevex.minion_x.common.CommonUtil;

public class EventSerial {
    static public final int EVENT_ITEM_NO_DATA = 0;
    static public final int EVENT_ITEM_START_POS = 1;
    static public final int EVENT_ITEM_END_POS = 2;
    static public final int EVENT_ITEM_LOSS_LSA = 3;
    static public final int EVENT_ITEM_LOSS_2P = 4;
    static public final int EVENT_ITEM_ATT_LSA = 5;
    static public final int EVENT_ITEM_RTL = 6;
    static public final int EVENT_ITEM_TYPE = 7;
    static public final int EVENT_ITEM_CUML_LOSS = 8;
    static public final int EVENT_ITEM_WIDTH = 9;
    static public final int EVENT_ITEM_INTERVAL_LOSS = 10;
    static public final int EVENT_ITEM_TOTAL_ITEM_NO = 11;
    private boolean settingFlag = false;

    /**
     * writeFile casts startPos and endPos to int, so any fraction is dropped.
     */
    public float startPos = 0;
    public float endPos = 0;
    public float lossLSA = 0;
    public float loss2P = 0;
    public float attLSA = 0;
    public float RTL = 0;
    /**
     * writeFile treats only the values 1 and 2 specially; any other value keeps the builder's
     * default event type.
     */
    public int type = 0;
    public float cumlLoss = 0;

    public int width = 0;
    public float intervalLoss = 0;

    public EventSerial()
    {
        this.settingFlag = false;
    }

    /**
     * Decodes value through CommonUtil by item code. TYPE and WIDTH are read as int, and every
     * other known item as float. NO_DATA, TOTAL_ITEM_NO and unknown codes change no field.
     */
    public void setEventValue(int item, byte[] value)
    {
        // The flag is set before the switch, so any call counts, even one whose item code is
        // ignored.
        this.settingFlag = true;

        switch ( item ) {//for int convert byte/char type convert to number value
            case EVENT_ITEM_NO_DATA:
                break;
            case EVENT_ITEM_START_POS:
                this.startPos = CommonUtil.getFloat(value);
                break;
            case EVENT_ITEM_END_POS:
                this.endPos = CommonUtil.getFloat(value);
                break;
            case EVENT_ITEM_LOSS_LSA:
                this.lossLSA = CommonUtil.getFloat(value);
                break;
            case EVENT_ITEM_LOSS_2P:
                this.loss2P = CommonUtil.getFloat(value);
                break;
            case EVENT_ITEM_ATT_LSA:
                this.attLSA = CommonUtil.getFloat(value);
                break;
            case EVENT_ITEM_RTL:
                this.RTL = CommonUtil.getFloat(value);
                break;
			case EVENT_ITEM_TYPE:
				this.type = CommonUtil.getInt(value);
				break;
            case EVENT_ITEM_CUML_LOSS:
                this.cumlLoss = CommonUtil.getFloat(value);
                break;
            case EVENT_ITEM_WIDTH:
                this.width = CommonUtil.getInt(value);
                break;
            case EVENT_ITEM_INTERVAL_LOSS:
                this.intervalLoss = CommonUtil.getFloat(value);
                break;
            case EVENT_ITEM_TOTAL_ITEM_NO:
            default:
                break;
        }
    }

    /**
     * True once setEventValue has been called at least once, whatever item it carried.
     */
    public boolean getSettingFlag()
    {
        return this.settingFlag;
    }

}
