// Stand-in for PictureSelector 2.x's LocalMedia (com.luck.picture.lib), which no registry here
// serves: a picture or video picked from the phone, by its path, with the compressed copy if one
// was made and its MIME type.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String compressPath;
    private final String pictureType;

    /** compressPath: the compressed copy, or null when none was made. */
    public LocalMedia(String path, String compressPath, String pictureType) {
        this.path = path;
        this.compressPath = compressPath;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }

    /** The MIME type, e.g. image/jpeg or video/mp4. */
    public String getPictureType() {
        return pictureType;
    }
}
