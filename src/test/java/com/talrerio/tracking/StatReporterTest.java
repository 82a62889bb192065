/*
 * Runs the tracking SDK end to end under Robolectric against a local StatsServer, reached through
 * the JVM-wide HTTP proxy properties. Each test resets StatReporter's instance and StatConfig's
 * prefs by reflection to mimic a new process, then sends events as JSON text through
 * handleServerMessage. It checks what the server recorded, the rows left in StatDb's talrerio
 * table, the install time kept in preferences and in a properties file on external storage, and
 * the log.
 */
package com.talrerio.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StrictMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The properties file at .temp/<package name> under external storage, whose key is the package
	 * name.
	 */
	private final File file = new File(Environment.getExternalStorageDirectory(), ".temp/" + app.getPackageName());
	private StatsServer server;

	/** A new process: the SDK's singletons start over, as its caller gets it. */
	private void startSdk(int sendDelay) throws Exception {
		Field instance = StatReporter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field prefs = StatConfig.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(StatConfig.INS, null);
		file.getParentFile().mkdirs();
		// The server starts once per test, so a second startSdk call in the same test keeps the
		// server and its delay and resets only the SDK state.
		if (server == null) {
			server = new StatsServer(0, sendDelay);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		StatReporter.getInstance(app);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private int keptRows() {
		// Counts the rows in a first batch of at most 30, using StatDb's offset,count limit form;
		// try-with-resources closes the cursor.
		try (Cursor rows = StatDb.open(app).query("talrerio", "0,30")) {
			return rows.getCount();
		}
	}

	private List<JSONObject> received() throws Exception {
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (String record : server.records) {
			// Each recorded body is JSON whose ct field holds the event's own JSON text, so it is
			// parsed twice.
			events.add(new JSONObject(new JSONObject(record).getString("ct")));
		}
		return events;
	}

	@Test
	public void eventsAreKeptByTheirRulesAndSent() throws Exception {
		startSdk(0);
		// Each active value is sent twice. The expected list keeps both 100s but only one each of
		// -1 and 1, so repeats of those two are dropped.
		for (String active : new String[] { "-1", "-1", "1", "1", "100", "100" }) {
			StatReporter.handleServerMessage("{\"talrerio_type\":\"landing\",\"active\":\"" + active + "\"}");
		}
		StatReporter.handleServerMessage("{\"talrerio_type\":\"custom\",\"level\":3}");
		StatReporter.handleServerMessage("{\"talrerio_type\":\"other\"}");
		StatReporter.handleServerMessage("not json");

		List<JSONObject> events = received();
		List<String> kinds = new ArrayList<String>();
		for (JSONObject event : events) {
			kinds.add(event.getString("talrerio_type") + event.optString("active"));
		}
		// Type other and the non-JSON line send nothing, and the non-JSON line logs an Exception
		// under tag statis instead.
		assertEquals(List.of("landing-1", "landing1", "landing100", "landing100", "custom"), kinds);
		assertTrue(events.get(0).has(StatConfig.KEY_INSTALL_TIME) && events.get(0).has(StatConfig.KEY_LANDING_TIME));
		assertTrue(events.get(1).has(StatConfig.KEY_INSTALL_TIME) && events.get(1).has(StatConfig.KEY_ACTIVE_TIME));
		assertEquals(3, events.get(4).getInt("level"));
		assertEquals(0, keptRows());
		assertTrue(ShadowLog.getLogsForTag("statis").toString().contains("Exception: "));
	}

	@Test
	public void sendingClosesEachBatchCursor() throws Exception {
		// StrictMode logs leaked SQLite objects when their finalizers run, which the gc and
		// runFinalization calls below force.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build());
		startSdk(0);
		StatReporter.handleServerMessage("{\"talrerio_type\":\"custom\"}");
		System.gc();
		System.runFinalization();
		assertEquals(1, server.records.size());
		assertFalse(ShadowLog.getLogsForTag("StrictMode").toString().contains("Cursor"));
	}

	@Test
	public void replyHoldsBackNextSendAndSetsInstallTime() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With a server delay of 5, the reply holds back later sends, so the second event and,
		// after the restart, the third one both stay in the table.
		startSdk(5);
		StatReporter.handleServerMessage("{\"talrerio_type\":\"custom\"}");
		assertEquals(1, server.records.size());
		long installTime = StatConfig.INS.getInstallTime(app);
		assertTrue(installTime > 0);
		assertEquals(String.valueOf(installTime), PropsFile.read(file.getPath()).getProperty(app.getPackageName()));

		StatReporter.handleServerMessage("{\"talrerio_type\":\"custom\"}");
		startSdk(5); // the delay is read back at start
		StatReporter.handleServerMessage("{\"talrerio_type\":\"custom\"}");
		assertEquals(1, server.records.size());
		assertEquals(2, keptRows());
	}

	@Test
	public void installTimeIsReadFromFileWithoutPreference() throws Exception {
		startSdk(0);
		PropsFile.write(file.getPath(), app.getPackageName(), "12345");
		// Without the storage permission the file is not read and the install time is 0. Once the
		// permission is granted the file's 12345 is used, and a preference value then takes
		// priority over it.
		assertEquals(0, StatConfig.INS.getInstallTime(app));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals(12345, StatConfig.INS.getInstallTime(app));
		StatConfig.INS.putPref(app, StatConfig.KEY_INSTALL_TIME, "777");
		assertEquals(777, StatConfig.INS.getInstallTime(app));
	}

	@Test
	public void withoutNetworkNothingIsSentAndRowsAreKept() throws Exception {
		startSdk(0);
		// Clearing the active network makes the shadowed ConnectivityManager report none, and the
		// event is then stored instead of sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StatReporter.handleServerMessage("{\"talrerio_type\":\"custom\"}");
		assertTrue(server.records.isEmpty());
		assertEquals(1, keptRows());
	}
}
