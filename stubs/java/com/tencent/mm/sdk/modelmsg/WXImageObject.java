/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.modelmsg.WXImageObject): an image given by
 * its bytes or by a file path.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    @Override
    public void toBundle(Bundle extras) {
        extras.putByteArray("imageData", imageData);
        extras.putString("imagePath", imagePath);
    }
}
