/*
 * Holds one blog or forum entry as twelve string fields with plain getters and setters and no
 * checks on what is stored. Parser.parseBlogResponse builds one bean per JSON entry and fills
 * every field. The class is Serializable, so a whole bean can be written and read back with Java
 * serialization.
 */
package com.zaltador.agweather.news.bean;

import java.io.Serializable;

/*
All the getter and setter methods are defined in the class to get the value from 
same class object.
this is the bean class for the blog and related data.	
*/

public class BlogBean implements Serializable {

	/**
	 * Keeping this at 1L lets a stream written before a field was added still load. Field
	 * initializers do not run on deserialization, so a field missing from that stream comes back
	 * null, not "-".
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each field starts as "-", so a new bean shows a dash rather than null. Setters store
	 * whatever they are given, including null.
	 */
	private String summary = "-";
	private String id = "-";
	private String forumLastPostTime = "-";
	private String relatedImage = "-";
	private String author = "-";
	private String title = "-";
	private String text = "-";
	private String publishTime = "-";
	private String archived = "-";
	private String forumName = "-";
	private String forumLastPostAuthor = "-";
	private String forumAuthor = "-";

	public String getArchived() {
		return archived;
	}

	public String getAuthor() {
		return author;
	}

	public String getForumAuthor() {
		return forumAuthor;
	}

	public String getForumLastPostAuthor() {
		return forumLastPostAuthor;
	}

	public String getForumLastPostTime() {
		return forumLastPostTime;
	}

	public String getForumName() {
		return forumName;
	}

	public String getId() {
		return id;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getRelatedImage() {
		return relatedImage;
	}

	public String getSummary() {
		return summary;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public void setArchived(String archived) {
		this.archived = archived;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setForumAuthor(String forumAuthor) {
		this.forumAuthor = forumAuthor;
	}

	public void setForumLastPostAuthor(String forumLastPostAuthor) {
		this.forumLastPostAuthor = forumLastPostAuthor;
	}

	public void setForumLastPostTime(String forumLastPostTime) {
		this.forumLastPostTime = forumLastPostTime;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setRelatedImage(String relatedImage) {
		this.relatedImage = relatedImage;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
