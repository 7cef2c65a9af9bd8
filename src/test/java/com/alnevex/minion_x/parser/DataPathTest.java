/*
 * Builds instrument frames, trace payloads and event records by hand, feeds them to PacketManager
 * one chunk at a time as the Bluetooth service would, and checks the acks and the .sor file that
 * DataFileManager writes. Sor then parses the saved bytes back, so one measure() run covers the
 * whole path from received frame to stored and reread trace. Other tests aim at single steps:
 * frame splitting and validation, sample widths, the settings frame, distance from the fixed
 * parameters, skipping an unknown block, a large file and a bad .dat file.
 */
package com.alnevex.minion_x.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alnevex.minion_x.common.Const;
import com.alnevex.minion_x.makefile.DataFileManager;
import com.alnevex.minion_x.sor.FxdParams;
import com.alnevex.minion_x.sor.KeyEvents;
import com.alnevex.minion_x.sor.Sor;
import com.alnevex.minion_x.view.measurement.SetParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The instrument's bytes through PacketManager and DataFileManager to a .sor, and back. */
@RunWith(RobolectricTestRunner.class)
public class DataPathTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every ack PacketManager asks to send, in arrival order; measure() expects one per frame.
	 */
	private final List<byte[]> acks = new ArrayList<>();
	/**
	 * File name given to onSaveCompleted; it stays null until a frame completes a save.
	 */
	private String saved;

	/**
	 * Frame layout: 0x7e, a zero byte, a little-endian u16 total length, then cmd, ack and ctrl
	 * bytes, a zero byte, the data and a closing 0x7f, so the length is data plus 9. Two 2-byte
	 * samples give 6 data bytes and a 15-byte frame.
	 */
	static byte[] frame(int cmd, int ack, int ctrl, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(9 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 0x7e).put((byte) 0).putShort((short) (9 + data.length));
		b.put((byte) cmd).put((byte) ack).put((byte) ctrl).put((byte) 0).put(data).put((byte) 0x7f);
		return b.array();
	}

	/** [u16 count][samples] of 2-byte x0.001 dB samples. */
	static byte[] ushortTrace(int[] milliDb) {
		ByteBuffer b = ByteBuffer.allocate(2 + 2 * milliDb.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) milliDb.length);
		for (int v : milliDb) b.putShort((short) v);
		return b.array();
	}

	/**
	 * 26 bytes: a u16 index, the same a100ps value in three int slots, reflectance and loss as
	 * floats, then an int type.
	 */
	static byte[] event(int index, int a100ps, float reflectance, float loss, int type) {
		ByteBuffer b = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) index).putInt(a100ps).putInt(a100ps).putInt(a100ps);
		return b.putFloat(reflectance).putFloat(loss).putInt(type).array();
	}

	private PacketManager packetManager() {
		return new PacketManager(context, new PacketManager.PacketCallback() {
			public void onMakeAckData(byte[] ackData) { acks.add(ackData); }
			public void onSaveCompleted(String filename) { saved = filename; }
			public void onDiagnostic(ArrayList<Byte> diagnosticData) { }
			public void onBusy() { }
			public void onNack() { }
			public void onPassword() { }
		});
	}

	/** As BTService does with each received chunk. */
	private static void receive(PacketManager pm, byte[] chunk) {
		pm.push(chunk);
		// Only one frame is taken per chunk, so each chunk given here must hold exactly one whole
		// frame.
		if (pm.getOneFrame()) pm.ackAndReceivePacket(pm.frameParsor.cmd);
	}

	private String measure() {
		// 500 samples rising by 10 from 5000, so the two halves arriving in separate frames can be
		// told apart.
		int[] trace = new int[500];
		for (int i = 0; i < trace.length; i++) trace[i] = 5000 + i * 10;
		PacketManager pm = packetManager();
		// Both trace frames use cmd 0x04; ctrl is 0 for the first half and 2 for the second, and
		// the event frame (cmd 34, ctrl 3) comes last and leads to the save.
		receive(pm, frame(0x04, 1, 0, ushortTrace(java.util.Arrays.copyOfRange(trace, 0, 250))));
		receive(pm, frame(0x04, 1, 2, ushortTrace(java.util.Arrays.copyOfRange(trace, 250, 500))));
		receive(pm, frame(34, 1, 3, event(0, 243502, -40.5f, 0.25f, 4)));
		return saved;
	}

	@Test
	public void framesFromTheInstrumentEndInASavedSor() {
		String path = measure();
		assertNotNull(path);
		assertTrue(path.startsWith(Const.BASIC_PATH));
		assertTrue(new File(path).length() > 0);
		assertEquals(3, acks.size());
		// The ack has no data, so frame() gives it 9 bytes, with the acknowledged cmd echoed at
		// index 4.
		assertEquals(9, acks.get(2).length);
		assertEquals(34, acks.get(2)[4]);
	}

	@Test
	public void savedSorReadsBackWithTraceAndEvent() throws Exception {
		Sor sor = new Sor(Files.readAllBytes(new File(measure()).toPath()));
		assertEquals(500, sor.getDataParams().getTNDP_totalNumberOfDataPoints());
		ArrayList<KeyEvents.EventItemReal> events = sor.getEventListForRead();
		assertEquals(1, events.size());
		assertEquals(5.0, events.get(0).getEventLocationKm(), 0.01);
		assertEquals(0.25, events.get(0).getEventLoss(), 0.001);
		assertEquals(-40.5, events.get(0).getEventReflect(), 0.01);
	}

	@Test
	public void getOneFrameRules() {
		byte[] f = frame(0x04, 1, 3, ushortTrace(new int[] {1000, 2000}));
		PacketManager pm = packetManager();
		// split across chunks: no frame until the rest arrives
		pm.push(java.util.Arrays.copyOfRange(f, 0, 10));
		assertFalse(pm.getOneFrame());
		pm.push(java.util.Arrays.copyOfRange(f, 10, f.length));
		assertTrue(pm.getOneFrame());
		// The 6 data bytes are the u16 count followed by the two 2-byte samples.
		assertEquals(6, pm.frameParsor.data.size());
		// junk before STX is dropped
		pm.push(new byte[] {1, 2, 3});
		pm.push(f);
		assertTrue(pm.getOneFrame());
		assertEquals(0x04, pm.frameParsor.cmd);
		// a bad ETX consumes the frame but reports it invalid
		byte[] bad = f.clone();
		bad[bad.length - 1] = 0;
		pm.push(bad);
		assertFalse(pm.getOneFrame());
		pm.push(f);
		assertTrue(pm.getOneFrame());
		// a count longer than the data gives null, not an exception
		pm.push(frame(0x04, 1, 3, new byte[] {9, 0, 1, 2}));
		assertTrue(pm.getOneFrame());
		assertEquals(null, pm.frameParsor.getDataWithoutLength(2));
	}

	@Test
	public void traceSampleWidths() throws Exception {
		// 4-byte float, 2-byte x0.001 dB and 1-byte x0.235 samples, each 12.5 dB (or nearest)
		byte[] floats = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(12.5f).putFloat(12.5f).array();
		byte[] shorts = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 12500).putShort((short) 12500).array();
		byte[] chars = {53, 53};
		// Each row is payload, sample width in bytes and expected value; the 1-byte case expects
		// 53 × 0.23529412 ≈ 12.47 dB.
		for (Object[] c : new Object[][] {{floats, 4, 12.5f}, {shorts, 2, 12.5f}, {chars, 1, 53 * 0.23529412f}}) {
			DataFileManager dfm = new DataFileManager(context, (byte[]) c[0], event(0, 1000, 0, 0, 1), (int) c[1], new byte[0]);
			dfm.saveSorFile(Const.BASIC_PATH, "width" + c[1] + ".sor");
			Sor sor = new Sor(Files.readAllBytes(new File(Const.BASIC_PATH + "width" + c[1] + ".sor").toPath()));
			assertEquals(2, sor.getDataParams().getTNDP_totalNumberOfDataPoints());
			short first = sor.getDataParams().getFactorList().get(0).getDSFList().get(0);
			// The stored value is read as unsigned and divided by 1000, so 12500 comes back as
			// 12.5.
			assertEquals((float) c[2], (first & 0xffff) / 1000f, 0.01);
		}
	}

	@Test
	public void settingsFrameLayout() {
		SetParams p = new SetParams();
		p.setDistanceSpanEx(20);
		p.setPulseWidthEx(100 / 5);
		p.setIOREx(1.4682f);
		p.setWaveLenEx(2);
		p.setSamplingMhzEx(200);
		p.setAverageEx(1024);
		p.setReadLenEx(30000);
		// getBytes() returns 36 bytes, so the frame is 36 + 9 = 45 bytes long.
		byte[] frame = packetManager().sendDataToPacket(p.getBytes(), PacketManager.CMD_SETTING_EXTENDED);
		assertEquals(45, frame.length);
		assertEquals(0x7e, frame[0]);
		assertEquals(45, frame[2]);
		assertEquals(0x11, frame[4]);
		assertEquals(0x7f, frame[44]);
		// wrap with an offset still indexes from the start of the array, so getInt(8 + k) reads
		// the data field at offset k: distance at 0, pulse width at 8, index of refraction at 12,
		// wavelength at 16, sampling at 24, average at 28 and read length at 32.
		ByteBuffer d = ByteBuffer.wrap(frame, 8, 36).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(20, d.getInt(8));
		assertEquals(20, d.getInt(8 + 8));
		assertEquals(1.4682f, d.getFloat(8 + 12), 0);
		assertEquals(2, d.getInt(8 + 16));
		assertEquals(200, d.getInt(8 + 24));
		assertEquals(1024, d.getInt(8 + 28));
		assertEquals(30000, d.getInt(8 + 32));
	}

	@Test
	public void distanceAddsEachPulseWidthsSpan() {
		// 10000 points 1 ns apart and 5000 points 2 ns apart: 20 us of light at 1/1.468 c
		FxdParams f = new FxdParams();
		// The group index is stored times 100000, so 146800 stands for 1.468.
		f.setGI_groupIndex(146800);
		f.setDS_dataSpacing(new ArrayList<>(List.of(100000, 200000)));
		f.setNPPW_numOfDataPoints(new ArrayList<>(List.of(10000, 5000)));
		// The expected value comes to about 4.084 km; the expression has no halving for the round
		// trip.
		assertEquals(2.99792458e8 / 1.468 * 20e-6 / 1000, f.realDistanceKm(), 0.001);
	}

	@Test
	public void sorReaderSkipsAnUnknownBlock() throws Exception {
		// a vendor block listed first in the map and placed before GenParams
		byte[] sor = Files.readAllBytes(new File(measure()).toPath());
		// In the map block, the u32 at offset 6 is the map's length and the u16 at offset 10 is
		// its block count.
		int mapSize = ByteBuffer.wrap(sor).order(ByteOrder.LITTLE_ENDIAN).getInt(6);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(sor, 0, 12);
		// A new map entry: "Vnd" with its zero terminator, u16 revision 1 and u32 size 6, 10 bytes
		// in all.
		out.write(new byte[] {'V', 'n', 'd', 0, 1, 0, 6, 0, 0, 0});
		out.write(sor, 12, mapSize - 12);
		// The block body is 6 bytes, the size its map entry declares, and it is placed right after
		// the map.
		out.write(new byte[] {'V', 'n', 'd', 0, 7, 7});
		out.write(sor, mapSize, sor.length - mapSize);
		ByteBuffer b = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		// The map's length grows by the 10 inserted bytes and its block count by one; without this
		// patch the map and the blocks after it would be read at the wrong offsets.
		b.putInt(6, mapSize + 10).putShort(10, (short) (b.getShort(10) + 1));
		Sor read = new Sor(b.array());
		assertEquals(500, read.getDataParams().getTNDP_totalNumberOfDataPoints());
		assertEquals(5.0, read.getEventListForRead().get(0).getEventLocationKm(), 0.01);
	}

	@Test
	public void sorOverHalfAMebibyteIsSavedWhole() throws Exception {
		// 600000 bytes is 300000 two-byte samples, each 7000.
		ByteBuffer trace = ByteBuffer.allocate(600000).order(ByteOrder.LITTLE_ENDIAN);
		while (trace.hasRemaining()) trace.putShort((short) 7000);
		File file = new File(Const.BASIC_PATH + "long.sor");
		new DataFileManager(context, trace.array(), event(0, 1000, 0, 0, 1), 2, new byte[0])
				.saveSorFile(Const.BASIC_PATH, file.getName());
		assertTrue(file.length() > 600000);
		assertEquals(300000, new Sor(Files.readAllBytes(file.toPath())).getDataParams().getTNDP_totalNumberOfDataPoints());
	}

	@Test
	public void datFileWithABlankLineEndsInOnError() throws Exception {
		File dat = new File(context.getCacheDir(), "trace.dat");
		Files.write(dat.toPath(), "12.5\n\n12.4\n".getBytes());
		List<String> calls = new ArrayList<>();
		new OpenDatFileThread(context, dat.getPath(), new OpenDatFileThread.Callback() {
			public void onCompleted(boolean success, MeasureDataItem measureData) { calls.add("completed"); }
			public void onError() { calls.add("error"); }
		}).run();
		assertEquals(List.of("error"), calls);
	}
}
