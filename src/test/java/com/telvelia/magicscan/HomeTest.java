/*
 * Tests the Home tab against a running ScannerDevice whose media folder holds a.jpg and b.pdf,
 * with Wi-Fi reported up. It covers the sign and status following connectivity broadcasts, listing
 * the device's files on refresh, the toasts shown when the folder or the device is missing, and
 * downloading the ticked scans, which ends on the Downloads tab.
 */
package com.telvelia.magicscan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelia.magicscan.stubs.ScannerDevice;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {
	private Activity home;

	@Before
	public void setUp() throws Exception {
		home = startWithDevice();
		// The contents only have to differ from each other for the byte comparison after the
		// download; a.jpg holds three bytes, not a real image.
		Files.write(new File(device.media, "a.jpg").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(device.media, "b.pdf").toPath(), "%PDF-1.4 b".getBytes());
	}

	private ListView list() {
		return (ListView) home.findViewById(R.id.images_list);
	}

	@Test
	public void wifiStatusFollowsTheBroadcasts() {
		ImageView sign = (ImageView) home.findViewById(R.id.imageViewSign);
		TextView status = (TextView) home.findViewById(R.id.connectionStatus);
		// Right after startWithDevice, the sign is green and the status shows the SSID wrapped in
		// quotes.
		assertEquals(R.drawable.green_sign, shadowOf(sign.getDrawable()).getCreatedFromResId());
		assertEquals("\"MagicScan\"", status.getText().toString());
		StartApp.wifi(home, false, "MagicScan");
		assertEquals(R.drawable.red_sign, shadowOf(sign.getDrawable()).getCreatedFromResId());
		assertEquals(home.getString(R.string.wifi_disconnected), status.getText().toString());
		// Leaving the app lets go of the receiver.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
	}

	@Test
	public void refreshListsTheDeviceScans() throws Exception {
		refresh(home);
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(2, list().getCount());
		for (int i = 0; i < 2; i++) {
			// Rows show the names in the order of the static HomeFragment.ftpFiles array.
			assertEquals(HomeFragment.ftpFiles[i].getName(), list().getItemAtPosition(i));
		}
		assertTrue(home.findViewById(R.id.download_btn).isEnabled());
	}

	@Test
	public void refreshWithoutTheDeviceOrItsFolderToasts() throws Exception {
		// Empties and removes the media folder while the device keeps running.
		for (File f : device.media.listFiles()) {
			f.delete();
		}
		device.media.delete();
		refresh(home);
		// The device's reply to the failed folder change, then the app's own message.
		assertEquals(2, ShadowToast.shownToastCount());
		// With the device stopped, only the app's own toast is shown, one in all, since refresh
		// resets the count.
		device.stop();
		refresh(home);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(View.INVISIBLE, list().getVisibility());
		assertFalse(home.findViewById(R.id.download_btn).isEnabled());
		// device now names a new running device, which stopDevice stops after the test.
		device = new ScannerDevice(folder.newFolder()).start();
	}

	@Test
	public void downloadsTheTickedScansIntoTheDownloadsTab() throws Exception {
		// Opens the Downloads tab first so that its grid exists to watch, then returns to Home.
		GridView grid = (GridView) tab(2).findViewById(R.id.downloaded_list);
		tab(0);
		// The drawn number is taken by an earlier download, which keeps its bytes: the scan takes
		// the next free number.
		File taken = new File(HomeFragment.imagesDirectory, new SimpleDateFormat("yyyyMMdd").format(new Date()) + "100.jpg");
		Files.write(taken.toPath(), new byte[] { 9 });
		((HomeFragment) HomeActivity.fm.findFragmentById(R.id.simple_fragment)).randomGenerator = new Random() {
			// Only nextInt(int) is overridden, and it always returns 0, so the first number drawn
			// is the taken one.
			public int nextInt(int bound) {
				return 0;
			}
		};
		refresh(home);
		list().setItemChecked(0, true);
		list().setItemChecked(1, true);
		click(home, R.id.download_btn);
		// Both the switch to tab 2 and three cells in the grid must hold within 10 s; here the
		// result of waitFor is asserted.
		assertTrue(StartApp.waitFor(() -> main.getTabHost().getCurrentTab() == 2 && grid.getCount() == 3));
		assertEquals(2, ShadowToast.shownToastCount());
		File[] saved = new File(HomeFragment.imagesDirectory).listFiles();
		// Three files in all: the earlier one and one for each scan.
		assertEquals(3, saved.length);
		assertArrayEquals(new byte[] { 9 }, Files.readAllBytes(taken.toPath()));
		for (File f : saved) {
			if (f.equals(taken)) {
				continue;
			}
			// Each new name is the eight-digit day followed by a number from 100 to 999; the taken
			// number is not reused, since its byte is unchanged.
			assertTrue(f.getName(), f.getName().matches("\\d{8}[1-9]\\d\\d\\.(jpg|pdf)"));
			String ext = f.getName().substring(f.getName().indexOf('.'));
			// Pairs each saved file with its source by extension, then compares their bytes.
			File original = new File(device.media, ext.equals(".jpg") ? "a.jpg" : "b.pdf");
			assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(f.toPath()));
		}
	}
}
