/*
 * A Serializable holder of one story's text fields. Each field starts as "-" rather than null, so
 * a story lacking a field still shows a dash, and getters return null only after a setter is given
 * null.
 */
package com.zaltador.agweather.news.bean;

import java.io.Serializable;

/*
this is the bean class for the news and related data.
*/

public class NewsBean implements Serializable {
	/**
	 * Fixed, so stored forms stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String title = "-";
	private String subtitle = "-";
	private String storySummary = "-";
	private String author = "-";
	private String publishdate = "-";
	private String content = "-";

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getStorySummary() {
		return storySummary;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setStorySummary(String storySummary) {
		this.storySummary = storySummary;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
