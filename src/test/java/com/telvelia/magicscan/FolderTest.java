/*
 * Tests the Folder tab on a tree made in saveDirectory: the folders zeta (holding inner.png) and
 * beta, and the files alpha.png and doc.pdf. The constants are the options dialog's item
 * positions. option enters edit mode, ticks rows, opens Options and picks an item, while tap, row,
 * names and icon click or read the list through its adapter. Folders are listed before files and
 * each group is sorted by name, so rows 0 to 3 are beta, zeta, alpha.png and doc.pdf.
 */
package com.telvelia.magicscan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FolderTest extends AppTest {
	/**
	 * Positions of the items in the Options dialog, in the order the app lists them.
	 */
	private static final int CREATE = 0, CUT = 1, PASTE = 2, RENAME = 3, DELETE = 4, SELECT_ALL = 5;
	private File images, alpha, pdf;
	private Activity folders;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		startApp();
		images = new File(HomeFragment.saveDirectory);
		// image creates zeta on the way, so zeta is a folder that holds a file.
		image(new File(images, "zeta/inner.png"), 20, 20);
		new File(images, "beta").mkdirs();
		alpha = image(new File(images, "alpha.png"), 20, 20);
		pdf = new File(images, "doc.pdf");
		Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
		folders = tab(1);
		list = (ListView) folders.findViewById(R.id.folder_list);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private void tap(int position) {
		list.performItemClick(row(position), position, position);
		StartApp.idle();
	}

	private String[] names() {
		String[] names = new String[list.getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) list.getItemAtPosition(i);
		}
		return names;
	}

	/** Edit, the given rows ticked, Options, then the option at item. */
	private void option(int item, int... ticks) {
		click(folders, R.id.edit_btn);
		for (int tick : ticks) {
			tap(tick);
		}
		click(folders, R.id.options_btn);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
		StartApp.idle();
	}

	private int icon(int position) {
		return shadowOf(((ImageView) row(position).findViewById(R.id.row_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void browsesFoldersFirstAndOpensFiles() throws Exception {
		Calendar when = Calendar.getInstance();
		when.set(2024, Calendar.MARCH, 5, 7, 8, 9);
		alpha.setLastModified(when.getTimeInMillis());
		assertArrayEquals(new String[] { "beta", "zeta", "alpha.png", "doc.pdf" }, names());
		assertEquals(R.drawable.folder_icon, icon(0));
		assertEquals(R.drawable.pdf_icon, icon(3));
		// The row shows the modification time with unpadded fields.
		assertEquals("2024-3-5 7:8:9", ((TextView) row(2).findViewById(R.id.row_text2)).getText().toString());

		// Row 1, zeta, opens that folder: the list shows its contents and the title shows its
		// name; back returns to the root and is hidden again.
		tap(1);
		assertArrayEquals(new String[] { "inner.png" }, names());
		assertEquals("zeta", ((TextView) folders.findViewById(R.id.folder_title)).getText().toString());
		click(folders, R.id.back_btn);
		assertEquals(4, list.getCount());
		assertEquals(View.GONE, folders.findViewById(R.id.back_btn).getVisibility());

		// Row 2, alpha.png, starts the viewer with downloadMode false and hands the file over in
		// HomeFragment.selectedFile.
		tap(2);
		Intent viewer = nextStarted();
		assertFalse(viewer.getBooleanExtra("downloadMode", true));
		assertEquals(alpha, HomeFragment.selectedFile);
		tap(3);
		assertEquals("application/pdf", nextStarted().getType());
	}

	@Test
	public void createsAFolder() {
		option(CREATE);
		// gamma sorts between beta and zeta, ahead of the files.
		answer("gamma");
		assertTrue(new File(images, "gamma").isDirectory());
		assertArrayEquals(new String[] { "beta", "gamma", "zeta", "alpha.png", "doc.pdf" }, names());
	}

	@Test
	public void cutsAndPastesIntoAnotherFolder() {
		// Paste with nothing cut only shows the no_cut_file toast.
		option(PASTE);
		assertEquals(folders.getString(R.string.no_cut_file), ShadowToast.getTextOfLatestToast());
		option(CUT, 2, 3);
		// Row 0 is beta, the empty folder, so after the paste it holds just the two moved files.
		tap(0);
		option(PASTE);
		assertEquals(folders.getString(R.string.move_succeed), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] { "alpha.png", "doc.pdf" }, names());
		assertFalse(alpha.exists() || pdf.exists());
	}

	@Test
	public void renamesOneEntryOnly() {
		// Rename with nothing ticked leaves all four entries as they were.
		option(RENAME);
		assertEquals(4, list.getCount());
		// Two ticked entries are too many, and only the too_much toast is shown.
		option(RENAME, 2, 3);
		assertEquals(folders.getString(R.string.too_much), ShadowToast.getTextOfLatestToast());
		// alpha.png ticked and unticked again, then doc.pdf ticked: doc.pdf is the one renamed.
		option(RENAME, 2, 2, 3);
		answer("omega.pdf");
		assertArrayEquals(new String[] { "beta", "zeta", "alpha.png", "omega.pdf" }, names());
		assertTrue(alpha.exists());
	}

	@Test
	public void deletesTheTickedFilesAndEmptyFolders() {
		// Ticks beta, an empty folder, and alpha.png; both are removed.
		option(DELETE, 0, 2);
		assertArrayEquals(new String[] { "zeta", "doc.pdf" }, names());
	}

	@Test
	public void selectAllTicksEveryEntryForTheNextOption() {
		option(SELECT_ALL);
		// All four rows are checked and drawn with the ticked icon.
		assertEquals(4, list.getCheckedItemCount());
		assertEquals(R.drawable.tick_icon2, shadowOf(row(1).findViewById(R.id.row_tick).getBackground()).getCreatedFromResId());
		// Options is reopened without pressing edit again, and the ticks from select all carry
		// over to the delete.
		click(folders, R.id.options_btn);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(DELETE);
		// A folder that still holds a file is not deleted.
		assertArrayEquals(new String[] { "zeta" }, names());
	}
}
