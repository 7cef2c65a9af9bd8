package com.alnevex.minion_x.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowDialog;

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
	public void settingActivityConfirm() throws Exception {
		Activity s = setupFrom(OtdrMainActivityBle.class);
		assertEquals(SettingActivity.class, s.getClass());
		s.findViewById(R.id.checkbox).performClick(); // fast mode
		s.findViewById(R.id.manualSave).performClick();
		s.findViewById(R.id.btnConfirm).performClick();
		assertEquals(1, pref.getFastMode());
		assertEquals(1, pref.getSorSaveMode());
		assertEquals(10, pref.getDistance(), 0);
		assertEquals(-1, pref.getPulse());
		assertEquals(1.468f, pref.getIOR(), 1e-6);
		assertEquals(2, pref.getWaveLength());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick(); // "saved"
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
	}
}
