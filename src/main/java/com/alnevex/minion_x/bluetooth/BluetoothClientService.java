/*
 * Runs a Bluetooth RFCOMM client connection and reports its state through a callback and through
 * broadcasts. The constructor registers a broadcast receiver and, when the adapter is off, opens a
 * dialog activity to ask for it to be enabled. A call to connect() starts BondedDeviceThread,
 * which picks a device by the MAC address stored in PrefManager. That thread passes the device to
 * ConnectThread, which blocks on the socket connect and then hands the open socket to
 * ConnectedThread. ConnectedThread forwards each chunk it reads to the callback and carries
 * write() output. The receiver restarts the lookup or a discovery after a disconnect or when the
 * dialog completes, and btStop tears everything down.
 */
package com.alnevex.minion_x.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.common.DialogActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothClientService {
    private static final String TAG = "BluetoothClientService";

    /**
     * The receiver listens for the DISCONNECT and DIALOG_COMPLETED actions, while CONNECT_FAIL and
     * CONNECTED are only sent from this class.
     */
    public static final String BLUETOOTH_DISCONNECT = "kr.co.freesoft.BLUETOOTH_DISCONNECT";
    public static final String BLUETOOTH_DIALOG_COMPLETED = "kr.co.freesoft.BLUETOOTH_DIALOG_COMPLETED";
    public static final String BLUETOOTH_CONNECT_FAIL = "kr.co.freesoft.BLUETOOTH_CONNECT_FAIL";
    public static final String BLUETOOTH_CONNECTED = "kr.co.freesoft.BLUETOOTH_CONNECTED";

    /**
     * Service UUID handed to createRfcommSocketToServiceRecord to choose which service on the
     * remote device the socket connects to.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Context context;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private BondedDeviceThread bondedDeviceThread;
    private BluetoothAdapter mBluetoothAdapter;
    private Set<BluetoothDevice> btDevices;

    private BluetoothReceiver btReceiver;
    private BTClientServiceCallback btClientServiceCallback;
    private BluetoothDevice firstDevice;

    /**
     * Cleared by btStop, after which startBondedThread refuses to start a new lookup, so a stopped
     * instance never reconnects by itself.
     */
    public boolean isClientAlive = true;
    /**
     * Result codes passed to BTClientServiceCallback.onConnectState.
     */
    public static final int BT_CONNECTED = 1;
    public static final int BT_DISCONNECT = 2;
    public static final int BT_CONNECT_FAIL = 3;

    private int foundDeviceCnt;
    private int tryConnectCnt = 0;
    /**
     * Keeps a second enable dialog from opening while one is already showing; it is cleared when
     * BLUETOOTH_DIALOG_COMPLETED arrives.
     */
    private boolean isDialog = false;

    private PrefManager pref;

    /**
     * The worker threads call this without a null check, so setCallback must run before connect()
     * or before any broadcast that starts a lookup.
     */
    public interface BTClientServiceCallback {
        void onConnectState(int result);
        void onBtReceiveData(byte[] readData);
    }

    /**
     * The receiver is registered before the enable check so that the dialog's completion broadcast
     * can start the first lookup or discovery.
     */
    public BluetoothClientService(Context context) {
        this.context = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pref = PrefManager.getInstance(context);
        isClientAlive = true;
        bluetoothRegister();

        if(!mBluetoothAdapter.isEnabled()) {
            turnOnBT();
        }
    }
    public void setCallback(BTClientServiceCallback callback) {
        btClientServiceCallback = callback;
    }
    /**
     * Has no effect while a previous BondedDeviceThread is still referenced, because that
     * reference is cleared only by stopBondedThread. For example, a second connect() after a
     * successful connection starts nothing.
     */
    public synchronized void connect(BluetoothDevice device) {
        firstDevice = device;
        startBondedThread();
        LogUtil.d(TAG,"STATE : BluetoothThread start!");
    }
    public synchronized void discovery() {
        startDiscovery();
        LogUtil.d(TAG, "start discovery 001");
    }

    private void turnOnBT() {
        if(!this.isDialog) {
            this.isDialog = true;
            Intent popupIntent = new Intent(context, DialogActivity.class);
            popupIntent.putExtra("DIALOG_NO", 1);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(popupIntent);
        }
    }

    /**
     * Passing true also turns the adapter off and drops the adapter reference. Either way the
     * receiver is gone and isClientAlive is false afterwards, so this instance will not start a
     * new lookup.
     */
    public synchronized void btStop(boolean isState) {
        isClientAlive = false;
        bluetoothUnregister();
        LogUtil.d(TAG, "STATE : Stop BluetoothClientThread!!!");

        stopBondedThread();
        stopConnectThread();
        stopConnectedThread();

        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            if(isState) {
                mBluetoothAdapter.disable();
                mBluetoothAdapter = null;
            }
        }
        try {
            finalize();
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on a thread that is still connecting, and leaves a finished thread's reference in
     * place.
     */
    private void stopConnectThread() {
        LogUtil.d(TAG, "stopConnectThread() 001");
        if (connectThread != null && connectThread.isAlive()) {
            connectThread.cancelConnect();
        }
        else {
            return;
        }

        try {
            // Gives the connecting thread a moment after its socket is closed before the field is
            // cleared.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(connectThread != null) {
            connectThread = null;
            LogUtil.d(TAG, "stopConnectThread() 002");
        }
    }
    /**
     * Closing the socket ends a blocked read with an IOException, which still reports
     * BT_DISCONNECT. The flag only stops the loop between reads.
     */
    private void stopConnectedThread() {
        if (connectedThread != null) {
            connectedThread.setConnectedProcess(false);
            connectedThread.cancelConnected();
            connectedThread = null;
        }
    }
    private void startBondedThread() {
        if (isClientAlive && bondedDeviceThread == null) {
            bondedDeviceThread = new BondedDeviceThread();
            bondedDeviceThread.start();
        }
    }
    /**
     * Only drops the reference and does not interrupt a running lookup, which lets
     * startBondedThread create a fresh one.
     */
    private void stopBondedThread() {
        if (bondedDeviceThread != null) {
            bondedDeviceThread = null;
        }
    }

    /**
     * The reference is taken under the lock, but the stream write runs outside it, so a slow write
     * does not hold up btStop or connect. Data is dropped when no connection exists, and the inner
     * write's result is ignored.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            r = connectedThread;
            if(r == null)
                return;
        }
        r.write(out);
    }

    private void bluetoothRegister() {
        if (btReceiver == null) {
            btReceiver = new BluetoothReceiver();
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BLUETOOTH_DISCONNECT);
            intentFilter.addAction(BLUETOOTH_DIALOG_COMPLETED);
            context.registerReceiver(btReceiver, intentFilter);
        }
    }
    private void startDiscovery() {
        // A scan that is already running is cancelled first so that startDiscovery begins a new
        // one.
        if (mBluetoothAdapter.isDiscovering()) {
             mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }
    private void bluetoothUnregister() {
        if (btReceiver != null) {
            context.unregisterReceiver(btReceiver);
            btReceiver = null;
        }
    }
    private void startConnectThread(BluetoothDevice device) {
        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "action = " + intent.getAction());
            if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                // The found-device count covers only the current scan and is reset when a scan
                // starts or finishes.
                foundDeviceCnt = 0;
            }
            else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                foundDeviceCnt = 0;
            }
            else if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                foundDeviceCnt++;
            }
            else if (intent.getAction().equals(BLUETOOTH_DIALOG_COMPLETED) || intent.getAction().equals(BLUETOOTH_DISCONNECT)) {
                if (intent.getAction().equals(BLUETOOTH_DIALOG_COMPLETED)) isDialog = false;
                if (mBluetoothAdapter.isEnabled()) {
                    if (pref.isBluetoothBonded()) {
                        stopBondedThread();
                        startBondedThread();
                    }
                    else {
                        LogUtil.d(TAG, "start discovery 003");
                        startDiscovery();
                    }
                }
            }
        }
    }

    private class BondedDeviceThread extends Thread {
        @Override
        public void run() {
            // A device from connect() is saved first. For example, if the saved address is A and a
            // bonded device has address A, that device is connected. If no bonded device matches,
            // cancelBonded clears the saved state and reports a failure.
            btDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            String macAddress = "";
            if (firstDevice != null) {
                // The address of a device passed to connect() is saved, so the lookup below picks
                // it among the bonded devices. One that is not in the bonded set is connected to
                // directly, skipping the lookup.
                pref.setMacAddress(firstDevice.getAddress());
                if (btDevices.isEmpty() || !btDevices.contains(firstDevice)) {
                    startConnectThread(firstDevice);
                    return;
                }
            }
            boolean isBonded = false;
            if (!CommonUtil.isNull(pref.getMacAddress())) {
                macAddress = pref.getMacAddress();
            }

            for (BluetoothDevice device : btDevices) {
                if (device.getAddress().equals(macAddress)) {
                    isBonded = true;
                    startConnectThread(device);
                    LogUtil.d(TAG, "1. device.getAddress() = " + device.getAddress());
                    // Records the match so the receiver chooses a bonded lookup over discovery
                    // next time.
                    pref.setBluetoothBonded(true);
                    pref.setMacAddress(device.getAddress());
                    break;
                }
            }
            if (!isBonded) {
                cancelBonded();
            }
        }
        /**
         * With the bonded flag cleared, the next disconnect or dialog-completed broadcast leads to
         * a discovery scan instead of this lookup.
         */
        private void cancelBonded() {
            pref.setBluetoothBonded(false);
            pref.setMacAddress("");
            stopBondedThread();
            btClientServiceCallback.onConnectState(BT_CONNECT_FAIL);
        }
    }

    private class ConnectThread extends Thread {
        private BluetoothSocket btSocket;
        private String macAddress;

        public ConnectThread(BluetoothDevice device) {
            try {
                btSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
                macAddress = device.getAddress();
            } catch (IOException e) {
                e.printStackTrace();
                btSocket = null;
            }
        }
        public void run() {
            try {
                // Connect the device through the socket. This will block
                // until it succeeds or throws an exception
                LogUtil.d(TAG, "2131623973");
                // On success the open socket goes to ConnectedThread below, whose constructor
                // reports BT_CONNECTED before the read loop starts.
                btSocket.connect();
                tryConnectCnt++;
            }
            // Unable to connect; close the socket and get out
            catch (IOException connectException) {
                connectException.printStackTrace();
                if (btSocket != null) {
                    try {
                        LogUtil.d(TAG, "2131623995");
                        btSocket.close();
                        btSocket = null;
                        // A failed connect stops the whole client but leaves the adapter on. Only
                        // then is CONNECT_FAIL broadcast and the callback told.
                        btStop(false);

                        Intent intent = new Intent();
                        intent.setAction(BLUETOOTH_CONNECT_FAIL);
                        context.sendBroadcast(intent);
                        btClientServiceCallback.onConnectState(BT_CONNECT_FAIL);
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
                return;
            }
            catch(NullPointerException e) {
                e.printStackTrace();
            }

            LogUtil.d(TAG, "Connected!!!!!!!!!!");
            connectedThread = new ConnectedThread(btSocket, macAddress);
            connectedThread.start();
        }

        public void cancelConnect() {
            // The field is cleared before the close, so the connect that the close ends quietly
            // returns without reporting a failure.
            if (btSocket != null) {
                BluetoothSocket socket = btSocket;
                btSocket = null;
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ConnectedThread extends Thread {
        private BluetoothSocket btSocket;
        private InputStream input;
        private OutputStream output;
        private String macAddress;
        private boolean isConnectedRunning = true;

        /**
         * The socket is kept only when both streams could be obtained.
         */
        public ConnectedThread(BluetoothSocket socket, String macAddress) {
            if(socket != null) {
                try {
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    btSocket = socket;
                    this.macAddress = macAddress;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Saves the bonded flag and the address, so a later lookup after a disconnect
                // finds this same device.
                connectedSocket();
            }
        }
        public synchronized void setConnectedProcess(boolean isRunning) {
            isConnectedRunning = isRunning;
        }
        /**
         * Each read takes up to 2048 bytes and passes a copy of exactly the bytes read, so a read
         * of 5 bytes yields a 5-byte array. End of stream or a read error reports the disconnect
         * once and ends the loop.
         */
        public void run() {
            byte[] buffer = new byte[2048];
            int bytes;
            while(isConnectedRunning) {
                if(input == null)
                    continue;

                try {
                    bytes = input.read(buffer);
                    if (bytes == -1) {
                        LogUtil.d(TAG, "SocketLoop DisConnected()");
                        disconnectedSocket();
                        break;
                    }

                    byte[] readData = new byte[bytes];
                    for (int i = 0; i < bytes; i++) {
                        readData[i] = buffer[i];
                    }
                    btClientServiceCallback.onBtReceiveData(readData);

                } catch (IOException e) {
                    disconnectedSocket();
                    break;
                }
            }
        }
        /**
         * Returns the number of bytes written, or -1 when there is no connection or the write
         * fails.
         */
        private int write(byte[] buffer) {
            if(connectedThread == null) {
                LogUtil.d(TAG, "Bluetooth is not supported");
                return -1;
            }
            try {
                output.write(buffer, 0, buffer.length);
                return buffer.length;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.d(TAG, e.toString());
            }
            return -1;
        }
        /**
         * Does nothing if the socket was never obtained or was already closed. A failure while
         * closing is ignored.
         */
        public void cancelConnected() {
            // Does nothing if the socket was never obtained or was already closed. A close failure
            // is ignored.
            if (btSocket == null)
                return;
            try {
                btSocket.close();
                btSocket = null;
                LogUtil.d(TAG, "socket : socket close");
            } catch (IOException e) {
            }
        }
        private void connectedSocket() {
            LogUtil.d(TAG, "STATE : Connected Bluetooth Socket!");
            pref.setBluetoothBonded(true);
            pref.setMacAddress(macAddress);

            Intent intent = new Intent();
            intent.setAction(BLUETOOTH_CONNECTED);
            context.sendBroadcast(intent);
            btClientServiceCallback.onConnectState(BT_CONNECTED);
        }
        /**
         * Waits 500 ms, then notifies the callback and broadcasts BLUETOOTH_DISCONNECT. If the
         * receiver is still registered, that broadcast restarts the lookup or a discovery.
         */
        private void disconnectedSocket() {
            LogUtil.d(TAG, "STATE : Disconnected Bluetooth Socket!");

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            btClientServiceCallback.onConnectState(BT_DISCONNECT);

            Intent intent = new Intent();
            intent.setAction(BLUETOOTH_DISCONNECT);
            context.sendBroadcast(intent);
        }
    }
}
