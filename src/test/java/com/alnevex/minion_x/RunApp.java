package com.alnevex.minion_x;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.alnevex.minion_x.host.Host;
import com.alnevex.minion_x.host.Instrument;
import com.alnevex.minion_x.host.Radio;
import com.alnevex.minion_x.view.IntroActivity;

/**
 * "Start the app" under Robolectric: IntroActivity, its 2 s splash, then the main screen, whose
 * visible texts are printed and whose picture is written to a PNG. The host is set up as a phone
 * with Bluetooth on, paired with the instrument stand-in, so Connect and Measure work from here.
 * Not part of the normal test run
 * (the name does not match Surefire's default includes); run it with
 *   mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Radio.class)
public class RunApp {

    @Test
    public void launch() throws Exception {
        Host.bindServices();
        // Bluetooth is on and the instrument paired before IntroActivity is built, so the main
        // screen finds them from its first start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Instrument.pair();
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The idle must cover the splash delay; a shorter one leaves next null and the next line
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // let postDelayed fire
        Intent next = shadowOf(intro).getNextStartedActivity();
        // Built from the started Intent itself, so its extras reach the main screen.
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("=== " + activity.getClass().getSimpleName() + " visible texts ===");
        for (String t : texts) System.out.println("  " + t);

        int w = root.getWidth(), h = root.getHeight();
        System.out.println("decor view size: " + w + "x" + h);
        // A decor view that has not been laid out is sized by hand to 320x470, as createBitmap
        // rejects a zero width or height.
        if (w == 0 || h == 0) {
            w = 320; h = 470;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Taken from the app.screenshot system property, and relative to the working directory
        // unless absolute.
        File out = new File(System.getProperty("app.screenshot", "target/app-screenshot.png")).getAbsoluteFile();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out + " (" + out.length() + " bytes)");
    }

    private static void collectTexts(View v, List<String> out) {
        // A hidden view's children are skipped with it.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(v.getClass().getSimpleName() + ": " + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}
