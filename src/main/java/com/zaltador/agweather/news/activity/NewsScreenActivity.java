/*
 * Main news screen: on creation it fetches one JSON response from the news service, parses it into
 * blog, news and video lists, and shows them in an expandable list through NewsExpandableAdapter
 * with every group expanded. Tapping a row opens NewsDetailsScreenActivity for blogs and news, or
 * NewsDetailsVideoActivity for videos, passing the chosen bean under KEY_BEAN. The three response
 * lists are filled only in onTaskComplete. The child click listener reads them with the same group
 * and child positions the adapter used.
 */
package com.zaltador.agweather.news.activity;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.news.bean.BlogBean;
import com.zaltador.agweather.news.bean.NewsBean;
import com.zaltador.agweather.news.bean.VideoBean;
import com.zaltador.agweather.news.parser.Parser;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.ServiceCallHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsScreenActivity extends ExpandableListActivity implements
		AsyncTaskCompleteListener<ServiceResponse> {
	/**
	 * Extra key shared with both detail activities, which read the bean back with getSerializable.
	 */
	public static final String KEY_BEAN = "beanfornewsdetailsscreen";
	private static final String TAG = "NewsScreenActivity";
	private final String NEWS_CALLBACK_METHOD = "newscallbackmethod";
	private ExpandableListView expList;
	private ArrayList<BlogBean> blogResponseList = null;
	private ArrayList<NewsBean> newsResponseList = null;
	private ArrayList<VideoBean> videoResponseList = null;
	DisplayMetrics metrics;
	int width;
	private ImageButton imgBtnBrandLogo = null;

	private TextView txtTitle = null;
	private NewsExpandableAdapter newsAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsscreen_main);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);

		// Listener bind with brand logo button
		imgBtnBrandLogo.setOnClickListener(buttonClickListener);

		// Starts the asynchronous request; the result comes back later through onTaskComplete.
		callNewsService();
		txtTitle.setText(R.string.news);

		expList = getExpandableListView();

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		// Places the group expand indicator near the right edge. With width 480 and density 1.5,
		// GetDipsFromPixel gives 75 and 30, so the bounds run from 405 to 450 pixels.
		expList.setIndicatorBounds(width - GetDipsFromPixel(50), width
				- GetDipsFromPixel(20));

		expList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				AndroidLog.e(TAG, "ChildPosition" + childPosition);
				AndroidLog.e(TAG, "GroupPosition" + groupPosition);
				// Group numbers follow the adapter's order: 0 blogs, 1 news, 2 videos. Blogs and
				// news share the text detail screen, while videos go to the WebView screen.
				if (groupPosition == 0) {
					Intent intent_BlogBean = new Intent(NewsScreenActivity.this,
							NewsDetailsScreenActivity.class);
					// Rows exist only once onTaskComplete has built the adapter from these same
					// lists, so the list and index match the tapped row.
					intent_BlogBean.putExtra(KEY_BEAN,
							blogResponseList.get(childPosition));
					startActivity(intent_BlogBean);
					AndroidLog.e(TAG, "Intent_BLOGBEAN : -----> " + blogResponseList.get(childPosition));
					
				} else if (groupPosition == 1) {
					Intent intent_NewsBean = new Intent(NewsScreenActivity.this,
							NewsDetailsScreenActivity.class);
					intent_NewsBean.putExtra(KEY_BEAN,
							newsResponseList.get(childPosition));
					startActivity(intent_NewsBean);
					AndroidLog.e(TAG, "Intent_NEWSBEAN : -----> " + newsResponseList.get(childPosition));
					
				} else if (groupPosition == 2) {
					Intent intent_VideoBean = new Intent(NewsScreenActivity.this,
							NewsDetailsVideoActivity.class);
					intent_VideoBean.putExtra(KEY_BEAN,
							videoResponseList.get(childPosition));
					startActivity(intent_VideoBean);
					AndroidLog.e(TAG, "Intent_VIDEOSBEAN : -----> " + videoResponseList.get(childPosition));
					
				}
				
				// Returning true marks the click as handled.
				return true;

			}
		});
	}

	/*
	 * Converts Pixel into DIPs
	 */
	public int GetDipsFromPixel(float pixels) {
		final float scale = getResources().getDisplayMetrics().density;
		// Density scaling rounded half up: 20 at density 1.5 gives 30.5, truncated to 30.
		int dps = (int) (pixels * scale + 0.5f);
		return dps;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Any result returned with RESULT_OK closes this screen as well.
			finish();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Recomputes the width after a size change so the indicator stays at the right edge.
		// expList must already be set, which onCreate does.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		expList.setIndicatorBounds(width - GetDipsFromPixel(50), width
				- GetDipsFromPixel(20));

	}

	/**
	 * Call News Service to request for News Data
	 */
	private void callNewsService() {

		APIRequest[] services = { getNewsRequest() };

		ServiceAsyncTask asyncTask = new ServiceAsyncTask(
				NewsScreenActivity.this, new String[] { NEWS_CALLBACK_METHOD },
				APIRequest.RequestMethod.GET);
		ServiceCallHelper serviceHelper = new ServiceCallHelper(this, this);
		// This activity is both context and listener, and NEWS_CALLBACK_METHOD is the tag
		// onTaskComplete checks.
		serviceHelper.callServiceAsyncTask(asyncTask, services, this);

	}

	private APIRequest getNewsRequest() {
		return new APIRequest(getNewsUrl());
	}

	private String getNewsUrl() {
		return new StringBuffer().append("http://online.news-feed.example/online")
				.append("/rest/ag/agweather/news").toString();
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Brand logo returns to the home screen
			if (view == imgBtnBrandLogo) {
				GeneralUtils.goToHome(NewsScreenActivity.this);
			}
		}
	};

	/**
	 * Callback on Completion of News Service
	 */
	@Override
	public void onTaskComplete(ServiceResponse response, String ref) {
		// Perform null Validation
		if (response == null || ref == null)
			return;

		// Only handle a successful news service response
		if (ref.equals(NEWS_CALLBACK_METHOD)
				&& response.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {

			// The response body is expected as a String, and the same text is handed to all three
			// parser methods.
			String news_Json_Response = (String) response.getData();
			if (news_Json_Response != null
					&& !news_Json_Response.equals("null")) {

				// Parse News Response
				blogResponseList = Parser.parseBlogResponse(news_Json_Response);
				newsResponseList = Parser.parseNewsResponse(news_Json_Response);
				videoResponseList = Parser.parseVideoResponse(news_Json_Response);
				
				AndroidLog.e(TAG, "SetAdapter :----->>>>>");
				newsAdapter = new NewsExpandableAdapter(NewsScreenActivity.this,
						blogResponseList, newsResponseList, videoResponseList);
				expList.setAdapter(newsAdapter);
				// Expands every group so all three sections show at once.
				for (int i = 0; i < newsAdapter.getGroupCount(); i++)
					expList.expandGroup(i);

				try {
					// Parses the text again as a JSON array and discards the result. A failure
					// only prints to standard output, after the adapter is already set.
					new JSONArray(news_Json_Response);

				} catch (JSONException e) {
					System.out.println("Errrr +++ " + e.getMessage());
				}

			}
		}
	}
}
