package com.zaltador.agweather.news.bean;

import java.io.Serializable;

/*
All the getter and setter methods are defined in the class to get the value from 
same class object.
this is the bean class for the video and related data.	
*/

public class VideoBean implements Serializable {
	
	/**
	 * Fixed so that serialized beans stay readable across builds as long as the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fields start as "-" as a placeholder. The setters overwrite it with any value, including
	 * null.
	 */
	private String length = "-";
	private String uploadedAt = "-";
	private String title = "-";
	private String embedCode = "-";
	private String description = "-";
	private String thumbnailURL = "-";
	
	public String getDescription() {
		return description;
	}
	public String getEmbedCode() {
		return embedCode;
	}
	public String getLength() {
		return length;
	}
	public String getThumbnailURL() {
		return thumbnailURL;
	}
	public String getTitle() {
		return title;
	}
	public String getUploadedAt() {
		return uploadedAt;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setEmbedCode(String embedCode) {
		this.embedCode = embedCode;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUploadedAt(String uploadedAt) {
		this.uploadedAt = uploadedAt;
	}
}
