/*
 * Lets the user run a timed BLE scan and pick one device from the results. onCreate wires the
 * search button to scanLeDevice, onResume gives the list a fresh LeDeviceListAdapter, and
 * mLeScanCallback passes each report to the UI thread, where the adapter merges it by address.
 * scanLeDevice keeps mScanning, the scanner, the pending mStopScan timeout, the GIF and the button
 * icon in step. Every way a scan ends (the timeout, onPause, a list pick, a second press) goes
 * through its stop branch. The adapter is only created in onResume, so scanLeDevice and the click
 * handlers rely on the activity having been resumed.
 */
package com.alnevex.minion_x.view.BLE;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.alnevex.minion_x.R;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.view.OtdrMainActivityBle;

import java.util.ArrayList;

/**
 * The BLE counterpart of DeviceDiscoveryActivity, on its layouts: the search button starts a BLE
 * scan of SCAN_PERIOD, found devices are listed once each, and a pick returns RESULT_OK with
 * "DEVICE_NAME" and "DEVICE_ADDRESS" to OtdrMainActivityBle.
 */
public class DeviceScanActivity extends ListActivity {
    private final static String TAG = DeviceScanActivity.class.getSimpleName();
    /**
     * Scan length in milliseconds; mStopScan is posted with this delay each time a scan starts.
     */
    private static final long SCAN_PERIOD = 12000;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True only between startLeScan and stopLeScan; the button reads it to choose start or stop,
     * and the stop branch checks it so a scan that was not started is never stopped.
     */
    private boolean mScanning = false;
    /**
     * Created in onCreate on the main thread, so the queued mStopScan runs there as well.
     */
    private Handler mHandler;
    private GifView gf1;
    private ImageView imageView_search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and setFeatureInt
        // comes after it, or the title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_discovery_logo_bt);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_new_bt);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler = new Handler();

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        gf1 = (GifView) findViewById(R.id.gif1);
        gf1.setGifImage(R.drawable.beacon);
        // showCover shows the still image while idle; scanLeDevice switches to showAnimation for
        // the length of a scan.
        gf1.showCover();

        imageView_search = (ImageView) findViewById(R.id.imageView_search);
        imageView_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts a scan and stops the running one.
                scanLeDevice(!mScanning);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter on every resume, so the list starts empty each time the screen comes back.
        mLeDeviceListAdapter = new LeDeviceListAdapter();
        setListAdapter(mLeDeviceListAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any running scan and drops its pending timeout before the list is emptied, so no
        // late report or timeout acts on a paused screen.
        scanLeDevice(false);
        mLeDeviceListAdapter.clear();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        BluetoothDevice device = mLeDeviceListAdapter.getDevice(position).device;
        // The scan is stopped before the result is set, so no report arrives while the activity
        // finishes.
        scanLeDevice(false);

        Intent intent = new Intent();
        intent.putExtra(OtdrMainActivityBle.EXTRAS_DEVICE_NAME, device.getName());
        intent.putExtra(OtdrMainActivityBle.EXTRAS_DEVICE_ADDRESS, device.getAddress());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Kept as one field so removeCallbacks can cancel the exact Runnable that postDelayed queued.
     */
    private final Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    private void scanLeDevice(boolean enable) {
        if (enable) {
            // A new scan starts from an empty list and stops by itself after SCAN_PERIOD (12 s).
            mLeDeviceListAdapter.clear();
            mLeDeviceListAdapter.notifyDataSetChanged();
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            gf1.showAnimation();
            imageView_search.setImageResource(R.drawable.search_b_ing1);
        } else {
            // Done even when no scan is running, so a leftover timeout can never cut a later scan
            // short.
            mHandler.removeCallbacks(mStopScan);
            if (mScanning) {
                // Cleared first, so a second stop, such as the timeout after a manual stop, skips
                // stopLeScan.
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            gf1.showCover();
            imageView_search.setImageResource(R.drawable.search_b_new);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            LogUtil.d(TAG, "onLeScan " + device.getAddress() + " rssi : " + rssi);
            // The list is changed on the UI thread only, where the ListView reads it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLeDeviceListAdapter.addDevice(device, rssi);
                    mLeDeviceListAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    static class LeDevice {
        BluetoothDevice device;
        int rssi;
    }

    static class ViewHolder {
        TextView deviceName, deviceAddress, textViewRssi;
        ProgressBar progressBar1;
    }

    /* Adapter for holding devices found through scanning. */
    private class LeDeviceListAdapter extends BaseAdapter {
        /**
         * Devices in the order first seen; an entry's index is its row position and its item id.
         */
        private ArrayList<LeDevice> mLeDevices;
        private LayoutInflater mInflator;

        public LeDeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<LeDevice>();
            mInflator = DeviceScanActivity.this.getLayoutInflater();
        }

        /**
         * A scan reports a device again and again; it is listed once, with its latest RSSI.
         */
        public void addDevice(BluetoothDevice device, int rssi) {
            // Matched by address, a linear search on every report; a match only refreshes the
            // RSSI, so the row keeps its place.
            for (LeDevice leDevice : mLeDevices) {
                if (leDevice.device.getAddress().equals(device.getAddress())) {
                    leDevice.rssi = rssi;
                    return;
                }
            }
            LeDevice leDevice = new LeDevice();
            leDevice.device = device;
            leDevice.rssi = rssi;
            mLeDevices.add(leDevice);
        }

        public LeDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled: the layout is inflated and its views cached in a ViewHolder tag
            // once per row, and later calls reuse that tag and only rebind the texts.
            if (view == null) {
                view = mInflator.inflate(R.layout.activity_device_discovery, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.deviceName = (TextView) view.findViewById(R.id.textDeviceName);
                viewHolder.deviceAddress = (TextView) view.findViewById(R.id.textMacAddr);
                viewHolder.textViewRssi = (TextView) view.findViewById(R.id.textViewRssi);
                viewHolder.progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            LeDevice leDevice = mLeDevices.get(i);
            String deviceName = leDevice.device.getName();
            // A device may report no name or an empty one; both show the fixed fallback text.
            if (deviceName != null && deviceName.length() > 0) {
                viewHolder.deviceName.setText(deviceName);
            } else {
                viewHolder.deviceName.setText("Unknown Device");
            }
            viewHolder.deviceAddress.setText(leDevice.device.getAddress());
            viewHolder.textViewRssi.setText("Rssi : " + Integer.toString(leDevice.rssi) + "dBm");
            // As in DeviceDiscoveryActivity: -99 dBm shows as 0, -40 dBm as 59.
            viewHolder.progressBar1.setProgress(leDevice.rssi + 99);
            return view;
        }
    }
}
