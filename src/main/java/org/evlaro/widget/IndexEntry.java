package org.evlaro.widget;

/**
 * One cell of the player's episode/event grid: source URL, name, episode number, date text,
 * picture, and whether it is checked (1: played/playing, 0: not).
 */
public class IndexEntry {

	private String srcUrl;
	private String srcName;
	private String srcNum;
	/** Date text; empty when the entry has none (the grid then shows its no-date style). */
	private String srcData = "";
	private int srcDrawableID;
	private int checkstatus;

	public String getSrcUrl() {
		return srcUrl;
	}

	public void setSrcUrl(String srcUrl) {
		this.srcUrl = srcUrl;
	}

	public String getSrcName() {
		return srcName;
	}

	public void setSrcName(String srcName) {
		this.srcName = srcName;
	}

	public String getSrcNum() {
		return srcNum;
	}

	public void setSrcNum(String srcNum) {
		this.srcNum = srcNum;
	}

	public String getSrcData() {
		return srcData;
	}

	public void setSrcData(String srcData) {
		this.srcData = srcData;
	}

	public int getsrcDrawableID() {
		return srcDrawableID;
	}

	public int getCheckstatus() {
		return checkstatus;
	}

	public void setCheckstatus(int checkstatus) {
		this.checkstatus = checkstatus;
	}
}
