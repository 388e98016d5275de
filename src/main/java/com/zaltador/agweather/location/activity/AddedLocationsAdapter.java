/*
 * Shows saved locations as list rows, each with a name and a delete button, and deletes a location
 * on the server after the user confirms. getView binds rows through a ViewHolder and hides the
 * delete button on the row whose id matches the stored roaming alert location id. Confirming a
 * delete records the tapped bean in locationsBean and sends a DELETE through ServiceAsyncTask and
 * ServiceCallHelper. When the response reports success, the completion listener removes that bean,
 * and the overridden remove reports the new item count to the LocationDeleteListener.
 */
package com.zaltador.agweather.location.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.location.bean.AddedLocationsBean;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddedLocationsAdapter extends ArrayAdapter<AddedLocationsBean> {

	public static final String TAG = "AddedLocationsAdapter";

	private LayoutInflater layoutInflater;
	private int resource;
	/**
	 * Reassigned on every getView call; it holds the holder of the row being bound.
	 */
	private ViewHolder myHolder;
	private LocationsListActivity.LocationDeleteListener locationDeleteListener = null;
	
	/**
	 * Tag given to the async task and matched in onTaskComplete to recognise this adapter's delete
	 * responses.
	 */
	private final String DELETELOCATIONS_CALLBACK_METHOD = "callbackmethodforthedeletinglocations";
	
	/**
	 * The bean whose deletion is waiting for a response; it is set on confirmation and read on
	 * completion. A second confirmation before the first response replaces it.
	 */
	private AddedLocationsBean locationsBean= null;

	public AddedLocationsAdapter(Context context, int resource, List<AddedLocationsBean> objects, LocationsListActivity.LocationDeleteListener locationDeleteListener) {
		super(context, resource, objects);
		this.resource = resource;
		this.layoutInflater = LayoutInflater.from(context);
		this.locationDeleteListener = locationDeleteListener;
	}

	/**
	 * Stored as the row view's tag, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		private TextView txtLocationName;
		private ImageView imgViewDeleteLocationName;
	}

	/**
	 * The tapped bean comes from the button's tag set in getView. If the tag is null, the dialog
	 * is shown without a message.
	 */
	android.view.View.OnClickListener deleteLocationClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(final View v) {


			AddedLocationsBean tappedBean = (AddedLocationsBean)v.getTag();
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			if(tappedBean != null)
				alertDialog.setMessage(getContext().getString(R.string.are_you_sure_to_delete_location)+" "+tappedBean.getName()+"?");
			alertDialog.setButton(getContext().getString(R.string.alertdialog_option_delete),new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The tag is read again when the user confirms; a bean with no tag sends no
					// request but still closes the dialog.
					locationsBean = (AddedLocationsBean)v.getTag();
					if(locationsBean != null){
						String locID = locationsBean.getId();
						callDeleteLocationService(locID);
					}

					dialog.dismiss();
				}
			});
			alertDialog.setButton2("Cancel",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	};

	/**
	 * getContext() is cast to Activity, so the adapter must be built with an Activity context.
	 */
	private void callDeleteLocationService(String locID){

		final APIRequest[] deleteLocationAPIReq = { getDeleteLocationRequest(locID) };

		ServiceAsyncTask deleteLocationTask = new ServiceAsyncTask(getContext(), new String[] { DELETELOCATIONS_CALLBACK_METHOD }, APIRequest.RequestMethod.DELETE);

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper((Activity) getContext(), asyncTaskCompleteListener);
		serviceCallHelper.callServiceAsyncTask(deleteLocationTask, deleteLocationAPIReq, ((Activity) getContext()));
	}

	/**
	 * The list changes only when every check passes. Any other callback, an exception type other
	 * than NONE, null data, the literal text "null", unparsable JSON or a missing "success" key
	 * leaves the list as it is. Boolean.parseBoolean accepts "true" in any case, and anything
	 * else, such as "1", counts as failure.
	 */
	AsyncTaskCompleteListener<ServiceResponse> asyncTaskCompleteListener = new AsyncTaskCompleteListener<ServiceResponse>() {

		@Override
		public void onTaskComplete(ServiceResponse serviceResponse, String callbackMethod) {

			if (callbackMethod != null ) {
				if(callbackMethod.equals(DELETELOCATIONS_CALLBACK_METHOD)){
					if (serviceResponse != null && serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
						String serviceResponsejsonString = (String) serviceResponse.getData();
						if(serviceResponsejsonString != null){
							if(!serviceResponsejsonString.equals("null")){
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(serviceResponsejsonString);
								} catch (JSONException e) {
									AndroidLog.printStackTrace(TAG, e);
								}

								if (jsonObject != null) {
									Boolean result = null;
									try {
										result = Boolean.parseBoolean(jsonObject.getString("success"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (result != null && result) {

										remove(locationsBean);
										notifyDataSetChanged();

									}
								}
							}
						}
					}
				}
			}
		}
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Local to the row, so the bean pending deletion is not overwritten
		AddedLocationsBean locationsBean = getItem(position);
		// Inflated without attaching to the parent, because the ListView adds the returned row
		// itself.
		if (convertView == null) {
			convertView = layoutInflater.inflate(resource, parent, false);
			myHolder = new ViewHolder();
			myHolder.txtLocationName = (TextView) convertView.findViewById(R.id.txtView_row_data);
			myHolder.imgViewDeleteLocationName = (ImageView) convertView.findViewById(R.id.imgButton_delete_item_locations_professional);
			convertView.setTag(myHolder);
		} else {
			myHolder = (ViewHolder) convertView.getTag();
		}

		myHolder.txtLocationName.setText(getItem(position).getName());
		
		// Tags the button with its row's bean, so the shared click listener knows which location
		// to delete.
		myHolder.imgViewDeleteLocationName.setTag(getItem(position));
		// The roaming alert location cannot be deleted
		if (locationsBean != null && locationsBean.getId() != null
				&& !locationsBean.getId().equals(Prefs.getRoamingAlertLocId(AgweatherApplication.getAppContext()))) {
			// Rows with a null bean or id, and the roaming alert row, fall through to the hidden
			// branch.
			myHolder.imgViewDeleteLocationName.setOnClickListener(deleteLocationClickListener);
			myHolder.imgViewDeleteLocationName.setVisibility(View.VISIBLE);
		} else {
			// A recycled row may still carry the listener from a deletable row, so it is cleared
			// as well as hidden.
			myHolder.imgViewDeleteLocationName.setVisibility(View.GONE);
			myHolder.imgViewDeleteLocationName.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * The location id is appended as the last path segment, as is; the request method is set by
	 * the task in callDeleteLocationService.
	 */
	private APIRequest getDeleteLocationRequest(String locationID) {

		final String PREFIX_ONLINE = "online";

		StringBuffer getLocationUrl = new StringBuffer();

		getLocationUrl.append("https://api.weather-service.example/").append(PREFIX_ONLINE).append("/rest/common/locations/" + locationID);
		return new APIRequest(getLocationUrl.toString());
	}
	
	/**
	 * Reports the count left after removal; for example, deleting one of three locations calls
	 * onLocationDelete(2).
	 */
	@Override
    public void remove(AddedLocationsBean object) {
        super.remove(object);
        if(locationDeleteListener != null)
        {
        	locationDeleteListener.onLocationDelete(getCount());
        }
	}
}
