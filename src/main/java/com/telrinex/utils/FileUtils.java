package com.telrinex.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtils {

    /** A local file path as a file:// Uri that Fresco can load. */
    public static Uri FilePathToUri(Context context, String path) {
        return Uri.fromFile(new File(path));
    }
}
