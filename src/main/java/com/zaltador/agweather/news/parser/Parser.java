/*
 * Turns one JSON feed string into lists of blog, news and video beans, with one static method per
 * kind. Each method expects a top-level JSON array: element 0 holds a "blogs" array, element 1 a
 * "news" array and element 2 a "videos" array, so the same response string can be passed to all
 * three. Every entry is copied field by field into a new bean, logged, and appended to a fresh
 * list, and no state is shared between calls. Parse failures are printed and swallowed, so callers
 * get a list back, never null.
 */
package com.zaltador.agweather.news.parser;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.news.bean.BlogBean;
import com.zaltador.agweather.news.bean.NewsBean;
import com.zaltador.agweather.news.bean.VideoBean;
import com.zaltador.agweather.utils.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
All the blog and related data (video , news ) are converted from 
JSONARRAY to specified vriable in JSONOBJECT..
*/

public class Parser {
	private static final String TAG = "NewsParser";

	/**
	 * Returns an empty list for a null response. For "[{\"blogs\":[{...},{...}]}, ...]" it returns
	 * two beans in array order. Every one of the twelve keys must be present in each entry, or
	 * getString throws and the catch below ends the loop.
	 */
	public static ArrayList<BlogBean> parseBlogResponse(String response) {

		ArrayList<BlogBean> blogList = new ArrayList<BlogBean>();
		if (response != null) {

			try {
				JSONArray responseArray = new JSONArray(response);
				JSONObject jsonOB = responseArray.getJSONObject(0);
				JSONArray array = jsonOB.getJSONArray("blogs");
				if (array.length() > 0) {

					for (int index = 0; index < array.length(); index++) {
						AndroidLog.e(TAG,
								"Response_BLOG" + array.getJSONObject(index));
						BlogBean blogbean = new BlogBean();

						blogbean.setSummary(array.getJSONObject(index)
								.getString("summary"));
						blogbean.setId(array.getJSONObject(index).getString(
								"id"));
						blogbean.setForumLastPostTime(array.getJSONObject(
								index).getString("forumLastPostTime"));
						blogbean.setRelatedImage(array.getJSONObject(index)
								.getString("relatedImage"));
						blogbean.setAuthor(array.getJSONObject(index)
								.getString("author"));
						blogbean.setTitle(array.getJSONObject(index).getString(
								"title"));
						blogbean.setText(array.getJSONObject(index).getString(
								"text"));
						// publishTime is the only blog field changed on the way in. It is passed
						// through DateUtils.parseLocalTimeZone instead of being stored raw.
						blogbean.setPublishTime(DateUtils
								.parseLocalTimeZone(array.getJSONObject(index)
										.getString("publishTime")));
						blogbean.setArchived(array.getJSONObject(index)
								.getString("archived"));
						blogbean.setForumName(array.getJSONObject(index)
								.getString("forumName"));
						blogbean.setForumLastPostAuthor(array.getJSONObject(
								index).getString("forumLastPostAuthor"));
						blogbean.setForumAuthor(array.getJSONObject(index)
								.getString("forumAuthor"));

						blogList.add(blogbean);
					}

				}
			}

			catch (Exception ex) {
				// Entries added before the failing one stay in blogList, so a bad third entry
				// still yields the first two beans.
				ex.printStackTrace();
			}
		}

		return blogList;

	}

	public static ArrayList<NewsBean> parseNewsResponse(String response) {

		ArrayList<NewsBean> newsList = new ArrayList<NewsBean>();
		if (response != null) {
			try {
				JSONArray responseArray = new JSONArray(response);
				// News is read from index 1 of the top-level array. A response with only one
				// element makes getJSONObject(1) throw, and an empty list is returned.
				JSONObject jsonOB = responseArray.getJSONObject(1);
				JSONArray array = jsonOB.getJSONArray("news");
				if (array.length() > 0) {
					for (int index = 0; index < array.length(); index++) {
						AndroidLog.e(TAG,
								"Response_NEWS" + array.getJSONObject(index));
						NewsBean newsbean = new NewsBean();

						newsbean.setTitle(array.getJSONObject(index)
								.getString("title"));
						newsbean.setSubtitle(array.getJSONObject(index)
								.getString("subtitle"));
						newsbean.setStorySummary(array.getJSONObject(index)
								.getString("storySummary"));
						newsbean.setAuthor(array.getJSONObject(index)
								.getString("author"));
						// The value under "publishDate" goes through DateUtils.parseLocalTimeZone
						// before it is stored, as the blog publish time does.
						newsbean.setPublishdate(DateUtils
								.parseLocalTimeZone(array.getJSONObject(index)
										.getString("publishDate")));
						newsbean.setContent(array.getJSONObject(index)
								.getString("content"));

						AndroidLog.e(TAG,
								"newsbeanTITLE :-----> " + newsbean.getTitle());
						AndroidLog.e(TAG, "newsbeanSUBTITLE :-----> "
								+ newsbean.getSubtitle());
						AndroidLog.e(TAG, "newsbeanSTORYSUMMARY :-----> "
								+ newsbean.getStorySummary());
						AndroidLog.e(TAG,
								"newsbeanAUTHOR :-----> " + newsbean.getAuthor());
						AndroidLog.e(TAG, "newsbeanPUBLISHDATE :-----> "
								+ newsbean.getPublishdate());
						AndroidLog.e(TAG,
								"newsbeanCONTENT :-----> " + newsbean.getContent());

						newsList.add(newsbean);
					}

				}
			}

			catch (Exception ex) {
				// As with blogs, beans parsed before the exception are kept and returned.
				ex.printStackTrace();
			}
		}

		return newsList;

	}

	public static ArrayList<VideoBean> parseVideoResponse(String response) {
		ArrayList<VideoBean> videosList = new ArrayList<VideoBean>();

		if (response != null) {

			try {
				JSONArray responseArray = new JSONArray(response);
				// Videos are read from index 2, so the response needs at least three elements.
				// Unlike blogs and news, no video field is transformed, uploadedAt included.
				JSONObject jsonOB = responseArray.getJSONObject(2);
				JSONArray array = jsonOB.getJSONArray("videos");
				if (array.length() > 0) {
					for (int index = 0; index < array.length(); index++) {
						AndroidLog.e(TAG,
								"Response_VIDEO" + array.getJSONObject(index));
						VideoBean videosbean = new VideoBean();

						videosbean.setLength(array.getJSONObject(index)
								.getString("length"));
						videosbean.setUploadedAt(array.getJSONObject(index)
								.getString("uploadedAt"));
						videosbean.setTitle(array.getJSONObject(index)
								.getString("title"));
						videosbean.setEmbedCode(array.getJSONObject(index)
								.getString("embedCode"));
						videosbean.setDescription(array.getJSONObject(index)
								.getString("description"));
						videosbean.setThumbnailURL(array.getJSONObject(index)
								.getString("thumbnailURL"));

						AndroidLog.e(TAG, "videosbeanLENGTH :-----> "
								+ videosbean.getLength());
						AndroidLog.e(TAG, "videosbeanUPLOADEDAT :-----> "
								+ videosbean.getUploadedAt());
						AndroidLog.e(TAG, "videosbeanTITLE :-----> "
								+ videosbean.getTitle());
						AndroidLog.e(TAG, "videosbeanEMBEDCODE :-----> "
								+ videosbean.getEmbedCode());
						AndroidLog.e(TAG, "videosbeanDESCRIPTION :-----> "
								+ videosbean.getDescription());
						AndroidLog.e(TAG, "videosbeanTHUMBNAILURL :-----> "
								+ videosbean.getThumbnailURL());

						videosList.add(videosbean);
					}

				}
			}

			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// This is logged after the try, so the size is reported even when parsing failed partway.
		AndroidLog.e(TAG, "VideoArraySIZE:----->>>>>" + videosList.size());

		return videosList;

	}

}
