package com.alnevex.minion_x;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnevex.minion_x.common.Const;
import com.alnevex.minion_x.makefile.DataFileManager;
import com.alnevex.minion_x.parser.PacketManager;
import com.alnevex.minion_x.preference.PrefManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Test set-up shared by the screen tests: fresh preferences and folders, .sor files made by the
 * app's own writer, frames handed to the app's PacketManager, a bounded wait on the main looper. */
public final class SorFiles {
	private SorFiles() { }

	/** Drops the PrefManager singleton (it would keep an earlier test's application), points the
	 * external storage at the folders Const computed once, and empties them. */
	public static PrefManager setUp() throws Exception {
		// Reached by reflection, so the field must keep the name "instance".
		Field f = PrefManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		File root = new File(Const.BASIC_PATH).getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
		delete(root);
		return PrefManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		// Children go first, as File.delete fails on a non-empty folder; failures are ignored.
		if (in != null) for (File c : in) delete(c);
		f.delete();
	}

	/** Writes Const.BASIC_PATH + name + ".sor": n 2-byte samples falling 0.01 dB a sample from -5 dB,
	 * and one event per position (in 100 ps), the last an END, the others REF. */
	public static File write(String name, int n, int... eventAt) {
		ByteBuffer t = ByteBuffer.allocate(2 * n).order(ByteOrder.LITTLE_ENDIAN);
		// Units are 0.001 dB: samples 5000, 5010 and 5020 read -5.00, -5.01 and -5.02 dB. The
		// short overflows from i = 2777 (32770), so n must stay at most 2777.
		for (int i = 0; i < n; i++) t.putShort((short) (5000 + 10 * i));
		File file = new File(Const.BASIC_PATH + name + ".sor");
		new DataFileManager(RuntimeEnvironment.getApplication(), t.array(), events(eventAt), 2, new byte[0])
				.saveSorFile(file.getParent() + File.separator, file.getName());
		return file;
	}

	public static byte[] events(int... eventAt) {
		// Each event takes 26 bytes: a 2-byte index, the position three times as 4-byte ints, two
		// floats and the 4-byte type.
		ByteBuffer e = ByteBuffer.allocate(26 * eventAt.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < eventAt.length; i++) {
			e.putShort((short) i).putInt(eventAt[i]).putInt(eventAt[i]).putInt(eventAt[i]);
			e.putFloat(-45f).putFloat(0.5f).putInt(i == eventAt.length - 1 ? 4 : 1);
		}
		return e.array();
	}

	/** Hands pm one frame (ack 1, ctrl 3 "only") as BTService does with a received chunk. */
	public static void receive(PacketManager pm, int cmd, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(9 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		// The length counts the whole frame, markers included: 9 bytes of framing plus the data.
		b.put((byte) 0x7e).put((byte) 0).putShort((short) (9 + data.length));
		pm.push(b.put((byte) cmd).put((byte) 1).put((byte) 3).put((byte) 0).put(data).put((byte) 0x7f).array());
		if (pm.getOneFrame()) pm.ackAndReceivePacket(pm.frameParsor.cmd);
	}

	/** Runs the main looper, 10 ms of its clock at a time, until done holds; at most 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The real sleep lets worker threads run between the 10 ms idles; 1000 rounds make the 10
		// s bound.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		if (!done.getAsBoolean()) throw new AssertionError("timed out");
	}
}
