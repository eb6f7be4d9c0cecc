/*
 * Holds one version-update record as six public String fields, each also reachable through a plain
 * getter and setter that reads or replaces it with no checks.
 */
package com.player.versionupdate;

/**
 * 类名： ApkUpdateinfo
 * 功能： 封装版本信息的实体类
 */
public class ApkUpdateinfo {

	/**
	 * Every field is a String with no default, so any field never set reads as null, and the
	 * update and check statuses are kept as text rather than booleans.
	 */
	public String apkUrl;//下载apk的URL
	public String updatestatus;  //是否强制更新
	public String verNo;         //版本号
	public String checkStatus;   //是否有更新的状态
	public String title;         //apk的title
	public String content;        //apk的content
	
	public String getApkUrl() {
		return apkUrl;
	}
	public void setApkUrl(String url) {
		this.apkUrl = url;
	}
	public String getUpdatestatus() {
		return updatestatus;
	}
	public void setUpdatestatus(String updatestatus) {
		this.updatestatus = updatestatus;
	}
	public String getVerNo() {
		return verNo;
	}
	public void setVerNo(String verNo) {
		this.verNo = verNo;
	}
	public String getCheckStatus() {
		return checkStatus;
	}
	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
