/*
 * Stand-in for Intel Media for Mobile's org.m4m.IProgressListener: what a MediaComposer reports
 * while it writes its target file.
 */
package org.m4m;

public interface IProgressListener {
    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
