package com.daltadex.base;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * What a job of the example prints: its standard output and error, caught while it runs.
 */
public class Printed {

	/** A job that may throw. */
	public interface Job {
		void run() throws Exception;
	}

	/**
	 * @return what the job printed on standard output and error
	 */
	public static String by(Job job) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// Error writes to the same stream, so output and error keep their relative order in the
		// result.
		System.setErr(System.out);
		try {
			job.run();
		} finally {
			// Restored even when the job throws; the exception then passes on and nothing is
			// returned.
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}
}
