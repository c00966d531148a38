/*
 * Turns name/value pairs into a form-encoded body and POSTs it through Constant.reqPostORPut,
 * returning the response text.
 */
package com.app.network;

import com.app.pokktsdk.Constant;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/** Posts form fields to the SDK's server. */
public class HttpProcess {

	public static String postDataOnServerPOST(String url, List<NameValuePair> parameters) throws IOException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : parameters) {
			// The pairs are joined with '&', and each name and value is URL-encoded as UTF-8; for
			// example, (q, "a b") and (x, "1") give q=a+b&x=1. An empty list posts an empty body.
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return Constant.reqPostORPut(url, body.toString(), 1);
	}
}
