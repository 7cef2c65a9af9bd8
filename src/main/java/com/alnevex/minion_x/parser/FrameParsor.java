package com.alnevex.minion_x.parser;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.LogUtil;

import java.util.LinkedList;

/**
 * Holds one decoded frame; the header fields are stored as read and only the data list is used by
 * the getters below.
 */
public class FrameParsor
{
	public byte stx;   	// 1 byte : start frame
	public byte rsv;   	// 1 byte
	public byte ctrl;  	// 1 byte
	public short len;   	// 2 byte : Frame Length (Data Field)
	public byte cmd;   	// 1 byte : Command
	public byte ack;   	// 1 byte
	public byte seq;   	// 1 byte : Frame Sequence
	
	// Frame Data Field
	public LinkedList<Byte> data = new LinkedList<Byte>();
	
	public byte etx;   	// 1 byte : end frame
	
	public FrameParsor () { } // constructor
	
	/**
	 * Returns the data field that follows the two-byte element count.
	 * @param type bytes per element (4, 2 or 1; otherwise 2)
	 * @return the data bytes, or null if the length is negative or exceeds the received data
	 */
	public byte[] getDataWithoutLength( int type ) {
		
		// The first two data bytes hold an element count, not a byte count; this throws if fewer
		// than two bytes were received.
		byte[] lengthByte = {data.get(0), data.get(1)};
		int fLen = CommonUtil.convertByteArrayToInt(lengthByte);
		int bLen;

		// Byte length is count times element size, e.g. count 3 with type 4 gives 12 bytes; an
		// unknown type is treated as 2.
		if (type == 4)
			bLen = fLen * 4;
		else if (type == 2)
			bLen = fLen * 2;
		else if (type == 1)
			bLen = fLen;
		else
			bLen = fLen * 2;

		// The two count bytes are excluded, so the elements must fit in size minus 2.
		if (bLen >= 0 && bLen <= data.size() - 2)
		{
			byte[] dataField = new byte[bLen];
			
			for (int i = 0; i < bLen; i++)
				dataField[i] = data.get(i + 2);

			return dataField;
		}
		else
		{
			LogUtil.d("FrameParsor", String.format("Error Data Length : %02X %02X", data.get(0), data.get(1)));
			return null;
		}
	}
	
	public int getEventIdx() {	
		byte[] lengthByte = {data.get(0), data.get(1)};
		return CommonUtil.convertByteArrayToInt(lengthByte);
	}
	
	/**
	 * Copies the two index bytes plus six 4-byte values, 26 bytes from the start of the data list.
	 */
	public byte[] getDataWithEventIdx() {
		int fLen = 6;
		int bLen = fLen * 4 + 2;

		// bLen is a constant 26, so the else branch is never taken; a shorter list throws on get.
		if (bLen >= 0)
		{
			byte[] dataField = new byte[bLen];

			for (int i = 0; i < bLen; i++)
				dataField[i] = data.get(i);

			return dataField;
		}
		else
		{
			LogUtil.d("FrameParsor", String.format("Error Data Length : %02X %02X", data.get(0), data.get(1)));
			return null;
		}
	}
	
	/**
	 * Copies a fixed 60 bytes, thirty 2-byte values, from the start of the data list.
	 */
	public byte[] getDiagData() {
		int fLen = 30;
		int bLen = fLen * 2;

		if (bLen >= 0)
		{
			byte[] dataField = new byte[bLen];

			for (int i = 0; i < bLen; i++)
				dataField[i] = data.get(i);

			return dataField;
		}
		else
		{
			LogUtil.d("FrameParsor", String.format("Error Data Length : %02X %02X", data.get(0), data.get(1)));
			return null;
		}
	}
	
	/**
	 * Copies a fixed 20 bytes; fewer received bytes throw IndexOutOfBoundsException.
	 */
	public byte[] getAutoParamData() {
		int fLen = 20;	
		byte[] dataField = new byte[fLen];
		
		for (int i = 0; i < fLen; i++)
			dataField[i] = data.get(i);

		return dataField;	
	}
}
