/*
 * Exercises the in-app update check that MainActivity starts, using a JDK HttpServer on the
 * loopback address as the update host. The server builds its XML reply at request time from the
 * volatile versionCode field, and that reply points the app back to the same server for the APK
 * bytes. Each test sets versionCode and, when needed, stops the server or removes a context before
 * calling start(). start() stores the update URL in preferences and then builds the activity. The
 * tests wait for background work before checking dialogs, toasts and started intents.
 */
package com.quavino.andutilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * Bytes served as the APK. The newer-version test compares the downloaded file against them
	 * byte for byte.
	 */
	static final byte[] APK = "apk body".getBytes(StandardCharsets.UTF_8);
	Application app;
	HttpServer server;
	String base;
	/**
	 * Written by the test thread and read by the server's handler thread, so it is volatile to
	 * make each new value visible to the handler.
	 */
	volatile int versionCode;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the OS pick a free port, and binding to loopback keeps the server off other
		// interfaces.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Built from the port that was actually bound. It serves both as the update URL and inside
		// the XML url element, so the download goes to this same server.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The body is built inside the handler, so a versionCode set by a test after setUp still
		// reaches the reply.
		server.createContext("/au_update.xml", ex -> {
			byte[] body = ("<update><versionCode>" + versionCode + "</versionCode><versionName>9.9</versionName><url>"
					+ base + "au_update.apk</url></update>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.createContext("/au_update.apk", ex -> {
			ex.sendResponseHeaders(200, APK.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(APK);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * commit() writes the preference synchronously, so the value is already stored when setup()
	 * runs the activity's lifecycle and the update check reads it.
	 */
	MainActivity start(String updateUrl) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("update_url", updateUrl).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the AsyncTasks queued so far have finished and posted back. */
	static void finishTasks() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker only runs after every
		// task queued before it. The looper is then idled so their results posted to the main
		// thread are delivered.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		Background.waitFor(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToInstaller() throws Exception {
		// The equal-version test treats 1 as the installed version, so 2 counts as newer and
		// should produce the prompt.
		versionCode = 2;
		MainActivity a = start(base + "au_update.xml");
		Background.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith(a.getString(R.string.doyouwant_upgrade_now)));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The positive click starts the download in the background, so the test polls until the
		// installer intent appears.
		Background.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data URI holds the path of the downloaded file, whose content must equal
		// what the server sent.
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void equalVersionOrUnreachableServerAsksNothing() throws Exception {
		versionCode = 1;
		start(base + "au_update.xml");
		finishTasks();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the server stopped, the update request cannot connect. A second activity built with
		// the same URL must then show neither a dialog nor a toast.
		server.stop(0);
		start(base + "au_update.xml");
		finishTasks();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void failedDownloadToasts() throws Exception {
		versionCode = 2;
		// Without this context the version check still succeeds but the APK request has no
		// handler, so only the download fails.
		server.removeContext("/au_update.apk");
		start(base + "au_update.xml");
		Background.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Background.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.failed_to_download_newapk), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
