package com.norvomex.logging;

import com.norvomex.game.engine.Time;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Static logging to swappable sets of streams; each line carries a timestamp, then any per-stream
 * prefixes, then the message.
 */
public class Log {
    private Log() { }

    private static PrintStream[] outTargets = new PrintStream[] { System.out };
    private static PrintStream[] errTargets = new PrintStream[] { System.err };

    private static Map<PrintStream, String> extraOutPrefixMap = new PrefixMap();
    private static Map<PrintStream, String> extraErrPrefixMap = new PrefixMap();

    /**
     * Sets the PrintStreams that logOut will log to.
     * Failure to set this will result in logging to System.out
     *
     * @param targets The PrintStreams to log to.
     */
    public static void setOutTargets(PrintStream... targets) {
        // The array is kept as passed; an empty call leaves no out targets, so logOut prints
        // nothing.
        outTargets = targets;
    }

    /**
     * Sets the PrintStreams that logErr will log to.
     * Failure to set this will result in logging to System.err
     *
     * @param targets The PrintStreams to log to.
     */
    public static void setErrTargets(PrintStream... targets) {
        errTargets = targets;
    }

    /**
     * Adds a prefix to print on lines logged to the given PrintStream using logOut.
     * This will appear after the timestamp on each line, in brackets.
     *
     * @param ps The PrintStream to target
     * @param prefix The extra prefix
     */
    public static void addOutPrefix(PrintStream ps, String prefix) {
        // Prefixes accumulate: adding "A" then "B" yields "[A][B]". PrefixMap returns "" for an
        // unseen stream, so the first add does not produce "null[A]".
        extraOutPrefixMap.put(ps, extraOutPrefixMap.get(ps) + "[" + prefix + "]");
    }

    /**
     * Adds a prefix to print on lines logged to the given PrintStream using logErr.
     * This will appear after the timestamp on each line, in brackets.
     *
     * @param ps The PrintStream to target
     * @param prefix The extra prefix
     */
    public static void addErrPrefix(PrintStream ps, String prefix) {
        extraErrPrefixMap.put(ps, extraErrPrefixMap.get(ps) + "[" + prefix + "]");
    }

    /**
     * Prints a message to the PrintStreams specified with setOutTargets, or System.out. Adds a timestamp.
     *
     * @param msg The message to log
     * @param params Params to format the log message with, like String.format()
     */
    public static void logOut(String msg, Object... params) {
        logOut(false, msg, params);
    }

    /**
     * Prints a message to the PrintStreams specified with setOutTargets, or System.out. Adds a timestamp
     * and the class name and method name, making it easy to see where this was called from.
     *
     * @param msg The message to log
     * @param params The params to format the string with
     */
    public static void logOutDebug(String msg, Object... params) {
        logOut(true, msg, params);
    }

    /**
     * Prints a message to the PrintStreams specified with setOutTargets, or System.out.
     *
     * @param debug If true, adds the class name and method name to the prefix
     * @param msg The message to print
     * @param params The params to format the string with
     */
    private static void logOut(boolean debug, String msg, Object... params) {
        String prefix = getPrefix(debug);
        for (PrintStream ps : outTargets) {
            // The lock stops lines from different threads from interleaving on a shared stream.
            synchronized (lock) {
                // msg is always passed through String.format, so a literal % in a message with no
                // params must be written as %%.
                ps.println(prefix + getExtraPrefix(false, ps) + " " + String.format(msg, params));
            }
        }
    }

    /**
     * Gets the extra prefix associated with this PrintStream in this direction.
     *
     * @param err True to return the err prefix, false for out
     * @param printStream The PrintStream to get the prefix for
     * @return The extra prefix
     */
    private static String getExtraPrefix(boolean err, PrintStream printStream) {
        Map<PrintStream, String> map = err ? extraErrPrefixMap : extraOutPrefixMap;
        return map.get(printStream);
    }

    /**
     * Gets a prefix containing a timestamp, all wrapped in brackets. Also includes the class name and method
     * name, if @param debug is true.
     *
     * @param debug Whether to include the class name and method.
     * @return The prefix and timestamp
     */
    private static String getPrefix(boolean debug) {
        if (debug) {
            try {
                throw new Exception();
            } catch (Exception e) {
                // Index 3 skips getPrefix, the private logOut or logErr, and the public wrapper,
                // reaching the caller. A new call layer between them would shift this to the wrong
                // frame.
                String classCall = e.getStackTrace()[3].getClassName();
                return String.format(
                        "[%d : %s.%s]",
                        Time.getAccurateTimeMillis(),
                        // className starts with fully qualified package names. so replace all package names up to last period with ""
                        classCall.replaceFirst("^([^.]+\\.)+", ""),
                        e.getStackTrace()[3].getMethodName());
            }
        } else {
            return String.format(
                    "[%d]",
                    Time.getAccurateTimeMillis());
        }
    }

    /**
     * A single lock shared by the out and err paths, so their lines do not interleave when both
     * write to the same stream.
     */
    private static final Object lock = new Object();

    /**
     * Prints an error message to the PrintStreams specified with setErrTargets, or System.err. Adds a timestamp.
     *
     * @param message Error message
     */
    public static void logErr(String message) {
        logErr(false, message, null);
    }
    /**
     * Prints the error text and stack trace to the PrintStreams specified with setErrTargets, or System.err. Adds a timestamp.
     *
     * @param message Error message
     * @param ex Exception with stack trace
     */
    public static void logErr(String message, Throwable ex) {
        logErr(false, message, ex);
    }

    /**
     * Prints the error message and stack trace to the PrintStreams specified with setErrTargets, or System.err. Adds a timestamp.
     *
     * @param message The error message
     * @param ex The exception with the stack trace
     * @param debug Whether or not to add the class and method it was called from
     */
    private static void logErr(boolean debug, String message, Throwable ex) {
        String prefix = getPrefix(debug);
        for (PrintStream ps: errTargets) {
            synchronized (lock) {
                // Computed once so the message line and every stack-trace line carry the same
                // timestamp and prefixes.
                final String extraPrefix = getExtraPrefix(true, ps) + " ";
                ps.println(prefix + extraPrefix + message);
                if (ex != null) {
                    // The wrapper adds the prefix to each line that printStackTrace writes through
                    // println(String) or println(Object).
                    ex.printStackTrace(new PrintStream(ps) {
                        @Override
                        public void println(String x) {
                            super.println(prefix + extraPrefix + x);
                        }

                        @Override
                        public void println(Object x) {
                            super.println(prefix + extraPrefix + x);
                        }
                    });
                }
                // Flushed inside the lock so the whole error block leaves the stream before
                // another thread writes.
                ps.flush();
            }
        }
    }

    /**
     * Prints the error text and stack trace to the PrintStreams specified with setErrTargets, or System.err.
     * Adds a timestamp and the class name and method name, making it easy to see where this was called from.
     *
     * @param message Error message
     * @param ex Exception with stack trace
     */
    public static void logErrDebug(String message, Throwable ex) {
        logErr(true, message, ex);
    }

    /**
     * A map from PrintStream to String that automatically makes a new entry to the map when a
     * non-existent entry is queried, as long as the key passed is a PrintStream.
     */
    private static class PrefixMap extends HashMap<PrintStream, String> {
        @Override
        public String get(Object key) {
            if (!containsKey(key) && key instanceof PrintStream) {
                put((PrintStream) key, "");
            }
            return super.get(key);
        }
    }

}
