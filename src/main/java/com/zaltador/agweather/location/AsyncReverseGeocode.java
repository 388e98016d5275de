package com.zaltador.agweather.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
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
 * when sending a geographic point 
 *
 */
public class AsyncReverseGeocode extends AsyncTask<GeoPoint, Exception, Address>
{
	/** TAG **/
	private static final String TAG = "AsyncReverseGeocode"; //$NON-NLS-1$
	
	/** Context containing information about application **/
	private Context context = null;
	/** Handler used to send response to the calling activity */
	private Handler mHandler = null;
	/** Posted to the handler to have it notify the activity **/
	private int what = -1;	
	/** ProgressDialog waiting for Reverse Geocoding request response **/
	private ProgressDialog pd = null;
	/** boolean to know if show the waiting dialog **/
	private boolean isShowDialog = true;
	
	/**
	 * Shows the waiting dialog and error toasts by default.
	 */
	public AsyncReverseGeocode(Context context, Handler mHandler, int what) 
	{
		this(context, mHandler, what, true);				
	}
	
	/**
	 * With isShowDialog false, no dialog and no toast appear, and errors are only logged.
	 */
	public AsyncReverseGeocode(Context context, Handler mHandler, int what, boolean isShowDialog) 
	{
		this.context = context; 
		this.mHandler = mHandler;
		this.what = what;		
		this.isShowDialog = isShowDialog;
	}
	
	/**
     * 
     * @param latitude the latitude of the location to find and pass back geocode info
     * @param longitude the longitude of the location to find and pass back geocode info
     * @param maxResults the number of results to return
     * @return the list of addresses found, or null if there is no response
     * @throws IOException
     */
	private List<Address> getFromLocation(double latitude, double longitude, int maxResults)
		throws IOException 
	{
		List<Address> alistAddress = null;
		
		String query = MapUtils.getInstance().getReverseGeocodeUrl(latitude, longitude, ConstantCodes.LOCALE_DEFAULT);
		//get the string from the REST service		
		String response = null;
		HttpGet httpGetRequest = new HttpGet(query);

		BasicHttpParams basicHttpParams = new BasicHttpParams();

		// Connect and read waits are each capped at 30000 ms. A stalled service ends in an
		// IOException that doInBackground reports.
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, ConstantCodes.CONNECTION_TIMEOUT);			
		HttpConnectionParams.setSoTimeout(basicHttpParams, ConstantCodes.SOCKET_CONN_TIMEOUT);

		HttpClient httpclient = new DefaultHttpClient(basicHttpParams);

		HttpResponse httpResponse = httpclient.execute(httpGetRequest);					
		if(httpResponse != null)
		{
			// Any status other than 200 leaves response null, so null is returned instead of
			// throwing.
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
	protected Address doInBackground(GeoPoint... amLatLng ) 
	{
		// Only the first point is used. Running with no points throws outside the try block, on
		// the worker thread.
		GeoPoint mPoint = amLatLng[0]; 
		Address address = null;

		try
		{
			// GeoPoint holds microdegrees. For example, 40416775 / 1E6 = 40.416775 degrees. Only
			// one result is requested.
			List<Address> alistAddress = getFromLocation((double)mPoint.getLatitudeE6()/1E6, (double)mPoint.getLongitudeE6()/1E6, 1);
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
			AndroidLog.printStackTrace(TAG, e);			
			// Network failures get a generic message. The new exception keeps e.getCause() as its
			// cause, and e itself is logged above.
			publishProgress(new Exception(context.getString(R.string.location_service_unavailable),e.getCause()));
		}
		
		catch(Exception e)
		{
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
			// the constructor value.
			Message mMessage = new Message();
			mMessage.obj = result;
			mMessage.what = what;
			mHandler.sendMessage(mMessage);
		}
		
		// dismiss the progress dialog 
        if ( (pd != null) && (pd.isShowing()) ){
            pd.dismiss();
            // Cleared so that a later call finds no dialog to dismiss.
            pd = null;
        }
	}
	
	@Override  
    protected void onPreExecute()   
    {  
        super.onPreExecute();  
        
        // When isShowDialog is false, pd stays null and onPostExecute skips the dismissal.
        if(isShowDialog){
        	pd = ProgressDialog.show(context, null, context.getString(R.string.waiting_for_location), true, false);        
        }
    } 
	
	@Override
	protected void onProgressUpdate(Exception... values) 
	{				
		super.onProgressUpdate(values);	
		
		AndroidLog.printStackTrace(TAG,values[0]);
		
		if(isShowDialog){
			Toast.makeText(context, values[0].getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
