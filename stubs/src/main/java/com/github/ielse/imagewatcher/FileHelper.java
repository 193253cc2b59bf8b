// Stand-in for ImageWatcher's FileHelper (see a.java), with the short name the eggplant code calls.
package com.github.ielse.imagewatcher;

import android.os.Environment;

import java.io.File;

public class FileHelper {

    /** The folder of that name under the shared pictures folder, made if missing. */
    public static String a(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        dir.mkdirs();
        return dir.getPath();
    }
}
