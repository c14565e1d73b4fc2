/*
 * Reads JVM system properties to tell the operating system and the JVM's bit width, and compares
 * file paths the way that system does. isSamePath makes both paths canonical, then ignores letter
 * case only when getOS reports Windows.
 */
package rs.cynelin.expedit.common.utils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import rs.cynelin.expedit.common.types.EJVMArchitecture;
import rs.cynelin.expedit.common.types.OS;

public final class OSUtils {

    private OSUtils() {
    }

    public static OS getOS() {
        // A missing os.name becomes empty text, which passes every check and ends as OS.OTHER.
        final String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.startsWith("windows")) {
            return OS.WINDOWS;
        }
        if (name.startsWith("mac") || name.startsWith("darwin")) {
            return OS.MAC_OS;
        }
        return name.contains("linux") ? OS.LINUX : OS.OTHER;
    }

    public static EJVMArchitecture getJVMArchitecture() {
        final String model = System.getProperty("sun.arch.data.model");
        // sun.arch.data.model is used when present. Otherwise os.arch is searched for "64", so
        // "amd64" counts as 64-bit and "x86" as 32-bit.
        final boolean is64 = (model != null) ? model.equals("64") : System.getProperty("os.arch", "").contains("64");
        return is64 ? EJVMArchitecture.JVM_64_BIT : EJVMArchitecture.JVM_32_BIT;
    }

    /** @return true if both name the same file; letter case counts except on Windows; false if either is null */
    public static boolean isSamePath(final String path1, final String path2) {
        if (path1 == null || path2 == null) {
            return false;
        }
        final String p1 = canonical(path1);
        final String p2 = canonical(path2);
        return getOS() == OS.WINDOWS ? p1.equalsIgnoreCase(p2) : p1.equals(p2);
    }

    private static String canonical(final String path) {
        final File file = new File(path);
        try {
            return file.getCanonicalPath();
        } catch (final IOException e) {
            // If no canonical path can be built, an absolute normalized path is used instead,
            // though links are not resolved then.
            return file.getAbsoluteFile().toPath().normalize().toString();
        }
    }
}
