/*
 * Drives the Settings tab (tab 3) against device, a ScannerDevice stub. It checks that a valid
 * SSID and password reach the device, and that bad input is refused with a toast before any
 * command changes it. It also checks that a device in WPS mode has its reply shown, and that
 * Cancel clears the fields. Submitting finishes after the click returns, so submit and the tests
 * reset ShadowToast, tap Submit and poll with StartApp.waitFor until a toast appears before
 * reading it.
 */
package com.telvelia.magicscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telvelia.magicscan.stubs.ScannerDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTest {
	private Activity home;

	@Before
	public void setUp() throws Exception {
		home = startWithDevice();
	}

	/** Fills the three fields, taps Submit and returns the toast it leads to. */
	private String submit(Activity settings, String ssid, String password, String confirm) throws Exception {
		((TextView) settings.findViewById(R.id.input_ssid)).setText(ssid);
		((TextView) settings.findViewById(R.id.input_password)).setText(password);
		((TextView) settings.findViewById(R.id.input_confirm)).setText(confirm);
		// Without the reset, a toast from an earlier tap would satisfy the wait at once and be
		// read as this tap's reply.
		ShadowToast.reset();
		click(settings, R.id.submit_btn);
		// The click only starts the work (the loading view is still visible right after it), so
		// the toast is polled for.
		StartApp.waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void submitSetsTheDeviceWifi() throws Exception {
		// Until refresh(home) runs, even valid input gets no_connection, as
		// badInputIsRefusedBeforeTheDevice shows, so this test refreshes first.
		refresh(home);
		Activity settings = tab(3);
		View loading = settings.findViewById(R.id.loading);
		((TextView) settings.findViewById(R.id.input_ssid)).setText("Office scan");
		((TextView) settings.findViewById(R.id.input_password)).setText("secret 123");
		((TextView) settings.findViewById(R.id.input_confirm)).setText("secret 123");
		ShadowToast.reset();
		click(settings, R.id.submit_btn);
		// The loading view shows while the request runs and must be gone again once the result
		// toast is up.
		assertEquals(View.VISIBLE, loading.getVisibility());
		StartApp.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(settings.getString(R.string.setting_action_completed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, loading.getVisibility());
		// The stub copies pending values into ssid and password only on RE_INIT after CONF_SAVING,
		// so these prove the app sent the whole sequence.
		assertEquals("Office scan", device.ssid);
		assertEquals("secret 123", device.password);
	}

	@Test
	public void badInputIsRefusedBeforeTheDevice() throws Exception {
		Activity settings = tab(3);
		// Before any refresh, valid input still gets no_connection.
		assertEquals(settings.getString(R.string.no_connection), submit(settings, "Office", "secret123", "secret123"));
		refresh(home);
		assertEquals(settings.getString(R.string.empty_field), submit(settings, "Office", "", "secret123"));
		assertEquals(settings.getString(R.string.password_unmatched), submit(settings, "Office", "secret123", "secret124"));
		// A seven-character password is refused as password_invalid, while the nine-character one
		// is accepted.
		assertEquals(settings.getString(R.string.password_invalid), submit(settings, "Office", "secret1", "secret1"));
		// The device still holds its defaults, so none of the refused inputs reached it.
		assertEquals("MagicScan", device.ssid);
		assertEquals("magicscan", device.password);
		device.stop();
		// With the device stopped, a valid submit fails with no_connection and the loading view
		// ends hidden.
		assertEquals(settings.getString(R.string.no_connection), submit(settings, "Office", "secret123", "secret123"));
		assertEquals(View.GONE, settings.findViewById(R.id.loading).getVisibility());
		// The stub binds fixed ports 21 and 80, so the stopped device is replaced by a new running
		// one on the same ports.
		device = new ScannerDevice(folder.newFolder()).start();
	}

	@Test
	public void wpsModeShowsTheDeviceReply() throws Exception {
		refresh(home);
		device.wpsMode = true;
		// In WPS mode the stub answers with an HTML page; the toast must show only its text, with
		// tags and surrounding space gone, and the SSID stays unchanged.
		assertEquals("WPS is on: Wi-Fi settings are locked", submit(tab(3), "Office", "secret123", "secret123").trim());
		assertEquals("MagicScan", device.ssid);
	}

	@Test
	public void cancelEmptiesTheFields() throws Exception {
		Activity settings = tab(3);
		TextView ssid = (TextView) settings.findViewById(R.id.input_ssid);
		// The SSID field starts out holding MagicScan wrapped in double quotes.
		assertEquals("\"MagicScan\"", ssid.getText().toString());
		((TextView) settings.findViewById(R.id.input_password)).setText("secret123");
		click(settings, R.id.cancel_btn);
		assertTrue(ssid.getText().length() == 0 && ((TextView) settings.findViewById(R.id.input_password)).getText().length() == 0);
	}
}
