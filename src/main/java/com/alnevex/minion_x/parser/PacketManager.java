/*
 * Builds command frames for the measuring device and turns its reply bytes back into acknowledged,
 * reassembled data. Incoming bytes collect in pureQueue, either directly through push or after
 * unescaping from queue in deleteSpecialCharacter. getOneFrame cuts one frame from the front into
 * the shared frameParsor, so it must return true before ackAndReceivePacket, ackOnly or
 * parsorAckRsv read that frame. Multi-frame transfers use the CTRL byte to restart (FIRST), extend
 * (ING) or finish (END) a buffer. Once the trace and event buffers both hold data at a transfer
 * end, they are written as an SOR file and the path is passed to the callback.
 */
package com.alnevex.minion_x.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.Const;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.makefile.DataFileManager;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sorWriteFramework.SorBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class PacketManager {
	private static final String TAG = "PacketManager";

	static public final byte STX = (byte) 0x7e;
	static public final byte ETX = (byte) 0x7f;
	/**
	 * Header of STX, SEQ, two LEN bytes, CMD, ACK, CTRL and RSV, then 24 data bytes and ETX, 33
	 * bytes in all, which puts ETX at index 32 (POS_ETX_SET).
	 */
	static public int PACKET_LENGTH = 1+1+2+1+1+1+1+24+1;
	static public int DATA_LENGTH = 24;
	static public final int POS_STX = 0;
	static public final int POS_SEQ = 1;
	static public final int POS_LEN = 2;
	static public final int POS_CMD = 4;
	static public final int POS_ACK = 5;
	static public final int POS_CTRL = 6;
	static public final int POS_RSV = 7;
	static public final int POS_DATA = 8;

	static public final int POS_ETX_SET = 32;
	/**
	 * The extended setting frame carries 36 data bytes (indices 8 to 43), so its ETX sits at 44
	 * and the frame is 45 bytes.
	 */
	static public final int POS_ETX_EXTENDED_SET = 44;
	static public final int POS_ETX_RSP = 8;

	static public final int OVERHEAD_LENGTH = POS_DATA;
	/**
	 * A reply with no data is the 8-byte header plus ETX at index 8, so nothing shorter than 9
	 * bytes can be a frame.
	 */
	static public final int MIN_PACKET_SIZE = POS_ETX_RSP+1;

	static public final int CMD_SETTING_EXTENDED = 0x11;

    static public final int CMD_SETTING_REAL_TIME = 0x21;

    static public final int CMD_SETTING = 0x01;
	static public final int CMD_MEASURE_DATA_RSP = 0x02;
	static public final int CMD_KEEP_ALIVE = 0x03;
	static public final int CMD_MEASURE_DATA_RSP_EX = 0x04;
	static public final int CMD_MEASURE_DATA_RSP_RT = 0x06;
	static public final int CMD_CANCEL = 0x99;

	static public final int ACK_TO_OTDR = (byte) 0x00;
	static public final int ACK_TO_APP = (byte) 0x01;
	static public final int ACK_FAIL = (byte) 0x02;

	static public final int CTRL_FIRST = 0x00;
	static public final int CTRL_ING = 0x01;
	static public final int CTRL_END = 0x02;
	static public final int CTRL_ONE_TIME = 0x03;
	static public final int CTRL_PASSWD = 12;
	static public final int CTRL_BUSY = 15;

	static public final int PT_UNDEFINED = -1;
	static public final int PT_EVENT_SETTING = 1;
	static public final int PT_SND_MEASURE_CMD = 2;
	public static final int CMD_AUTO_PARAM_RSP = 0x55;
	private static final int LEN_MAX = 2038;//  0~2037
	public static final int CMD_EVENT_DATA_RSP = 34;
	public static final int CMD_DIAGNOSTIC_RSP = 30;
	public static final int CMD_DIAGNOSTIC = 29;

	private byte[] packet;
	/**
	 * Escaped bytes waiting for deleteSpecialCharacter; pureQueue holds unescaped bytes that
	 * getOneFrame reads.
	 */
	private LinkedList<Byte> queue;
	private LinkedList<Byte> pureQueue;

	/**
	 * rxBigData and rxEventData stay null until a FIRST or ONE_TIME frame of their kind arrives.
	 */
	public ArrayList<Byte> rxBigData;
    private ArrayList<Byte> rxEventData;

	/**
	 * Shared between getOneFrame, which fills it, and every ack and receive method, which read the
	 * last frame parsed.
	 */
	public FrameParsor frameParsor = new FrameParsor();
	public int pushFlag;
    private Context context;
	private int dataType;
	private PrefManager pref;
	private ArrayList<Byte> rxAutoParam;
	private SorBuilder build;
	private PacketCallback packetCallback;
	private String datetime;
	private String date;
	private String time;
	private String automeas;
	private String prefix;
	private String core;
	private int coreInt;

	private double autoSpan;
	private String justmeas;
    private int bufferIdx = 0;

	/**
	 * 생성자
	 */
	public PacketManager(Context context, PacketCallback cb) {
		this.context = context;
		this.packetCallback = cb;
		queue = new LinkedList<>();
		pureQueue = new LinkedList<Byte>();
		rxAutoParam = new ArrayList<Byte>();
	}

	/**
	 * 데이터를 윈도우 프로그램에 전송하기위한 패킷으로 포멧을 바꿔주는 메소드입니다.<br>
	 * @param sendData 전송 데이터
	 * @param command 명령 코드
	 * @return 포멧을 바꾸어 그 값을 전송하고자 하는 변수에 저장
	 */
	public byte[] sendDataToPacket(byte sendData[], int command) {
		LogUtil.d(TAG, "Original sendData length     = " + sendData.length);
		// The frame is always 45 bytes, so sendData must hold at most 36 bytes; byte 37 would be
		// overwritten by ETX and any more would overflow the array.
		byte[] packet = new byte[POS_ETX_EXTENDED_SET+1];
		packet[POS_STX] = STX;
		packet[POS_SEQ] = (byte)0x00;
		// Only the low LEN byte is written (45); the high byte stays 0 from array creation.
		packet[POS_LEN] = (byte)packet.length;
		packet[POS_CMD] = (byte)command;
		packet[POS_ACK] = (byte)ACK_TO_OTDR;
		packet[POS_CTRL] = (byte)CTRL_ONE_TIME;
		byte fastMode = (byte) (PrefManager.getInstance(context).getFastMode() == 1 ? 1 : 0);
		byte codedPulseMode = 0;
		// RSV packs fast mode into bit 0 and the coded-pulse flag into bit 4; the latter is always
		// 0 here, so RSV is 0 or 1.
		packet[POS_RSV] = (byte) (fastMode | (codedPulseMode << 4));
		System.arraycopy(sendData, 0, packet, POS_DATA, sendData.length);
		packet[POS_ETX_EXTENDED_SET] = ETX;
		return packet;
	}

	public void parsorAckRsv() {
		PrefManager pref = PrefManager.getInstance(context);
		// For a successful ack, CTRL may signal password or busy. RSV then sets the stored
		// wavelength: values 1 to 6 are kept, and anything else, 0 included, falls back to 1. A
		// failed ack only calls onNack, and other ack values do nothing.
		switch (frameParsor.ack) {
			case ACK_TO_OTDR:
			case ACK_TO_APP:
				switch (frameParsor.ctrl) {
					case CTRL_PASSWD:
						packetCallback.onPassword();
						break;
					case CTRL_BUSY:
						packetCallback.onBusy();
						break;
				}
				switch (frameParsor.rsv) {
					case 1:
						pref.setWaveLength(1);
						break;
					case 2:
						pref.setWaveLength(2);
						break;
					case 3:
						pref.setWaveLength(3);
						break;
					case 4:
						pref.setWaveLength(4);
						break;
					case 5:
						pref.setWaveLength(5);
						break;
					case 6:
						pref.setWaveLength(6);
						break;
					default:
						pref.setWaveLength(1);
						break;
				}
				break;

			case ACK_FAIL:
				packetCallback.onNack();
				break;
		}
	}

	public void setPacketCallback(PacketCallback callback) {
		this.packetCallback = callback;
	}

	public interface PacketCallback {
		void onMakeAckData(byte[] ackData);
		void onSaveCompleted(String filename); //call from saveCondition
		void onDiagnostic(ArrayList<Byte> diagnosticData);
		void onBusy();
		void onNack();
		void onPassword();
	}

	/**
	 * Appends raw bytes straight to pureQueue, bypassing the escape handling in
	 * deleteSpecialCharacter.
	 */
	public void push(byte data[]) {
		for(int i=0; i<data.length; i++) {
			pureQueue.addLast(data[i]);
		}
	}

	/**
	 * Drains queue into pureQueue, turning 0x7d pairs back into one byte. For example, [0x7d,
	 * 0xa0, 0x41] becomes 0x0a, 0x41. After 0x7d, 0xd0 gives 0x0d and 0xd7 gives 0x7d, while any
	 * other follower is copied as is and the 0x7d is dropped.
	 */
	public void deleteSpecialCharacter() {
		Byte dat;
		Byte temp = 0;
		int size = queue.size();
		for(int i=0; i<size; i++) {
			dat = queue.peek();
			// A trailing 0x7d is left in queue so it can pair with the next byte on a later call.
			if(i == (size-1) && dat == 0x7d) {		// Queue의 마지막에 0x7d가 있다면 패킷이 다 들어오지 않았음을 의미
				break;
			}else {
				queue.poll();
			}
			if(dat == 0x7d) {			// 0x7d가 있다면
				temp = queue.poll();	// 다음 값을 읽어서
				if(temp == (byte)0xa0) {				// 같으면 0x0a (LF)
					pureQueue.addLast((byte)0x0a);
				}else if(temp == (byte)0xd0) {			// 같으면 0x0d (CR)
					pureQueue.addLast((byte)0x0d);
				}else if(temp == (byte)0xd7) {			// 같으면 0x7d (fill byte)
					pureQueue.addLast((byte)0x7d);
				}else {										// 위의 값들에 해당되지 않는 경우도 수신한 값으로...
					pureQueue.addLast(temp);
					LogUtil.d(TAG, "0x7D error occur 0x7d "+ temp);
				}
				// Counts the second byte of the pair, already polled, so the loop stops at the
				// original size.
				i++;
			}else {
				pureQueue.addLast(dat);
			}
		}
	}

	public void clearQueue() {
		queue.clear();
		pureQueue.clear();
	}

	/**
	 *
	 * @return 0x7e 값을 읽은 경우에는 해당 값을 queue에서 FrameParsor 객체에 전송
	 *         0x7e 값 이외의 값은 FIFO로 버린다.
	 */
	public synchronized boolean getOneFrame() {
		byte dat;
		int size = pureQueue.size();

		if(size < MIN_PACKET_SIZE) return false;

		int i = 0;
		while(true) {
			dat = pureQueue.get(i++);
			if(dat == STX) {
				frameParsor.stx = dat;
				// Requires the seven header bytes after STX plus at least one more byte for ETX.
				if(size - i < OVERHEAD_LENGTH)
					return false;	// overhead 이하이면 data load 안함
				else {
					frameParsor.seq = pureQueue.get(i++);
					byte lenSt[] = new byte[2];
					lenSt[0] = pureQueue.get(i++);
					lenSt[1] = pureQueue.get(i++);
					frameParsor.len = CommonUtil.convertByteArrayToShort(lenSt);
					frameParsor.cmd = pureQueue.get(i++);
					frameParsor.ack = pureQueue.get(i++);
					frameParsor.ctrl = pureQueue.get(i++);
					frameParsor.rsv = pureQueue.get(i++);
					// len now counts the bytes after the header, ETX included. With a 45-byte
					// frame, len 37 gives 36 data bytes plus ETX.
					frameParsor.len -= OVERHEAD_LENGTH;

					if(size - i < frameParsor.len)	return false;	// data length 이하이면 data load 안함
					else {
						frameParsor.data.clear();
						int j;
						try {
							for(j=0; j<frameParsor.len-1; j++) {
								frameParsor.data.addLast(pureQueue.get(i++));
							}
							frameParsor.etx = pureQueue.get(i++);
						}catch(IndexOutOfBoundsException e) {
							Log.d("IndexOutOfBoundsExcept", "i="+i+", size="+size);
						}

						// Removes everything read, including any bytes before STX, so the next
						// frame starts at the front.
						for(j=0; j<i; j++)
							pureQueue.poll();
					}
					return (frameParsor.etx == ETX) ? true : false;
				}
			}
			// No STX anywhere in the buffer means nothing can be recovered, so all bytes are
			// discarded.
			if(i >= size) {
				pureQueue.clear();
				return false;
			}
		}
	}

	public void ackAndReceivePacket(int cmd) {
		// Every frame is acknowledged, whatever its ack value. Dispatch then follows the cmd
		// argument, not frameParsor.cmd.
		ackPacket(frameParsor);
		// Only frames addressed to the app are stored. Each trace command passes the byte width of
		// its samples: 4 for RSP, 2 for RSP_EX and 1 for RSP_RT.
		if (frameParsor.ack == ACK_TO_APP) {
			if (cmd == PacketManager.CMD_MEASURE_DATA_RSP) {
				receivePacketForData_platform(frameParsor, Const.DATA_FLOAT);
			} else if (cmd == PacketManager.CMD_MEASURE_DATA_RSP_EX) {
				receivePacketForData_platform(frameParsor, Const.DATA_USHORT);
			} else if (cmd == PacketManager.CMD_MEASURE_DATA_RSP_RT) {
				receivePacketForData_platform(frameParsor, Const.DATA_UCHAR);
			} else if (cmd == CMD_EVENT_DATA_RSP) {
				receivePacketForEvent_Platform(frameParsor);
			} else if (cmd == CMD_DIAGNOSTIC_RSP) {
				receivePacketForDiag_platform(frameParsor);
			} else if (cmd == CMD_AUTO_PARAM_RSP) {
				receivePacketForAutoParam(frameParsor);
			}
		}
	}

	/**
	 * Bytes appended to rxBigData since the last FIRST or ONE_TIME trace frame; this is only used
	 * for logging once it reaches 30400.
	 */
	long arraySize=0l;

	/**
	 * 측정 데이터 패킷을 rxBigData에 모으고, 마지막 패킷이면 저장 조건을 확인합니다.
	 */
	public void receivePacketForData_platform(FrameParsor frameParsor, int dataType) {
		// Kept for saveCondition, which uses it for EX, RT and event-triggered saves.
		this.dataType = dataType;

		byte data[];

		// A NACK or unknown ack shows a toast and drops the frame without touching the buffer.
		if (responseResultMsg(context, frameParsor.ack) != 0)
			return;

		if ((frameParsor.ctrl == CTRL_FIRST) || (frameParsor.ctrl == CTRL_ONE_TIME)) {
			arraySize = 0L;
			rxBigData = new ArrayList<Byte>();
		}

		data = frameParsor.getDataWithoutLength(dataType);
		if (data != null) {
			for (byte d : data) {
				// If no FIRST or ONE_TIME frame has been seen, rxBigData is null and ING or END
				// data is silently skipped.
				if (rxBigData != null) {
					rxBigData.add(d);
					arraySize++;
					if (arraySize >= 30400L) {
						LogUtil.d("ArraySize", "" + arraySize);
					}
				}
			}
		}

		if ((frameParsor.ctrl == CTRL_END) || (frameParsor.ctrl == CTRL_ONE_TIME)) {
			saveCondition(rxBigData, rxEventData);
		}
	}

	/**
	 * Called at the end of both trace and event transfers, so whichever finishes second with the
	 * other already present triggers the save. Both lists are then cleared.
	 */
	void saveCondition(ArrayList<Byte> rxBigData, ArrayList<Byte> rxEventData) {
		if(rxEventData == null || rxEventData.size() == 0) return;

		// A trace of exactly 60 bytes counts as empty, so no file is written and the field keeps
		// those 60 bytes.
		if(rxBigData != null && rxBigData.size() == 60)
			rxBigData = null;
		if(rxBigData == null || rxBigData.size() == 0)	return;

		String filename ="";
		// RSP traces always save as 4-byte samples. The other commands reuse dataType from the
		// last trace frame, so an event-triggered save uses the trace's width.
		if (frameParsor.cmd == CMD_MEASURE_DATA_RSP) {
			filename = saveToFile(CommonUtil.convertToBytes(rxBigData), CommonUtil.convertToBytes(rxEventData),
					Const.DATA_FLOAT);
			packetCallback.onSaveCompleted(filename);
		}

		if (frameParsor.cmd == CMD_MEASURE_DATA_RSP_EX || frameParsor.cmd == CMD_MEASURE_DATA_RSP_RT
				|| frameParsor.cmd == CMD_EVENT_DATA_RSP) {
			filename = saveToFile(CommonUtil.convertToBytes(rxBigData), CommonUtil.convertToBytes(rxEventData),
					dataType);
			packetCallback.onSaveCompleted(filename);
		}
		rxBigData.clear();
		rxEventData.clear();
	}

	public void receivePacketForEvent(FrameParsor frameParsor)
	{
		byte data[];

		if(responseResultMsg(context, frameParsor.ack) != 0) return;

		if((frameParsor.ctrl == CTRL_FIRST) || (frameParsor.ctrl == CTRL_ONE_TIME))
			rxEventData = new ArrayList<Byte>();

		data = frameParsor.getDataWithoutLength(Const.DATA_FLOAT);
		if(data != null) {
			for(byte d : data) {
				if(rxEventData != null) rxEventData.add(d);
			}
		}

		if(frameParsor.ctrl == CTRL_END || frameParsor.ctrl == CTRL_ONE_TIME)	{	// 통신 종료 조건
			saveCondition(rxBigData, rxEventData);
		}
	}


    public void receivePacketForEvent_Platform(FrameParsor frameParsor) {
        byte data[];

        if (responseResultMsg(context, frameParsor.ack) != 0) return;

        if ((frameParsor.ctrl == CTRL_FIRST) || (frameParsor.ctrl == CTRL_ONE_TIME))
            rxEventData = new ArrayList<>();

		// Called before getDataWithEventIdx; its return value is not used.
		frameParsor.getEventIdx();

        data = frameParsor.getDataWithEventIdx();
        // Unlike the trace path, event bytes are kept even when no FIRST frame created the list.
        if (rxEventData == null)
            rxEventData = new ArrayList<>();

        if (data != null) {
            for (byte d : data) {
                if (rxEventData != null) rxEventData.add(d);
            }
        }

        if (frameParsor.ctrl == CTRL_END || frameParsor.ctrl == CTRL_ONE_TIME) {    // 통신 종료 조건
            saveCondition(rxBigData, rxEventData);
        }
    }


	public void receivePacketForDiag_platform(FrameParsor frameParsor)
	{
		byte data[];

		if(responseResultMsg(context, frameParsor.ack) != 0) return;

		if((frameParsor.ctrl == CTRL_FIRST) || (frameParsor.ctrl == CTRL_ONE_TIME))
			rxBigData = new ArrayList<>();

		data = frameParsor.getDiagData();
		if(data != null) {
			for(byte d : data) {
				if(rxBigData != null) rxBigData.add(d);
			}
		}

		if(frameParsor.ctrl == CTRL_END || frameParsor.ctrl == CTRL_ONE_TIME)	{	// 통신 종료 조건
			// The callback gets the live list, which the next FIRST frame of any kind that uses
			// rxBigData replaces.
			packetCallback.onDiagnostic(rxBigData);
		}
	}

	public void receivePacketForAutoParam(FrameParsor frameParsor) {
		byte data[];

		if (responseResultMsg(context, frameParsor.ack) != 0)
			return;

		if ((frameParsor.ctrl == CTRL_FIRST) || (frameParsor.ctrl == CTRL_ONE_TIME))
			rxAutoParam = new ArrayList<>();

		data = frameParsor.getAutoParamData();
		if (data != null) {
			for (byte d : data) {
				if (rxAutoParam != null)
					rxAutoParam.add(d);
			}
		}

		// Runs after every auto-parameter frame, not only at END, each time on all bytes gathered
		// so far. The same bytes are also passed to DataFileManager by saveToFile.
		DataFileManager dfm = new DataFileManager(context);
		dfm.autoParamParsor(CommonUtil.convertToBytes(rxAutoParam));
	}

	/**
	 * SOR 파일 저장<br>
	 * 저장 모드에 따라 파일명을 정하고 Const.BASIC_PATH에 저장한 뒤 전체 경로를 반환합니다.
	 */
    public String filename;
    private String sorFileName;
	public String saveToFile(byte[] dataBuf, byte[] eventBuf, int dataType) {
		final Handler mHandler = new Handler(Looper.getMainLooper());
		PrefManager pref = PrefManager.getInstance(context);

		// Any saved mode other than 1 is treated as 0.
		int mSorSaveMode = (pref.getSorSaveMode() == 1) ? 1 : 0;
		DataFileManager dfm = new DataFileManager(context, dataBuf, eventBuf, dataType,
				CommonUtil.convertToBytes(rxAutoParam));

		DateFormat dateTimeFormat = new SimpleDateFormat("yyMMdd_HHmmss");
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

		Date nowDate = new Date();
		datetime = dateTimeFormat.format(nowDate);
		date = dateFormat.format(nowDate);
		time = timeFormat.format(nowDate);
		automeas = "_" + pref.getWavelenString() + "_" + pref.getRealPulseWidth() + "ns_Auto-span";
		justmeas = "_" + pref.getWavelenString() + "_" + pref.getRealPulseWidth() + "ns_" + pref.getDistanceSpanEx() + "km";

		prefix = pref.getPrefixSOR();
		core = pref.getCoreSOR();

		// An empty core keeps coreInt from the previous call; a non-numeric core makes
		// Integer.valueOf throw NumberFormatException.
		if (!core.equals(""))
			coreInt = Integer.valueOf(core);

		// Span 0 ends the name in Auto-span; otherwise it carries pulse width and span, such as
		// _100ns_5km for pulse 100 and span 5.
		if (pref.getDistanceSpanEx() == 0) {
			if (pref.getPrefixChk())
				sorFileName = prefix + "_" + coreInt + "_" + datetime + automeas;
			else
				sorFileName = datetime + automeas;
			pref.setDate(date);
			pref.setTime(time);
			pref.setDateTime(datetime);
			pref.setSORFileName(sorFileName);

			// The core number advances after naming whenever saving is on or real-time mode is not
			// 1, so the next file uses core plus one.
			if ((!core.equals("") && (pref.getSaveSOR() || pref.getRealTimeMode() != 1))) {
				pref.setCoreSOR(String.valueOf((++coreInt)));
			}

		} else {
			if (pref.getPrefixChk())
				sorFileName = prefix + "_" + coreInt + "_" + datetime + justmeas;
			else
				sorFileName = datetime + justmeas;
			pref.setDate(date);
			pref.setTime(time);
			pref.setDateTime(datetime);
			pref.setSORFileName(sorFileName);
			if (!core.equals("") && (pref.getSaveSOR() || pref.getRealTimeMode() != 1)) {
				pref.setCoreSOR(String.valueOf((++coreInt)));
			}
		}


		if (pref.getDistanceSpanEx() == 0) {
			if (mSorSaveMode == 1) filename = Const.BASIC_SOR_NAME_MS;
			else filename = sorFileName;
		} else {
			if (mSorSaveMode == 1) filename = Const.BASIC_SOR_NAME_MS;
			else filename = sorFileName;
		}

		// The final file name is chosen in order: mode 1 gives the fixed BASIC_SOR_NAME_MS, saving
		// off gives temp, and real-time mode overrides both.
		if (!pref.getSaveSOR()) filename = new String("temp");
		if (pref.getRealTimeMode() == 1) {
			mSorSaveMode = 0;
            // Alternates between two files; bufferIdx starts at 0, so calls write buffer1,
            // buffer0, buffer1 and so on.
            bufferIdx = (bufferIdx + 1) % 2;
            filename = "buffer" + bufferIdx;
		}

        if (mSorSaveMode == 1) filename = filename + ".sor";
		else filename = filename + ".sor";

		if (pref.getRealTimeMode() == 1 && mSorSaveMode == 0) {
            dfm.saveSorFile(Const.BASIC_PATH, filename);
            // Toasts are posted to the main looper so they show on the UI thread whatever thread
            // calls saveToFile.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (pref.getRealTimeMode() == 0 && pref.getSaveSOR()) {
			if (mSorSaveMode == 0) {
				dfm.saveSorFile(Const.BASIC_PATH, filename);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Autosaved!!! \r\nFilename = " + sorFileName, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				dfm.saveSorFile(Const.BASIC_PATH, filename);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Manual Save Mode!!!", Toast.LENGTH_SHORT).show();
					}
				});
			}

		} else if (pref.getRealTimeMode() == 0 && !pref.getSaveSOR()) {
			// With saving off, the trace is still written, as temp.sor.
			dfm.saveSorFile(Const.BASIC_PATH, filename);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "SOR Save Mode is OFF", Toast.LENGTH_SHORT).show();
				}
			});
		}

		// The returned path uses the final file name, for example buffer1.sor in real-time mode,
		// not sorFileName.
		return Const.BASIC_PATH + filename;
	}

	/**
	 * Acknowledges the current frame without storing its payload.
	 */
	public void ackOnly() {
		ackPacket(frameParsor);
	}

	private void ackPacket(FrameParsor frameParsor)
	{
		// The ack is a 9-byte header-only frame that echoes the received SEQ, CMD, ACK, CTRL and
		// RSV, with LEN 9 and ETX at index 8.
		byte[] ack = new byte[POS_ETX_RSP+1];
		ack[POS_STX] = frameParsor.stx;
		ack[POS_SEQ] = frameParsor.seq;
		ack[POS_LEN] = (byte) ack.length;
		ack[POS_LEN+1] = (byte)0x00;
		ack[POS_CMD] = frameParsor.cmd;
		ack[POS_ACK] = frameParsor.ack;
		ack[POS_CTRL] = frameParsor.ctrl;
		ack[POS_RSV] = frameParsor.rsv;
		ack[POS_ETX_RSP] = ETX;


		ack[POS_LEN] = (byte) ack.length;
		ack[POS_LEN+1] = (byte)0x00;

		// Sending the bytes is left to the callback.
		packetCallback.onMakeAckData(ack);
	}

	/**
	 * ACK가 정의되지 않은 값이 올경우 ToastMsg를 출력하는 메소드 입니다.
	 */
	public static int responseResultMsg(Context context, int ack) {
		switch(ack) {
			case ACK_TO_OTDR:	return 0; 	// 수신 성공
			case ACK_TO_APP:	return 0;	// 수신 성공
			case ACK_FAIL:{
				Toast.makeText(context, "Command 처리에 실패했습니다.(NACK : "+ACK_FAIL+")", Toast.LENGTH_SHORT).show(); return -1;
			}			// 수신 실패(수행문제)
			default :	{
				Toast.makeText(context, "정의되지 않은 ACK입니다.(ACK : "+ack+")", Toast.LENGTH_SHORT).show(); return -1;
			}			// 정의되지 않은 ACK
		}
	}

}
