/*
 * Checks two requests the app sends to the paired Instrument once connected: the diagnostic list
 * and the power meter reading. Each test starts with ConnectTest.startHost() and ends with
 * ConnectTest.linkDown(). The PM tests build PmActivity from the main screen's mode toggle and
 * count the diagnostic-request frames the instrument has received, to show that the once-a-second
 * poll pauses with the screen and stops when the instrument leaves PM mode.
 */
package com.alnevex.minion_x.view;

import static com.alnevex.minion_x.view.ConnectTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.host.Instrument;
import com.alnevex.minion_x.host.Radio;
import com.alnevex.minion_x.preference.PrefManager;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 13 and 12: the diagnostic rows and the power meter's reading, asked of the instrument. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.class)
public class DiagnosticPmTest {
	private Instrument otdr;

	@Before
	public void setUp() throws Exception {
		otdr = ConnectTest.startHost();
	}

	@After
	public void tearDown() throws IOException {
		ConnectTest.linkDown(otdr);
	}

	private static String row(ListView list, int i, int id) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void diagnosticListsTheInstrumentsRows() {
		ConnectTest.connected();
		DiagnosticActivity diagnostic = Robolectric.buildActivity(DiagnosticActivity.class).setup().get();
		diagnostic.findViewById(R.id.imageView_search).performClick();
		ListView list = diagnostic.getListView();
		// The instrument answers with 12 rows; waitFor lets the reply arrive on the Bluetooth
		// threads.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("Module Type", row(list, 4, R.id.textDiagName));
		assertEquals("MODULE OTDR SM1625", row(list, 4, R.id.textDiagValue));
		assertEquals("1610", row(list, 7, R.id.textDiagValue));
		assertEquals("FPGA RW OK", row(list, 11, R.id.textDiagValue));
	}

	@Test
	public void diagnosticSearchBeforeItsServiceConnectsSendsNothing() {
		// The app believes it is connected, so only the unbound service can keep the search from
		// sending.
		PrefManager.getInstance(RuntimeEnvironment.getApplication()).setBTConnected(true);
		ConnectTest.serviceNotConnected();
		DiagnosticActivity diagnostic = Robolectric.buildActivity(DiagnosticActivity.class).setup().get();
		diagnostic.findViewById(R.id.imageView_search).performClick();
		assertEquals(0, diagnostic.getListView().getAdapter().getCount());
	}

	/** The main screen connected with the instrument in PM mode; its PM toggle opens PmActivity. */
	private ActivityController<PmActivity> pmScreen() {
		// OFIX version 2 and PM mode are set before connecting, so the main screen shows the PM
		// toggle.
		PrefManager.getInstance(RuntimeEnvironment.getApplication()).setOFIXversion(2);
		otdr.pmMode = true;
		OtdrMainActivity main = ConnectTest.connected();
		View toggle = main.findViewById(R.id.toggleOtdrPmMode);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		toggle.performClick();
		return Robolectric.buildActivity(PmActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** The diagnostic requests the instrument has had, once the app and the instrument have had ms to work. */
	private long requestsAfter(long ms) throws InterruptedException {
		// Real time passes, not only looper time, so replies from the instrument's threads can
		// land.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(25)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Byte 4 of a frame is its command, so this counts the requests with command 29.
		return otdr.received.stream().filter(f -> f[4] == 29).count();
	}

	@Test
	public void pmModeShowsTheInstrumentsPowerReading() {
		PmActivity pm = pmScreen().get();
		// One second of looper time fires the first poll; waitFor then waits for the reply to be
		// shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its once-a-second request
		waitFor(() -> "- 12.34".equals(((TextView) pm.findViewById(R.id.pm_value)).getText().toString()));
	}

	@Test
	public void pmPollRestsWhilePausedAndStopsWhenTheInstrumentLeavesPmMode() throws InterruptedException {
		ActivityController<PmActivity> pm = pmScreen();
		pm.pause();
		long asked = requestsAfter(300);
		// Three seconds of looper time while paused; the count must not grow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(asked, requestsAfter(300));
		pm.resume();
		otdr.pmMode = false; // the screen switches the app back to OTDR mode and closes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> pm.get().isFinishing());
		asked = requestsAfter(300);
		// After resuming the poll runs again before the screen closes, so some requests must have
		// arrived; a second count a second later shows no more follow.
		assertTrue(asked > 0);
		assertEquals(asked, requestsAfter(1000));
		pm.pause().stop().destroy();
		// The screen's service connection, read by reflection, must be among those unbound on
		// destroy.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
				.contains(ReflectionHelpers.getField(pm.get(), "mServiceConnection")));
	}
}
