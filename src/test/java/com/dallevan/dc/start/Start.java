/*
 * Command-line entry point that runs StartTest with JUnitCore, prints each failure's header and
 * trace to standard error, and exits with 0 on success or 1 otherwise.
 */
package com.dallevan.dc.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The app's start in its host: runs StartTest (Splash, then Login) and writes what it shows. */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartTest.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
