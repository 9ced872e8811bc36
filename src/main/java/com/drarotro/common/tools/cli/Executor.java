package com.drarotro.common.tools.cli;

import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;

/**
 * Runs a command line and waits for its end. The command line is read as a shell command line:
 * its words written with quotes are left to the shell, which removes the quotes; the other words
 * are passed as they are.
 */
public class Executor {

    private static final String SHELL = "/bin/sh";

    private Executor() {
    }

    /**
     * Runs the command line, with no time limit, expecting the exit value 0.
     *
     * @return the exit value
     */
    public static int execute(CommandLine commandLine) throws IOException, InterruptedException {
        return execute(commandLine, null, 0);
    }

    /**
     * Runs the command line, killed after watchdogSeconds, expecting the exit value given.
     *
     * @return the exit value
     */
    public static int execute(CommandLine commandLine, int watchdogSeconds, int expectedExitValue) throws IOException, InterruptedException {
        return execute(commandLine, new ExecuteWatchdog(watchdogSeconds * 1000L), expectedExitValue);
    }

    private static int execute(CommandLine commandLine, ExecuteWatchdog watchdog, int expectedExitValue) throws IOException, InterruptedException {
        CommandLine shellLine = new CommandLine(SHELL);
        shellLine.addArgument("-c", false);
        // exec: the shell is replaced by the command, so the watchdog stops the command itself
        shellLine.addArgument("exec " + toShellLine(commandLine), false);

        DefaultExecutor executor = new DefaultExecutor();
        executor.setExitValue(expectedExitValue);
        if (watchdog != null) {
            executor.setWatchdog(watchdog);
        }
        DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
        executor.execute(shellLine, resultHandler);
        resultHandler.waitFor();
        if (resultHandler.getException() != null) {
            throw resultHandler.getException();
        }
        return resultHandler.getExitValue();
    }

    /**
     * The words of the substituted command line joined by spaces. A word holding a quote is
     * written as given; any other word is put in single quotes, so that the shell reads it as one
     * plain word.
     */
    private static String toShellLine(CommandLine commandLine) {
        StringBuilder line = new StringBuilder();
        for (String word : commandLine.toStrings()) {
            if (line.length() > 0) {
                line.append(' ');
            }
            if (word.indexOf('"') >= 0 || word.indexOf('\'') >= 0) {
                line.append(word);
            } else {
                line.append('\'').append(word).append('\'');
            }
        }
        return line.toString();
    }
}
