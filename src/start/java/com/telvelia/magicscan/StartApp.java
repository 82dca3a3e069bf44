package com.telvelia.magicscan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telvelia.magicscan.stubs.ScannerDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app's start, in Robolectric (its Android host here): the device stand-in serves the sample
 * scans, LauncherActivity is started and touched, and MainActivity2 shows each tab in turn. Each
 * screen is saved as target/screens/*.png for a person to look at. Run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		File home = Files.createTempDirectory("device").toFile();
		ScannerDevice device = new ScannerDevice(home).start();
		for (File sample : new File("stubs/samples").listFiles()) {
			Files.copy(sample.toPath(), new File(device.media, sample.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try {
			LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			save(launcher.getWindow().getDecorView(), "0-launcher");
			launcher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			Intent next = shadowOf(launcher).getNextStartedActivity();
			MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();

			String[] names = { "1-home", "3-folder", "4-downloads", "5-settings" };
			for (int i = 0; i < names.length; i++) {
				main.getTabHost().setCurrentTab(i);
				idle();
				save(main.getWindow().getDecorView(), names[i]);
				if (i == 0) {
					joinDeviceWifi(main.getLocalActivityManager().getCurrentActivity(), device.ssid);
					// Lists the stand-in's scans, as the refresh button does for a person.
					View homeTab = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
					homeTab.findViewById(R.id.refresh_btn).performClick();
					long end = SystemClock.uptimeMillis() + 10000;
					while (homeTab.findViewById(R.id.images_list).getVisibility() != View.VISIBLE && SystemClock.uptimeMillis() < end) {
						Thread.sleep(100);
						idle();
					}
					save(main.getWindow().getDecorView(), "2-home-listed");
				}
			}
		} finally {
			device.stop();
		}
	}

	/** Joins the device's network as the phone would; HomeFragment hears it by broadcast. */
	private static void joinDeviceWifi(Context context, String ssid) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void save(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
