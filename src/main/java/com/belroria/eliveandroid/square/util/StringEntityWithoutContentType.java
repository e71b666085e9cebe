/*
 * An Apache HttpClient string entity that reports no content type, so the entity itself adds no
 * Content-Type header to a request that carries it.
 */
package com.belroria.eliveandroid.square.util;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class StringEntityWithoutContentType extends StringEntity {
	private final static String LOG_TAG = "HttpStringEntityWithoutContentType"; 
	
    public StringEntityWithoutContentType(String s, String charset) throws UnsupportedEncodingException {
        super(s, charset);
    }
    public StringEntityWithoutContentType(String s) throws UnsupportedEncodingException {
        super(s);
    }

    /**
     * Returning null here is the only change from StringEntity; the body and charset handling are
     * inherited.
     */
    @Override
    public Header getContentType() {
        return null;
    }

}
