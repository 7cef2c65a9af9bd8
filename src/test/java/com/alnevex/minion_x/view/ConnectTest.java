/*
 * Drives the main screen's Bluetooth Classic connect path against a paired Instrument under the
 * Radio shadow: the system enable prompt, the DeviceDiscoveryActivity scan and the pick whose
 * result returns to the main screen. Its static helpers are shared with other test classes:
 * startHost() gives each test a fresh PrefManager, bound services and a paired instrument;
 * connected() runs the whole path; waitFor() pumps the main looper while background threads work;
 * and linkDown() ends the link and waits for those threads to stop. Setup and teardown bracket
 * every test with startHost() and linkDown(), so no connection lasts into the next test.
 */
package com.alnevex.minion_x.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.bluetooth.BluetoothClientService;
import com.alnevex.minion_x.host.Host;
import com.alnevex.minion_x.host.Instrument;
import com.alnevex.minion_x.host.Radio;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.BTClassic.DeviceDiscoveryActivity;
import com.alnevex.minion_x.view.common.DialogActivity;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: Connect from the main screen, through the Bluetooth prompt and the picker's scan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.class)
public class ConnectTest {
	private Instrument otdr;
	/**
	 * Built in setUp, after the instrument is paired, for tests that drive the connect flow
	 * themselves.
	 */
	private OtdrMainActivity main;

	@Before
	public void setUp() throws IOException {
		otdr = startHost();
		main = Robolectric.buildActivity(OtdrMainActivity.class).setup().get();
	}

	@After
	public void tearDown() throws IOException {
		linkDown(otdr);
	}

	/**
	 * Ends the test's link as the instrument going away does, and waits until the app has reported
	 * it and its Bluetooth threads have ended, so nothing of one test reaches the next.
	 */
	public static void linkDown(Instrument otdr) throws IOException {
		otdr.socket.close();
		String client = BluetoothClientService.class.getName() + "$";
		// Client threads are matched by class-name prefix, so any nested class of
		// BluetoothClientService counts; the looper must also be idle so that a pending disconnect
		// message has been handled.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(client))
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** A fresh app (PrefManager keeps its first context across tests), its services, the instrument. */
	public static Instrument startHost() throws IOException {
		// Clearing the cached singleton makes PrefManager rebuild itself from this test's
		// application.
		ReflectionHelpers.setStaticField(PrefManager.class, "instance", null);
		Host.bindServices();
		return Instrument.pair();
	}

	/** Connect, say yes or no to the system's Bluetooth prompt, and scan in the device picker. */
	static ActivityController<DeviceDiscoveryActivity> connectAndScan(Activity main, boolean bluetoothOn) {
		main.findViewById(R.id.btnConnect).performClick();
		// The connect button first asks the system to enable Bluetooth, and the test checks that
		// request.
		Intent prompt = shadowOf(main).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
		// The adapter's state is set before the result is delivered, so the code handling the
		// result sees Bluetooth on or off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		shadowOf(main).receiveResult(prompt, bluetoothOn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		ActivityController<DeviceDiscoveryActivity> picker = Robolectric.buildActivity(DeviceDiscoveryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		picker.get().findViewById(R.id.imageView_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	/** Picks the first device listed; the picker closes and its answer goes back to the main screen. */
	static void pick(Activity main, ActivityController<DeviceDiscoveryActivity> picker) {
		// Position 0 is the only device listed when the paired instrument alone answers the scan.
		picker.get().getListView().performItemClick(null, 0, 0);
		picker.pause();
		// The result goes back under the picker's own intent, as the main screen receives the
		// picker's result in this flow.
		shadowOf(main).receiveResult(picker.get().getIntent(), shadowOf(picker.get()).getResultCode(),
				shadowOf(picker.get()).getResultIntent());
	}

	/** The main screen, connected to the instrument as a user does it. */
	public static OtdrMainActivity connected() {
		OtdrMainActivity main = Robolectric.buildActivity(OtdrMainActivity.class).setup().get();
		pick(main, connectAndScan(main, true));
		waitFor(() -> status(main).equals(main.getString(R.string.ble_connected)));
		return main;
	}

	static String status(Activity main) {
		return ((TextView) main.findViewById(R.id.textConnectStatus)).getText().toString();
	}

	/** Lets the main looper run until done holds, while the instrument and the app's threads work. */
	public static void waitFor(BooleanSupplier done) {
		// At most 600 rounds of 25 ms, about 15 seconds of real time, before the final check fails
		// the test.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle runs any message posted during the last sleep before the condition is
		// asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void connectListsTheInstrumentAndReachesConnected() {
		ActivityController<DeviceDiscoveryActivity> picker = connectAndScan(main, true);
		ListView list = picker.get().getListView();
		assertEquals(1, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.textDeviceName);
		assertEquals("MINION X-1625", name.getText().toString());
		// The name row uses the option-title color.
		assertEquals(main.getColor(R.color.otdr_option_title_color), name.getCurrentTextColor());
		pick(main, picker);
		waitFor(() -> status(main).equals(main.getString(R.string.ble_connected)));
		assertTrue(PrefManager.getInstance(main).isBTConnected());
	}

	@Test
	public void connectAgainDisconnectsAndMeasureThenRefuses() {
		OtdrMainActivity main = connected();
		main.findViewById(R.id.btnConnect).performClick();
		waitFor(() -> ((TextView) main.findViewById(R.id.ofixDeviceName)).getText().length() == 0);
		assertEquals(main.getString(R.string.ble_disconnected), status(main));
		assertFalse(PrefManager.getInstance(main).isBTConnected());
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.btnMeasure).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.ble_alert),
				"" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void noInstrumentAnsweringShowsTheFailureAlert() throws IOException {
		ActivityController<DeviceDiscoveryActivity> picker = connectAndScan(main, true);
		// the instrument stops answering: Robolectric's socket then refuses the connect
		shadowOf(otdr.socket).setConnectException(new IOException("no answer"));
		otdr.socket.close();
		pick(main, picker);
		waitFor(() -> main.getString(R.string.con_failed).equals(
				"" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(main.getString(R.string.ble_disconnected), status(main));
	}

	/** BTService bindings stay unconnected, as a screen is before its connection arrives. */
	public static void serviceNotConnected() {
		// Binding BTService then never delivers onServiceConnected to any screen in this test.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), BTService.class));
	}

	@Test
	public void pickerBeforeItsServiceConnectsIgnoresSearchAndPauses() {
		serviceNotConnected();
		ActivityController<DeviceDiscoveryActivity> picker = Robolectric.buildActivity(DeviceDiscoveryActivity.class).setup();
		picker.get().findViewById(R.id.imageView_search).performClick();
		// Pausing before the service has connected must not throw.
		picker.pause();
		assertEquals(0, picker.get().getListView().getAdapter().getCount());
	}

	@Test
	public void withBluetoothOffDialogActivityAsksAndTheScanThenRuns() {
		ListView list = connectAndScan(main, false).get().getListView();
		// With Bluetooth refused the scan lists nothing and the app starts DialogActivity to ask
		// again.
		assertEquals(0, list.getAdapter().getCount());
		Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
		assertEquals(main.getString(R.string.dialog_msg_bluetooth_on),
				((TextView) dialog.findViewById(R.id.txtDiaMsg)).getText().toString());
		dialog.findViewById(R.id.btnOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK in the dialog turns the adapter on and the scan then finds the instrument.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void destroyingTheServiceClosesTheLink() {
		BTService bt = Host.bindServices();
		connected();
		bt.onDestroy();
		assertFalse(otdr.socket.isConnected());
	}

	@Test
	public void closingTheMainScreenDuringAConnectClosesTheSocket() {
		ActivityController<OtdrMainActivity> main = Robolectric.buildActivity(OtdrMainActivity.class).setup();
		ActivityController<DeviceDiscoveryActivity> picker = connectAndScan(main.get(), true);
		// Connect blocks, so the main screen is destroyed while the connect is still under way.
		shadowOf(otdr.socket).blockConnect(); // the instrument is slow to answer the connect
		pick(main.get(), picker);
		waitFor(() -> otdr.socket.isConnected());
		main.destroy();
		assertFalse(otdr.socket.isConnected());
	}

	@Test
	public void connectToABondedDeviceWithNoSavedAddressReachesIt() {
		BTService bt = Host.bindServices();
		OtdrMainActivity main = Robolectric.buildActivity(OtdrMainActivity.class).setup().get();
		// An empty saved address, with the device passed straight to the service's connect.
		PrefManager.getInstance(main).setMacAddress("");
		bt.connect(otdr.device);
		waitFor(() -> status(main).equals(main.getString(R.string.ble_connected)));
	}
}
