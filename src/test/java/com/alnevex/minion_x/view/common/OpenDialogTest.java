/*
 * Builds a storage tree and opens OpenDialog on it, then drives it through its rows and buttons.
 * setUp writes two .sor files, one at the root and one in the folder site1, and one PDF, XLS and
 * JPG export, each holding its own path as its bytes. rows() reads the names shown in the list,
 * and tap() clicks the row with a given name. One test browses into the folder and confirms a .sor
 * file, checking the result extras. The other opens each export in a viewer and shares a .sor
 * file; size() checks that each uri given out leads to the right file.
 */
package com.alnevex.minion_x.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.SorFiles;
import com.alnevex.minion_x.common.Const;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenDialogTest {
	/**
	 * A fresh OpenDialog for each test, started with no intent extras.
	 */
	private Activity dialog;

	@Before
	public void setUp() throws Exception {
		SorFiles.setUp();
		SorFiles.write("b", 500, 10000);
		// The folder part of the name makes site1 show as its own row at the root.
		SorFiles.write("site1/a", 500, 10000);
		// mkdirs comes first because the export folders need not exist yet; each file's content is
		// its own path, so its length is known and above zero.
		for (String f : new String[] {Const.BASIC_PATH_PDF + "r.pdf", Const.BASIC_PATH_XLS + "r.xls", Const.BASIC_PATH_JPG + "r.jpg"}) {
			new File(f).getParentFile().mkdirs();
			Files.write(new File(f).toPath(), f.getBytes());
		}
		dialog = Robolectric.buildActivity(OpenDialog.class).setup().get();
	}

	private ListView list() {
		shadowOf(Looper.getMainLooper()).idle(); // lays out a new adapter's rows
		return dialog.findViewById(R.id.fileListView);
	}

	private List<String> rows() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list().getChildCount(); i++)
			names.add(((TextView) list().getChildAt(i).findViewById(R.id.textFileName)).getText().toString());
		return names;
	}

	private void tap(String name) {
		// indexOf gives -1 for a name that is not shown, so getChildAt returns null and the test
		// fails with a NullPointerException rather than a failed assertion.
		list().getChildAt(rows().indexOf(name)).performClick();
	}

	/** What the app's FileProvider tells a viewer about the uri: the file's size. */
	private long size(Uri uri) {
		// The authority is checked first, so a uri from another provider fails here instead of at
		// the query.
		assertEquals("com.alnevex.minion.fileprovider", uri.getAuthority());
		try (Cursor c = dialog.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			return c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
		}
	}

	@Test
	public void browseIntoAFolderAndConfirmAFile() {
		// The root shows the .sor file by its name and the folder by its bare name, with no
		// extension.
		assertEquals(List.of("b.sor", "site1"), rows());
		tap("site1");
		assertEquals("site1", ((TextView) dialog.findViewById(R.id.textDirectoryName)).getText().toString());
		// Inside the folder, a row's name carries the folder as a prefix.
		assertEquals(List.of("site1/a.sor"), rows());
		tap("site1/a.sor");
		dialog.findViewById(R.id.btnConfirm).performClick();
		assertTrue(dialog.isFinishing());
		Intent result = shadowOf(dialog).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// A confirmed .sor file must come back with type 6 and a name that is a path to a real
		// file.
		assertEquals(6, result.getIntExtra(OpenDialog.EXTRA_FILE_TYPE, 0));
		assertTrue(new File(result.getStringExtra(OpenDialog.EXTRA_FILE_NAME)).isFile());
	}

	@Test
	public void exportsOpenInAViewerAndFilesAreShared() throws Exception {
		// The four arrays run in step: entry i holds tab i, its MIME type, its folder and its
		// file.
		int[] tabs = {R.id.openPdfList, R.id.openXlsList, R.id.openJpgList};
		String[] types = {"application/pdf", "application/vnd.ms-excel", "image/jpeg"};
		String[] folders = {Const.BASIC_PATH_PDF, Const.BASIC_PATH_XLS, Const.BASIC_PATH_JPG};
		String[] names = {"r.pdf", "r.xls", "r.jpg"};
		for (int i = 0; i < tabs.length; i++) {
			dialog.findViewById(tabs[i]).performClick();
			assertEquals(List.of(names[i]), rows());
			tap(names[i]);
			dialog.findViewById(R.id.btnConfirm).performClick();
			// The started intent wraps the ACTION_VIEW intent under EXTRA_INTENT, so the test
			// unwraps it before checking it.
			Intent view = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(types[i], view.getType());
			// A size equal to the file's length shows that the uri leads to the same file.
			assertEquals(new File(folders[i] + names[i]).length(), size(view.getData()));
		}
		// Confirm on an export tab only opens a viewer; unlike a .sor file, it leaves the dialog
		// open.
		assertFalse(dialog.isFinishing());

		dialog.findViewById(R.id.openSorList).performClick();
		tap("b.sor");
		dialog.findViewById(R.id.btnShare).performClick();
		Intent send = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(new File(Const.BASIC_PATH + "b.sor").length(), size(send.getParcelableExtra(Intent.EXTRA_STREAM)));
	}
}
