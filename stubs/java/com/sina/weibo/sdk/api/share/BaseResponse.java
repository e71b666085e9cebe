/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.BaseResponse): Weibo's answer to
 * a share, read from the extras of the Intent it sends back (0 success, 1 cancel, 2 error).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    /** The extras of Weibo's answer. */
    public static final String EXTRA_ERR_CODE = "weibo_err_code";
    public static final String EXTRA_ERR_MSG = "weibo_err_msg";

    public int errCode;
    public String errMsg;
}
