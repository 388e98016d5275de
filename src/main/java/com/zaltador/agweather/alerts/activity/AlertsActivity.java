/*
 * Fetches weather alerts from a REST service, lists them, and opens the detail screen for a tapped
 * alert. onCreate wires the views and starts the request. The response comes back through
 * onTaskComplete, which parses it into AlertBean objects, caches them through AlertsHelper, and
 * attaches a new adapter. A tap marks the alert read, both in the bean and in the cache array
 * keyed by id, before starting AlertDetailActivity. onStart reloads cacheAlertJsonArray from
 * AlertsHelper, and onStop writes it to ALERTIDS.TXT, so the two callbacks share that field.
 */
package com.zaltador.agweather.alerts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.R;
import com.zaltador.agweather.alerts.adapter.AlertsListAdapter;
import com.zaltador.agweather.alerts.bean.AlertBean;
import com.zaltador.agweather.alerts.helper.AlertsHelper;
import com.zaltador.agweather.alerts.parser.Parser;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.ServiceCallHelper;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Shows the list of weather alerts fetched from the alerts service.
 */
public class AlertsActivity extends Activity implements AsyncTaskCompleteListener<ServiceResponse> {
	
	private static final String TAG = "AlertsActivity";
	
	private ListView alertList = null;
	private TextView txtTitle = null;
	
	/**
	 * Service method name given to ServiceAsyncTask; onTaskComplete accepts a response only when
	 * serviceMethod equals "alerts".
	 */
	private String[] method = {"alerts"};
	/**
	 * Reloaded from AlertsHelper on every onStart and persisted in onStop only when it is non-null
	 * and non-empty.
	 */
	private JSONArray cacheAlertJsonArray = null;
	
	private ArrayList<AlertBean> alertArrList = null;
	private AlertsListAdapter alertsListAdapter = null;
		
	private ImageButton imgBtnAlertSettings = null;
	private ImageButton imgBtnBrandLogo = null;
	
	/**
	 * Listener to capture user interaction
	 * with any item of the List on this Activity
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			AndroidLog.i(TAG, "onItemClick called ==> " + position);			
			// Ignores clicks when no list has been loaded or the position lies past its end.
			if (alertArrList != null && position < alertArrList.size()) {
				
				AndroidLog.i(TAG, "calling AlertDetail");
				
				alertArrList.get(position).setRead(true);
				AlertsHelper.updateCacheJsonArray(alertArrList.get(position).getId(), true);
				Intent alertDetailIntent = new Intent(getApplicationContext(), AlertDetailActivity.class);
				// These extra keys must match the ones AlertDetailActivity reads; the location
				// name serves as the alert title.
				alertDetailIntent.putExtra("alertTitle", alertArrList.get(position).getLocationName());
				alertDetailIntent.putExtra("issueDateTime", alertArrList.get(position).getIssueDateTime());
				alertDetailIntent.putExtra("message", alertArrList.get(position).getMessage());
				startActivity(alertDetailIntent);
			}
		}
	};
	
	/**
	 * Listener to capture user interaction
	 * with every Button on this Activity
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (view == imgBtnAlertSettings) {
				Intent alertSettingsIntent = new Intent(getApplicationContext(), AlertsSettingsPreferenceActivity.class);
				startActivity(alertSettingsIntent);
			}
			else if (view == imgBtnBrandLogo) { 
				GeneralUtils.goToHome(AlertsActivity.this); 
			}
		}
	};
	
	/**
	 * Builds a single GET request and hands it to ServiceCallHelper with this activity as the
	 * completion listener, so the result arrives in onTaskComplete with the method name "alerts".
	 */
	private void callAlertService() {
		APIRequest[] apiRequest = { getAlertsAPIRequest() };
		ServiceAsyncTask serviceAsyncTask = new ServiceAsyncTask(this, method, APIRequest.RequestMethod.GET);
		new ServiceCallHelper(this, this).callServiceAsyncTask(serviceAsyncTask, apiRequest, this);
	}
	
	private APIRequest getAlertsAPIRequest() {
		APIRequest apiRequest = new APIRequest(getAlertsUrl());
		apiRequest.setRequestMethod(APIRequest.RequestMethod.GET);
		return apiRequest;
	}
	
	private String getAlertsUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("https://online.example/online");
		buffer.append("/rest/weather/alerts");
		return buffer.toString();
	}
	
	/**
	 * Skips null or empty lists; otherwise alertArrList is replaced by the list that AlertsHelper
	 * returns from saving.
	 */
	private void saveAlertsInCache(ArrayList<AlertBean> alerts) {
		if (alerts != null && alerts.size() > 0) {
			alertArrList = AlertsHelper.saveAlertsInCache(alerts);
		}		
	}
	
	private void setCacheJsonArray() {
		cacheAlertJsonArray = AlertsHelper.setCacheJsonArray();				
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alerts);	
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.alerts_title));
		
		alertList = (ListView) findViewById(R.id.alertList);
		alertList.setOnItemClickListener(itemClickListener);
		
		imgBtnAlertSettings = (ImageButton) findViewById(R.id.imgBtnAlertSettings);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
				
		imgBtnAlertSettings.setVisibility(View.VISIBLE);
		imgBtnAlertSettings.setOnClickListener(buttonClickListener);
		
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);
		
		callAlertService();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The adapter stays null until the first successful response; notifying on each start
		// redraws rows after returning from another screen, for example to reflect read flags set
		// by a tap.
		if (alertsListAdapter != null) alertsListAdapter.notifyDataSetChanged();
		// Refreshes the cache array at each start so that the next onStop writes its current
		// contents.
		setCacheJsonArray();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AndroidLog.d(TAG, "Length of Cache Json Array ===> " + (cacheAlertJsonArray != null ? cacheAlertJsonArray.length() : 0));
		// An empty or null array is not written, so ALERTIDS.TXT keeps its previous contents in
		// that case.
		if (cacheAlertJsonArray != null && cacheAlertJsonArray.length() > 0) {
			GeneralUtils.write(cacheAlertJsonArray.toString(), AlertsActivity.this, "ALERTIDS.TXT");
		}
	}

	@Override
	public void onTaskComplete(ServiceResponse result, String serviceMethod) {
		// Only responses with no exception type, a non-empty body and the "alerts" method reach
		// parsing.
		if (result != null && serviceMethod != null &&
				result.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
			String response = (String) result.getData();
			if (response != null && !response.equals("") && 
					serviceMethod.equals("alerts")) {
				AndroidLog.d(TAG, "Alerts Response ===> " + response);
				alertArrList = Parser.parseAlertResponse(response);
				if (alertArrList != null && alertArrList.size() > 0) {
					// The adapter is built on alertArrList after saveAlertsInCache may have
					// swapped it for the helper's returned list.
					saveAlertsInCache(alertArrList);
					alertsListAdapter = new AlertsListAdapter(getApplicationContext(), 0, alertArrList);
					alertList.setAdapter(alertsListAdapter);
				}
			}
		}
	}
}
