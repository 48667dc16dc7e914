/*
 * Holds the path, file name and File of one photo together as a single object with public, mutable
 * fields.
 */
package it.htg.logistica.utils;

import java.io.File;

public class FotoJob {
    public String currentPhotoPath;
    public String fileName;
    public File image;

    public FotoJob(String currentPhotoPath, String fileName, File image) {
        this.currentPhotoPath = currentPhotoPath;
        this.fileName = fileName;
        this.image = image;
    }
}
