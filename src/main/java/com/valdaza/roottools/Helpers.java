/*
 * Static helpers for a root toolbox: they check for the su and busybox binaries, reboot or power
 * off the device, make the bundled files in DATA executable, remount /system read-write or
 * read-only, read text files and show Toast messages. Most methods build a fresh CMDProcessor, run
 * one shell command with runWaitFor, and turn CommandResult.success() into a boolean, trying a
 * fallback command when the first one fails. A long-lived su process and its two streams sit in
 * static fields that getSuperuser() fills and cleanUp() releases, so cleanUp() belongs after a
 * successful getSuperuser(). The mount helpers call roottools.sh in DATA, which setupFiles() marks
 * executable.
 */
package com.valdaza.roottools;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Helpers {

    /**
     * Prefix for every message this class logs; Log adds its own tag in front of it.
     */
    private final static String TAG = "Helpers - ";

    /**
     * Null until getSuperuser() succeeds; it writes to the su process's input, and cleanUp() sends
     * the exit command through it.
     */
    private static DataOutputStream mStdOut;

    /**
     * Wraps the su process's output stream; cleanUp() closes it.
     */
    private static DataInputStream mStdIn;

    /**
     * Null until getSuperuser() runs; each later call destroys the old process and replaces it.
     */
    private static Process mSuperUser;

    /**
     * Ends with a slash so file names can be appended directly, e.g. DATA + "reboot"; holds the
     * fallback reboot binary, the zip binary and the two shell scripts.
     */
    public static String DATA = "/data/data/com.valdaza.roottools/files/";

    /**
     * Checks that su exists and that we actually have root access.
     * 
     * @return true == su exists and we have permission, false ==
     *         otherwise
     */
    public static boolean checkSu() {
        // Only when both standard locations are missing does it fail early; if either exists, the
        // real permission test below decides.
        if (!new File("/system/bin/su").exists() && !new File("/system/xbin/su").exists()) {
            Log.e(TAG + "su does not exist!!!");
            return false;
        } else {
            // Double check that we actually have root access
            try {
                CMDProcessor cmd = new CMDProcessor();

                // An existing binary is not enough: true is returned only when this command
                // actually succeeds.
                CMDProcessor.CommandResult result = cmd.su.runWaitFor("ls /data/app-private");

                if (result.success()) {
                    Log.i(TAG + " SU exists and we have permission");
                    return true;
                } else {
                    Log.i(TAG + " SU exists but we dont have permission");
                    return false;
                }
            } catch (NullPointerException e) {
                Log.e(TAG + e.getLocalizedMessage().toString());
                return false;
            }
        }
    }

    /**
     * Check make sure busybox is installed and working properly
     * 
     * @return true == busybox exists and works as expected, false == busybox either doesn't exist or
     *         is not working as intended
     */
    public static boolean checkBusybox() {	
        if (!new File("/system/bin/busybox").exists() && !new File("/system/xbin/busybox").exists()) {
            Log.e(TAG + "busybox does not exist!!!");
            return false;
        } else {
            // Double check that we actually have busybox
            try {
                CMDProcessor cmd = new CMDProcessor();
                // With no arguments busybox mount only lists mounts, so this tests that the applet
                // runs without changing anything.
                CMDProcessor.CommandResult result = cmd.su.runWaitFor("busybox mount");
                if (result.success()) {
                    Log.i(TAG + " Working version of busybox installed");
                    return true;
                } else {
                    Log.i(TAG + " busybox is there but isn't working right");
                    return false;
                }
            } catch (NullPointerException e) {
                Log.e(TAG + e.getLocalizedMessage().toString());
                return false;
            }
        }
    }

    /**
     * Tries the system reboot command first, then the reboot binary in DATA; returns false only
     * when both report failure.
     */
    public static boolean getReboot() {
        try {
            CMDProcessor cmd = new CMDProcessor();
            CMDProcessor.CommandResult res = cmd.su.runWaitFor("reboot");
            if (!res.success()) {
                // Uses the full path to the bundled binary, which setupFiles() makes executable.
                res = cmd.su.runWaitFor(DATA + "reboot");
                if (!res.success()) {
                    if (Log.DEBUG)
                        Log.e(TAG + " Failed to getReboot! ");
                    return false;
                }
            }
            return true;
        } catch (NullPointerException e) {
            Log.e(TAG + e.getLocalizedMessage().toString());
            return false;
        }
    }

    /**
     * Restarts the Android framework without a kernel reboot by killing system_server; the
     * fallback pkill uses the pattern sys, which matches any process whose name contains it.
     */
    public static boolean getHotReboot() {
        try {
            CMDProcessor cmd = new CMDProcessor();
            CMDProcessor.CommandResult res = cmd.su.runWaitFor("busybox killall system_server");
            if (!res.success()) {
                res = cmd.su.runWaitFor("pkill sys");
                if (!res.success()) {
                    if (Log.DEBUG)
                        Log.e(TAG + " Failed to getReboot! ");
                    return false;
                }
            }
            return true;
        } catch (NullPointerException e) {
            Log.e(TAG + e.getLocalizedMessage().toString());
            return false;
        }
    }

    /**
     * Reboots into recovery; for the models matched below it writes a flag file and issues a plain
     * reboot instead. Example: Build.MODEL "DROIDX" lowercases to "droidx" and takes the flag-file
     * route.
     */
    public static boolean getRebootRecovery() {
        try {
            CMDProcessor cmd = new CMDProcessor();
            String REBOOTCMD = "reboot recovery";

            String phone = Build.MODEL.toLowerCase();

            Log.i(TAG + "phone model - " + phone);

            // Matches on the lowercased model: prefixes droid2 or droidx, any model ending in
            // global, or a model starting with 2010 only when /system/bin/logwrapper.bin exists.
            if (phone.startsWith("droid2") || phone.startsWith("droidx") || phone.endsWith("global")
							|| (phone.startsWith("2010") && new File("/system/bin/logwrapper.bin").exists())) {
                // Its result is not checked; the reboot below runs either way.
                cmd.su.runWaitFor("echo 1 > /data/.recovery_mode");
                REBOOTCMD = "reboot";
            }

            CMDProcessor.CommandResult res = cmd.su.runWaitFor(REBOOTCMD);
            if (!res.success()) {
                // The fallback keeps the argument, so the command becomes DATA + "reboot recovery"
                // and the bundled binary receives recovery.
                res = cmd.su.runWaitFor(DATA + REBOOTCMD);
                if (!res.success()) {
                    if (Log.DEBUG)
                        Log.e(TAG + " Failed to getRebootRecovery! ");
                    return false;
                }
            }
            return true;
        } catch (NullPointerException e) {
            Log.e(TAG + e.getLocalizedMessage().toString());
            return false;
        }
    }

    /**
     * Powers off with reboot -p, then retries with the bundled reboot binary and the same flag.
     */
    public static boolean getPowerDown() {
        try {
            CMDProcessor cmd = new CMDProcessor();
            CMDProcessor.CommandResult res = cmd.su.runWaitFor("reboot -p");
            if (!res.success()) {
                res = cmd.su.runWaitFor(DATA + "reboot -p");
                if (!res.success()) {
                    if (Log.DEBUG)
                        Log.e(TAG + " Failed to getPowerDown!");
                    return false;
                }
            }
            return true;
        } catch (NullPointerException e) {
            Log.e(TAG + e.getLocalizedMessage().toString());
            return false;
        }
    }

    // Grants execute permission to the helper files in DATA
    public static boolean setupFiles() {
        try {
            CMDProcessor cmd = new CMDProcessor();
            File pulldown = new File(DATA + "pulldown.sh");
            File roottools = new File(DATA + "roottools.sh");
            File rebootFile = new File(DATA + "reboot");
            File zipFile = new File(DATA + "zip");

            // One chmod covers all four paths, since a File's toString() is its path. A missing
            // file can make the whole command fail, so the retry below chmods only the files that
            // exist.
            CMDProcessor.CommandResult res = cmd.su.runWaitFor("chmod 755 " + pulldown + " " + roottools + " " + rebootFile + " " + zipFile);
            if (!res.success()) { // If execute permissions were not granted to files
                if (pulldown.exists()) {
                    cmd.su.runWaitFor("chmod 755 " + pulldown);
                }
                if (roottools.exists()) {
                    cmd.su.runWaitFor("chmod 755 " + roottools);
                }
                if (rebootFile.exists()) {
                    cmd.su.runWaitFor("chmod 755 " + rebootFile);
                }
                if (zipFile.exists()) {
                    cmd.su.runWaitFor("chmod 755 " + zipFile);
                }
            }
            // Returns true even when the per-file retries fail; only a NullPointerException yields
            // false.
            return true;
        } catch (NullPointerException e) {
            Log.e(TAG + e.getLocalizedMessage().toString());
            return false;
        }
    }

    public static boolean getSuperuser() {
		try {
			// Starts a long-lived su process and keeps its streams in static fields so cleanUp()
			// can stop it later. A second call first ends the earlier process.
			if (mSuperUser != null)
				mSuperUser.destroy();
			// exec throws IOException when su cannot be started, and the catch below turns that
			// into false.
			mSuperUser = Runtime.getRuntime().exec("su");
			if (mSuperUser == null) {
				return false;
			}
			// The process's input is the stream this class writes to, hence mStdOut; its output
			// becomes mStdIn.
			mStdOut = new DataOutputStream(mSuperUser.getOutputStream());
			mStdIn = new DataInputStream(mSuperUser.getInputStream());
		} catch (IOException e) {
			Log.e(TAG + " getSuperuser() ", e);
			return false;
		}
		Log.i(TAG + "getSuperuser we gained root..");
		return true;
    }

    /**
     * Remounts /system read-write in up to three attempts.
     */
    public static boolean getReadWriteMount() {
        try {
            String mountCMD = "busybox mount -o remount,rw /system";
            CMDProcessor cmd = new CMDProcessor();
            // First attempt: busybox remount by mount point only.
            CMDProcessor.CommandResult res = cmd.su.runWaitFor(mountCMD);
            if (!res.success()) {
                if (Log.DEBUG)
                    Log.i(TAG + "getReadWriteMount: failed on first attempt, Current mount: " + whatMount());
                // Each call runs roottools.sh as root, so the two answers are asked for once.
                String mountPoint = mountPoint();
                String block = block();
                // Empty or single-space answers from roottools.sh fall back to a command that
                // finds the device in /proc/mounts; otherwise mountPoint()'s output goes after -t
                // and block()'s output is the device.
                if (mountPoint.equals(null) || mountPoint.equals("") || mountPoint.equals(" ") ||
									block.equals(null) || block.equals("") || block.equals(" ")) {
                    // The backticks run in the shell: grep takes the /system line from
                    // /proc/mounts and cut keeps its first space-separated field, the device.
                    mountCMD = "mount -o remount,rw `busybox grep \" /system \" \"/proc/mounts\" | busybox cut -d ' ' -f1` /system";
                } else {
                    mountCMD = "mount -o remount,rw -t " + mountPoint + " " + block + " /system";
                }
                if (Log.DEBUG)
                    Log.i(TAG + "New mountCMD: " + mountCMD);
                res = cmd.su.runWaitFor(mountCMD);
                if (!res.success()) {
                    if (Log.DEBUG)
                        Log.i(TAG + "getReadWriteMount: failed on second attempt, Current mount: " + whatMount());
                    String phone = Build.MODEL.toLowerCase();
                    if (Log.DEBUG)
                        Log.i(TAG + "getReadWriteMount: phone - " + phone);
                    // Listed models stop after two failed attempts and never reach the device
                    // guess below; startsWith("droid") on its own matches any model beginning with
                    // droid.
                    if (phone.startsWith("droidx") || phone.startsWith("droid2")
                        || phone.startsWith("droid") || phone.startsWith("a854")
                        || (phone.contains("evo") && phone.contains("htc"))
                        || phone.contains("supersonic")) {
                        return false;
                    }
                    // Pick a remount command based on the block device listed by mount
                    res = cmd.su.runWaitFor("mount");
                    // Checks run in order and the first match wins; e.g. a listing containing
                    // /dev/block/stl9 picks the stl9 remount. If nothing matches, the yaffs2
                    // mtdblock3 command is tried as a default.
                    if (res.success()) {
                        if (res.stdout.contains("/dev/block/mtdblock3")) {
                            mountCMD = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system";
                        } else if (res.stdout.contains("/dev/block/mmcblk1p21")) {
                            mountCMD = "mount -o remount,rw -t ext3 /dev/block/mmcblk1p21 /system";
                        } else if (res.stdout.contains("/dev/block/stl9")) {
                            mountCMD = "mount -o rw,remount /dev/block/stl9 /system";
                        } else if (res.stdout.contains("/dev/block/mtdblock4")) {
                            mountCMD = "mount -o remount,rw /dev/block/mtdblock4 /system";
                        } else if (res.stdout.contains("/dev/stl5")) {
                            mountCMD = "mount /system filesystem rw ; mount -o remount,rw -t rfs /dev/stl5 /system";
                        } else if (res.stdout.contains("/dev/stl5")) {
                            mountCMD = "mount /system filesystem rw ; mount -o remount,rw -t rfs /dev/stl5 /system";
                        } else {
                            mountCMD = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system";
                        }
                        res = cmd.su.runWaitFor(mountCMD);
                        if (!res.success()) {
                            if (Log.DEBUG)
                                Log.i(TAG + "getReadWriteMount: failed on third attempt, Current mount: " + whatMount());
                            Log.i(TAG + "New mountCMD: " + mountCMD);
                            // A failed third command still counts as success when whatMount()
                            // reports exactly rw.
                            if (!whatMount().equals("rw")) {
                                return false;
                            }
                        }
                        return true;
                    }
                    // Reached when the mount listing command itself fails.
                    return false;
                }
            }
            return true;
        } catch (NullPointerException e) {
            // The finally makes the method return false even if logging the message throws.
            try {
                Log.e(TAG + e.getLocalizedMessage().toString());
            } finally {
                return false;
            }
        }
    }
    /**
     * Asks roottools.sh for the mount point and returns its stdout, or an empty string when the
     * script fails; getReadWriteMount() passes this value after -t.
     */
    public static String mountPoint() {
        String result = "";
        CMDProcessor cmd = new CMDProcessor();
        CMDProcessor.CommandResult res = cmd.su.runWaitFor(DATA + "roottools.sh info mountPoint");
        if (res.success()) {
            result = res.stdout;
        }
        return result;
    }

    /**
     * Same pattern as mountPoint(), for the block device used in the second remount attempt.
     */
    public static String block() {
        String result = "";
        CMDProcessor cmd = new CMDProcessor();
        CMDProcessor.CommandResult res = cmd.su.runWaitFor(DATA + "roottools.sh info block");
        if (res.success()) {
            result = res.stdout;
        }
        return result;
    }

    /**
     * Returns the current mode of /system as printed by roottools.sh, which callers compare with
     * "rw" or "ro"; empty when the script fails.
     */
    public static String whatMount() {
        String result = "";
        CMDProcessor cmd = new CMDProcessor();
        CMDProcessor.CommandResult res = cmd.su.runWaitFor(DATA + "roottools.sh info whatMount");
        if (res.success()) {
            if (!result.equals("") || !result.equals(" ") || !result.equals(null)) {
                result = res.stdout;
            }
        }
        return result;
    }

    public static boolean getReadOnlyMount() {
        try {
            // When RootTools.keepReadWriteMount is set, nothing is remounted and true is still
            // returned.
            if (!RootTools.keepReadWriteMount) {
                CMDProcessor cmd = new CMDProcessor();
                CMDProcessor.CommandResult res = cmd.su.runWaitFor("busybox mount -o remount,ro /system");
                if (!res.success()) {
                    if (Log.DEBUG)
                        Log.e(TAG + " Failed to remount read-only.");
                    // Incase getReadWriteMount() failed but whatMount() != ro
                    if (!whatMount().equals("ro")) {
                        return false;
                    }
                }
            } else if (Log.DEBUG) {
                Log.e(TAG + " skipped read-only mount.");
            }
            return true;
        } catch (NullPointerException e) {
            Log.e(TAG + e.getLocalizedMessage().toString());
            return false;
        }
    }

    /**
     * Reads a text file line by line and rejoins the lines with "\n", so a non-empty result ends
     * in a newline. Returns "" when the file is missing or unreadable and null when reading
     * throws, so callers must handle both.
     */
    public static String getFile(String filename) {
        String file = "";
        File tmp = new File(filename);
        if (tmp.exists() && tmp.canRead()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(tmp), 256);
                String temp;
                while ((temp = reader.readLine()) != null) {
                    file += temp + "\n";
                }
                reader.close();
            } catch (Exception e) {
                if (Log.DEBUG)
                    Log.e(TAG, e);
                file = null;
            }
        }
        return file;
    }

    /**
     * Remount /system read-only, tell the su process to exit, close its streams and destroy it.
     */
    public static void cleanUp() {
        try {
            if (Log.DEBUG)
                Log.i(TAG + "cleanUp()");

            // Puts /system back to read-only before the su process goes away; the result is
            // ignored.
            getReadOnlyMount();

            // Asks the shell to exit by itself before the process is destroyed.
            mStdOut.writeBytes("exit\n");

            mStdOut.flush();

            mStdOut.close();
            mStdIn.close();
            mSuperUser.destroy();
        } catch (IOException e) {
			// If writing or closing fails, the process is still destroyed.
			mSuperUser.destroy();
        } catch (NullPointerException e) {
            // If we didn't gain root we're screwed!
        }
    }

    /**
     * Display a message in a Toast
     * 
     * @param c Context to display the Toast in
     * @param msg The message to display
     */
    public static void sendMsg(Context c, String msg) {
        // Always uses the long duration.
        if (c != null && msg != null) {
            msgLong(c, msg);
        }
    }

    public static void msgShort(Context c, String msg) {
        if (c != null && msg != null) {
            // Trimming keeps leading or trailing whitespace, such as a newline from command
            // output, out of the Toast.
            Toast.makeText(c, msg.trim(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void msgLong(Context c, String msg) {
        if (c != null && msg != null) {
            Toast.makeText(c, msg.trim(), Toast.LENGTH_LONG).show();
        }
    }
}
