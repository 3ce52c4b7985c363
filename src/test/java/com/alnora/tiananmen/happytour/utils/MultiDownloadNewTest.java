/*
 * Runs MultiDownloadNew, a Thread that fetches one file in n ranged parts into a parts folder and
 * joins them at the destination, against a throttled local ContentServer. job() writes seeded
 * random bytes into a pack folder, serves them with proxyAll so requests to DefinitionAdv.BASE_URL
 * reach the server, and returns an unstarted job. The server is stopped after each test.
 * assertJoined waits for the thread, then checks for 100 percent, identical bytes and an emptied
 * parts folder.
 */
package com.alnora.tiananmen.happytour.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

// Robolectric only because GenUtil logs through android.util.Log
@RunWith(RobolectricTestRunner.class)
public class MultiDownloadNewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ContentServer server;
	private byte[] data;
	private String tmpDir;
	private File dest;

	// serves size random bytes; the content server's URL reaches the local server through the proxy setting
	private MultiDownloadNew job(int n, int size, int bytesPerSecond) throws IOException {
		data = new byte[size];
		// Seeding Random with the size makes the content repeatable for a given size.
		new Random(size).nextBytes(data);
		File pack = tmp.newFolder("pack");
		Files.write(new File(pack, "audio.bin").toPath(), data);
		server = new ContentServer(pack);
		server.setBytesPerSecond(bytesPerSecond);
		server.proxyAll();
		tmpDir = tmp.newFolder("parts").getPath() + "/";
		dest = new File(tmp.getRoot(), "out/audio.bin");
		return new MultiDownloadNew(n, DefinitionAdv.BASE_URL + "audio.bin", dest.getPath(), tmpDir);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private void assertJoined(MultiDownloadNew job) throws Exception {
		job.join(10000);
		assertFalse(job.isAlive());
		assertEquals(100, job.getPercntInt());
		assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
		assertEquals(0, new File(tmpDir).list().length);
	}

	@Test
	public void downloadsInPartsReportingProgressThenJoinsThem() throws Exception {
		MultiDownloadNew job = job(3, 6000, 2000);  // each part takes about 1 s
		job.start();
		int midPercent = 0;
		int parts = 0;
		String speed = "";
		// Polling every 50 ms catches a progress strictly between 0 and 100, together with the
		// speed and the number of part files at that moment.
		while (job.isAlive()) {
			int p = job.getPercntInt();
			if (p > 0 && p < 100) {
				midPercent = p;
				speed = job.getSpeed();
				parts = new File(tmpDir).list().length;
			}
			Thread.sleep(50);
		}
		assertTrue(midPercent > 0);
		// A speed such as 1.9KB/s: digits, at most one decimal, then B, KB or MB per second.
		assertTrue(speed, speed.matches("\\d+(\\.\\d)?(B|KB|MB)/s"));
		assertEquals(3, parts);
		assertJoined(job);
	}

	@Test
	public void stopRunStopsEveryPart() throws Exception {
		// At 500 B/s each 2000-byte part needs about 4 s, so stopping after 0.7 s lands
		// mid-download.
		MultiDownloadNew job = job(3, 6000, 500);  // each part would take about 4 s
		job.start();
		Thread.sleep(700);
		job.stopRun();
		job.join(2000);
		assertFalse(job.isAlive());
		long deadline = System.currentTimeMillis() + 1500;
		// Waits up to 1.5 s for every Download thread in the JVM to end.
		while (partsAlive() > 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertEquals(0, partsAlive());
		assertFalse(dest.exists());
		long got = 0;
		for (File f : new File(tmpDir).listFiles()) {
			got += f.length();
		}
		// Some but not all of the 6000 bytes reached the part files, and no joined file was made.
		assertTrue("" + got, got > 0 && got < 6000);
	}

	private static int partsAlive() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof Download && t.isAlive()) {
				n++;
			}
		}
		return n;
	}

	// starts the job: it ends by itself, without an error, short of 100
	private static void assertEndsShort(MultiDownloadNew job) throws Exception {
		// One-element array so the lambda can record an exception thrown on the job's thread.
		Throwable[] thrown = new Throwable[1];
		job.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		job.start();
		job.join(5000);
		boolean alive = job.isAlive();
		// Stops a job that is still running, so it cannot outlive the assertion that fails on it.
		job.stopRun();
		assertFalse(alive);
		assertNull(thrown[0]);
		assertTrue("" + job.getPercntInt(), job.getPercntInt() < 100);
	}

	@Test
	public void aDownloadThatCannotCompleteEndsShortOf100() throws Exception {
		job(3, 3000, 0);
		// no length sent
		server.addContext("/nolength", ex -> {
			// With com.sun.net.httpserver a length of 0 means a chunked body with no
			// Content-Length header.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(data);
			ex.close();
		});
		// the length, but no part
		server.addContext("/noparts", ex -> {
			// A plain GET gets the full length, but any request carrying a Range header gets 404,
			// so no part can be fetched.
			ex.sendResponseHeaders(ex.getRequestHeaders().containsKey("Range") ? 404 : 200, data.length);
			ex.getResponseBody().write(data);
			ex.close();
		});
		assertEndsShort(new MultiDownloadNew(3, DefinitionAdv.BASE_URL + "nolength", dest.getPath(), tmpDir));
		// The no-length case leaves no part files behind.
		assertEquals(0, new File(tmpDir).list().length);
		// A URL with no protocol.
		assertEndsShort(new MultiDownloadNew(3, "tour.example/audio.bin", dest.getPath(), tmpDir));
		assertEndsShort(new MultiDownloadNew(3, DefinitionAdv.BASE_URL + "noparts", dest.getPath(), tmpDir));
	}

	@Test
	public void sizeNotDivisibleByPartsKeepsEveryByte() throws Exception {
		MultiDownloadNew job = job(5, 1003, 0);  // parts of 200, 200, 200, 200, 203 bytes
		job.start();
		assertJoined(job);
	}

	@Test
	public void onePartFetchesTheWholeFile() throws Exception {
		// With one part the whole 3000 bytes come as a single range.
		MultiDownloadNew job = job(1, 3000, 0);
		job.start();
		assertJoined(job);
	}
}
