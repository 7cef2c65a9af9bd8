/*
 * Settings screen that loads measurement settings from PrefManager into buttons and check boxes,
 * lets the user change them, and writes them back on Confirm. Values go from preferences through
 * showValue into the view texts. On Confirm, readVariable parses those texts back into the
 * m-fields and range-checks them, and setSettingValue stores them only if all pass. At save time
 * the button texts are what count: values set by onActivityResult or Init are parsed again from
 * the labels, not taken from the fields.
 */
package com.alnevex.minion_x.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.common.CustomDialog;

public class SettingActivity extends Activity implements View.OnClickListener {
	
	static final private String TAG = "SetupActivity";
	
	/**
	 * onActivityResult matches these request codes to decide which button receives the returned
	 * "SELECTED_VALUE" text.
	 */
	static private final int REQ_DISTANCE		= 1;
	static private final int REQ_PULSE			= 3;
	static private final int REQ_IOR			= 4;
	static private final int REQ_WAVE_LEN		= 5;
	static private final int REQ_RSO			= 6;
	static private final int REQ_FIBER			= 7;
	
	private Button          btnDistance;
	private Button          btnPulse;
	private Button          btnIOR;
	private Button          btnWaveLength;

	private Button          btnFiber;
	private TextView        textTechnique;
	private EditText        editLoss;

	private CheckBox		checkBoxFastMode;
	private CheckBox		checkBoxSorSaveMode;
	private CheckBox		checkBoxCodedPulseMode;
	
	private Button          btnConfirm;
	private Button          btnCancel;
	private Button          btnInit;
	
	private PrefManager pref;
	private Context context;
	
	private String          mTechnique;
	private float           mLoss;
	private int             mFiber;
	private float           mDistance;
	/**
	 * This screen neither shows nor edits it. It is read from preferences on load and written back
	 * unchanged on Confirm.
	 */
	private int             mSecond;
	private int             mPulse;
	private float           mIOR;
	private int             mWaveLen;
	private int				mFastMode;
	private int				mSorSaveMode;
	private int				mCodedPulseMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		pref = PrefManager.getInstance(context);
		
		setContentView(R.layout.activity_setup_new);
		
		// initLayout must run first, because getSettingValue calls showValue, which sets text on
		// the views found there.
		initLayout();
		getSettingValue();
	}

	private void initLayout() {
		textTechnique = (TextView) findViewById(R.id.textAverage);
		textTechnique.setOnClickListener(this);
		
		editLoss = (EditText) findViewById(R.id.editLoss);
		
		btnFiber = (Button) findViewById(R.id.btnFiber);
		btnFiber.setOnClickListener(this);
		
		btnDistance = (Button) findViewById(R.id.btnDistanceSpan);
		btnDistance.setOnClickListener(this);
		
		btnPulse = (Button) findViewById(R.id.btnPulseWidth);
		btnPulse.setOnClickListener(this);
		
		btnIOR = (Button) findViewById(R.id.btnIOR);
		btnIOR.setOnClickListener(this);
		
		btnWaveLength = (Button) findViewById(R.id.btnWaveLength);
		btnWaveLength.setOnClickListener(this);
		
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnInit = (Button) findViewById(R.id.btnInit);
		btnInit.setOnClickListener(this);

		checkBoxFastMode = (CheckBox) findViewById(R.id.checkbox);
		checkBoxSorSaveMode = (CheckBox) findViewById(R.id.manualSave);
	}
	
	private void getSettingValue() {
		mSecond = pref.getSecond();
		showValue(pref.getEndOfFiber(), pref.getDistance(), pref.getPulse(), pref.getIOR(), pref.getWaveLength(),
				pref.getFastMode(), pref.getSorSaveMode());
	}

	/**
	 * Puts the values into the fields in the form readVariable reads: pulse -1 as "Auto", the
	 * wavelength codes 1 to 3 as their labels; another code leaves the wavelength label as it is.
	 */
	private void showValue(int fiber, float distance, int pulse, float ior, int waveLen, int fastMode, int sorSaveMode) {
		mFiber = fiber;
		mDistance = distance;
		mPulse = pulse;
		mIOR = ior;
		mWaveLen = waveLen;
		mFastMode = fastMode;
		mSorSaveMode = sorSaveMode;

		btnFiber.setText(String.valueOf(fiber));
		btnDistance.setText(String.valueOf(distance));
		btnPulse.setText(pulse == -1 ? "Auto" : String.valueOf(pulse));
		btnIOR.setText(String.valueOf(ior));
		// Example: code 2 selects index 1, "SM1625nm".
		if (waveLen >= 1 && waveLen <= 3) {
			btnWaveLength.setText(new String[] {"SM1310nm", "SM1625nm", "MM1300nm"}[waveLen - 1]);
		}
		checkBoxFastMode.setChecked(fastMode == 1);
		checkBoxSorSaveMode.setChecked(sorSaveMode == 1);
	}

	/**
	 * The preferences are written only when readVariable accepts every value; the save dialog in
	 * onClick depends on the same result. A NumberFormatException from parsing is passed up to
	 * onClick, which catches it.
	 */
	private boolean setSettingValue() throws NumberFormatException {
		
		boolean readVarResult = readVariable();
		if (!readVarResult) {
			return false;
		}
		
		pref.setEndOfFiber(mFiber);
		pref.setDistance(mDistance);
		pref.setSecond(mSecond);
		pref.setPulse(mPulse);
		pref.setIOR_usingIOREx(mIOR);
		pref.setWaveLength(mWaveLen);

		if (checkBoxFastMode.isChecked()) {
			mFastMode = 1;
		}else {
			mFastMode = 0;
		}
		
		if (checkBoxSorSaveMode.isChecked()) {
			mSorSaveMode = 1;
		}else {
			mSorSaveMode = 0;
		}

		pref.setFastMode(mFastMode);
		pref.setSorSaveMode(mSorSaveMode);
		
		return readVarResult;
	}
	
	/**
	 * Parses each field from its on-screen text in a fixed order and stops at the first failure. A
	 * value out of range shows a Toast and returns false, and text that will not parse throws
	 * NumberFormatException. Fields assigned before the failing step keep their new values even
	 * though nothing is saved.
	 */
	private boolean readVariable() throws NumberFormatException {
		mTechnique = textTechnique.getText().toString();
		// mLoss is parsed first, so an empty or non-numeric loss box aborts with an exception
		// before any other field is read.
		mLoss = Float.parseFloat(editLoss.getText().toString());
		
		int temp;

		temp = Integer.parseInt(btnFiber.getText().toString());
		mFiber = temp;
		// The accepted range is 5 to 10 inclusive. mFiber is assigned before the check, so a
		// rejected value such as 11 stays in the field.
		if (temp < 5 || temp > 10) {
			Toast.makeText(context, "Out of Range.(5db ~ 10db)", Toast.LENGTH_SHORT).show();
			return false;
		}

		mDistance = Float.parseFloat(CommonUtil.convertStringToDigString(btnDistance.getText().toString()));
		// Only the upper bound is checked here: 30 passes and 30.5 is rejected.
		if( mDistance > 30) {
			Toast.makeText(context, "Out of Range.(0 ~ 30Km)", Toast.LENGTH_SHORT).show();
			return false;
		}

		// The "Auto" label, which showValue displays for -1, maps back to -1; any other label must
		// parse as an integer.
		if( !btnPulse.getText().equals("Auto")) {
			mPulse = Integer.parseInt(CommonUtil.convertStringToDigString(btnPulse.getText().toString()));
		}
		else
		{
			mPulse = -1;
		}

		float temp_f = Float.parseFloat(CommonUtil.convertStringToDigString(btnIOR.getText().toString()));
		mIOR = temp_f;
		// Both ends are inclusive: 1.0 and 2.0 pass, and 2.01 is rejected.
		if( (temp_f < 1.0) || (temp_f > 2.0) ) {
			Toast.makeText(context, "Out of Range.(1.0f ~ 2.0f)", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Maps the label back to codes 1 to 3, the reverse of showValue. A label that matches none
		// of them leaves mWaveLen at its earlier value.
		if( btnWaveLength.getText().toString().equals("SM1310nm")) {
			mWaveLen = 1;
		}
		else if(btnWaveLength.getText().toString().equals("SM1625nm")) {
			mWaveLen = 2;
		}
		else if(btnWaveLength.getText().toString().equals("MM1300nm")) {
			mWaveLen = 3;
		}

		if (checkBoxFastMode.isChecked()) {
			mFastMode = 1;
		} else {
			mFastMode = 0;
		}

		if (mFastMode != 0 && mFastMode != 1) {
			Toast.makeText(context, "Out of Range.(FastMode 0 , 1)", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (checkBoxSorSaveMode.isChecked()) {
			mSorSaveMode = 1;
		}else {
			mSorSaveMode = 0;
		}
		
		if (mSorSaveMode != 0 && mSorSaveMode != 1) {
			Toast.makeText(context, "Out of Range.(SorSaveMode 0 , 1)", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}

	/**
	 * Only refills the screen; the defaults reach preferences only if the user then confirms.
	 * Wavelength code 2 shows as "SM1625nm", both check boxes come out unchecked, and mSecond is
	 * not reset.
	 */
	private void getDefaultValue() {
		showValue(6, 25.0f, 30, 1.46f, 2, 0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void finish(){
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch (nID) {
		case R.id.textAverage:
			String temp = textTechnique.getText().toString();
			if (temp.equals("LS")) {
				temp = "LS";
				textTechnique.setText(temp);
			} else {
				temp = "LS";
				textTechnique.setText(temp);
			}
			break;
			
		case R.id.btnInit:
			getDefaultValue();
			break;

		case R.id.btnConfirm:
			// Every parse in readVariable happens before the first preference write, so an entry
			// that fails to parse saves nothing and only triggers the Toast below.
			try {
				if (setSettingValue()) {
					final CustomDialog customDialog = new CustomDialog(context);
					customDialog.setCancelable(false);
					customDialog.setTitle(R.string.common_dialog_title);
					customDialog.setMessage(R.string.dialog_msg_save_completed);
					customDialog.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismisses the dialog first so its window is not left open when the
							// activity finishes.
							customDialog.dismiss();
							SettingActivity.this.finish();
						}
					});
					customDialog.setNegativeButton(null);
					customDialog.show();
				}
			} catch (NumberFormatException e) {
				Toast.makeText(context, "Please check the input value.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnCancel:
			SettingActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick is ignored, so the button keeps its earlier text.
		if( resultCode != RESULT_OK)
			return;
		
		// Each picker returns its choice as display text, which is put on the matching button and
		// also parsed into the field. readVariable parses the button text again on Confirm.
		String returnValue = data.getStringExtra("SELECTED_VALUE");

		switch (requestCode) {
		case REQ_DISTANCE:
			btnDistance.setText(returnValue);
			mDistance = Float.parseFloat(CommonUtil.convertStringToDigString(returnValue));
			break;
		case REQ_PULSE:
			btnPulse.setText(returnValue);
			// Checks the new button text so that a picked "Auto" becomes -1, as it does in
			// readVariable.
			if( !btnPulse.getText().equals("Auto"))
			{
				mPulse = Integer.parseInt(CommonUtil.convertStringToDigString(returnValue));
			}
			else
			{
				mPulse = -1;
			}
			break;
		case REQ_IOR:
			btnIOR.setText(returnValue);
			mIOR = Float.parseFloat(CommonUtil.convertStringToDigString(returnValue));
			break;
		case REQ_WAVE_LEN:
			btnWaveLength.setText(returnValue);
			// The label is parsed as a float and the cast truncates it to an int. On Confirm,
			// readVariable replaces this value with code 1 to 3 when the label is one of the three
			// known ones.
			mWaveLen = (int)Float.parseFloat(CommonUtil.convertStringToDigString(returnValue));
			break;
		case REQ_FIBER:
			btnFiber.setText(returnValue);
			mFiber = Integer.parseInt(CommonUtil.convertStringToDigString(returnValue));
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
