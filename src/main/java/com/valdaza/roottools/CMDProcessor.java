/*
 * Runs one command per call by starting the named shell, feeding it the command on stdin and
 * collecting stdout once the shell ends. SH holds which shell to start, and runWaitFor does the
 * whole round trip. The caller sees only the exit value and the trimmed stdout in a CommandResult;
 * stderr goes to the log.
 */
package com.valdaza.roottools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs shell commands. su runs each command in a new root shell, the su found on PATH, and waits
 * for it to end.
 */
public class CMDProcessor {

    private static final String TAG = "CMDProcessor - ";

    /**
     * Each call starts a fresh su, so a cd or an exported variable does not carry over to the next
     * command.
     */
    public final SH su = new SH("su");

    public static class SH {

        private final String SHELL;

        public SH(String shell) {
            SHELL = shell;
        }

        /**
         * Sends the command to the shell's stdin and waits for the shell to exit. A shell that
         * can't be started or waited for gives exit value -1 and empty stdout.
         */
        public CommandResult runWaitFor(String s) {
            try {
                Process process = Runtime.getRuntime().exec(SHELL);
                DataOutputStream stdin = new DataOutputStream(process.getOutputStream());
                // The newline ends the command line, and closing stdin gives the shell end of
                // input, so it exits after this one command instead of waiting for more.
                stdin.writeBytes(s + "\n");
                stdin.close();
                String stdout = read(process.getInputStream());
                String stderr = read(process.getErrorStream());
                int exitValue = process.waitFor();
                // Stderr text alone never marks a failure; only the exit value does.
                if (stderr.length() > 0)
                    Log.w(TAG + s + ": " + stderr);
                return new CommandResult(exitValue, stdout);
            } catch (IOException e) {
                Log.e(TAG + "runWaitFor " + s, e);
            } catch (InterruptedException e) {
                Log.e(TAG + "runWaitFor " + s, e);
            }
            return new CommandResult(-1, "");
        }

        private static String read(InputStream in) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            // Lines are rejoined with "\n" and the ends trimmed, so output "ok\n\n" becomes "ok"
            // and no output gives "".
            return sb.toString().trim();
        }
    }

    public static class CommandResult {

        public final int exit_value;

        /** The command's output, trimmed. */
        public final String stdout;

        CommandResult(int exit_value, String stdout) {
            this.exit_value = exit_value;
            this.stdout = stdout;
        }

        /**
         * The -1 given when the shell could not run is never a success.
         */
        public boolean success() {
            return exit_value == 0;
        }
    }
}
