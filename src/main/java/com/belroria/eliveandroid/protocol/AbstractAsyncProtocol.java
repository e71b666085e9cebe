/*
 * Base for the app's HTTP requests: subclasses override getUrl, getParams, getHttpEntity and
 * getHeader to describe one request, then call execute, which builds a fresh AsyncHttpClient and
 * sends it. The shared responseHandler turns the client's callbacks into onReqSuccess, onReqFail
 * and onReqFinished, which subclasses override to deliver their results. Priority and serial
 * number order requests through compareTo: higher priority comes first, and among equal priorities
 * the earlier serial comes first.
 */
package com.belroria.eliveandroid.protocol;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AbstractAsyncProtocol implements AsyncProtocol,Comparable<AbstractAsyncProtocol>{
    public static final String TAG = AbstractAsyncProtocol.class.getSimpleName();

    /**
     * Returns null here; subclasses supply the address, which execute passes straight to the
     * client.
     */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public RequestParams getParams() {
        return null;
    }

    @Override
    public HttpEntity getHttpEntity() {
        return null;
    }

    @Override
    public Header[] getHeader() {
        return null;
    }

    /**
     * The body decides the verb. With no entity it sends a GET carrying getParams(); otherwise it
     * sends a JSON POST, adding getHeader() only when that is non-null. A subclass whose
     * getHttpEntity returns null, including when building the body threw, is therefore sent as a
     * GET.
     */
    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        String url;
        RequestParams rp;
        HttpEntity httpEntity;
        Header[] header;
        // 20000 ms, twice the timeout that executeContentType uses.
        httpClient.setTimeout(20000);
        rp = getParams();
        url = getUrl();
        httpEntity = getHttpEntity();
        header =getHeader();
        if (httpEntity == null) {
            httpClient.get(url, rp, responseHandler);
        } else {
        	if (header == null) {
        		 httpClient.post(Deeper.context, url, httpEntity, "application/json", responseHandler);
        	}else {
        		 httpClient.post(Deeper.context, url,header, httpEntity, "application/json", responseHandler);
        	}
        }
    }

	/**
	 * Same dispatch as execute, but with a 10000 ms timeout and the caller's content type on the
	 * POST instead of application/json.
	 */
	public void executeContentType(String contentType){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        String url;
        RequestParams rp;
        HttpEntity httpEntity;
        Header[] header;
        httpClient.setTimeout(10000);
        rp = getParams();
        url = getUrl();
        httpEntity = getHttpEntity();
        header =getHeader();
        if (httpEntity == null) {
            httpClient.get(url, rp, responseHandler);
        } else {
        	if (header == null) {
        		 httpClient.post(Deeper.context, url, httpEntity, contentType, responseHandler);
        	}else {
        		 httpClient.post(Deeper.context, url,header, httpEntity, contentType, responseHandler);
        	}
        }
    }
    
    @Override
    public void onReqFinished() {

    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {

    }

    /**
     * The base failure hook only logs; subclasses call super and then report to their own
     * receiver.
     */
    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
       MyLog.d(TAG, "Http Request onReqFail, statusCode: " + statusCode + ", responseString: " + responseString, throwable);
    }

    /**
     * Each instance has its own handler; as an inner class it calls this object's onReq methods,
     * so subclass overrides receive every outcome.
     */
    JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            onReqSuccess(statusCode, headers, response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onReqFail(statusCode, headers, responseString, throwable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // JSON error bodies are turned into text so every failure reaches the single
            // string-based onReqFail; the placeholder is kept when the body is null or not
            // accepted by StringUtils.isValid.
            String response = "Response Content empty!";
            if (errorResponse != null && StringUtils.isValid(errorResponse.toString())) {
                response = errorResponse.toString();
            }
            onReqFail(statusCode, headers, response, throwable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            String response = "Response Content empty!";
            if ((errorResponse != null) && (StringUtils.isValid(errorResponse.toString())))
                response = errorResponse.toString();
            onReqFail(statusCode, headers, response, throwable);
        }

        @Override
        public void onFinish() {
            // Runs when the request completes, whatever the outcome, and forwards to onReqFinished
            // after the library's own finish handling.
            super.onFinish();
            onReqFinished();
        }
    };
    
    
    protected boolean isCancel;
    public void cancel(){
    	isCancel=true;
    }
    public boolean isCanceled(){
    	return isCancel;
    }
    /**
     * Tie-breaker for compareTo among equal priorities; it stays 0 unless setSerialNumber is
     * called.
     */
    protected int mSerialNum = 0;
    protected Priority mPriority = Priority.NORMAL;
    
    /**
     * Declaration order matters because compareTo uses ordinal(): IMMEDIATE (3) outranks HIGH (2),
     * NORMAL (1) and LOW (0).
     */
    public  enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /**
     * @return The serial number of this request.
     */
    public int getSerialNumber() {
        return mSerialNum;
    }

    /**
     * Sets the serial number of this request.
     */
    public void setSerialNumber(int serialNumber) {
        mSerialNum = serialNumber;
    }

    /**
     * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by default.
     */
    public Priority getPriority() {
        return mPriority;
    }

    /**
     * Set the {@link Priority} of this request.
     */
    public void setPriority(Priority priority) {
        mPriority = priority;
    }
    
    /**
     * A negative result sorts this request first. Example: this HIGH (ordinal 2) against LOW (0)
     * gives 0 - 2 = -2, so HIGH goes ahead; two NORMAL requests with serials 3 and 5 give 3 - 5 =
     * -2, so serial 3 goes first.
     */
    @Override
    public int compareTo(AbstractAsyncProtocol another) {
        Priority left = this.getPriority();
        Priority right = another.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
                this.getSerialNumber() - another.getSerialNumber() :
                right.ordinal() - left.ordinal();
    }
}
