package com.alnevex.minion_x.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.SorFiles;
import com.alnevex.minion_x.host.Host;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.OtdrMainActivity;
import com.alnevex.minion_x.view.OtdrMainActivityBle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each settings screen, opened from the Setup button of its main screen, stores what Confirm saves. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private PrefManager pref;

	@Before
	public void setUp() throws Exception {
		pref = SorFiles.setUp();
		Host.bindServices();
	}

	private Activity setupFrom(Class<? extends Activity> main) throws Exception {
		Activity activity = Robolectric.buildActivity(main).setup().get();
		activity.findViewById(R.id.btnSetup).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	@Test
	public void settingActivityExConfirm() throws Exception {
		Activity s = setupFrom(OtdrMainActivity.class);
		assertEquals(SettingActivityEx.class, s.getClass());
		for (int box : new int[] {R.id.savePDF, R.id.saveXLS, R.id.manualSave, R.id.CheckHrMode}) s.findViewById(box).performClick();
		s.findViewById(R.id.btnConfirm).performClick();
		assertTrue(s.isFinishing());
		assertTrue(pref.getSavePDF() && pref.getSaveXLS() && pref.getHrMode() && pref.getSaveSOR());
		assertEquals(1, pref.getSorSaveMode());
	}

	@Test
	public void settingActivityExClearedThresholdsKeepTheirValuesAndUnbindsOnClose() {
		pref.setLossEventThresholdEx(2.5f);
		pref.setReflEventThresholdEx(3.5f);
		ActivityController<SettingActivityEx> screen = Robolectric.buildActivity(SettingActivityEx.class).setup();
		for (int field : new int[] {R.id.textLossEventThreshold, R.id.textReflEventThreshold}) {
			screen.get().findViewById(field).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Please check the input value.", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(2.5f, pref.getLossEventThresholdEx(), 0);
		assertEquals(3.5f, pref.getReflEventThresholdEx(), 0);
		screen.pause().resume().pause().stop().destroy();
		ServiceConnection connection = ReflectionHelpers.getField(screen.get(), "mServiceConnection");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
	}

	@Test
	public void settingActivityRefusesAnOutOfRangeIorAndStoresNothing() throws Exception {
		pref.setIOREx(2.5f); // as typed into the measure screen's IOR dialog, which takes any number
		Activity s = setupFrom(OtdrMainActivityBle.class);
		s.findViewById(R.id.checkbox).performClick(); // fast mode
		s.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Out of Range.(1.0f ~ 2.0f)", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pref.getFastMode());
		assertFalse(s.isFinishing());
	}

	@Test
	public void settingActivityShowsWhatConfirmStored() throws Exception {
		pref.setSecond(20);
		pref.setPulse(-1);
		pref.setWaveLength(3);
		Activity s = setupFrom(OtdrMainActivityBle.class);
		assertEquals(SettingActivity.class, s.getClass());
		assertEquals("MM1300nm", ((Button) s.findViewById(R.id.btnWaveLength)).getText().toString());
		s.findViewById(R.id.checkbox).performClick(); // fast mode
		s.findViewById(R.id.manualSave).performClick();
		s.findViewById(R.id.btnConfirm).performClick();
		assertEquals(1, pref.getFastMode());
		assertEquals(1, pref.getSorSaveMode());
		assertEquals(20, pref.getSecond());
		assertEquals(-1, pref.getPulse());
		assertEquals(3, pref.getWaveLength());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick(); // "saved"
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		Activity again = setupFrom(OtdrMainActivityBle.class);
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.manualSave)).isChecked());
		assertEquals("Auto", ((Button) again.findViewById(R.id.btnPulseWidth)).getText().toString());
	}

	@Test
	public void settingActivityDefaultsKeepTheAverageTime() throws Exception {
		pref.setSecond(20);
		pref.setEndOfFiber(9);
		pref.setDistance(5);
		pref.setIOREx(1.5f);
		pref.setWaveLength(1);
		pref.setFastMode(1);
		Activity s = setupFrom(OtdrMainActivityBle.class);
		s.findViewById(R.id.btnInit).performClick();
		s.findViewById(R.id.btnConfirm).performClick();
		assertEquals(6, pref.getEndOfFiber());
		assertEquals(25, pref.getDistance(), 0);
		assertEquals(30, pref.getPulse());
		assertEquals(1.46f, pref.getIOR(), 1e-6);
		assertEquals(2, pref.getWaveLength());
		assertEquals(0, pref.getFastMode());
		assertEquals(20, pref.getSecond());
	}
}
