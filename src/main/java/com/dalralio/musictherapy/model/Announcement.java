/*
 * Plain holder for an announcement's link, id, image and title; weblink and title start as empty
 * strings, while publishid and image start null.
 */
package com.dalralio.musictherapy.model;

public class Announcement{

	private String weblink="";
	private String publishid;
	private String image;
	private String title="";


	public void Setweblink(String url){
		this.weblink=url;
	}
	public String Getweblink(){
		return weblink;
	}
	public void Setpublishid(String id){
		this.publishid=id;
	}
	public String Getpublishid(){
		return publishid;
	}
	public void Setimage(String image){
		this.image=image;
	}
	public String Getimage(){
		return image;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
