package com.garvotec.eggplant.helper;

/**
 * What a file's name says of it.
 */
public class SuffixHelper {

    /**
     * Whether the path names a GIF (ends in .gif, any case), which is kept uncompressed.
     */
    public static boolean isGif(String path) {
        return path != null && path.toLowerCase().endsWith(".gif");
    }
}
