/*
 * Re-exposes FileUtils' getExtension, getNameWithoutExtension and resolve as static methods, each
 * passing its arguments and result through unchanged.
 */
package io.files;

import java.io.File;

public final class FileUtilsKt extends FileUtils {
    public static String getExtension(File file) {
        return FileUtils.getExtension(file);
    }

    public static String getNameWithoutExtension(File file) {
        return FileUtils.getNameWithoutExtension(file);
    }

    public static File resolve(File file, String relative) {
        return FileUtils.resolve(file, relative);
    }
}
