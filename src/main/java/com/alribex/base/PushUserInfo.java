/*
 * Holds a user key and three push choices, download, upload and news, all off by default, with
 * getters, setters and a toString that lists all four values.
 */
package com.alribex.base;

public class PushUserInfo {
	//données de l'utilisateur
	String userkey = "";
	//choix du push
	Boolean download = false;
	Boolean upload = false;
	Boolean news = false; 
	
	
	public String getUserkey() {
		return userkey;
	}
	public void setUserkey(String myUserkey) {
		userkey = myUserkey;
	}
	public Boolean getDownload() {
		return download;
	}
	public void setDownload(Boolean myDownload) {
		download = myDownload;
	}
	public Boolean getUpload() {
		return upload;
	}
	public void setUpload(Boolean myUpload) {
		upload = myUpload;
	}
	public Boolean getNews() {
		return news;
	}
	public void setNews(Boolean myNews) {
		news = myNews;
	}
	@Override
	public String toString() {
		return "PushUserInfo [userkey=" + userkey + ", download=" + download
				+ ", upload=" + upload + ", news=" + news + "]";
	}
	
	
	
}
