// Stand-in for FileHelper, beside ImageWatcherHelper in ImageWatcher's package: where a downloaded
// picture is saved.
package com.github.ielse.imagewatcher;

import android.os.Environment;

import java.io.File;

public class FileHelper {

    /** The folder of that name under the shared pictures folder, made if missing. */
    public static String getPictureDir(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        dir.mkdirs();
        return dir.getPath();
    }
}
