/*
 * Feeds a measurement straight into BTService's packet manager and checks what MeasureActivity
 * saves and shows from it. setUp turns PDF and XLS saving on in the shared preferences. measure()
 * binds the services, builds the screen, then passes in two packets: a 2000-point trace, then an
 * events packet. The screen then saves the .sor and its exports. loaded() polls until both exports
 * exist, so the later checks see a finished load. Export names come from the preferences' SOR file
 * name at call time, so they follow whatever name the screen set.
 */
package com.alnevex.minion_x.view.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.SorFiles;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.Const;
import com.alnevex.minion_x.host.Host;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.common.EventListDialog;
import com.alnevex.minion_x.view.common.SaveDialog;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** MeasureActivity's part after a save: the app's PacketManager (BTService's) gets a trace and an
 * END event at 0.5 km, saves the .sor, and the screen loads it as after any measurement. */
@RunWith(RobolectricTestRunner.class)
public class MeasureFilesTest {
	/**
	 * The same PrefManager the activity reads, so the test's settings reach the screen and the
	 * file name it sets can be read back.
	 */
	private PrefManager pref;
	private Activity m;

	@Before
	public void setUp() throws Exception {
		pref = SorFiles.setUp();
		pref.setSavePDF(true);
		pref.setSaveXLS(true);
	}

	private void measure() {
		BTService bt = Host.bindServices();
		m = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		// The packet is a little-endian 2-byte count followed by 2000 two-byte samples: 2 + 4000
		// bytes.
		ByteBuffer trace = ByteBuffer.allocate(2 + 4000).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 2000);
		// The samples rise by 10 per point, from 5000 at index 0 to 24990 at index 1999.
		for (int i = 0; i < 2000; i++) trace.putShort((short) (5000 + 10 * i));
		// The trace goes in before the events packet, which carries the single event at 24350.
		SorFiles.receive(bt.packetManager, 0x04, trace.array());
		SorFiles.receive(bt.packetManager, 34, SorFiles.events(24350));
	}

	private File export(String folder, String ext) {
		return new File(folder + pref.getSORFileName() + ext);
	}

	private void loaded() throws Exception {
		// The PDF and the XLS can finish at different times, so the wait lasts until both exist.
		SorFiles.waitFor(() -> export(Const.BASIC_PATH_PDF, ".pdf").exists() && export(Const.BASIC_PATH_XLS, ".xls").exists());
	}

	private String text(int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy Bitmap shadow's createBitmap hands back its source
	public void pdfExcelAndScreenshotAfterALoad() throws Exception {
		measure();
		loaded();
		// Page 1 of the PDF must name the file and give the event's distance as 500.01m.
		String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(export(Const.BASIC_PATH_PDF, ".pdf").getPath()), 1);
		assertTrue(pdf, pdf.contains(pref.getSORFileName()) && pdf.contains("500.01m"));
		Sheet sheet = new HSSFWorkbook(new FileInputStream(export(Const.BASIC_PATH_XLS, ".xls"))).getSheetAt(0);
		List<String> cells = new ArrayList<>();
		// getStringCellValue is called on every cell, so the sheet must hold only text cells, or
		// this line throws.
		sheet.forEach(row -> row.forEach(cell -> cells.add(cell.getStringCellValue())));
		assertTrue(cells.toString(), cells.contains(pref.getSORFileName() + ".sor") && cells.contains("500.01m"));
		m.findViewById(R.id.btnScreen).performClick();
		assertTrue(export(Const.BASIC_PATH_JPG, ".jpg").length() > 0);
		// The screenshot bitmap must still be usable after the JPG has been written.
		assertFalse(CommonUtil.getBitmapToScreenShot(m).isRecycled());
	}

	@Test
	public void noExcelSavedToastWhenItsFolderCannotBeMade() throws Exception {
		new File(Const.BASIC_PATH_XLS).getParentFile().mkdirs();
		// A plain file at the XLS folder's path means that folder cannot be created.
		assertTrue(new File(Const.BASIC_PATH_XLS).createNewFile()); // a file where the folder goes
		measure();
		SorFiles.waitFor(() -> ShadowToast.showedToast(m.getString(R.string.pdf_saved)));
		// After the PDF toast, the test waits for at least one more toast before checking that
		// none of them announced an XLS save.
		SorFiles.waitFor(() -> ShadowToast.shownToastCount() >= 2);
		assertFalse(ShadowToast.showedToast(m.getString(R.string.xls_saved)));
	}

	@Test
	public void anEmptyIorIsTheDefault() throws Exception {
		Host.bindServices();
		m = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		// The value is set to something other than the default first, so the reset is visible.
		pref.setIOREx(1.5f);
		m.findViewById(R.id.textIOR).performClick();
		AlertDialog ior = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ior).getView()).setText("");
		ior.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A blank entry stores 1.46 and shows it, instead of leaving 1.5.
		assertEquals(1.46f, pref.getIOREx(), 0);
		assertEquals("1.46", text(R.id.textIOR));
	}

	@Test
	public void markersAndMap() throws Exception {
		measure();
		loaded();
		m.findViewById(R.id.btnImgA).performClick();
		m.findViewById(R.id.btnImgB).performClick();
		// The readouts are A, B, A-B, A dB, B dB, A-B dB and dB/km. For example, 0.5000 - 0.0250 =
		// 0.4750 km, and -5.480 - (-14.740) = 9.260 dB, which gives about 9.26 / 0.475 ≈ 19.49
		// dB/km.
		assertEquals(List.of("0.0250", "0.5000", "0.4750", "-5.480", "-14.740", "9.260", "19.494"),
				List.of(text(R.id.textMeasureA), text(R.id.textMeasureB), text(R.id.textMeasureA_B), text(R.id.textMeasureAdB),
						text(R.id.textMeasureBdB), text(R.id.textMeasureA_BdB), text(R.id.textdBPerKm)));
		m.findViewById(R.id.mapMode).performClick();
		ViewGroup map = m.findViewById(R.id.mapLayout);
		assertEquals(View.VISIBLE, map.getVisibility());
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i) instanceof TextView) texts.add(((TextView) map.getChildAt(i)).getText().toString());
		// The map's total is the single event's distance, 0.5 km.
		assertTrue(texts.toString(), texts.contains("Total Distance: 0.500km"));
	}

	@Test
	public void manualSaveNamesTheSorWithItsPdfXlsAndEdits() throws Exception {
		// With save mode 1, the load ends by starting SaveDialog, as the next check shows.
		pref.setSorSaveMode(1);
		measure();
		loaded();
		Intent save = shadowOf(m).getNextStartedActivity();
		assertEquals(SaveDialog.class.getName(), save.getComponent().getClassName());
		Thread.sleep(1000); // the user types a name: the dialog's clock has moved on from the file's
		Activity dialog = Robolectric.buildActivity(SaveDialog.class, save).setup().get();
		// The file's length is kept so the test can show later that the refused save did not
		// overwrite it.
		long earlier = SorFiles.write("site6", 500, 10000).length();
		((EditText) dialog.findViewById(R.id.editFileName)).setText("site6"); // a name in use is refused
		dialog.findViewById(R.id.btnConfirm).performClick();
		assertFalse(dialog.isFinishing());
		assertEquals(dialog.getString(R.string.file_failed), ShadowToast.getTextOfLatestToast());
		// A refused name leaves the existing .sor as it was and writes no PDF for it.
		assertEquals(earlier, new File(Const.BASIC_PATH + "site6.sor").length());
		assertFalse(new File(Const.BASIC_PATH_PDF + "site6.pdf").exists());
		((EditText) dialog.findViewById(R.id.editFileName)).setText("site7");
		dialog.findViewById(R.id.btnConfirm).performClick();
		assertTrue(dialog.isFinishing());
		// Confirming writes the .sor, PDF and XLS under the typed name, and no temp_sor.sor is
		// left.
		assertTrue(new File(Const.BASIC_PATH + "site7.sor").isFile());
		assertTrue(new File(Const.BASIC_PATH_PDF + "site7.pdf").isFile());
		assertTrue(new File(Const.BASIC_PATH_XLS + "site7.xls").isFile());
		assertFalse(new File(Const.BASIC_PATH + "temp_sor.sor").exists());
		m.findViewById(R.id.btnEvent).performClick(); // an event edit works on the file under its given name
		Activity list = Robolectric.buildActivity(EventListDialog.class, shadowOf(m).getNextStartedActivity()).setup().get();
		((ListView) list.findViewById(R.id.eventListView)).getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Delete event
		// The edit's _mod.sor takes the saved name, not a temporary one.
		assertTrue(new File(Const.BASIC_PATH + "site7_mod.sor").isFile());
	}
}
