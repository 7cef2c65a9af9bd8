/*
 * Runs the BLE main screen against BleRadio: each test starts with no saved device, so the
 * start-up search fails and its alert is dismissed first. The scan test then picks the advertised
 * device in DeviceScanActivity, returns the result to the main screen and checks connect, an
 * automatic retry after a dropped link, and that no reconnect follows a user disconnect. The other
 * tests check that cancelling the start-up search connects nothing, and which settings screen a
 * tap or a long press on setup opens.
 */
package com.alnevex.minion_x.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.host.BleRadio;
import com.alnevex.minion_x.host.Host;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.BLE.DeviceScanActivity;
import com.alnevex.minion_x.view.setting.SettingActivity;
import com.alnevex.minion_x.view.setting.SettingActivityEx;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListView;

/** Job 14: the BLE main screen with DeviceScanActivity and BluetoothLeService against the BLE radio. */
@RunWith(RobolectricTestRunner.class)
public class OtdrMainActivityBleTest {
	private OtdrMainActivityBle main;
	private TextView status;

	@Before
	public void start() throws Exception {
		// Reset by reflection so PrefManager rebuilds from this test's context.
		Field instance = PrefManager.class.getDeclaredField("instance"); // caches an earlier test's context
		instance.setAccessible(true);
		instance.set(null, null);
		Host.bindServices();
		BleRadio.switchOn();
		main = Robolectric.buildActivity(OtdrMainActivityBle.class).setup().get();
		status = main.findViewById(R.id.textConnectStatus);
		// No device saved yet: the start-up search gives up on a background thread and says so.
		for (long end = System.currentTimeMillis() + 5000;
				ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void scanPickConnectDropRetryDisconnect() {
		main.findViewById(R.id.btnConnect).performClick();
		// The pick is started for a result, so the main screen's result handler receives the
		// chosen device.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DeviceScanActivity.class.getName(), pick.getComponent().getClassName());

		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, pick).setup().get();
		scan.findViewById(R.id.imageView_search).performClick();
		BleRadio.advertise();
		ShadowListView list = shadowOf(scan.getListView());
		list.populateItems();
		// The advertised name must be in the first row, the only device present.
		int row = list.findIndexOfItemContainingText(BleRadio.NAME);
		assertEquals(0, row);
		list.performItemClick(row);
		assertTrue(scan.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		// Twice the radio's connect time of looper time lets the connect finish.
		idleFor(2 * BleRadio.CONNECT_TIME);
		assertEquals(main.getString(R.string.ble_connected), status.getText().toString());
		assertTrue(BleRadio.connected());

		BleRadio.dropLink();
		shadowOf(Looper.getMainLooper()).idle();
		// The status counts retries, so the first retry reads "1" followed by the retry text.
		assertEquals("1" + main.getString(R.string.ble_retry), status.getText().toString());
		idleFor(2 * BleRadio.CONNECT_TIME);
		assertEquals(main.getString(R.string.ble_connected), status.getText().toString());

		main.findViewById(R.id.btnConnect).performClick();
		idleFor(2 * BleRadio.CONNECT_TIME); // no reconnect follows a disconnect by the user
		assertEquals(main.getString(R.string.ble_disconnected), status.getText().toString());
		assertFalse(BleRadio.connected());
	}

	@Test
	public void cancelDuringTheStartUpSearchConnectsNothing() throws Exception {
		PrefManager.getInstance(main).setMacAddress(BleRadio.ADDRESS); // connected on an earlier run
		OtdrMainActivityBle again = Robolectric.buildActivity(OtdrMainActivityBle.class).setup().get();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (long end = System.currentTimeMillis() + 5000;
				shadowOf(adapter).getLeScanCallbacks().isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
		}
		ShadowDialog.getLatestDialog().cancel(); // the search's connect dialog
		shadowOf(Looper.getMainLooper()).idle();
		BleRadio.advertise(); // the saved device turns up while the search still runs
		// Two and a half seconds of real time, with the looper advanced by a connect time each
		// round, give a stray connect every chance to happen.
		for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(25)) {
			idleFor(BleRadio.CONNECT_TIME);
		}
		assertEquals(main.getString(R.string.ble_disconnected),
				((TextView) again.findViewById(R.id.textConnectStatus)).getText().toString());
		assertTrue(shadowOf(adapter.getRemoteDevice(BleRadio.ADDRESS)).getBluetoothGatts().isEmpty()); // not even tried
	}

	@Test
	public void setupTapOpensSettingActivityLongPressOnlySettingActivityEx() {
		View setup = main.findViewById(R.id.btnSetup);
		setup.performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		long down = SystemClock.uptimeMillis();
		setup.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Holding longer than the long-press timeout makes the gesture a long press.
		idleFor(ViewConfiguration.getLongPressTimeout() + 200);
		setup.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SettingActivityEx.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The release after the long press starts no other screen, so exactly one start follows
		// the gesture.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
