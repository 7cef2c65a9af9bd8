/*
 * Reads a single chunk of up to 2048 bytes from a file, undoes two-byte escapes that begin with
 * 0x7D, and queues the resulting bytes. packetParsor then skips to each 0x7E start marker, reads
 * the packet length from queue bytes 2 and 3, and removes whole packets for dataParsor to log. run
 * has no loop, so the queue is filled and parsed once per thread start.
 */
package com.alnevex.minion_x.test;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;

public class ReadDataThread extends Thread {

	private static final String TAG = "ReadDataThread";
	
	private boolean isConnectedRunning = true;
	private FileInputStream input;
	private LinkedList<Byte> queue;
	
	public ReadDataThread(String filePath) throws IOException {
		if(filePath != null)
			input = new FileInputStream(filePath);
	}

	public synchronized void setConnectedProcess(boolean isRun) {
		isConnectedRunning = isRun;
	}
	
	@Override
	public void run() {
		
		byte buf[] = new byte[2048];
		int count;
		queue = new LinkedList<>();
		
		if(input != null) {
			try {
				count = input.read(buf);
				LogUtil.d(TAG, "count = " + count);
				if(count == -1) {
					LogUtil.d(TAG, "SocketLoop DisConnected()");
				}
				
				// The loop stops one byte short of count so that buf[i+1] stays in range; the last
				// byte is appended after the loop. For an escape pair, the 0x7D is dropped and the
				// rewritten second byte is queued, so 7D D0 queues just 0D.
				for(int i=0; i<count-1; i++) {
					if(buf[i] == 0x7D) {
						if(buf[i+1] == (byte)0xD0) {
							buf[i+1] = 0x0D;
							i++;
						} else if(buf[i+1] == (byte)0xA0) {
							buf[i+1] = 0x0A;
							i++;
						} else if(buf[i+1] == (byte)0xD7) {
							buf[i+1] = 0x7D;
							i++;
						}
					}
					queue.addLast(buf[i]);
				}
				
				if(count>=1)
					queue.addLast(buf[count-1]);
				
				packetParsor();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void packetParsor() {

		if(queue.size() < 9) {
			return;
		}
		
		while(true) {
			
			if(queue == null || queue.size() <= 0)
				return;
			
			checkValueStx();
			
			if(queue.size() < 9) {
				return;
			}
			
			int packetLength = CommonUtil.convert2ByteToInt(queue.get(2), queue.get(3));
			
			// A packet longer than the bytes still queued stays in place and ends parsing.
			if(packetLength > queue.size())
				break;
			
			byte[] responsePacket = new byte[packetLength];
			
			for(int i=0; i<packetLength; i++) {
				responsePacket[i] = queue.poll();
			}
			dataParsor(responsePacket);
			
			byte[] asr = {(byte) 0xE7, (byte)0xFB, 0x3F, 0x41};
			
			float fy = ByteBuffer.wrap(asr).order(ByteOrder.LITTLE_ENDIAN).getFloat();      //Byte to Float
			 
			LogUtil.d(TAG, "fy = " + fy);
		}
	}
	
	private void checkValueStx() {
		int queueSize = queue.size();
		for (int i = 0; i < queueSize; i++) {
			// drop bytes until the start-of-packet marker
			if (queue.peek().byteValue() == 0x7E)
				break;
			else
				queue.poll();
		}
	}
	
	private void dataParsor(byte[] responsePacket) {
		
		byte ackbytes[] = new byte[9];
		// The ack takes the packet's first eight bytes and its last byte, then index 2 is
		// overwritten with the ack length, 9.
		System.arraycopy(responsePacket, 0, ackbytes, 0, ackbytes.length-1);
		System.arraycopy(responsePacket, responsePacket.length-1, ackbytes, ackbytes.length-1, 1);
		
		byte packetLen = (byte) (ackbytes.length);
		ackbytes[2] = packetLen;
		
		String s = new String(responsePacket);
		LogUtil.d(TAG, "DataParsor s = " + s);
		
	}
}
