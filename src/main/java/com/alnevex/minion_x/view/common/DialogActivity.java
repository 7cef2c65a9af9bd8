package com.alnevex.minion_x.view.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BluetoothClientService;

/**
 * DialogActivity
 * A dialog shown from outside a screen: BluetoothClientService starts it with "DIALOG_NO" 1 when
 * Bluetooth is off, the only dialog there is. OK turns Bluetooth on; OK, Cancel and Back all
 * broadcast BLUETOOTH_DIALOG_COMPLETED, so the service may ask again, and close it.
 */
public class DialogActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        // Keeps a touch outside from closing it, so every exit passes through dialogCompleted and
        // sends the broadcast.
        setFinishOnTouchOutside(false);

        TextView txtTitle = (TextView) findViewById(R.id.txtDiaTitle);
        txtTitle.setText(R.string.common_dialog_title);
        TextView txtMessage = (TextView) findViewById(R.id.txtDiaMsg);
        txtMessage.setText(R.string.dialog_msg_bluetooth_on);

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // enable() only starts turning the adapter on, so the broadcast below goes out
                // before Bluetooth is actually on.
                BluetoothAdapter.getDefaultAdapter().enable();
                dialogCompleted();
                break;
            case R.id.btnCancel:
                dialogCompleted();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; dialogCompleted finishes the activity after broadcasting.
        dialogCompleted();
    }

    private void dialogCompleted() {
        sendBroadcast(new Intent(BluetoothClientService.BLUETOOTH_DIALOG_COMPLETED));
        finish();
    }
}
