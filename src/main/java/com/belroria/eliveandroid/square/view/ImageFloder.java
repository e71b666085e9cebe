/*
 * A plain holder; setDir also derives the display name, so the name is null until setDir is
 * called.
 */
package com.belroria.eliveandroid.square.view;

/**
 * One folder of pictures found by the album: its path, its first picture and how many it holds.
 * The name is the last part of the path with its leading separator, e.g. "/Camera".
 */
public class ImageFloder {

    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
        // dir must contain '/', because lastIndexOf gives -1 otherwise and substring then throws;
        // "/sdcard/DCIM/Camera" gives "/Camera".
        this.name = dir.substring(dir.lastIndexOf('/'));
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
