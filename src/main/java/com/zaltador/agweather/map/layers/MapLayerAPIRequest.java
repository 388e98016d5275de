/*
 * Sends one HTTP GET to the URL given at construction, with at most one extra header and with
 * connect and read timeouts taken from ConstantCodes, and wraps the reply in a ServiceResponse.
 * The status code, reason phrase and last Set-Cookie value are kept in fields, so the getters can
 * report them after executeRequest returns or throws. A 200 hands back the body stream, a 401
 * throws TokenExpiredException, and any other status returns a ServiceResponse without setting its
 * data. Fields persist across calls, so the getters describe the latest completed request.
 */
package com.zaltador.agweather.map.layers;

import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.soldafen.library.TokenExpiredException;
import com.zaltador.agweather.utils.ConstantCodes;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MapLayerAPIRequest {
    
    private static final String TAG = "MapLayerAPIRequest";
	
	/**
	 * Fixed at construction; every executeRequest call reuses it.
	 */
	private String url = null;
    private String message = null;
    private String response = null;
    private String headerValue = null;
    private int responseCode = 0;
    
    public MapLayerAPIRequest(String url){
    	this.url = url;
    }
    
    public ServiceResponse executeRequest() throws ConnectTimeoutException,
    SocketTimeoutException, SocketException, IOException,
    ClientProtocolException, TokenExpiredException{
    	// Passing nulls makes the header check below skip, so the request carries no extra header.
    	return executeRequest(null, null);
    }
    
    public ServiceResponse executeRequest(String headerName, String headerContent) throws ConnectTimeoutException,
        SocketTimeoutException, SocketException, IOException,
        ClientProtocolException, TokenExpiredException {

        HttpGet httpRequest = new HttpGet(url);
        AndroidLog.d(TAG, "Service Called ===> " + url);
        // The header is added only when both the name and the content are non-null. If either one
        // is null, the request goes out without it.
        if (httpRequest != null && headerName != null && headerContent != null) {
        	httpRequest.addHeader(headerName, headerContent);
        }
        ServiceResponse serviceResponse = new ServiceResponse();
        
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, ConstantCodes.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, ConstantCodes.SOCKET_CONN_TIMEOUT);
	    // A new client is built on each call, using the timeout params set just above.
	    HttpClient httpClient = new DefaultHttpClient(httpParams);
	    // Network and protocol exceptions pass to the caller before any field is updated, so the
	    // getters keep the values from the previous call.
	    HttpResponse httpResponse = httpClient.execute(httpRequest);
	    // Stored before branching, so getResponseCode and getErrorMessage also report non-200
	    // statuses after a return or throw.
	    responseCode = httpResponse.getStatusLine().getStatusCode();
	    message = httpResponse.getStatusLine().getReasonPhrase();
	    if (responseCode == HttpStatus.SC_OK) {
        	
        	// keep the last Set-Cookie header value
        	Header[] headerList = httpResponse.getAllHeaders();
    		for (Header header : headerList) {
    			// Any case matches. If no Set-Cookie arrives, headerValue keeps the value from
    			// an earlier call.
    			if(header.getName().equalsIgnoreCase("Set-Cookie")){
    				headerValue = header.getValue();
    			}
    		}
        	
            HttpEntity routeEntity = httpResponse.getEntity();
            if (routeEntity != null) {
                // The content stream is handed over unread, and the caller consumes it. A 200 with
                // no entity returns without data or exception type set here.
                serviceResponse.setData(routeEntity.getContent());
                serviceResponse.setResponseExceptionType(ServiceResponse.ResponseExceptionType.NONE);
            }
            return serviceResponse;
        } else if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
            // On a 401 the caller receives only the exception, with responseCode already 401.
            serviceResponse.setData(null);
            serviceResponse.setResponseExceptionType(ServiceResponse.ResponseExceptionType.TOKEN_EXPIRED);
            throw new TokenExpiredException("Token Expired");
        } else {
            // Statuses such as 404 or 500 land here, and callers must use getResponseCode to tell
            // them apart from success.
            return serviceResponse;
        }
    }
    
    public String getErrorMessage() {
        return message;
    }
    
    public String getHeaderValue() {
        return headerValue;
    }
    
    public String getResponse() {
        return response;
    }
    
    /**
     * This is 0 until a request has received a response.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
