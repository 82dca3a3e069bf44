/*
 * Drives the whole app from one JUnit test. After the sample files are copied into the device's
 * media folder, it takes the launcher through the touch to MainActivity2 and visits tabs 0 to 3;
 * on Home it also connects, lists and downloads. The static helpers hold the steps that AppTest
 * reuses, and each one ends by idling the main looper so views are up to date before the next
 * read.
 */
package com.telvelia.magicscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telvelia.magicscan.stubs.ScannerDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app's start, in Robolectric (its Android host here): the device stand-in serves the sample
 * scans, LauncherActivity is started and touched, and MainActivity2 shows each tab in turn. Each
 * screen is saved as target/screens/*.png for a person to look at. Run it with the README's start
 * command. The tests start the app through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		File home = Files.createTempDirectory("device").toFile();
		ScannerDevice device = new ScannerDevice(home).start();
		// Paths are relative to the working directory, and any file of the same name already in
		// the media folder is overwritten.
		for (File sample : new File("stubs/samples").listFiles()) {
			Files.copy(sample.toPath(), new File(device.media, sample.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The try opens only after the device has started, so finally always stops it, even when a
		// later step throws.
		try {
			LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			save(launcher, "0-launcher");
			MainActivity2 main = openMain(launcher).get();

			// Index i is the tab index; 2-home-listed is saved inside the Home step, so the names
			// skip 2.
			String[] names = { "1-home", "3-folder", "4-downloads", "5-settings" };
			for (int i = 0; i < names.length; i++) {
				Activity tab = showTab(main, i);
				save(main, names[i]);
				if (i == 0) {
					// Joins the device's network and lists its scans, as a person would.
					wifi(tab, true, device.ssid);
					tab.findViewById(R.id.refresh_btn).performClick();
					// The result of waitFor is not checked here: after 10 s the run goes on, and
					// the next screenshot shows whatever state was reached.
					waitFor(() -> tab.findViewById(R.id.images_list).getVisibility() == View.VISIBLE);
					save(main, "2-home-listed");
					// Downloads the first two scans; the app then switches to the Downloads tab.
					ListView list = (ListView) tab.findViewById(R.id.images_list);
					list.setItemChecked(0, true);
					list.setItemChecked(1, true);
					tab.findViewById(R.id.download_btn).performClick();
					// Index 2 is the Downloads tab.
					waitFor(() -> main.getTabHost().getCurrentTab() == 2);
				}
			}
		} finally {
			device.stop();
		}
	}

	/** Touches the splash and starts the activity it asks for, MainActivity2. */
	static ActivityController<MainActivity2> openMain(LauncherActivity launcher) {
		// A single ACTION_DOWN at 0,0 is the touch. Robolectric records the Intent the launcher
		// starts instead of running it, and setup then creates, starts and resumes MainActivity2
		// with that Intent.
		launcher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity2.class, next).setup();
	}

	/** Shows the tab at index and returns its activity. */
	static Activity showTab(MainActivity2 main, int index) {
		// The TabHost starts or resumes the tab's activity inside MainActivity2; idling runs the
		// work it posted before the LocalActivityManager is asked for the current activity.
		main.getTabHost().setCurrentTab(index);
		idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Sets the phone's Wi-Fi as Android reports it; HomeFragment hears of it by broadcast. */
	static void wifi(Context context, boolean up, String ssid) {
		// Both the network info and the SSID are set before the broadcast, so a receiver that
		// queries ConnectivityManager or WifiManager sees the new state.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast, which waits on the main looper.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for at most 10 s. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls against a wall-clock deadline. Each 50 ms sleep gives background threads time to
		// work, and idling then runs what they posted. The final check counts a condition that
		// became true at the deadline, so false means it was still unmet.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		return done.getAsBoolean();
	}

	private static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The size comes from the last layout, and drawing the decor view captures the whole
		// window, tabs included.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
