/*
 * Formats log lines for android.util.Log. Every public logging method only picks a priority and
 * hands its varargs to println, which builds the tag, the message and an optional stack trace. The
 * methods are aliases grouped by level, so d, debug and log behave identically, as do all the
 * error-level ones. The stack helpers read the current thread's frames and skip a fixed number, so
 * their result starts above the method that asked.
 */
package app.platform.common.util.logging;

import android.content.Intent;
import android.os.Bundle;

/**
 * Logging for the messaging engine. Every method takes its parts as given by the callers: a Class
 * as first part names the tag (its simple name), a Throwable among the parts is logged with its
 * stack trace, and the other parts are joined by a space into the message.
 */
public class Log2 {

	/**
	 * Tag used whenever the first part is not a Class.
	 */
	public static final String TAG = "VMA";

	private Log2() {
	}

	/** Debug message. */
	public static void d(Object... parts) {
		println(android.util.Log.DEBUG, parts);
	}

	public static void debug(Object... parts) {
		println(android.util.Log.DEBUG, parts);
	}

	public static void log(Object... parts) {
		println(android.util.Log.DEBUG, parts);
	}

	/** Info message. */
	public static void info(Object... parts) {
		println(android.util.Log.INFO, parts);
	}

	public static void verbose(Object... parts) {
		println(android.util.Log.VERBOSE, parts);
	}

	/** Warning, also for recoverable errors. */
	public static void warn(Object... parts) {
		println(android.util.Log.WARN, parts);
	}

	public static void w(Object... parts) {
		println(android.util.Log.WARN, parts);
	}

	/** Error message; e and errorFor are short forms. */
	public static void e(Object... parts) {
		println(android.util.Log.ERROR, parts);
	}

	public static void error(Object... parts) {
		println(android.util.Log.ERROR, parts);
	}

	public static void errorFor(Object... parts) {
		println(android.util.Log.ERROR, parts);
	}

	public static void logException(Object... parts) {
		println(android.util.Log.ERROR, parts);
	}

	/** Reports a condition that should not happen. */
	public static void report(Object... parts) {
		println(android.util.Log.ERROR, parts);
	}

	public static void reportException(Object... parts) {
		println(android.util.Log.ERROR, parts);
	}

	/** Logs the parts as an error only when log is true. */
	public static void logError(boolean log, Object... parts) {
		// With log false, nothing is formatted or written.
		if (log) {
			println(android.util.Log.ERROR, parts);
		}
	}

	/**
	 * Returns the callers of the method calling this one, nearest first, at most depth of them.
	 */
	public static String getCallers(int depth, boolean withClass, boolean withLine) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		StringBuilder sb = new StringBuilder();
		// 0 is getStackTrace, 1 is getCallers, 2 is the method asking
		for (int i = 3; i < stack.length && i < 3 + depth; i++) {
			StackTraceElement el = stack[i];
			if (sb.length() > 0) {
				sb.append(" <- ");
			}
			if (withClass) {
				String name = el.getClassName();
				sb.append(name.substring(name.lastIndexOf('.') + 1)).append('.');
			}
			sb.append(el.getMethodName());
			if (withLine) {
				sb.append(':').append(el.getLineNumber());
			}
		}
		return sb.toString();
	}

	/**
	 * Returns one caller of the method asking: depth 0 is its direct caller, 1 the one above...
	 */
	public static String getCaller(int depth, boolean withClass, boolean withLine) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Uses the same frame offset as getCallers; a depth beyond the stack returns an empty
		// string instead of throwing.
		int i = 3 + depth;
		if (i >= stack.length) {
			return "";
		}
		StackTraceElement el = stack[i];
		StringBuilder sb = new StringBuilder();
		if (withClass) {
			String name = el.getClassName();
			sb.append(name.substring(name.lastIndexOf('.') + 1)).append('.');
		}
		sb.append(el.getMethodName());
		if (withLine) {
			sb.append(':').append(el.getLineNumber());
		}
		return sb.toString();
	}

	/** Returns the stack of the calling thread, one frame a line. */
	public static String getStackTrace() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		StringBuilder sb = new StringBuilder();
		// Frames start at the caller of the method asking, each on its own tab-indented line.
		for (int i = 3; i < stack.length; i++) {
			sb.append("\n\tat ").append(stack[i]);
		}
		return sb.toString();
	}

	/** Returns the intent with its extras as text; the extras are listed after prefix when given. */
	public static String dumpIntent(Intent intent, String prefix) {
		if (intent == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(intent.toString());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// A non-null prefix replaces the default label; each extra is added as key=value using
			// the value's toString.
			sb.append(prefix != null ? prefix : " extras:");
			for (String key : extras.keySet()) {
				sb.append(' ').append(key).append('=').append(extras.get(key));
			}
		}
		return sb.toString();
	}

	private static void println(int priority, Object[] parts) {
		String tag = TAG;
		Throwable tr = null;
		StringBuilder sb = new StringBuilder();
		// A null varargs array, as from passing (Object[]) null, is logged as the single word
		// null.
		if (parts == null) {
			parts = new Object[] { null };
		}
		for (int i = 0; i < parts.length; i++) {
			Object part = parts[i];
			// Only a Class in first position becomes the tag; anywhere else it is printed like any
			// other part.
			if (i == 0 && part instanceof Class) {
				tag = ((Class<?>) part).getSimpleName();
				continue;
			}
			// Only the first Throwable supplies the stack trace; later ones are appended as text
			// through toString.
			if (part instanceof Throwable && tr == null) {
				tr = (Throwable) part;
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part);
		}
		if (tr != null) {
			sb.append('\n').append(android.util.Log.getStackTraceString(tr));
		}
		android.util.Log.println(priority, tag, sb.toString());
	}
}
