/*
 * Desktop command-line tool that polls a connected Android device's per-process memory through adb
 * shell procrank and records one line for a chosen process on each poll. main parses up to three
 * arguments (process name, run count, sleep milliseconds) and passes them to cdAccess. cdAccess
 * runs procrank in a loop, echoes the matching line to the console and writes it to a log file
 * held in the writer field.
 */
package com.obrilio.dutyquick2dx4;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CdMemoryReader {

	BufferedWriter writer;

	public static void main(String[] args) {
		long sleeptime = 2 * 1000;
		int times = 1000;
		String procName = null;

		System.out.println();

		// Each case falls through to the next, so a longer argument list also parses every earlier
		// position, and more than three arguments enter case 3 with the extras ignored. For
		// example, {"mms","5","500"} gives a sleep of 1000 ms (raised from 500), 5 runs and
		// process "mms".
		switch (args.length) {
		default:
			System.out.println("the args more than 3 is useless !");
			System.out.println();
		case 3:
			try {
				long sleepT = Long.parseLong(args[2]);
				if (sleepT < 1 * 1000) {
					sleeptime = 1 * 1000;
				} else {
					sleeptime = sleepT;
				}
			} catch (NumberFormatException e) {
				System.out.println("the args: " + args[2] + "is not a number .");
				System.exit(0);
			}
		case 2:
			try {
				int exectime = Integer.parseInt(args[1]);
				if (exectime <= 0) {
					times = 1;
				} else {
					times = exectime;
				}
			} catch (NumberFormatException e) {
				System.out.println("the args: " + args[1] + "is not a number .");
				System.exit(0);
			}
		case 1:
			String name = args[0];
			// Matching is by substring, so any name containing "mms" selects "mms". "brower" is
			// tested first.
			if (name.contains("brower")) {
				procName = "brower";
			} else if (name.contains("mms")) {
				procName = "mms";
			} else {
				System.out.println("the process name is wrong !!");
				System.exit(0);
			}
		case 0:
			;
		}
		
		 System.out.println("proce name: " + procName);
		 System.out.println();
		 System.out.println("execute times: " + times);
		 System.out.println();
		 System.out.println("sleep time: " + sleeptime);
		 System.out.println();
		new CdMemoryReader().cdAccess(sleeptime, times, 20, procName);
	}

	private void cdAccess(long time, int times, int lines, String procName) {
		Runtime rt = Runtime.getRuntime();
		StringBuffer buffer = new StringBuffer();
		String title = " PID Vss Rss Pss Uss cmdline";
		System.out.println(title);
		try {
			// The log file is opened once before polling, which truncates earlier content. If
			// opening fails, writer stays null and the output goes to the console only.
			writer = new BufferedWriter(new FileWriter(new File("D:/log.txt")));
			writer.write(title + "\n");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		int printTime = 1;
		for (int i = 0; i < times; i++) {
			try {
				String cmd = "adb shell procrank";
				// Clearing the buffer on each run means only this run's match is written, not the
				// whole history.
				buffer.delete(0, buffer.length());
				Process proc = rt.exec(cmd);
				InputStream stdout = proc.getInputStream();
				InputStreamReader isr = new InputStreamReader(stdout);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				for (int j = 0; (line = br.readLine()) != null; j++) {
					// Only the first `lines` rows of procrank output are searched (20 when called
					// from main). Later rows are skipped.
					if (j < lines && line.contains(procName)) {
						System.out.println(line + " PrintTime : " + printTime++ + " execute time : " + (i + 1));
					} else {
						continue;
					}
					buffer.append(line + "\n");
					// only the first matching line is recorded per run
					break;
				}
				br.close();
				proc.destroy();
				if (writer != null) {
					writer.write(buffer.toString());
					writer.flush();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
