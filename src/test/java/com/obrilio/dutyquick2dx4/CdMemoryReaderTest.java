/*
 * Launches CdMemoryReader from target/classes in a separate JVM inside a temporary folder and
 * captures its stdout and stderr merged into one string. The first test checks that three samples
 * of the named process appear and that D:/log.txt holds four lines, the last one a memory row. The
 * second checks that a non-numeric argument or an unknown process name stops the tool before any
 * cmdline header prints.
 */
package com.obrilio.dutyquick2dx4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the tool as a user would: its own JVM, with stubs/ (the adb stand-in) first on PATH. */
public class CdMemoryReaderTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private String run(String... args) throws Exception {
		// A folder literally named "D:" is created in the working directory, so the relative path
		// D:/log.txt resolves inside the temp folder.
		new File(dir.getRoot(), "D:").mkdir();
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/classes").getAbsolutePath(), CdMemoryReader.class.getName());
		pb.command().addAll(List.of(args));
		pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		Process process = pb.directory(dir.getRoot()).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		// The output is read to end of stream before waitFor, so a full pipe cannot stall the
		// child process.
		process.waitFor();
		return out;
	}

	@Test
	public void samplesTheProcessLineEachTimeAndLogsIt() throws Exception {
		String out = run("mms", "3", "300");
		assertTrue(out, out.contains("sleep time: 1000") && out.contains(" PID Vss Rss Pss Uss cmdline"));
		for (int i = 1; i <= 3; i++) {
			assertTrue(out, out.contains("mms 3 300 PrintTime : " + i + " execute time : " + i));
		}
		List<String> log = Files.readAllLines(new File(dir.getRoot(), "D:/log.txt").toPath());
		assertEquals(4, log.size());
		assertTrue(log.toString(), log.get(3).matches(" *\\d+ +\\d+K +\\d+K +\\d+K +\\d+K .*mms 3 300"));
	}

	@Test
	public void badArgumentsEndItBeforeSampling() throws Exception {
		String out = run("mms", "x");
		assertTrue(out, out.contains("the args: xis not a number ."));
		assertFalse(out, out.contains("cmdline"));
		out = run("chrome");
		assertTrue(out, out.contains("the process name is wrong !!"));
		assertFalse(out, out.contains("cmdline"));
	}
}
