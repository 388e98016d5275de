/*
 * Supplies the three-section list on the news screen: a fixed header array gives the groups Blogs,
 * News and Videos, and each group's rows come from the matching list given to the constructor. The
 * group position serves both as the index into headerArray and as the selector for which list
 * getChildView and getChildrenCount read. Groups 0, 1 and 2 must therefore stay aligned with
 * blogData, newsData and videosData and with the click handling in NewsScreenActivity. Each row
 * shows two text lines, a title and a date.
 */
package com.zaltador.agweather.news.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.R;
import com.zaltador.agweather.news.bean.BlogBean;
import com.zaltador.agweather.news.bean.NewsBean;
import com.zaltador.agweather.news.bean.VideoBean;

import java.util.ArrayList;

public class NewsExpandableAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "NewsExpandableAdapter";
    private Context myContext = null;
    /**
     * Shared view references, reassigned on every getGroupView or getChildView call; they carry no
     * state between calls.
     */
    private TextView newsHeader = null, newsTextOne = null, newsTextTwo = null;
    private ArrayList<BlogBean> blogData = null;
    private ArrayList<NewsBean> newsData = null;
    private ArrayList<VideoBean> videosData = null;
    private String headerArray[] = { "Blogs", "News", "Videos" };

    public NewsExpandableAdapter(Context context,
			ArrayList<BlogBean> blogData,
			ArrayList<NewsBean> newsData,
			ArrayList<VideoBean> videosData) {
    	 	super();
	        this.myContext = context;
	        this.blogData = blogData;
	        this.newsData = newsData;
	        this.videosData = videosData;
	        // Calling size() here requires newsData and videosData to be non-null. blogData is not
	        // touched until a row is drawn.
	        AndroidLog.e(TAG, "NewsDataSize"+newsData.size());
	        AndroidLog.e(TAG, "VideoDataSize"+videosData.size());
	}

	@Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) myContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when the list offers no recycled row. A reused row keeps its old text
            // until the branch below overwrites both lines.
            convertView = inflater.inflate(R.layout.newsscreen_child_row, null);
        }
        
        newsTextOne = (TextView) convertView.findViewById(R.id.txtView_newsTextViewOne);
        newsTextTwo = (TextView) convertView.findViewById(R.id.txtView_newsTextViewTwo);
        if(groupPosition==0){
        	// childPosition is in range because getChildrenCount returned the size of this same
        	// list.
        	newsTextOne.setText(blogData.get(childPosition).getTitle());
        	newsTextTwo.setText(blogData.get(childPosition).getPublishTime());}
        else if(groupPosition==1){
        	newsTextOne.setText(newsData.get(childPosition).getSubtitle());
        	newsTextTwo.setText(newsData.get(childPosition).getPublishdate());}
        else if(groupPosition==2){
        	newsTextOne.setText(videosData.get(childPosition).getTitle());
        	newsTextTwo.setText(videosData.get(childPosition).getUploadedAt());}
        
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every row and group reports id 0, and hasStableIds returns false, so the list does not
        // rely on ids.
        return 0L;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	int arraySize=0;
    	// Picks the list matching the group. Any position beyond the three sections yields 0
    	// children.
    	if(groupPosition==0)
        arraySize = blogData.size();
    	else if(groupPosition==1)
        arraySize = newsData.size();
    	else if(groupPosition==2)
        arraySize = videosData.size();
    	else
    	arraySize = 0;
        return arraySize;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0L;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) myContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.newsscreen_group_row, null);

        }

        newsHeader = (TextView) convertView.findViewById(R.id.txtView_newsHeader);
        // groupPosition indexes headerArray directly. getGroupCount returns its length, so
        // positions run from 0 to 2.
        newsHeader.setText(headerArray[groupPosition]);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        return headerArray.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
