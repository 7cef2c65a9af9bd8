/*
 * Drives MeasureActivity against the instrument object that ConnectTest.startHost returns, with
 * the Radio shadow in place. setUp reaches the connected main screen and opens Measure from its
 * button. It then picks the first averaging entry in a ListViewPopup and hands that result back to
 * the screen. tearDown drops the link after each test. Tests read the frames the instrument
 * received and set its busy, nack and password flags to choose its answers. trace() reads the
 * chart's first series through the activity's private dataset field. drawn() copies that series' Y
 * values so a later draw can be compared with them.
 */
package com.alnevex.minion_x.view.measurement;

import static com.alnevex.minion_x.view.ConnectTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.common.Const;
import com.alnevex.minion_x.host.Instrument;
import com.alnevex.minion_x.host.Radio;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.ConnectTest;
import com.alnevex.minion_x.view.OtdrMainActivity;
import com.alnevex.minion_x.view.common.ListViewPopup;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3 and 4: Measure and real-time against the instrument, from the connected main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.class)
public class MeasureTest {
	/**
	 * Holds every frame sent to it in received and counts its traces; busy, nack and password
	 * change how it answers.
	 */
	private Instrument otdr;
	private MeasureActivity measure;

	@Before
	public void setUp() throws Exception {
		otdr = ConnectTest.startHost();
		OtdrMainActivity main = ConnectTest.connected();
		main.findViewById(R.id.btnMeasure).performClick();
		// The screen is built from the intent the main screen started, so it gets that intent's
		// extras.
		measure = Robolectric.buildActivity(MeasureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// averaging 1 s (the instrument averages for that long), picked in the list as a user does
		measure.findViewById(R.id.textAverage).performClick();
		Intent popup = shadowOf(measure).getNextStartedActivity();
		ListViewPopup list = Robolectric.buildActivity(ListViewPopup.class, popup).setup().get();
		((ListView) list.findViewById(R.id.popupListView)).performItemClick(null, 0, 0);
		shadowOf(measure).receiveResult(popup, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	@After
	public void tearDown() throws IOException {
		ConnectTest.linkDown(otdr);
	}

	private String text(int id) {
		return ((TextView) measure.findViewById(id)).getText().toString();
	}

	private XYSeries trace() {
		// Series 0 of the dataset is the trace.
		return ((XYMultipleSeriesDataset) ReflectionHelpers.getField(measure, "dataset")).getSeriesAt(0);
	}

	private double[] drawn() {
		// Each trace() call reads the field again, so the copy shows the series as it was at this
		// moment.
		double[] y = new double[trace().getItemCount()];
		for (int i = 0; i < y.length; i++) y[i] = trace().getY(i);
		return y;
	}

	@Test
	public void measureSavesTheSorAndDrawsTheTraceAndItsEvent() {
		measure.findViewById(R.id.btnMeasure).performClick();
		// The file label ends in .sor only once the save is done, so the checks below see the
		// saved file.
		waitFor(() -> text(R.id.textFileNo).endsWith(".sor"));
		// The first frame whose byte 4 is 0x11 is taken. It must be 45 bytes long, and the 36
		// bytes from offset 8 are read as little-endian ints.
		byte[] settings = otdr.received.stream().filter(f -> f[4] == 0x11).findFirst().get();
		ByteBuffer p = ByteBuffer.wrap(settings, 8, 36).slice().order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(45, settings.length);
		assertEquals(30, p.getInt(0));      // span km
		// The value 1000 here comes from the 1 s averaging picked in setUp.
		assertEquals(1000, p.getInt(28));   // average: 1 s
		assertTrue(new File(Const.BASIC_PATH + text(R.id.textFileNo)).length() > 0);
		// B sits on the event, the fibre's end at 12 km; A-B gives the fibre's 0.22 dB/km at 1625 nm
		assertEquals(12.0, Double.parseDouble(text(R.id.textMeasureB)), 0.01);
		assertEquals(0.22, Double.parseDouble(text(R.id.textdBPerKm)), 0.01);
		assertEquals(1, trace().getAnnotationCount());
		assertEquals(12.0, trace().getAnnotationX(0), 0.01);
		// A single annotation sits at 12 km, and the second point of the trace is drawn at -3 dB.
		assertEquals(-3.0, trace().getY(1), 0.01);
		PrefManager.getInstance(measure).setSavePDF(true);
		measure.findViewById(R.id.mapMode).performClick();
		measure.findViewById(R.id.btnRealTime).performClick(); // refused on the map: saving stays as set
		assertEquals(measure.getString(R.string.mapmode_realtime), ShadowToast.getTextOfLatestToast());
		assertTrue(PrefManager.getInstance(measure).getSavePDF());
	}

	@Test
	public void realTimeRedrawsUntilStopped() {
		measure.findViewById(R.id.btnRealTime).performClick();
		// Waiting for more than 100 points makes sure a whole trace is drawn before the snapshot.
		waitFor(() -> trace().getItemCount() > 100);
		double[] first = drawn();
		// the next trace (its noise floor differs) replaces the first on the chart
		waitFor(() -> otdr.traces >= 2 && !Arrays.equals(first, drawn()));
		// No frame with byte 4 of 0x99 goes out while real-time is running; the second press must
		// send one.
		assertEquals(0, otdr.received.stream().filter(f -> f[4] == (byte) 0x99).count());
		measure.findViewById(R.id.btnRealTime).performClick();
		waitFor(() -> otdr.received.stream().anyMatch(f -> f[4] == (byte) 0x99));
	}

	@Test
	public void busyNackAndPasswordAnswersShowTheirDialogs() {
		otdr.busy = true;
		measure.findViewById(R.id.btnMeasure).performClick();
		// The wait holds out for a dialog that has the title view, since a different dialog can be
		// the latest one before that.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtDiaTitle) != null);
		Dialog busy = ShadowDialog.getLatestDialog();
		assertEquals(measure.getString(R.string.busy_title), ((TextView) busy.findViewById(R.id.txtDiaTitle)).getText().toString());
		busy.findViewById(R.id.btnOk).performClick();

		otdr.busy = false;
		otdr.nack = true;
		measure.findViewById(R.id.btnMeasure).performClick();
		// With nack set, the instrument's refusal shows as the error_wave toast.
		waitFor(() -> measure.getString(R.string.error_wave).equals(ShadowToast.getTextOfLatestToast()));

		otdr.nack = false;
		otdr.password = "4321";
		measure.findViewById(R.id.btnMeasure).performClick();
		waitFor(() -> "PASSWORD".equals(ShadowToast.getTextOfLatestToast()));
		// A set password brings up the PASSWORD toast and a prompt dialog with the title the app
		// gives it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("4자리 비밀번호 입력하여 주세요:", "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
