/*
 * Stand-in for Intel Media for Mobile's org.m4m.Uri: the address of a media file, here a file path.
 */
package org.m4m;

public class Uri {

    final String path;

    public Uri(String path) {
        this.path = path;
    }
}
