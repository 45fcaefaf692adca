/*
 * Mutable holder that bundles one image's file with four text fields (tag, path, id and file
 * name); each getter returns what its setter last stored, with no checks or derived values.
 */
package net.quavator.chamathnotice.write;

import java.io.File;

public class ImageFileInfo {

    /**
     * Stays null until set, while the four strings start empty, so their getters never return null
     * unless a setter is given null.
     */
    private File imageFile;
    private String tag = "";
    private String imagePath = "";
    private String imageId = "";
    private String fileName = "";

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
