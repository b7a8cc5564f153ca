/*
 * Performs a blocking HTTP GET and turns the JSON body into an object of the requested type with
 * Gson. A connectivity check runs first, and a missing connection is thrown and caught like any
 * other exception. Any exception, a non-200 status or a response without an entity leaves the
 * result null. A body that is exactly the text null becomes an empty array instead.
 */
package ir.telrolio.json;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.lang.reflect.Type;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class JsonHelper{
		
	/**
	 * return_type must be an array Class whenever the server may answer with the text null,
	 * because that branch casts it to Class and reads its component type.
	 */
	public static Object Get(String url, Type return_type,Context context){
		
		Object result = null;
		
			try{
				
				if(!ConnectionHelper.IsConnectionAvailable(context))
					throw new Exception("Connection not available.");
				
				HttpParams httpParameters = new BasicHttpParams();
	        	// The connect timeout of 7000 ms and the read timeout of 10000 ms bound how long
	        	// the calling background thread can wait.
	        	int timeoutConnection = 7000;
	        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        	int timeoutSocket = 10000;
	        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        	DefaultHttpClient client = new DefaultHttpClient(httpParameters);
							    	
			    HttpGet getRequest = new HttpGet(url);
			       
			    HttpResponse getResponse = client.execute(getRequest);
			    final int statusCode = getResponse.getStatusLine().getStatusCode();
			    if (statusCode != HttpStatus.SC_OK) { 
			        
			    	result = null;
			    }else{
			    	
			    	HttpEntity getResponseEntity = getResponse.getEntity();
				    if (getResponseEntity != null){
				    		
						    Gson json = new Gson();
		                     String res = EntityUtils.toString(getResponseEntity,"UTF-8");

						     // A literal "null" body becomes an empty array of the requested type
						     if(res.compareTo("null")!=0)
		                     result = json.fromJson(res, return_type);
		                     else
		                     result = 
		                     Array.newInstance(((Class) return_type).getComponentType(), 0);
					     }
			    }
			    client.getConnectionManager().shutdown();
			    
			}catch (Exception e) { 
		   	} 
			
			// Every failure path returns null, so callers must treat null as meaning no data
			// arrived.
			return result;
	}
}
