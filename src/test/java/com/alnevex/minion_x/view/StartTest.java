/*
 * Checks the app's start: IntroActivity waits about two seconds of looper time, then starts
 * OtdrMainActivity and finishes itself. The main screen shows its version text, and Back opens a
 * dialog whose OK finishes it. Back on the splash must leave no main screen started.
 */
package com.alnevex.minion_x.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.host.Host;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the splash, then the main screen with its version; Back asks and exits. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainScreenWhichExitsThroughItsDialog() {
		Host.bindServices();
		long start = SystemClock.uptimeMillis();
		Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// the fade plays while the splash is shown, so part of the delay has passed already
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990 - (SystemClock.uptimeMillis() - start)));
		assertNull(shadowOf(intro).peekNextStartedActivity());
		// 100 ms more passes the two-second mark, so the start falls between 1990 and 2090 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(OtdrMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());

		Activity main = Robolectric.buildActivity(OtdrMainActivity.class, next).setup().get();
		assertEquals("1.05s", ((TextView) main.findViewById(R.id.version)).getText().toString());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog finish = ShadowDialog.getLatestDialog();
		assertTrue(finish.isShowing());
		finish.findViewById(R.id.btnOk).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnTheSplashCancelsTheMainScreen() {
		Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		intro.onBackPressed();
		// Three seconds of looper time is more than the splash's delay, so any pending start would
		// have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(intro).peekNextStartedActivity());
	}
}
