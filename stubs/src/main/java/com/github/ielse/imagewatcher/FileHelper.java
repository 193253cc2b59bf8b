// Stand-in for ImageWatcher's FileHelper (com.github.ielse.imagewatcher), which no registry here
// serves, with the short name of the obfuscated build the eggplant code calls.
package com.github.ielse.imagewatcher;

import android.os.Environment;

import java.io.File;

public class FileHelper {

    /** The folder of that name in shared storage, made if missing (no trailing slash). */
    public static String a(String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return dir.getPath();
    }
}
