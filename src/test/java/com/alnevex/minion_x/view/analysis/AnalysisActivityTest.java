package com.alnevex.minion_x.view.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.SorFiles;
import com.alnevex.minion_x.common.Const;
import com.alnevex.minion_x.sor.KeyEvents;
import com.alnevex.minion_x.sor.Sor;
import com.alnevex.minion_x.view.common.EventListDialog;
import com.alnevex.minion_x.view.common.OpenDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** AnalysisActivity on .sor files written by the app's writer: 2000 samples over 1.027 km,
 * events at 0.25, 0.5 (REF) and 0.75 km (END). */
@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {
	private ActivityController<AnalysisActivity> controller;
	private AnalysisActivity a;

	@Before
	public void setUp() throws Exception {
		SorFiles.setUp();
		// Three event positions, the second twice the first and the third three times it: these
		// are the 0.25, 0.5 and 0.75 km events of the class comment.
		SorFiles.write("one", 2000, 12175, 24350, 36525);
		controller = Robolectric.buildActivity(AnalysisActivity.class).setup();
		a = controller.get();
	}

	/** Open -> OpenDialog over the screen: pick the file's row, Confirm; the result comes back, then the screen resumes. */
	private void open(String name) throws Exception {
		click(R.id.btnOpenFile);
		// Only paused, not stopped: OpenDialog lies over this screen. events() stops the screen
		// instead, which is why back() restarts it.
		controller.pause();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity dialog = Robolectric.buildActivity(OpenDialog.class, request).setup().get();
		ListView list = dialog.findViewById(R.id.fileListView);
		// Only the rows laid out are looked at. If no row matches the name, Confirm goes with no
		// row picked.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView row = list.getChildAt(i).findViewById(R.id.textFileName);
			if (row.getText().toString().equals(name + ".sor")) list.getChildAt(i).performClick();
		}
		dialog.findViewById(R.id.btnConfirm).performClick();
		// The result is delivered before resume, in the order Android uses for onActivityResult
		// and onResume.
		shadowOf(a).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		controller.resume();
		// The file loads off the main thread, and the progress view hides once it is drawn.
		SorFiles.waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private XYMultipleSeriesDataset chart() throws Exception {
		// The chart is taken to be graphLayout's first child. Its dataset is a private field, read
		// by reflection.
		GraphicalView view = (GraphicalView) ((ViewGroup) a.findViewById(R.id.graphLayout)).getChildAt(0);
		Field f = GraphicalView.class.getDeclaredField("dataset");
		f.setAccessible(true);
		return (XYMultipleSeriesDataset) f.get(view);
	}

	/** A long press on bar A (at 0 km, the chart's left edge), then a move to mid-chart. */
	private void dragBarA() throws Exception {
		View view = ((ViewGroup) a.findViewById(R.id.graphLayout)).getChildAt(0);
		Field f = GraphicalView.class.getDeclaredField("renderer");
		f.setAccessible(true);
		// In achartengine the margins are top, left, bottom, right, so [1] is the left edge of the
		// plot, where bar A sits at 0 km.
		float x = ((XYMultipleSeriesRenderer) f.get(view)).getMargins()[1], y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The long press is what picks up the bar. Calling it directly saves waiting out the
		// long-press timeout after DOWN.
		view.performLongClick();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y, 0));
	}

	/** Event button -> EventListDialog, while this screen stops. */
	private Activity events() {
		click(R.id.btnEvent);
		// The list covers the whole screen, so this screen goes through pause and stop.
		controller.pause().stop();
		return Robolectric.buildActivity(EventListDialog.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private int rows(Activity list) {
		return ((ListView) list.findViewById(R.id.eventListView)).getAdapter().getCount();
	}

	/** A long press on an event row, then an item of its context menu. */
	private void menu(Activity list, int row, int item) {
		((ListView) list.findViewById(R.id.eventListView)).getChildAt(row).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Modify event: type END, then OK on location (typed over unless null), loss and reflection. */
	private void modify(Activity list, int row, String location) {
		// Menu item 0 is Modify, and type item 2 is END.
		menu(list, row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		if (location != null) ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(location);
		// Each OK opens the next field's dialog. The loop ends when an OK leaves the same dialog
		// on top, either after the last field or when an input is refused.
		for (AlertDialog d = null; d != ShadowAlertDialog.getLatestAlertDialog(); ) {
			d = ShadowAlertDialog.getLatestAlertDialog();
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The next field's dialog appears only once the posted click has run.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Add event: type Loss, then OK on its summary. */
	private void addEvent(Activity list) {
		// Menu item 1 is Add, and type item 1 is Loss.
		menu(list, 0, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // a dialog button acts through a posted message
		assertTrue(list.isFinishing());
	}

	/** Back from the event list: the screen resumes and reloads the _mod.sor. */
	private void back() throws Exception {
		// A stopped activity comes back through restart, start and resume, in that order.
		controller.restart().start().resume();
		SorFiles.waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
	}

	private List<Float> modEventsKm() throws Exception {
		return modEventsKm("one");
	}

	private List<Float> modEventsKm(String name) throws Exception {
		List<Float> km = new ArrayList<>();
		// Edits are written to the _mod.sor, so that file is the one read back.
		Sor sor = new Sor(Files.readAllBytes(new File(Const.BASIC_PATH + name + "_mod.sor").toPath()));
		for (KeyEvents.EventItemReal e : sor.getEventListForRead()) km.add(e.getEventLocationKm());
		return km;
	}

	@Test
	public void openOverlayAndClear() throws Exception {
		open("one");
		// The file's number and name go into the first slot.
		assertEquals("1.one.sor", text(R.id.textFileNo1));
		assertEquals("1.0 Km", text(R.id.textDistanceSpan));
		assertEquals(2000, chart().getSeriesAt(0).getItemCount());
		assertEquals(3, chart().getSeriesAt(0).getAnnotationCount()); // event numbers on the trace
		assertEquals(1 + 3 + 3, chart().getSeriesCount()); // trace, A/B/H bars, one per event

		SorFiles.write("two", 2000, 30000);
		open("two");
		assertEquals("2.two.sor", text(R.id.textFileNo2));
		assertEquals(2000, chart().getSeriesAt(1).getItemCount());
		assertEquals(2 + 3 + 1, chart().getSeriesCount()); // both traces, bars, the events of the second

		click(R.id.btnInit);
		assertEquals("SOR1", text(R.id.textFileNo1));
		assertEquals(1 + 3, chart().getSeriesCount());
		assertEquals(0, chart().getSeriesAt(0).getAnnotationCount());
		assertEquals(0.0, chart().getSeriesAt(0).getY(0), 0);
		dragBarA(); // a drag draws at half resolution: still no trace
		assertEquals(0.0, chart().getSeriesAt(0).getY(0), 0);
	}

	@Test
	public void markersArrowsZoomAndReadOuts() throws Exception {
		open("one");
		SorFiles.write("two", 2000, 30000);
		open("two"); // two traces: the bars snap to the samples of the second
		// 0.2567 km is a quarter of 1.027 km. One step right is 20 samples, about 0.0103 km, so A
		// becomes 0.2669.
		click(R.id.btnImgA); // a quarter into the view
		click(R.id.rightArrow); // one hundredth of the view, 20 samples
		assertEquals("0.2669", text(R.id.textMeasureA));
		click(R.id.btnImgB); // three quarters into the view
		click(R.id.leftArrow);
		assertEquals("0.7598", text(R.id.textMeasureB));
		assertEquals("0.2669", text(R.id.textMeasureA)); // moving B leaves A where it was
		// A-B is taken before the read-outs are rounded, so it is 0.4928 rather than 0.7598 -
		// 0.2669.
		assertEquals("0.4928", text(R.id.textMeasureA_B));
		assertEquals("-10.200", text(R.id.textMeasureAdB));
		assertEquals("-19.800", text(R.id.textMeasureBdB));
		// 9.600 is -10.200 minus -19.800.
		assertEquals("9.600", text(R.id.textMeasureA_BdB));
		// 9.600 dB over 0.4928 km.
		assertEquals("19.480 dB/Km", text(R.id.textdBPerKm));

		click(R.id.btnPlus); // X zoom-in around B halves the view, so the arrow step is 10 samples
		click(R.id.rightArrow);
		// After the zoom a step is 10 samples, about 0.0051 km: 0.7598 + 0.0051.
		assertEquals("0.7649", text(R.id.textMeasureB));
		for (int i = 0; i < 4; i++) click(R.id.btnPlusY); // 40 dB halved down to 2.5 dB
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// A fifth halving would go below the limit, so it is refused with a toast.
		click(R.id.btnPlusY);
		assertEquals(a.getString(R.string.limit_y), ShadowToast.getTextOfLatestToast());
	}

	/** On a file whose name holds "sor"; back, the _mod.sor is shown, and a file opened then joins it. */
	@Test
	public void deleteAnEventThenOpenAnother() throws Exception {
		// The name holds "sor" before the extension, and the edit must still land in
		// Windsor_01_mod.sor.
		SorFiles.write("Windsor_01", 2000, 12175, 24350, 36525);
		open("Windsor_01");
		Activity list = events();
		assertEquals(3, rows(list));
		// Menu item 2 is Delete, and row 1 is the 0.5 km event.
		menu(list, 1, 2); // Delete event, on the second row
		assertTrue(list.isFinishing());
		List<Float> km = modEventsKm("Windsor_01");
		assertEquals(2, km.size());
		assertEquals(0.25, km.get(0), 0.001);
		assertEquals(0.75, km.get(1), 0.001);
		back();
		// The trace, the three bars and the two remaining events.
		assertEquals(1 + 3 + 2, chart().getSeriesCount());
		open("one");
		assertEquals(2 + 3 + 3, chart().getSeriesCount()); // both traces, bars, the events of the second
		assertEquals("2.one.sor", text(R.id.textFileNo2));
	}

	@Test
	public void addAnEventAtBarA() throws Exception {
		open("one");
		click(R.id.btnImgA); // 0.2567 km, between the first and the second event
		addEvent(events());
		List<Float> km = modEventsKm();
		assertEquals(4, km.size());
		// The new record sits between 0.25 and 0.5 km.
		assertEquals(0.257, km.get(1), 0.001);
		assertEquals(0.5, km.get(2), 0.001);
		back();
		assertEquals(4, rows(events()));
	}

	/** An emptied field is refused; the edited event goes back into its row, wherever bar A is. */
	@Test
	public void modifyKeepsTheEventInItsRow() throws Exception {
		open("one");
		click(R.id.btnImgA); // 0.2567 km: an added event would go second
		Activity list = events();
		// An empty location is refused with a toast, and the list stays open.
		modify(list, 2, "");
		assertEquals("Please check the input value.", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		// The location is typed in metres: 760 m is 0.76 km.
		modify(list, 2, "760");
		assertTrue(list.isFinishing());
		List<Float> km = modEventsKm();
		assertEquals(3, km.size());
		// The third event moves from 0.75 to 0.76 km but stays third, although bar A lies before
		// the second.
		assertEquals(0.5, km.get(1), 0.001);
		assertEquals(0.76, km.get(2), 0.001);
	}

	/** With a decimal comma: the list opens, a row tap reads its location, a modify its fields. */
	@Test
	public void eventListUnderACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// GERMANY writes decimals with a comma. The old default goes back in finally, so later
		// tests do not inherit it.
		Locale.setDefault(Locale.GERMANY);
		try {
			open("one");
			click(R.id.btnImgA);
			ListView rows = events().findViewById(R.id.eventListView);
			// Row 1 is the 0.5 km event.
			rows.performItemClick(rows.getChildAt(1), 1, 1);
			back();
			assertEquals("0,5000", text(R.id.textMeasureA));
			Activity list = events();
			modify(list, 1, null); // "500,01", "0,500", "-45,00" as the row shows them
			assertTrue(list.isFinishing());
			assertEquals(0.5, modEventsKm().get(1), 0.001);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void tapOnAnEventMovesTheSelectedBar() throws Exception {
		open("one");
		click(R.id.btnImgA);
		Activity list = events();
		ListView rows = list.findViewById(R.id.eventListView);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(list.isFinishing());
		back();
		assertEquals("0.5000", text(R.id.textMeasureA));
	}

	/** Bar A where a load leaves it, at 0 km: the new record goes first. */
	@Test
	public void addAnEventAtTheStart() throws Exception {
		open("one");
		addEvent(events());
		List<Float> km = modEventsKm();
		assertEquals(4, km.size());
		assertEquals(0.0, km.get(0), 0.001);
		assertEquals(0.25, km.get(1), 0.001);
	}

	/** The new record goes where bar A is: before the first event, and after the last. */
	@Test
	public void insertPositionFollowsBarA() throws Exception {
		open("one");
		click(R.id.btnImgA);
		// One step left is 20 samples: 0.2567 - 0.0103.
		click(R.id.leftArrow); // 0.2464 km
		addEvent(events());
		assertEquals(0.246, modEventsKm().get(0), 0.001);
		back(); // the reload puts A back at 0
		click(R.id.btnImgA);
		// 0.2567 + 52 × 0.0103 ≈ 0.79 km.
		for (int i = 0; i < 52; i++) click(R.id.rightArrow); // past 0.75 km
		addEvent(events());
		List<Float> km = modEventsKm();
		assertEquals(5, km.size());
		assertEquals(0.75, km.get(3), 0.001);
		assertTrue(km.get(4) > 0.75);
	}

	/** A second trace with another point count is refused and leaves the first as it was; one with
	 * the same count is then taken. */
	@Test
	public void secondTraceOfAnotherPointCountIsRefused() throws Exception {
		open("one");
		// 3000 and 1000 samples against the first trace's 2000.
		SorFiles.write("longer", 3000, 30000);
		SorFiles.write("shorter", 1000, 10000);
		for (String other : new String[] {"longer", "shorter"}) {
			open(other);
			AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.open_failed), shadowOf(refused).getMessage().toString());
			assertEquals(1 + 3 + 3, chart().getSeriesCount());
			assertEquals(2000, chart().getSeriesAt(0).getItemCount());
			click(R.id.btnImgA);
			assertEquals("0.2567", text(R.id.textMeasureA)); // a quarter of the first trace's 1.027 km
			refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the picker again
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(OpenDialog.class.getName(),
					shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		}
		SorFiles.write("two", 2000, 30000);
		open("two");
		assertEquals(2 + 3 + 1, chart().getSeriesCount());
		assertEquals("2.two.sor", text(R.id.textFileNo2));
	}

	@Test
	public void eventMapAndScreenshots() throws Exception {
		open("one");
		click(R.id.btnScreen);
		click(R.id.mapMode);
		assertEquals(View.VISIBLE, a.findViewById(R.id.mapLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.graphLayout).getVisibility());
		ViewGroup map = a.findViewById(R.id.mapLayout);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i) instanceof TextView) texts.add(((TextView) map.getChildAt(i)).getText().toString());
		// The total distance is that of the last event, 0.75 km.
		assertTrue(texts.toString(), texts.containsAll(List.of("0.250km", "0.500km", "CON", "Total Distance: 0.750km")));
		// Pressed in map mode, it saves the map view. The first press saved the chart.
		click(R.id.btnScreen);
		for (String name : new String[] {"one_analysis.jpg", "one_analysis_map.jpg"}) {
			byte[] jpg = Files.readAllBytes(new File(Const.BASIC_PATH_JPG, name).toPath());
			// Every JPEG starts with the bytes FF D8.
			assertEquals((byte) 0xFF, jpg[0]);
			assertEquals((byte) 0xD8, jpg[1]);
		}
		click(R.id.mapMode);
		assertEquals(View.VISIBLE, a.findViewById(R.id.graphLayout).getVisibility());
	}
}
