/*
 * Static file helpers: a real write test on a directory, a depth-first recursive delete, splitting
 * a name from its extension, and read-and-enter checks.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class FileUtils {

    public static final int flag = 0;

    static {
        Charset.defaultCharset().name();
        Charset charset = StandardCharsets.US_ASCII;
        Charset charset1 = StandardCharsets.ISO_8859_1;
        Charset charset2 = StandardCharsets.UTF_8;
        Charset charset3 = StandardCharsets.UTF_16BE;
        Charset charset4 = StandardCharsets.UTF_16LE;
        Charset charset5 = StandardCharsets.UTF_16;

    }

    public static boolean isWritableDirectory(File file) {
        // Once canWrite passes, a temporary file is created in the directory and then deleted. The
        // result is true only if the delete succeeds, and an IOException during creation gives
        // false.
        if (!file.canWrite()) return false;
        try {
            return File.createTempFile("test-dir-write", null, file).delete();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteRecursively(File file) {

        if (file == null) return false;
        if (file.isDirectory()) {
            // listFiles gives null on an I/O error. In that case no children are deleted, and the
            // directory's own delete decides the result.
            File[] files = file.listFiles();

            if (files != null) {
                for (File child : files) {
                    // The first child that fails to delete stops the walk, leaving the remaining
                    // children and this directory in place.
                    if (!deleteRecursively(child)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    public static String getFileNameWithoutExtension(String fileName) {
        if (fileName == null) return "";
        File file = new File(fileName);
        String name = file.getName();
        int i = name.lastIndexOf('.');
        // Only a dot after the first character splits the name: "report.tar.gz" gives
        // "report.tar", while ".bashrc" stays whole.
        return i > 0 ? name.substring(0, i) : name;
    }

    public static String getFileExtension(String fileName) {

        if (fileName == null) return null;

        int dot = fileName.lastIndexOf(".");

        // For example, "b.txt" gives "txt", "name." gives an empty string, and a name with no dot
        // gives null.
        return (dot != -1) ? fileName.substring(dot + 1) : null;
    }

    /** A directory that can be read and entered. */
    public static boolean isAccessible(File file) {
        return file.canRead() && file.canExecute();
    }

    public static boolean hasExtension(String fileName) {
        if (fileName == null) return false;
        String name = null;
        try {
            File file = new File(fileName);
            name = file.getName();
            return name.contains(".");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
