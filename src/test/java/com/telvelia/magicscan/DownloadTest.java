/*
 * Tests the Downloads tab's grid over three files written into the images folder: b.png, a.pdf and
 * c.png, given rising modification times so that the order follows time rather than name. setUp
 * waits until the grid holds all three. tap clicks a cell through the adapter and idles, and
 * options enters edit mode, ticks cells and opens the options dialog. The tests cover opening each
 * kind of file, moving ticked files into a folder picked in FolderActivity, and deleting them.
 */
package com.telvelia.magicscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {
	private File oldImage, pdf, newImage;
	private Activity downloads;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		startApp();
		oldImage = image(new File(HomeFragment.imagesDirectory, "b.png"), 200, 100);
		pdf = new File(HomeFragment.imagesDirectory, "a.pdf");
		Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
		newImage = image(new File(HomeFragment.imagesDirectory, "c.png"), 200, 100);
		// The times 1000000 < 2000000 < 3000000 ms give the order b.png, a.pdf, c.png, which the
		// assertions use as positions 0, 1 and 2.
		oldImage.setLastModified(1000000);
		pdf.setLastModified(2000000);
		newImage.setLastModified(3000000);
		downloads = tab(2);
		grid = (GridView) downloads.findViewById(R.id.downloaded_list);
		StartApp.waitFor(() -> grid.getCount() == 3);
	}

	private void tap(int position) {
		// The clicked view is built fresh by the adapter, and the position is also passed as the
		// id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		StartApp.idle();
	}

	/** Edit mode, the given cells ticked, then Options. */
	private void options(int... positions) {
		click(downloads, R.id.edit_btn);
		for (int position : positions) {
			tap(position);
		}
		click(downloads, R.id.options_btn);
	}

	@Test
	public void gridShowsTheDownloadsOldestFirstAndOpensThem() {
		// The PDF cell holds a 60-pixel-wide bitmap, while the 200x100 image keeps its full width
		// of 200.
		Bitmap pdfCell = (Bitmap) ((Map<?, ?>) grid.getItemAtPosition(1)).get("ItemImage");
		assertEquals(60, pdfCell.getWidth());
		assertEquals(200, ((Bitmap) ((Map<?, ?>) grid.getItemAtPosition(0)).get("ItemImage")).getWidth());
		// Outside edit mode, cells show no tick.
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.tick_btn).getVisibility());

		// An image opens in TouchImageViewActivity with downloadMode true, and the file is handed
		// over through the static HomeFragment.selectedFile rather than the Intent.
		tap(0);
		Intent viewer = nextStarted();
		assertEquals(TouchImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getBooleanExtra("downloadMode", false));
		assertEquals(oldImage, HomeFragment.selectedFile);

		// A PDF is opened with ACTION_VIEW, carrying the file's URI and the type application/pdf.
		tap(1);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(Uri.fromFile(pdf), view.getData());

		// With checkActivities(true), startActivity fails when no activity resolves the Intent, so
		// this PDF tap must end in the no_support toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(1);
		assertEquals(downloads.getString(R.string.no_support), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void movesTheTickedDownloadsIntoAPickedFolder() throws Exception {
		// Options with nothing ticked only shows the no_file toast.
		options();
		assertEquals(downloads.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
		// Cells 0 and 2 are ticked, and 1 is ticked and then unticked.
		tap(0);
		tap(2);
		tap(1);
		tap(1);
		// A cell shows its own file's tick, also when it is reused for another file.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(R.drawable.tick_icon2, shadowOf(cell.findViewById(R.id.tick_btn).getBackground()).getCreatedFromResId());
		// The cell built for position 0 is passed back as convertView for unticked position 1, so
		// its tick must switch back to tick_icon.
		assertEquals(R.drawable.tick_icon, shadowOf(grid.getAdapter().getView(1, cell, grid).findViewById(R.id.tick_btn).getBackground()).getCreatedFromResId());
		click(downloads, R.id.options_btn);
		// Item 0 of the options dialog is the move, which starts the folder picker.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = nextStarted();
		assertTrue(pick.getBooleanExtra("downloadMode", false));

		// The picker is built straight from that Intent, so its fragment runs with selectMode
		// true.
		Activity picker = Robolectric.buildActivity(FolderActivity.class, pick).setup().get();
		click(picker, R.id.create_folder);
		answer("Receipts");
		ListView folders = (ListView) picker.findViewById(R.id.folder_list);
		// startApp cleared the save folder, so Receipts is the only folder and sits at row 0; the
		// edit button then confirms and finishes the picker.
		folders.performItemClick(null, 0, 0);
		click(picker, R.id.edit_btn);
		assertTrue(picker.isFinishing());

		// Pausing and resuming MainActivity2 resumes the Downloads tab again, whose refresh
		// reloads the grid after the move.
		controller.pause().resume();
		StartApp.waitFor(() -> grid.getCount() == 1);
		File target = new File(HomeFragment.saveDirectory, "Receipts");
		assertTrue(new File(target, "b.png").exists() && new File(target, "c.png").exists());
		// The PDF was unticked, so it stays in place and is the one cell left.
		assertTrue(pdf.exists());
		assertEquals(1, grid.getCount());
	}

	@Test
	public void deletesTheTickedDownloads() throws Exception {
		options(0, 1);
		// Item 1 deletes the ticked cells 0 and 1, b.png and a.pdf.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		// A tap on a cell of the old grid while the reload runs opens nothing.
		tap(2);
		assertNull(nextStarted());
		// After the reload only c.png remains, and the options button is hidden again.
		StartApp.waitFor(() -> grid.getCount() == 1);
		assertFalse(oldImage.exists() || pdf.exists());
		assertTrue(newImage.exists());
		assertEquals(View.GONE, downloads.findViewById(R.id.options_btn).getVisibility());
	}
}
