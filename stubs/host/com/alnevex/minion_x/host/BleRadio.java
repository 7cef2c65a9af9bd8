package com.alnevex.minion_x.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.lorrarex.bleservice.SampleGattAttributes;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the radio between the phone and the OTDR's BLE module, through Robolectric's
 * Bluetooth shadows: the phone's Bluetooth is on, the instrument advertises to the phone's LE scans
 * (BluetoothAdapter.startLeScan callbacks), accepts a GATT connection CONNECT_TIME after connectGatt
 * with its UART service (the UART_READ and UART_WRITE characteristics of SampleGattAttributes)
 * discoverable, and can lose the link.
 */
public final class BleRadio {
	public static final String ADDRESS = "00:11:22:AA:BB:DD";
	public static final String NAME = "OTDR-BLE";
	public static final long CONNECT_TIME = 300; // ms from connectGatt to the connected callback
	private static final int RSSI = -60;
	/** The app reads no service UUID; fff0 is the base of its UART characteristics' UUIDs. */
	private static final UUID UART_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

	private BleRadio() { }

	/** Turns the phone's Bluetooth on and puts the instrument in range. */
	public static void switchOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(BleRadio::accept);
	}

	private static void accept(BluetoothGatt gatt) {
		ShadowBluetoothGatt link = shadowOf(gatt);
		link.addDiscoverableService(uartService());
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (!link.isClosed()) {
				link.notifyConnection(ADDRESS);
			}
		}, CONNECT_TIME);
	}

	private static BluetoothGattService uartService() {
		BluetoothGattService service = new BluetoothGattService(UART_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(
				UUID.fromString(SampleGattAttributes.UART_READ_UUID),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ));
		service.addCharacteristic(new BluetoothGattCharacteristic(
				UUID.fromString(SampleGattAttributes.UART_WRITE_UUID),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		return service;
	}

	/** One advertisement of the instrument, heard by every running LE scan. */
	public static void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
		byte[] record = new byte[5 + name.length];
		record[0] = 2;    // flags: LE general discoverable, no BR/EDR
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (name.length + 1); // complete local name
		record[4] = 0x09;
		System.arraycopy(name, 0, record, 5, name.length);
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			scan.onLeScan(device, RSSI, record);
		}
	}

	/** The link is lost (the instrument went out of range for a moment). */
	public static void dropLink() {
		for (BluetoothGatt gatt : links()) {
			if (shadowOf(gatt).isConnected()) {
				shadowOf(gatt).notifyDisconnection(ADDRESS);
			}
		}
	}

	/** Whether the instrument holds a GATT connection with the phone. */
	public static boolean connected() {
		for (BluetoothGatt gatt : links()) {
			if (shadowOf(gatt).isConnected()) {
				return true;
			}
		}
		return false;
	}

	private static List<BluetoothGatt> links() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
	}
}
