/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject): a link to a web
 * page.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    @Override
    public void toBundle(Bundle extras) {
        extras.putString("webpageUrl", webpageUrl);
    }
}
