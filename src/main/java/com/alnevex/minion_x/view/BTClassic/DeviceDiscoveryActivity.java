/*
 * Lists nearby Bluetooth devices so the user can pick one, and returns the pick to the caller. The
 * activity binds to BTService and uses it to start discovery and to disconnect. A tap on the
 * search icon toggles a search, and a 12-second timer puts the icon, GIF and Search_state back to
 * idle. A receiver is registered from onResume to onPause; it turns each ACTION_FOUND broadcast
 * into a BTDevice and adds it to the list adapter on the UI thread. Picking a row saves the MAC
 * address in preferences and finishes with RESULT_OK, carrying the device, its name and its
 * address.
 */
package com.alnevex.minion_x.view.BTClassic;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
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
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.preference.PrefManager;

import java.util.ArrayList;

public class DeviceDiscoveryActivity extends ListActivity {
    private final static String TAG = DeviceDiscoveryActivity.class.getSimpleName();
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Length of a search started from the icon, in milliseconds: 12000 ms is 12 seconds until the
     * UI returns to idle.
     */
    private static final long SCAN_PERIOD = 12000;
    public BTDeviceListAdapter mBTDeviceListAdapter;
    int user_data_count = 0;
    /**
     * Keeps mScanHandler's discover and disconnect loop going: each step schedules the next only
     * while this is true, and onPause sets it false.
     */
    boolean mScanning_run = false;
    /**
     * True while idle, so the next tap on the search icon starts a search; false while a search
     * started from the icon is running.
     */
    boolean Search_state = true;
    private Handler mHandler;
    private int mode;
    private PrefManager pref;
    private DiscoveryReceiver discoveryReceiver;
    private BTService btService;
    /**
     * True from onServiceConnected until onServiceDisconnected, not from the moment bindService is
     * called; onDestroy unbinds only while it is set.
     */
    private boolean isBinding = false;
    private GifView gf1;
    ImageView imageView_search;
    private Context context;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout can be
        // set only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_discovery_logo_bt);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_new_bt);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        pref = PrefManager.getInstance(this);
        initLayout();
        mHandler = new Handler();
        // Binding is asynchronous: btService stays null until onServiceConnected runs, which is
        // why the search tap and discoveryDevice check it.
        bindingService();
    }

    private void initLayout() {
        gf1 = (GifView) findViewById(R.id.gif1);
        gf1.setGifImage(R.drawable.beacon);
        gf1.showCover();

        imageView_search = (ImageView) findViewById(R.id.imageView_search);
        imageView_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the service binding has connected is ignored: there is no service
                // to scan with yet.
                if (btService == null)
                    return;
                if (Search_state) {
                    Search_state = false;
                    // When starting, the old results are dropped before discovery so that only
                    // devices found in this round appear.
                    mBTDeviceListAdapter.clear();
                    discoveryDevice(true);
                    imageView_search.setImageResource(R.drawable.search_b_ing1);
                    mBTDeviceListAdapter.notifyDataSetChanged();
                } else {
                    // When stopping, discovery is stopped first and the list is then emptied.
                    Search_state = true;
                    discoveryDevice(false);
                    mBTDeviceListAdapter.clear();
                    imageView_search.setImageResource(R.drawable.search_b_new);
                    mBTDeviceListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void bindingService() {
        if (!isBinding) {
            Intent serviceIntent = new Intent(context, BTService.class);
            bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindingService() {
        if (isBinding) {
            unbindService(mServiceConnection);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(TAG, "onServiceConnected Service Connected");
            isBinding = true;
            // The binder is cast to BTService.MainBinder, so this connection expects the binder
            // type that BTService returns.
            btService = ((BTService.MainBinder) service).getService();
            // Every callback is empty: this screen uses the service only to start discovery and to
            // disconnect, and it ignores the service's state and data events.
            btService.setBTServiceCallback(new BTService.BTServiceCallback() {
                @Override
                public void onDiagnostic(ArrayList<Byte> datas) {

                }

                @Override
                public void onSaveCompleted(String fileName) {

                }

                @Override
                public void onConnectState(int status) {

                }

                @Override
                public void onNack() {

                }

                @Override
                public void onReceivePacketCount(int count) {

                }

                @Override
                public void onBusy() {

                }

                @Override
                public void onPassword() {

                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing btService makes later taps on the search icon do nothing until a new
            // connection arrives.
            btService = null;
            isBinding = false;
        }
    };

    private void btRegister() {
        // The null check stops a repeated onResume from registering a second receiver;
        // btUnregister sets the field back to null.
        if (discoveryReceiver == null) {
            discoveryReceiver = new DiscoveryReceiver();
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            registerReceiver(discoveryReceiver, intentFilter);
        }
    }

    private void btUnregister() {
        // unregisterReceiver throws if the receiver is not registered; any exception here is
        // swallowed so that onPause cannot fail on it.
        try {
            if (discoveryReceiver != null) {
                unregisterReceiver(discoveryReceiver);
                discoveryReceiver = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts reach the receiver on the main thread after this method returns, so it
        // already sees the adapter created below.
        btRegister();
        // A fresh, empty adapter is made on each resume, so results from before a pause are not
        // shown again.
        mBTDeviceListAdapter = new BTDeviceListAdapter();
        setListAdapter(mBTDeviceListAdapter);

        // Binds again on every resume, in addition to the bind in onCreate, without checking
        // isBinding.
        Intent serviceIntent = new Intent(context, BTService.class);
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        unbindingService();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled request with REQUEST_ENABLE_BT closes the screen; finishing without
        // setResult gives the caller RESULT_CANCELED.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag first keeps mScanHandler from scheduling any further rounds.
        mScanning_run = false;
        discoveryDevice(false);
        // Drops pending messages with code 0 from both handlers before the receiver is removed.
        mHandler.removeMessages(0);
        mBTDeviceListAdapter.clear();
        mScanHandler.removeMessages(0);
        // Unregistered on every pause, so ACTION_FOUND broadcasts are not handled while the screen
        // is in the background.
        btUnregister();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Select device
        BluetoothDevice device = mBTDeviceListAdapter.getDevice(position).device;
        if (device == null)
            return;

        // The chosen device is recorded as bonded, together with its MAC address, before the
        // result is returned.
        pref.setBluetoothBonded(true);
        pref.setMacAddress(device.getAddress());

        Intent intent = new Intent();
        // The caller gets the BluetoothDevice itself, plus its name and address as strings under
        // DEVICE_NAME and DEVICE_ADDRESS.
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra("DEVICE_NAME", device.getName());
        intent.putExtra("DEVICE_ADDRESS", device.getAddress());

        setResult(RESULT_OK, intent);
        finish();
    }

    private void discoveryDevice(boolean enable) {
        // The counter is reset on both start and stop; apart from that it is only logged.
        user_data_count = 0;
        if (enable) {
            // btService is set only in onServiceConnected; the search icon ignores taps until then.
            btService.discovery();
            // After SCAN_PERIOD, which is 12 s, the GIF, the icon and Search_state return to idle
            // without a second tap; this runnable makes no call to the service.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gf1.showCover();
                    imageView_search.setImageResource(R.drawable.search_b_new);
                    Search_state = true;
                }
            }, SCAN_PERIOD);
            // The animation starts only after discovery has been requested.
            gf1.showAnimation();
        } else {
            // Resets the same UI state as the timer, then asks the service to disconnect.
            gf1.showCover();
            imageView_search.setImageResource(R.drawable.search_b_new);
            Search_state = true;
            // onPause calls this also before the binding has connected or after it was lost.
            if (btService != null)
                btService.disconnect();
        }
    }

    // 0: start a discovery round, 1: stop it and schedule the next, 2: stop and cancel pending rounds
    private final Handler mScanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 0 and 1 alternate while mScanning_run is true: 8000 ms of discovery, then a
            // 200 ms gap. For example, a round started at t=0 disconnects at 8000 ms and restarts
            // at 8200 ms. Every case uses btService without a null check, so messages must be sent
            // only while the service is bound.
            switch (msg.what) {
                case 0: {
                    user_data_count = 0;
                    mBTDeviceListAdapter.clear();
                    btService.discovery();
                    mBTDeviceListAdapter.notifyDataSetChanged();
                    if (mScanning_run) {
                        mScanHandler.sendEmptyMessageDelayed(1, 8000);
                    }
                }
                break;
                case 1: {
                    btService.disconnect();
                    if (mScanning_run) {
                        mScanHandler.sendEmptyMessageDelayed(0, 200);
                    }
                }
                break;
                case 2: {
                    btService.disconnect();
                    // Removing code 0 cancels a restart that case 1 has queued.
                    mScanHandler.removeMessages(0);
                }
                break;

            }
        }
    };

    /**
     * One discovery result: the device and the RSSI in dBm taken from its ACTION_FOUND broadcast.
     */
    static class BTDevice {
        BluetoothDevice device;
        short rssi;
        String TxLevel;
    }

    /**
     * Holds a row's views in the row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView deviceName, deviceAddress, textViewRssi;
        ProgressBar progressBar1;
    }

    /* Adapter for holding devices found through scanning. */
    private class BTDeviceListAdapter extends BaseAdapter {
        private ArrayList<BTDevice> mBTDevices;
        private LayoutInflater mInflator;

        public BTDeviceListAdapter() {
            super();
            mBTDevices = new ArrayList<BTDevice>();
            mInflator = DeviceDiscoveryActivity.this.getLayoutInflater();
        }

        public void addDevice(BTDevice btDevice) {
            // Devices whose name is null or empty are never added, which lets getView call methods
            // on the name.
            if (!mBTDevices.contains(btDevice)) {
                if (btDevice.device.getName() != null && btDevice.device.getName().length() > 0)
                    mBTDevices.add(btDevice);
            }
        }

        public BTDevice getDevice(int position) {
            return mBTDevices.get(position);
        }

        public void clear() {
            mBTDevices.clear();
        }

        @Override
        public int getCount() {
            return mBTDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mBTDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item ID is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Any exception while filling the row is logged, and the row is returned as it stands,
            // which can leave a recycled row's old text in place.
            try {
                ViewHolder viewHolder;
                if (view == null) {
                    view = mInflator.inflate(R.layout.activity_device_discovery, null);
                    viewHolder = new ViewHolder();
                    viewHolder.deviceName = (TextView) view.findViewById(R.id.textDeviceName);
                    viewHolder.deviceAddress = (TextView) view.findViewById(R.id.textMacAddr);
                    viewHolder.textViewRssi = (TextView) view.findViewById(R.id.textViewRssi);
                    viewHolder.progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                BluetoothDevice device = mBTDevices.get(i).device;

                String deviceName = device.getName();
                String deviceAddress = device.getAddress();

                // A name that matches any of these prefixes or substrings is shown as it is, in
                // the title colour. Any other name is shown as Unknown Device in a second colour,
                // but the row can still be selected.
                if (deviceName.startsWith("LIVE_OTDR") || deviceName.contains("Minion") || deviceName.contains("MINION") || deviceName.contains("GCI") || deviceName.contains("00") || deviceName.contains("31") || deviceName.contains("40")
                    || deviceName.contains("02") || deviceName.contains("SS") || deviceName.contains("BS")) {
                    viewHolder.deviceName.setText(deviceName);
                    viewHolder.deviceName.setTextColor(getResources().getColor(R.color.otdr_option_title_color));
                } else {
                    viewHolder.deviceName.setText("Unknown Device");
                    viewHolder.deviceName.setTextColor(getResources().getColor(R.color.color_otdr_black_shadow));
                }
                Log.d(TAG, "Dbg__ DeviceScan =1 ");
                viewHolder.deviceAddress.setText(deviceAddress);

                Log.d(TAG, "Dbg__ DeviceScan =2 ");

                viewHolder.textViewRssi.setText("Rssi : " + Integer.toString(mBTDevices.get(i).rssi) + "dBm");
                // The bar value is the RSSI plus 99: −60 dBm gives 39 and −99 dBm gives 0. A
                // missing RSSI defaults to Short.MIN_VALUE, −32768, which ProgressBar clamps to
                // its minimum.
                viewHolder.progressBar1.setProgress(mBTDevices.get(i).rssi + 99);
            } catch (Exception e) {
                Log.d(TAG, "Dbg__DeviceScan err =2 ");
            }
            return view;
        }
    }

    private class DiscoveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_FOUND is handled, which matches the filter registered in btRegister.
            if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                BTDevice btDevice = new BTDevice();
                btDevice.device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // When the broadcast carries no RSSI, the value is Short.MIN_VALUE.
                btDevice.rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                LogUtil.d(TAG, "rssi : " + btDevice.rssi);

                // The adapter is changed and refreshed on the UI thread, because BaseAdapter
                // updates and notifyDataSetChanged must run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Dbg__DeviceScan st =00 ");
                        mBTDeviceListAdapter.addDevice(btDevice);
                        Log.d(TAG, "Dbg__DeviceScan st =01 " + user_data_count);

                        mBTDeviceListAdapter.notifyDataSetChanged();
                    }
                });

            }
        }
    }

}
