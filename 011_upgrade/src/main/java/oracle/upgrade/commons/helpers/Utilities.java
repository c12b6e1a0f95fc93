package oracle.upgrade.commons.helpers;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.upgrade.commons.errors.UpgException;

/**
 * Small helpers shared by the checks engine.
 */
public final class Utilities {

    private Utilities() {
    }

    /**
     * Names the pool's threads prefix-1, prefix-2, ...
     */
    public static ThreadFactory threadPoolFactory(String prefix) {
        AtomicInteger n = new AtomicInteger();
        return r -> new Thread(r, prefix + "-" + n.incrementAndGet());
    }

    public static List<String> readFileToAry(String fileName) {
        try {
            return Files.readAllLines(Paths.get(fileName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Compares the first dots + 1 numeric parts of two versions; a missing part counts as 0.
     *
     * @return less than, equal to or greater than 0 as a is lower, equal or higher than b
     */
    public static int cmpVersions(String a, String b, int dots) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i <= dots; i++) {
            int cmp = Integer.compare(part(pa, i), part(pb, i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    /**
     * Compares every numeric part of two versions, e.g. "19.3" is lower than "19.10".
     */
    public static int cmpVersions(String a, String b) {
        return cmpVersions(a, b, Math.max(occurs(a, '.'), occurs(b, '.')));
    }

    private static int part(String[] parts, int i) {
        return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
    }

    public static void writeAryToFile(List<String> lines, String fileName) throws UpgException {
        try {
            Files.write(Paths.get(fileName), lines);
        } catch (IOException e) {
            throw new UpgException(e.getMessage());
        }
    }

    public static void copyFile(String src, String target) throws UpgException {
        try {
            Files.copy(Paths.get(src), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UpgException(e.getMessage());
        }
    }

    /**
     * The first number of a version, e.g. 19 of "19.3.0.0.0".
     */
    public static int getMajorVersion(String version) {
        return Integer.parseInt(version.trim().split("\\.")[0]);
    }

    /**
     * The simple name of a class, e.g. "StartDB".
     */
    public static String getClassName(Class<?> type) {
        return type.getSimpleName();
    }

    /**
     * A throwable with its stack trace, as printStackTrace writes it.
     */
    public static String formatTrace(Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    public static int occurs(String s, char c) {
        return (int) s.chars().filter(x -> x == c).count();
    }
}
