package com.lorrarex.bleservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alnevex.minion_x.common.LogUtil;

import java.util.List;

/**
 * Bound service that holds the GATT connection to one BLE device and reports its state by
 * broadcasts: ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED (also when a connect cannot start,
 * so a caller's retry waits for it) and ACTION_GATT_SERVICES_DISCOVERED.
 */
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * These are private, so a receiver must filter on these same literal strings.
     */
    private final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    private final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    private final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // Connection changes and service discovery of the GATT connection
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.d(TAG, "onConnectionStateChange status = " + status + ", newState = " + newState);
            // Connecting and disconnecting states are only logged.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Discovery starts on every connect; its outcome arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only newState is checked, so a drop caused by an error is reported the same way.
                // The gatt stays open until the next connect() closes it.
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                // A failed discovery sends no broadcast.
                LogUtil.w(TAG, "onServicesDiscovered status = " + status);
            }
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Gets the Bluetooth adapter; false when the device has none.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            // The manager is fetched once; the adapter is looked up again on every call.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Opens a GATT connection to the device with this address, closing any earlier one. The
     * result arrives as a broadcast; a connect that cannot start broadcasts
     * ACTION_GATT_DISCONNECTED.
     */
    public void connect(final String address) {
        // Closed first so only one gatt is held and the old one's callbacks stop before the new
        // attempt.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        if (mBluetoothAdapter == null) {
            LogUtil.w(TAG, "connect: BluetoothAdapter not initialized");
            broadcastUpdate(ACTION_GATT_DISCONNECTED);
            return;
        }

        // getRemoteDevice throws IllegalArgumentException for an address not in
        // "XX:XX:XX:XX:XX:XX" form.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // false means a direct connection attempt rather than waiting in the background for the
        // device to appear.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        if (mBluetoothGatt == null) {
            LogUtil.w(TAG, "connect: connectGatt failed for " + address);
            broadcastUpdate(ACTION_GATT_DISCONNECTED);
        }
    }

    /**
     * Drops the GATT connection, or the attempt in progress; the callback then reports
     * ACTION_GATT_DISCONNECTED.
     */
    public void disconnect() {
        // Does nothing before the first connect() or after a connect whose connectGatt returned
        // null.
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * The services found on the connected device; null before a connection.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        // Empty until ACTION_GATT_SERVICES_DISCOVERED has been broadcast.
        return mBluetoothGatt.getServices();
    }
}
