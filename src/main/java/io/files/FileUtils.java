/*
 * Static wrappers that let Java call kotlin.io File extensions by class name.
 */
package io.files;

import java.io.File;

import kotlin.io.FilesKt;

/**
 * File name helpers, each handed on to kotlin.io's of the same name.
 */
public class FileUtils {
    /**
     * Example: "a.tar.gz" gives extension "gz" and name without extension "a.tar".
     */
    public static String getExtension(File file) {
        return FilesKt.getExtension(file);
    }

    public static String getNameWithoutExtension(File file) {
        return FilesKt.getNameWithoutExtension(file);
    }

    public static File resolve(File file, String relative) {
        return FilesKt.resolve(file, relative);
    }
}
