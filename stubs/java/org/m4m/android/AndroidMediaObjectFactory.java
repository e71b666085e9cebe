/*
 * Stand-in for Intel Media for Mobile's org.m4m.android.AndroidMediaObjectFactory, which gives the
 * composer Android's codecs; the stand-in composer uses none.
 */
package org.m4m.android;

import android.content.Context;

public class AndroidMediaObjectFactory {

    /**
     * The context is dropped.
     */
    public AndroidMediaObjectFactory(Context context) {
    }
}
