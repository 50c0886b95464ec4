/*
 * Sends HTTP requests to the API and hands back or checks their results. GET calls use Apache
 * HttpClient, while PUT, POST and DELETE share postMethod over HttpURLConnection, which writes a
 * JSON body that can be encrypted. Signed requests carry an X-Auth header built from the access
 * key, a timestamp rounded to seconds and a hash of the method, key, timestamp and body, with all
 * keys read from the core session. When CoreFactory reports test mode, no network call is made:
 * the GET methods return the configured test response if it is a String, and failure mode throws
 * it when it is one of the exception types the method declares.
 */
package com.dorvofen.cme;

import android.content.Context;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.DecryptionException;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.internal.CoreFactory;
import com.dorvofen.core.internal.Cryptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SignatureException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Utility to make requests to the MaaS API.
 */
final class ServerUtilities {
	
	/**
	 * Log tag for every PwLog line written by this class.
	 */
	private static final String TAG = "ServerUtilities";
	
	/**
	 * HTTP POST request
	 */
	public static final String HTTP_TYPE_POST = "POST";
	/**
	 * HTTP GET request
	 */
	public static final String HTTP_TYPE_GET = "GET";
	/**
	 * HTTP DELETE request
	 */
	public static final String HTTP_TYPE_DELETE = "DELETE";
	/**
	 * HTTP PUT request
	 */
	public static final String HTTP_TYPE_PUT = "PUT";
	
	/**
	 * put, post and delete share postMethod and differ only in the HTTP verb.
	 */
	public static void put(Context ctx, String endpoint, String jsonParamString, boolean encryptBody) throws EncryptionException, IOException, NoInternetException {
	    // The caller's encryptBody flag decides whether postMethod encrypts the body and switches
	    // its content type.
	    postMethod(ctx, HTTP_TYPE_PUT, endpoint, jsonParamString, encryptBody);
	}
	
	public static void post(Context ctx, String endpoint, String jsonParamString, boolean encryptBody) throws EncryptionException, IOException, NoInternetException {
	    // Same flow as put, with the POST verb sent to the server and used in the signature.
	    postMethod(ctx, HTTP_TYPE_POST, endpoint, jsonParamString, encryptBody);
	}
	
	public static void delete(Context ctx, String endpoint, String jsonParamString, boolean decryptionResponse) throws EncryptionException, IOException, NoInternetException, DecryptionException {
		// DELETE bodies are never encrypted here; the decryptionResponse argument plays no part in
		// the call.
		postMethod(ctx, HTTP_TYPE_DELETE, endpoint, jsonParamString, false);
	}
	
	/**
	 * Signed GET that returns the response body. A body marked application/json-encrypted is
	 * decrypted first. Statuses 200 and 204 are accepted, and any other status throws IOException
	 * carrying its code and reason. jsonParamString is not sent and only feeds the signature.
	 */
	public static String get(Context ctx, String endpoint, String jsonParamString) throws IOException, DecryptionException, NoInternetException {
		String response = null;
		// In test mode, CoreFactory's stored response stands in for the server and no connection
		// is opened.
		if (CoreFactory.getInstance().isTestEnabled()) {
			CoreFactory factoryInstance = CoreFactory.getInstance();
			// On the success path, a non-String test response is swallowed and null is returned.
			if (factoryInstance.getTestServerIsSuccess() == true) {
				// Fake a server response if necessary.
				Object serverResponse = factoryInstance.getTestServerResponse();
				if (serverResponse != null) {
					try {
						response = (String) serverResponse;
					} catch (ClassCastException ex) {
						// Not a string response, return null.
					}
				}
			} else {
				// On the failure path, a String test response is still returned as is. Anything
				// else goes to castExceptionForGetWithBody, which throws it if it is one of the
				// declared exceptions; otherwise null is returned.
				Object serverResponse = factoryInstance.getTestServerResponse();
				try {
					response = (String) serverResponse;
				} catch (ClassCastException ex) {
				    response = null;
					castExceptionForGetWithBody(serverResponse);
				}
			}
		} else {
		    
		    // Connectivity is checked before the argument checks, so NoInternetException wins even
		    // when the endpoint or context is null.
		    checkInternetAvailability(ctx);
		    
	        // Create a new HttpClient and GET request
	        
		    if (endpoint == null) throw new IllegalArgumentException("Endpoint cannot be null in GET Request");
		    
		    if (ctx == null) throw new IllegalArgumentException("Context cannot be null.");
		    
		    HttpClient httpclient = new DefaultHttpClient();
			// The timestamp is taken once here, so the signature and the header share the same
			// value.
			String accessKeyHeaderString = getAuthenticationHeader(HTTP_TYPE_GET, jsonParamString);
			
	        HttpGet getRequest = new HttpGet(endpoint);
	        getRequest.setHeader("X-Auth", accessKeyHeaderString);
	        getRequest.setHeader("Content-Type", "application/json");
	        
	        PwLog.p(TAG, "ENDPOINT = " + endpoint);
	        
	        HttpResponse httpResponse = httpclient.execute(getRequest);

	        int resStatus = httpResponse.getStatusLine().getStatusCode();
	        String resPhrase = httpResponse.getStatusLine().getReasonPhrase();

	        if (resStatus == HttpURLConnection.HTTP_OK || resStatus == HttpURLConnection.HTTP_NO_CONTENT ) {
	        	HttpEntity entity = httpResponse.getEntity();
	        	// A 204 reply has no entity and leaves the response null.
	        	response = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
	        	
	        	// Only this exact content type triggers decryption, and a null entity skips it.
	        	// Any other type is returned undecrypted.
	        	if (entity != null && entity.getContentType() != null
	        			&& entity.getContentType().getValue().equals("application/json-encrypted"))
	        	{ 
	        		Cryptor cryptor = new Cryptor();
	        		// A null from decrypt is turned into DecryptionException instead of being
	        		// returned to the caller.
	        		String decryptedString = cryptor.decrypt(response, getEncryptionKey());
	        		if (decryptedString == null) { 
	        			throw new DecryptionException("Failed to decrypt response."); 
	        		}
	        		response = decryptedString;
	        	}
	        	
	        } else {
	        	throw new IOException("Get failed with error code " + resStatus + "Message:" +resPhrase);
	        }
		}			
	    return response;
	}
	
	/**
	 * Unsigned GET. It sends no X-Auth or Content-Type header and never decrypts. A null context
	 * or endpoint returns null, but only after the connectivity check has passed.
	 */
	public static String get(Context ctx, String endpoint) throws IOException, NoInternetException {
		String response = null;		
		if (CoreFactory.getInstance().isTestEnabled()) {			
			CoreFactory factoryInstance = CoreFactory.getInstance();			
			if (factoryInstance.getTestServerIsSuccess() == true) {
				// Fake a server response if necessary.
				Object serverResponse = factoryInstance.getTestServerResponse();
				if (serverResponse != null) {
					try {
						response = (String) serverResponse;						
					} catch (ClassCastException ex) {
						// Not a string response, return null.
					}
				}
			} else {
				// Unlike the signed GET, the failure path here can only rethrow IOException or
				// NoInternetException.
				Object serverResponse = factoryInstance.getTestServerResponse();
				try {
					response = (String) serverResponse;
				} catch (ClassCastException ex) {
				    response = null;
					castException(serverResponse);
				}
			}
		} else {
		    
		    checkInternetAvailability(ctx);
		    
	        // Create a new HttpClient and GET request
		    
		    if (ctx == null || endpoint == null) { return response; }

		    HttpClient httpclient = new DefaultHttpClient();
			
	        HttpGet getRequest = new HttpGet(endpoint);

	        HttpResponse httpResponse = httpclient.execute(getRequest);

	        int resStatus = httpResponse.getStatusLine().getStatusCode();
	
	        if (resStatus == HttpURLConnection.HTTP_OK || resStatus == HttpURLConnection.HTTP_NO_CONTENT ) {
	        	HttpEntity entity = httpResponse.getEntity();
	        	response  = EntityUtils.toString(entity, "UTF-8");	        
	        } else {
	        	throw new IOException("Get failed with error code " + resStatus);
	        }
		}	
	    return response;
	}
	
	/**
	 * Builds the header value as key:timestamp:signature, for example "abc:1000:" followed by the
	 * hash. If hashing throws SignatureException, the trace is printed and an empty header is
	 * returned, so the request still goes out.
	 */
	public static String getAuthenticationHeader(String httpMethod, String jsonParamString ) 
	{
		String accessKeyHeaderString = "";
		Long timeStamp = getTimeStampInSeconds();
		try {
			String digitalSignature = getDigitalSignature(httpMethod, String.valueOf(timeStamp), jsonParamString);
			accessKeyHeaderString = getAccessKey() + ":" + timeStamp + ":" + digitalSignature;
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		return accessKeyHeaderString;
	}
	
	/**
	 * The signature is Cryptor's keyed hash of the ampersand-joined signing string, using the
	 * session's signature key.
	 */
	public static String getDigitalSignature(String httpMethod, String timeStamp, String jSONParam) throws SignatureException
	{
		String stringToSign = getSignatureString(httpMethod, timeStamp, jSONParam);
		Cryptor cryptor = new Cryptor();
		String signature = cryptor.hash(stringToSign, getSignatureKey());
		return signature;
	}
	
	public static long getTimeStampInSeconds () 
	{
		long java_current_time_in_milliseconds = System.currentTimeMillis();
		// Adding 500 makes the integer division round to the nearest second. For example, 1499 ms
		// gives 1999/1000 = 1, while 1500 ms gives 2000/1000 = 2.
		return (java_current_time_in_milliseconds + 500) / 1000; // + 500 milliseconds (1/2 sec) is used for rounding.
	}
	
	private static String getAccessKey() 
	{
		// A missing key becomes "" so the header and signing string never contain the text "null"
		// in its place.
		String accessKey = PwCoreModule.getInstance().getCoreSession().getSessionData().getAppAccessKey();
		if (accessKey == null) { accessKey = ""; }
		return accessKey;		
	}
	
	private static String getEncryptionKey() 
	{
		String encryptionKey = PwCoreModule.getInstance().getCoreSession().getEncryptionKey();
		if (encryptionKey == null) { encryptionKey = ""; }
		return encryptionKey;
	}
	
	private static String getSignatureKey() 
	{
		String signatureKey = PwCoreModule.getInstance().getCoreSession().getSignatureKey();
		if (signatureKey == null) { signatureKey = ""; }
		return signatureKey;
	}
	
	/**
	 * For example, GET with key "abc", timestamp "1000" and body "{}" gives "GET&abc&1000&{}". A
	 * null body is concatenated as "null".
	 */
	private static String getSignatureString(String httpMethod, String timeStamp, String jsonParamString)
	{
		return httpMethod + "&" + getAccessKey() + "&" + timeStamp + "&"+ jsonParamString;
	}
	
	/**
	 * Shared by PUT, POST and DELETE. The arguments and the URL are validated before the test-mode
	 * check, so IllegalArgumentException is raised even in tests.
	 */
	private static void postMethod(Context ctx, String requestMethod, String endpointUrl, String jsonParamString, boolean encrypt) throws EncryptionException, IOException, NoInternetException
    {    	
    	
		// Method is void because post either finishes or it doesn't, nothing is sent back to just about any POST call.

		if (ctx == null || endpointUrl == null || jsonParamString == null) {
    		throw new IllegalArgumentException("invalid argument(s)");
    	}
		
		URL url = null;
    	
    	try {    		
    		url = new URL(endpointUrl);
		} catch (MalformedURLException e) {			
			e.printStackTrace();
    		throw new IllegalArgumentException("invalid url: " + endpointUrl);
		}    			
		
		// Various test conditions
        if (CoreFactory.getInstance().isTestEnabled()) {

            // A failure is simulated only when the flag is explicitly false. A success, a null
            // flag or an unrecognised test object returns without doing anything.
            CoreFactory factoryInstance = CoreFactory.getInstance();
            
            // Exception type conditions
            if (factoryInstance.getTestServerIsSuccess() != null && factoryInstance.getTestServerIsSuccess() == false) {
            	
              castExceptionForPost(factoryInstance.getTestServerResponse());
              
            }

        } else {
        	
        	PwLog.p(TAG, "postMethod request: " + requestMethod);
        	
        	PwLog.p(TAG, "postMethod endpoint: " + endpointUrl); 
        
        	PwLog.p(TAG, "postMethod body: " + jsonParamString);
        	        	
        	// MUST CHECK FOR INTERNET ACCESS FIRST IF NOT DOING A TEST.
		    checkInternetAvailability(ctx);		    
        	        	
        	// The length comes from the encoded bytes, not the character count, so multibyte text
        	// matches the fixed streaming length.
        	byte[] requestBody = jsonParamString.getBytes(); 
        	HttpURLConnection conn = null;
        	
    		try {    			
    			conn = (HttpURLConnection) url.openConnection(); 
    		    conn.setDoOutput(true);
    		    conn.setUseCaches(false);
    		    // The fixed streaming mode turns off chunked encoding, so the server
    		    // gets the content length of the body.
    		   conn.setFixedLengthStreamingMode(requestBody.length);    		    
    		    
    		    // Set all the HTTP Method Headers
    		    conn.setRequestMethod(requestMethod);
    		    conn.setRequestProperty("Content-Type", "application/json");
    		    conn.setRequestProperty("Accept-Encoding", ""); // don't accept gzip
    		    
    		    // Encrypt the body if requested and mark it with the encrypted content type.
    		    if (encrypt)
    		    {  
    		    	// Encryption replaces both the body and the signed string. The fixed length is
    		    	// then reset, because fixed-length streaming requires exactly that many bytes
    		    	// to be written.
    		    	Cryptor cryptor = CoreFactory.createCryptor();
    		    	String encryptedString = cryptor.encrypt(jsonParamString, getEncryptionKey());
    		    	if (encryptedString == null) { 
    		    		throw new EncryptionException("Failed to encrypt body."); 
    		    	}
    		    	
    		    	jsonParamString = encryptedString;
    		    	
    		    	requestBody = encryptedString.getBytes();
    		    	conn.setFixedLengthStreamingMode(requestBody.length);
    		    	
    		    	conn.setRequestProperty("Content-Type", "application/json-encrypted");    		    	
    		    	
    		    }
    		    
    		    // set the auth header after potential encryption
    		    String accessKeyHeaderString = getAuthenticationHeader(requestMethod, jsonParamString);
    		    
    		    // When encryption is on, the signature covers the encrypted text and not the
    		    // original JSON.
    		    conn.setRequestProperty("X-Auth", accessKeyHeaderString);

    		    // This part writes the actual body to the connection    	        
    	        OutputStream os = conn.getOutputStream();    
    	        // The stream must be written and closed before getResponseCode, which completes
    	        // the request and reads the status.
    	        os.write(requestBody);   	        
    	        os.close();    	        
    	    	
    		    // Output the HTTP response status/message to the log
    	        int status = conn.getResponseCode();	
    	        
    	        PwLog.p(TAG, "Response Status Code: " + status);
    	        
    	        String msg = conn.getResponseMessage();
    	        
    	        PwLog.p(TAG, "Response Message: " + msg);
    	        
    	        // Any status other than 200 or 204 reads the error stream line by line. The lines
    	        // are joined without separators into the IOException message.
    	        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NO_CONTENT  ) {
    	    		
    	    		 InputStream input = conn.getErrorStream();
    	             InputStreamReader isReader = new InputStreamReader(input);
    	             BufferedReader br = new BufferedReader(isReader);
    	             String str = "";
    	             String nextStr = "";
    	             while((nextStr = br.readLine()) != null){
    	               System.out.println(nextStr);
    	               str = str + nextStr;
    	             
    	             }
    	
    	             br.close();
    	                   	        
    	    		throw new IOException("Post failed with error code " + status + " response:" + str);
    	    	}
    		    
    		} catch (Exception e) {
    			// Every exception raised inside the try, including EncryptionException and the
    			// status IOException above, is rethrown as a plain IOException with the same
    			// message and stack trace. NoInternetException comes from before the try and keeps
    			// its own type.
    			PwLog.e(TAG, "Error sending post");
    			logAuthHeaders(conn);
    			if (conn != null) {
    				conn.disconnect();
    			}
    			IOException exp =  new IOException(e.getMessage());
    			exp.setStackTrace(e.getStackTrace());
    			throw exp;
    		}finally {
    			if (conn != null) {
    				conn.disconnect();
    			}
    		}    	    
        }
    }
    
    /**
     * Logs each response header as key=values, with the values appended without a separator. Any
     * failure while reading the headers is logged and swallowed, so it never hides the original
     * error.
     */
    private static void logAuthHeaders(URLConnection conn) {
    	if (conn != null) {
			try {
				Map headerFields = conn.getHeaderFields();	    			
				if (headerFields == null) {
					PwLog.p(TAG, "No headers");
				} else {
					Set headerFieldsSet = headerFields.keySet();
					Iterator headerFieldsIter = headerFieldsSet.iterator();
	    			while (headerFieldsIter.hasNext()) {	    				
	    				String headerFieldKey = (String)headerFieldsIter.next();	    				
	    				List headerFieldValue = (List)headerFields.get(headerFieldKey);	    				
	    				StringBuilder sb = new StringBuilder();
	    				for (Object value : headerFieldValue) {
	    					sb.append(value);
	    					sb.append("");
	    					
	    				}
	    				PwLog.p(TAG, headerFieldKey + "=" + sb.toString());
	    			}
				}
			} catch (Exception hex) {
				PwLog.p(TAG, "Error logging headers");
			}
		}
	}		

    
    private static void checkInternetAvailability(final Context ctx) throws NoInternetException {    	
    	
    	// Any nonzero result lets the request proceed.
    	int result = com.dorvofen.core.internal.Utils.isInternetAvailable(ctx);    	    	
    	
    	// 0 means no internet connection
    	if (result == 0) {
    		String errorMsg = "Cannot perform request, internet connection not available at this time.";
    		throw new NoInternetException(errorMsg);
    	}
    }   
    
    /**
     * Tries the test object as EncryptionException first, then falls back to the IOException and
     * NoInternetException checks.
     */
    private static void castExceptionForPost(Object testServerResponse) throws EncryptionException, IOException, NoInternetException {
        try {
        	throw (EncryptionException) testServerResponse;
        } catch (ClassCastException e) {
        	castException(testServerResponse);
        }
    }
    
    /**
     * Same chain as castExceptionForPost, but with DecryptionException as the first type tried,
     * for the signed GET.
     */
    private static void castExceptionForGetWithBody(Object testServerResponse) throws IOException, DecryptionException, NoInternetException {
    	try {
        	throw (DecryptionException) testServerResponse;
        } catch (ClassCastException e) {
        	castException(testServerResponse);
        }
	}
    
    /**
     * If the object is neither an IOException nor a NoInternetException, this returns normally and
     * the caller carries on.
     */
    private static void castException(Object testServerResponse) throws IOException, NoInternetException {
    	try {        	
            throw (IOException) testServerResponse;
        } catch (ClassCastException e) {
            try {
                throw (NoInternetException) testServerResponse;
            } catch (ClassCastException ex) {
                // Neither an IOException nor a NoInternetException, nothing to throw.
            }
        }
    }  

}
