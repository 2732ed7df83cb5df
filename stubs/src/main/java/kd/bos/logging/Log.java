// Stand-in for the platform's Log: writes to standard error.
package kd.bos.logging;

import java.util.Arrays;

public class Log {
	private final String name;

	public Log(String name) {
		this.name = name;
	}

	public void info(String format, Object... args) {
		System.err.println("INFO " + name + ": " + format + " " + Arrays.toString(args));
	}

	public void error(Throwable e) {
		System.err.println("ERROR " + name + ": " + e);
	}

	public void error(String message, Throwable e) {
		System.err.println("ERROR " + name + ": " + message + " " + e);
	}
}
