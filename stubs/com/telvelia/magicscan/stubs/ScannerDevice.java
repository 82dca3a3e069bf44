/*
 * Runs an FTP server on port 21 and an HTTP server on port 80 at 127.0.0.1. HTTP paths set pending
 * values, which become ssid and password only when RE_INIT follows CONF_SAVING. Both ports are
 * fixed, so only one started instance can hold them at a time.
 */
package com.telvelia.magicscan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Device stand-in, not app code: a plain replacement for the MagicScan scanner on 127.0.0.1. It
 * serves home/DCIM/100MEDIA/ over anonymous FTP on port 21 (the work is Apache FtpServer's) and
 * answers the device's HTTP commands on port 80: WLAN0_SSID=x.SET, WLAN0_WPA_PSK=x.SET,
 * CONF_SAVING and RE_INIT, after which ssid and password hold the new values. While wpsMode is on
 * it refuses settings with a page that says so.
 */
public class ScannerDevice {
	public static final String HOST = "127.0.0.1";
	public final File media;
	public String ssid = "MagicScan";
	public String password = "magicscan";
	public boolean wpsMode;

	private String pendingSsid, pendingPassword;
	private boolean saved;
	private FtpServer ftp;
	private HttpServer http;

	/** home is the device's storage; its DCIM/100MEDIA/ folder is made if missing. */
	public ScannerDevice(File home) {
		media = new File(home, "DCIM/100MEDIA");
		media.mkdirs();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(21);
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		try {
			serverFactory.getUserManager().save(user);
		} catch (FtpException e) {
			throw new IllegalStateException(e);
		}
		ftp = serverFactory.createServer();
	}

	public ScannerDevice start() throws Exception {
		ftp.start();
		http = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
		http.createContext("/", this::command);
		http.start();
		return this;
	}

	public void stop() {
		ftp.stop();
		http.stop(0);
	}

	private void command(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		String reply = "OK";
		if (wpsMode) {
			reply = "<html><body><p>WPS is on: Wi-Fi settings are locked</p></body></html>";
		} else if (name.startsWith("WLAN0_SSID=") && name.endsWith(".SET.chipsipcmd")) {
			pendingSsid = value(name);
		} else if (name.startsWith("WLAN0_WPA_PSK=") && name.endsWith(".SET.chipsipcmd")) {
			pendingPassword = value(name);
		} else if (name.equals("CONF_SAVING.chipsipcmd")) {
			saved = true;
		} else if (name.equals("RE_INIT.chipsipcmd") && saved) {
			ssid = pendingSsid != null ? pendingSsid : ssid;
			password = pendingPassword != null ? pendingPassword : password;
			saved = false;
		} else if (!name.equals("RE_INIT.chipsipcmd")) {
			reply = "Unknown command";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String value(String name) {
		return name.substring(name.indexOf('=') + 1, name.length() - ".SET.chipsipcmd".length());
	}
}
