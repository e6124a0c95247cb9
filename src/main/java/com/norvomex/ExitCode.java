package com.norvomex;

/**
 * The exit code a program ends with: the highest code raised so far, 0 when nothing went wrong.
 */
public final class ExitCode {

    /**
     * Only ever grows: a lower code raised later never replaces a higher one.
     */
    private static int currentExitCode = 0;

    private ExitCode() {
    }

    public static synchronized void raiseExitCode(int exitCode) {
        // Example: raising 2 and then 1 leaves 2.
        currentExitCode = Math.max(currentExitCode, exitCode);
    }

    public static synchronized int getCurrentExitCode() {
        return currentExitCode;
    }
}
