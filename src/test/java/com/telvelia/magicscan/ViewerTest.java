/*
 * Exercises TouchImageViewActivity, the image viewer opened from the Folder or Downloads list. The
 * tests cover pinch zoom and pan on TouchImageView, rotate and save, and saving a download into a
 * folder picked in FolderActivity. They also cover cropping with CropImageView, deleting, and
 * sharing or opening the file. open writes a 40 by 20 test image, clicks it in the list and builds
 * the viewer from the intent that click recorded. touch builds multi-finger events on an advancing
 * clock, and drag sends a one-finger down, move and up, then draws the view.
 */
package com.telvelia.magicscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewerTest extends AppTest {
	private File file;
	private TouchImageViewActivity viewer;
	/**
	 * Event time for touch; each new event comes 20 ms after the last, so a pointer sequence moves
	 * forward in time.
	 */
	private long time;

	/** Opens a 40 by 20 image from the Downloads grid or the Folder list, as a person would. */
	private void open(boolean fromDownloads) throws Exception {
		startApp();
		// Downloads are listed from HomeFragment.imagesDirectory and the Folder tab from
		// saveDirectory, so the flag picks both where the file goes and which tab shows it.
		file = image(new File(fromDownloads ? HomeFragment.imagesDirectory : HomeFragment.saveDirectory, "p.png"), 40, 20);
		AdapterView<?> list = (AdapterView<?>) tab(fromDownloads ? 2 : 1).findViewById(fromDownloads ? R.id.downloaded_list : R.id.folder_list);
		// The list is polled until it shows the single new file before that row is clicked.
		StartApp.waitFor(() -> list.getCount() == 1);
		list.performItemClick(((AbsListView) list).getAdapter().getView(0, null, list), 0, 0);
		// The click only records an intent, so the viewer is built from that intent here, and
		// StartApp.idle runs pending work before the view is measured.
		viewer = Robolectric.buildActivity(TouchImageViewActivity.class, nextStarted()).setup().get();
		StartApp.idle();
	}

	private Bitmap shown() {
		return ((BitmapDrawable) viewer.img.getDrawable()).getBitmap();
	}

	private MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs, one per finger; pointer i gets id i, so n fingers have ids 0 to n-1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		time += 20;
		// Down time 0, event time from time, no meta or button state, x and y precision 1, and
		// zero device id, edge flags, source and flags.
		return MotionEvent.obtain(0, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void showsTheImageFittedAndZoomsWithAPinch() throws Exception {
		open(false);
		TouchImageView img = viewer.img;
		// The fitted scale is the smaller ratio, so the whole image fits: a 400 by 600 view would
		// give min(10, 30) = 10, and origWidth is then 400.
		assertEquals(Math.min(img.viewWidth / 40, img.viewHeight / 20), img.originalScale, 0.001);
		assertEquals(img.originalScale * 40, img.origWidth, 0.001);
		img.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second finger's pointer index, 1, is packed into the action bits, as Android reports
		// ACTION_POINTER_DOWN.
		img.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 200));
		img.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 250, 250));
		// The finger gap grows from about 141 to 424 px, three times as far apart, so the scale
		// must rise above 1 without passing 3.
		img.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 300, 300));
		assertTrue(img.saveScale > 1 && img.saveScale <= 3);
		// Lifting the second finger leaves one finger, so the next move pans, and the x
		// translation must change by more than 1.
		img.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 60, 250, 250));
		float[] before = new float[9], after = new float[9];
		img.getImageMatrix().getValues(before);
		img.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 60));
		img.getImageMatrix().getValues(after);
		assertNotEquals(before[Matrix.MTRANS_X], after[Matrix.MTRANS_X], 1);
	}

	@Test
	public void rotatedImageIsSavedIntoItsFile() throws Exception {
		open(false);
		// Save is off until the image changes.
		assertFalse(viewer.saveButton.isEnabled());
		click(viewer, R.id.rotate_right);
		assertTrue(viewer.saveButton.isEnabled());
		click(viewer, R.id.save_btn);
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// A width of 20 shows the turned image was written into the same file, replacing the 40 by
		// 20 one.
		assertEquals(20, saved.getWidth());
		assertEquals(Color.BLUE, saved.getPixel(19, 0));
		assertEquals(20, shown().getWidth());
		// Saving turns Save off again until the next change.
		assertFalse(viewer.saveButton.isEnabled());
	}

	@Test
	public void downloadIsSavedIntoAPickedFolderUnderANewName() throws Exception {
		open(true);
		click(viewer, R.id.rotate_left);
		click(viewer, R.id.save_btn);
		// A download is not overwritten in place; saving asks for a folder through
		// startActivityForResult.
		Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(FolderActivity.class, pick).setup().get();
		click(picker, R.id.create_folder);
		answer("Kept");
		((AdapterView<?>) picker.findViewById(R.id.folder_list)).performItemClick(null, 0, 0);
		click(picker, R.id.edit_btn);
		answer("kept.png");
		assertTrue(picker.isFinishing());
		// The picker's result is handed to the viewer by this call, after which the viewer tracks
		// the kept file and leaves download mode.
		shadowOf(viewer).receiveResult(pick, shadowOf(picker).getResultCode(), null);

		File kept = new File(HomeFragment.saveDirectory, "Kept/kept.png");
		assertEquals(kept, viewer.current);
		assertFalse(viewer.downloadMode);
		assertEquals(20, BitmapFactory.decodeFile(kept.getPath()).getWidth());
		// The kept copy carries the rotation (20 wide), while the download keeps its 40 by 20
		// size.
		assertEquals(40, BitmapFactory.decodeFile(file.getPath()).getWidth());
	}

	@Test
	public void aFailedMoveOrRenameKeepsTheSavedFile() throws Exception {
		open(true);
		// Writing p.png/x.png makes p.png a directory in the save folder, so the move there fails;
		// Kept/taken blocks a rename the same way.
		image(new File(HomeFragment.saveDirectory, "p.png/x.png"), 4, 4);
		new File(HomeFragment.saveDirectory, "Kept/taken").mkdirs();
		click(viewer, R.id.save_btn);
		Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(FolderActivity.class, pick).setup().get();
		// A folder named like the file stops the move, and the picker stays open.
		click(picker, R.id.edit_btn);
		assertEquals(picker.getString(R.string.move_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		((AdapterView<?>) picker.findViewById(R.id.folder_list)).performItemClick(null, 0, 0);
		click(picker, R.id.edit_btn);
		// Renaming to taken fails, yet the file stays saved under its old name in Kept, which is
		// entry 0 here as the next assertion shows.
		answer("taken");
		shadowOf(viewer).receiveResult(pick, shadowOf(picker).getResultCode(), null);
		assertEquals(new File(HomeFragment.saveDirectory, "Kept/p.png"), viewer.current);
	}

	/** Crop mode, with the crop view drawn as the screen would. */
	private CropImageView crop() {
		click(viewer, R.id.crop_btn);
		ViewGroup view = (ViewGroup) viewer.findViewById(R.id.view_image);
		CropImageView crop = (CropImageView) view.getChildAt(view.getChildCount() - 1);
		crop.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
		return crop;
	}

	private void drag(View view, Point from, Point to) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to.x, to.y, 0));
		view.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void cropCutsTheImageToTheHandles() throws Exception {
		open(false);
		CropImageView crop = crop();
		// Copied so it keeps the starting corner while the view's own point3 moves.
		Point corner = new Point(crop.point3);
		// Inside the full-size rectangle a move would leave the image, so nothing moves.
		drag(crop, new Point(corner.x - 20, corner.y - 20), new Point(corner.x - 60, corner.y - 30));
		assertEquals(corner, crop.point3);
		// A drag starting 20 px outside the corner and moving 80 left moves point3 70 left, and
		// point2 takes the same x.
		drag(crop, new Point(corner.x + 20, corner.y + 20), new Point(corner.x - 60, corner.y - 40));
		assertEquals(corner.x - 70, crop.point3.x);
		assertEquals(crop.point3.x, crop.point2.x);
		click(viewer, R.id.save_btn);
		// In crop mode Save cuts the shown bitmap below 40 by 20, leaves Save enabled for writing
		// it, and the back button reads Back again.
		assertTrue(shown().getWidth() < 40 && shown().getHeight() < 20);
		assertEquals(Color.BLUE, shown().getPixel(0, 0));
		assertTrue(viewer.saveButton.isEnabled());
		assertEquals(viewer.getString(R.string.back), viewer.backButton.getText().toString());
	}

	@Test
	public void cancelLeavesCropModeUnchanged() throws Exception {
		open(false);
		CropImageView crop = crop();
		// In crop mode the back button reads Cancel; pressing it after a drag must leave the
		// 40-wide bitmap, Save off and the viewer open.
		assertEquals(viewer.getString(R.string.cancel), viewer.backButton.getText().toString());
		drag(crop, new Point(crop.point3.x + 20, crop.point3.y + 20), new Point(crop.point3.x - 60, crop.point3.y - 40));
		click(viewer, R.id.back_btn);
		assertEquals(40, shown().getWidth());
		assertFalse(viewer.saveButton.isEnabled());
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void deleteRemovesTheFileOrToastsWhenItCannot() throws Exception {
		open(true);
		// isUpdated is cleared first so only the successful delete below can set it.
		DownloadActivity.df.isUpdated = false;
		file.delete();
		// The file is already gone, so this delete fails and toasts delete_fail.
		click(viewer, R.id.delete_btn);
		assertEquals(viewer.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
		image(file, 4, 4);
		// With the file written again, the delete succeeds, marks the Downloads list updated and
		// closes the viewer.
		click(viewer, R.id.delete_btn);
		assertFalse(file.exists());
		assertTrue(DownloadActivity.df.isUpdated);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void sharesOrOpensTheFile() throws Exception {
		open(false);
		click(viewer, R.id.share_btn);
		// Item 0 opens the file with ACTION_VIEW as image/png.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
		assertEquals(Uri.fromFile(file), view.getData());
		click(viewer, R.id.share_btn);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
