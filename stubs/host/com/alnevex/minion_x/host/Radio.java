package com.alnevex.minion_x.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stand-in for the radio around the phone: a discovery scan (BluetoothAdapter.startDiscovery)
 * is answered, as the system does, with an ACTION_FOUND broadcast for each device in range. Only
 * with Bluetooth on. Use it with @Config(shadows = Radio.class).
 */
@Implements(BluetoothAdapter.class)
public class Radio extends ShadowBluetoothAdapter {
	/** The device that answers a scan (the instrument, once it is switched on). */
	static BluetoothDevice inRange;

	@Resetter
	public static void reset() {
		inRange = null;
		ShadowBluetoothAdapter.reset();
	}

	@Implementation
	protected boolean startDiscovery() {
		if (!isEnabled()) return false;
		super.startDiscovery();
		if (inRange != null) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, inRange)
					.putExtra(BluetoothDevice.EXTRA_NAME, inRange.getName())
					.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -58));
		}
		return true;
	}
}
