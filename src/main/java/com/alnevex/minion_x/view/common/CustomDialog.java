/*
 * Wraps the custom_dialog layout in a Dialog. The constructor inflates it without the platform
 * title bar and keeps its four views, and each setter then writes straight into one of them, so
 * they can be called in any order after construction.
 */
package com.alnevex.minion_x.view.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnevex.minion_x.R;

/**
 * CustomDialog
 * A confirm dialog: a title, a message, an OK button and a Cancel button.
 */
public class CustomDialog extends Dialog {

    private TextView txtTitle, txtMessage;
    private Button btnOk, btnCancel;

    public CustomDialog(Context context) {
        super(context);
        // Has to come before setContentView; requesting a window feature once content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        txtTitle = (TextView) findViewById(R.id.txtDiaTitle);
        txtMessage = (TextView) findViewById(R.id.txtDiaMsg);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);
    }

    /**
     * Writes to the layout's own title view, because the platform title bar is turned off in the
     * constructor.
     */
    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        txtTitle.setText(titleId);
    }

    public void setMessage(String message) {
        txtMessage.setText(message);
    }

    public void setMessage(int messageId) {
        txtMessage.setText(messageId);
    }

    /**
     * Only sets the click action; the dialog closes only if the listener dismisses it.
     */
    public void setPositiveButton(View.OnClickListener listener) {
        btnOk.setOnClickListener(listener);
    }

    /**
     * A null listener leaves the dialog with the positive button only.
     */
    public void setNegativeButton(View.OnClickListener listener) {
        if (listener == null) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(listener);
        }
    }
}
