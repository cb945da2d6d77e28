/*
 * Checks that an exception escaping a background thread makes the app start its crash-report
 * service, and that running that service stores the stack trace and the app version on the
 * replacement server. The test takes the recorded start intent and runs the service itself through
 * Robolectric.
 */
package com.valsaria.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valsaria.AppTest;
import com.valsaria.service.UpCrashService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CrashTest extends AppTest {

	@Test
	public void uncaughtExceptionIsReportedToTheServer() throws Exception {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		// Joining first lets the thread's uncaught-exception handling finish before the started
		// services are read.
		worker.join();
		Intent report = shadowOf(app()).getNextStartedService();
		assertEquals(UpCrashService.class.getName(), report.getComponent().getClassName());
		// Flags 0 and start id 1; the service should stop itself once its report is sent, which is
		// what the next line polls for.
		UpCrashService service = Robolectric.buildService(UpCrashService.class, report).create().startCommand(0, 1).get();
		waitFor("report sent", () -> shadowOf(service).isStoppedBySelf());
		// read through reflection: the store's records are Gson objects of the JVM's own class loader
		String reports = stored("crashReports").toString();
		assertTrue(reports, reports.contains("java.lang.IllegalStateException: boom"));
		assertTrue(reports, reports.contains("\"version\":\"1.0\""));
	}
}
