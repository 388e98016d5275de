package com.zaltador.agweather.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.R;
import com.zaltador.agweather.map.layers.MapUtils;
import com.zaltador.agweather.utils.ConstantCodes;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Classe used to get the Address of the user 
 * when sending an address 
 *
 */
public class AsyncGeocode  extends AsyncTask<Void, Exception, Address>
{
	/** TAG **/
	private static final String TAG = "AsyncGeocode"; //$NON-NLS-1$
	
	/** Context containing information about application **/
	private Context context = null;
	/** Handler used to send response to the calling activity */
	private Handler mHandler = null;
	/** Posted to the handler to have it notify the activity **/
	private int method = 0;	
	/** ProgressDialog waiting for Geocoding request response **/
	private ProgressDialog pd = null;
	/** The search of text **/
	private String searchText = null;
	
	/**
	 * method is copied into Message.what so the handler can tell which request finished. If
	 * mHandler is null, the result is never delivered.
	 */
	public AsyncGeocode(Context context, Handler mHandler, int method, String searchText) 
	{
		this.context = context; 
		this.mHandler = mHandler;
		this.method = method;
		this.searchText = searchText;							
	}
	
    /**
     * 
     * @param query the name of a location to find and pass back geocode info
     * @param maxResults  the number of results to return
     * @return the list of addresses found, or null if there is no response
     * @throws IOException
     */
	private List<Address> getFromLocationName(String query, int maxResults)
		throws IOException 
	{
		List<Address> alistAddress = null;
				
		//get the string from the REST service		
		String response = null;
		HttpGet httpGetRequest = new HttpGet(query);

		BasicHttpParams basicHttpParams = new BasicHttpParams();

		// Connect and read waits are each capped at 30000 ms. A stalled service therefore ends in
		// an IOException rather than hanging the task.
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, ConstantCodes.CONNECTION_TIMEOUT);			
		HttpConnectionParams.setSoTimeout(basicHttpParams, ConstantCodes.SOCKET_CONN_TIMEOUT);

		HttpClient httpclient = new DefaultHttpClient(basicHttpParams);

		HttpResponse httpResponse = httpclient.execute(httpGetRequest);					
		if(httpResponse != null)
		{
			// Any status other than 200 leaves response null, so the method returns null instead
			// of throwing.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity httpEntity = httpResponse.getEntity();
				if(httpEntity != null)
				{									
					InputStream is = httpEntity.getContent();
					response = APIRequest.convertStreamToString(is);											
				}
			} 
		}
		// Closes the connection, whatever the status and whether the body was read.
		httpclient.getConnectionManager().shutdown();
				
		if(response != null)			
		{
			alistAddress =  GeocodeParser.parse(response, maxResults);
		}

		return alistAddress;
	}
	
	@Override
	protected Address doInBackground(Void... params ) 
	{
		Address address = null;
		String query = MapUtils.getInstance().getGeocodeUrl(searchText, ConstantCodes.LOCALE_DEFAULT);

		try
		{
			// Only the first match is requested. A null or empty list is turned into a "could not
			// find" error below.
			List<Address> alistAddress = getFromLocationName(query,1);
			if(alistAddress!=null && alistAddress.size()>0 )
			{
				address = alistAddress.get(0);
				AndroidLog.i(TAG, "address: "+address.toString());
			}
			
			else
			{
				throw new Exception(context.getString(R.string.could_not_found_location));
			}
		}
		
		catch(IOException e)
		{						
			// Network failures get a generic message. The new exception keeps e.getCause() as its
			// cause.
			publishProgress(new Exception(context.getString(R.string.location_service_unavailable),e.getCause()));
		}
		
		catch(Exception e)
		{
			// publishProgress runs onProgressUpdate on the UI thread to show the toast. address
			// stays null and is still posted from onPostExecute.
			publishProgress(e);
		}
				
	
		return address;
	}
		
	@Override
	protected void onPostExecute(Address result) 
	{
		super.onPostExecute(result);
				
		if(mHandler!=null)
		{
			// result is null after any failure, and the handler still receives it with what set to
			// method.
			Message mMessage = new Message();
			mMessage.obj = result;
			mMessage.what = method;
			mHandler.sendMessage(mMessage);
		}
		
		// dismiss the progress dialog 
        if ( (pd != null) && (pd.isShowing()) ){
            pd.dismiss();
        }
	}
	
	@Override  
    protected void onPreExecute()   
    {  
        super.onPreExecute();  
        
        // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it.
        pd = ProgressDialog.show(context, null, "Searching for : " + searchText, true, false);									
		AndroidLog.d(TAG, "Searching for : " + searchText);
    } 
	
	@Override
	protected void onProgressUpdate(Exception... values) 
	{				
		super.onProgressUpdate(values);	
		
		// Only the first exception is read. doInBackground publishes at most one per run.
		AndroidLog.printStackTrace(TAG,values[0]);		
		Toast.makeText(context, values[0].getMessage(), Toast.LENGTH_LONG).show();
	}
}
