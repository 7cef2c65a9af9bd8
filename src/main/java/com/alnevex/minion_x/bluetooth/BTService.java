/*
 * Runs as a bound Android service that owns one Bluetooth client connection and connects it to the
 * packet parser and to one UI-side listener. Outgoing commands are framed, either here for cancel
 * and diagnostic or by PacketManager for the others, and then written through sendData. Incoming
 * bytes are pushed into PacketManager, and each complete frame it reports triggers an
 * acknowledgment and a packet-count notification. Acknowledgments that the parser builds return
 * through the 18-byte chunked dataSend path. The link state is mirrored in PrefManager's connected
 * flag, and a caller binds, takes the service from MainBinder and sets the callback before
 * connecting.
 */
package com.alnevex.minion_x.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.parser.PacketManager;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.measurement.SetParams;

import java.util.ArrayList;

public class BTService extends Service {
    private final String TAG = "BTService";
    /**
     * Every onBind call returns this same instance, so all bound components reach the same service
     * object.
     */
    private final IBinder mBinder = new MainBinder();

    public static final String ACTION_MAINSERVICE = "com.alnevex.otdr.BTService";

    /**
     * Lets a component bound in the same process call this service's public methods directly.
     */
    public class MainBinder extends Binder
    {
        public BTService getService()
        {
            return BTService.this;
        }
    }

    public static final String EXTRA_ARRAY_BT_NAME = "EXTRA_ARRAY_BT_NAME";
    public static final String EXTRA_ARRAY_BT_DEVICE = "EXTRA_ARRAY_BT_DEVICE";
    private Context context = null;
    private Handler mHandler;

    public PrefManager pref;
    /**
     * Only one listener is kept, and a new call replaces it. It is called with no null check from
     * the connection and packet paths, so set it before connect, discovery or any incoming data.
     */
    private BTServiceCallback btServiceCallback;

    /**
     * Holds at most one client at a time, because connect and discovery both call disconnect
     * before creating a new one. While it is null, sendData returns false.
     */
    private BluetoothClientService bluetoothService;

    public PacketManager packetManager;

    public byte mode = 0;
    /**
     * Counts the frames handled in onBtReceiveData since the last sendSettingData call for a
     * command other than cancel or diagnostic. Each increment goes to onReceivePacketCount.
     */
    private int receivePacketCnt = 0;

    public BTService() {

    }

    public void setBTServiceCallback(BTServiceCallback callback) {
        this.btServiceCallback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());

        LogUtil.d(TAG, "Service onCreate!!!");

        // ACK bytes built by the parser go back to the device through dataSend. Every other parser
        // event is passed on unchanged to btServiceCallback.
        packetManager = new PacketManager(context, new PacketManager.PacketCallback() {
            @Override
            public void onMakeAckData(byte[] data) {
                dataSend(data);
            }

            @Override
            public void onSaveCompleted(final String filename) {
                btServiceCallback.onSaveCompleted(filename);
            }

            @Override
            public void onDiagnostic(final ArrayList<Byte> diagnostic) {
                btServiceCallback.onDiagnostic(diagnostic);
            }

            @Override
            public void onNack() {
                btServiceCallback.onNack();
            }

            @Override
            public void onBusy() {
                btServiceCallback.onBusy();
            }

            @Override
            public void onPassword() {
                btServiceCallback.onPassword();
            }

        });
    }

    // Sends the data in chunks of at most 18 bytes.
    private void dataSend(byte[] data) {
        // Worked example: 40 bytes are sent as 18, 18 and then 4. A length that is an exact
        // multiple of 18 ends with a zero-length chunk.
        int dataPosi = 0;

        while (true) {
            int remainCnt = data.length - dataPosi;

            if (remainCnt < 18) {
                byte[] tempBuf = new byte[remainCnt];
                System.arraycopy(data, dataPosi, tempBuf, 0, tempBuf.length);
                sendData(tempBuf);
                break;
            } else {
                byte[] tempBuf = new byte[18];
                System.arraycopy(data, dataPosi, tempBuf, 0, tempBuf.length);
                dataPosi += 18;
                sendData(tempBuf);
                try {
                    // Blocks the calling thread for 10 ms after each full chunk but not after the
                    // final short chunk. A 40-byte ACK therefore waits about 20 ms in total.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG, "Service onBind!!!");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.d(TAG, "Service onDestroy!!!");
        disconnect();
    }

    public void handlerToastMsg(final int resId) {
        // Toast must be shown on the main thread, so posting to the main looper lets Bluetooth or
        // worker threads call this method.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void handlerToastMsg(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void connect(BluetoothDevice device) {
        // Disconnecting first stops any previous client and clears the connected flag before the
        // new client starts.
        disconnect();

        bluetoothService = new BluetoothClientService(context);
        bluetoothService.setCallback(btClientServiceCallback);
        bluetoothService.connect(device);
    }

    public void discovery() {
        disconnect();

        bluetoothService = new BluetoothClientService(context);
        bluetoothService.setCallback(btClientServiceCallback);
        bluetoothService.discovery();
    }

    public void disconnect() {
        // The client is stopped and its reference cleared even when it has already stopped
        // itself. The connected flag is cleared in every case.
        if (bluetoothService != null) {
            bluetoothService.btStop(false);
            bluetoothService = null;
        }

        PrefManager.getInstance(context).setBTConnected(false);
    }

    public boolean sendSettingData(SetParams scanParams, int cmd) {
        // Cancel and diagnostic bypass PacketManager and use a fixed 9-byte frame: STX, 0, length
        // 9, an untouched 0, the command, 0, 3, 0, ETX. The two branches differ only in the
        // command byte.
        if (cmd == PacketManager.CMD_CANCEL) {
            byte[] sendData = new byte[9];

            sendData[0] = PacketManager.STX;
            sendData[1] = (byte)(0);
            sendData[2] = (byte)sendData.length;

            sendData[4] = (byte)cmd;
            sendData[5] = (byte)(0);
            sendData[6] = (byte)3;
            sendData[7] = (byte)(0);

            sendData[sendData.length-1] = PacketManager.ETX;
            // The result is sendData's, so it is false when no client exists.
            return sendData(sendData);
        } else if (cmd == PacketManager.CMD_DIAGNOSTIC) {
            byte[] sendData = new byte[9];

            sendData[0] = PacketManager.STX;
            sendData[1] = (byte)(0);
            sendData[2] = (byte)sendData.length;

            sendData[4] = (byte)cmd;
            sendData[5] = (byte)(0);
            sendData[6] = (byte)3;
            sendData[7] = (byte)(0);

            sendData[sendData.length-1] = PacketManager.ETX;
            return sendData(sendData);
        }

        // Resets the packet count only for commands that go through PacketManager.
        receivePacketCnt = 0;

        byte[] tempSendData = scanParams.getBytes();

        byte[] sendData = packetManager.sendDataToPacket(tempSendData, cmd);

        // A null frame or one shorter than 9 bytes is not written. The method returns true in
        // every case on this path, including when nothing was sent.
        if (sendData != null && sendData.length >= 9) sendData(sendData);

        return true;
    }

    // 블루투스 데이터 쓰기 -----------------------------------------------------------
    public synchronized boolean sendData(byte[] sendData){
        boolean bSuc = false;

        if(bluetoothService != null) {
            bluetoothService.write(sendData);
            bSuc = true;
        }
        return bSuc;
    }

    public boolean bluetoothEnable() {
        // True as soon as connect or discovery has created a client, which includes the time
        // before BT_CONNECTED arrives.
        return bluetoothService != null;
    }

    private BluetoothClientService.BTClientServiceCallback btClientServiceCallback = new BluetoothClientService.BTClientServiceCallback() {
        @Override
        public synchronized void onConnectState(final int conResult) {
            LogUtil.d(TAG, "OnBtSocketConnected = " + conResult);
            // 1: connected, 2: connection broken, 3: connect failed
            if(conResult == BluetoothClientService.BT_CONNECTED) {
                PrefManager.getInstance(context).setBTConnected(true);
            } else if (conResult == BluetoothClientService.BT_DISCONNECT) {
                PrefManager.getInstance(context).setBTConnected(false);
                // disconnect() clears the flag again, stops the client and sets the field to null.
                disconnect();
            } else if (conResult == BluetoothClientService.BT_CONNECT_FAIL) {
                LogUtil.d(TAG, "Bt Connect Fail!");

                // A failed connect stops and drops the client even if it is not alive, as
                // disconnect() does.
                if (bluetoothService != null) {
                    bluetoothService.btStop(false);
                    bluetoothService = null;
                }
            }
            // Runs for every state, after the local flag and client have been updated, so the
            // listener sees consistent state.
            btServiceCallback.onConnectState(conResult);
        }

        @Override
        public synchronized void onBtReceiveData(final byte[] receiveData) {
            // PacketManager gets its own copy, so later changes to the caller's array cannot reach
            // the buffered data.
            byte[] mReceiveBuffer = new byte[receiveData.length];
            System.arraycopy(receiveData, 0, mReceiveBuffer, 0, receiveData.length);

            packetManager.push(mReceiveBuffer);

            // Only one frame is checked per received chunk. A frame whose command matches none of
            // the branches gets no reply.
            if (packetManager.getOneFrame()) {
                // 데이타 요청에 의한 Rsv가 들어오는 명령어들.
                if (packetManager.frameParsor.cmd == PacketManager.CMD_SETTING || packetManager.frameParsor.cmd == PacketManager.CMD_SETTING_EXTENDED ||
                        packetManager.frameParsor.cmd == PacketManager.CMD_SETTING_REAL_TIME) {
                    // For setting commands, the count is reported before the reply is parsed and
                    // acknowledged.
                    btServiceCallback.onReceivePacketCount(++receivePacketCnt);
                    packetManager.parsorAckRsv();

                    // 자발적으로(?) 또 데이타를 보내주는 명령어들.
                } else if (packetManager.frameParsor.cmd == PacketManager.CMD_MEASURE_DATA_RSP || packetManager.frameParsor.cmd == PacketManager.CMD_MEASURE_DATA_RSP_EX
                        || packetManager.frameParsor.cmd == PacketManager.CMD_MEASURE_DATA_RSP_RT || packetManager.frameParsor.cmd == PacketManager.CMD_EVENT_DATA_RSP
                        || packetManager.frameParsor.cmd == PacketManager.CMD_AUTO_PARAM_RSP || packetManager.frameParsor.cmd == PacketManager.CMD_DIAGNOSTIC_RSP) {
                    // For the measurement, event, auto-parameter and diagnostic responses, the ACK
                    // and receive step runs before the count is reported.
                    packetManager.ackAndReceivePacket(packetManager.frameParsor.cmd);
                    btServiceCallback.onReceivePacketCount(++receivePacketCnt);

                    // ACK만 보내면 되는 명령어들.
                } else if (packetManager.frameParsor.cmd == PacketManager.CMD_KEEP_ALIVE) {
                    packetManager.ackOnly();
                }
            }
        }
    };

    public interface BTServiceCallback {
        void onConnectState(int state);
        void onReceivePacketCount(int cnt);
        void onSaveCompleted(String filename);
        void onDiagnostic(ArrayList<Byte> diagnostic);
        void onNack();
        void onBusy();
        void onPassword();
    }
}
