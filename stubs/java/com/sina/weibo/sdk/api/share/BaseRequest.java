/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.BaseRequest): a request to the
 * Weibo app, which puts its message into the extras handed over.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {

    public String transaction;

    abstract void toBundle(Bundle extras);
}
