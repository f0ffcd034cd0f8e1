/*
 * Looks for su at three fixed places. The root check asks su to run id and reads the answer, while
 * isRooted only checks that su exists.
 */
package us.pelvalix.recorder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Root checks: su where rooted phones keep it, and whether it grants root.
 */
public class ShellUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    /**
     * The first existing path wins; with none it returns null, and both checks then return false.
     */
    private static String findSu() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /** True when su runs a command as root (uid 0); the phone may ask the user first. */
    public static boolean checkRootPermission() {
        String su = findSu();
        if (su == null) {
            return false;
        }
        try {
            // Error output is merged into the stream read below, so the first line is whatever su
            // or id printed first.
            Process process = new ProcessBuilder(su, "-c", "id").redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            // Blocks until su exits, which may include the time the user takes to answer a root
            // prompt.
            process.waitFor();
            // id prints uid=0 only when it ran as root, as in "uid=0(root) gid=0(root)".
            return line != null && line.contains("uid=0");
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the phone has su at all. */
    public static boolean isRooted() {
        return findSu() != null;
    }
}
