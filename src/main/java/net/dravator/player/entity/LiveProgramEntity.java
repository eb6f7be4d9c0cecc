package net.dravator.player.entity;

/** One entry of a radio station's program list: its title and its start time ("HH:mm"). */
public class LiveProgramEntity {

	private String BILL_TITLE;

	private String BILL_START_TIME;

	public String getBILL_TITLE() {
		return BILL_TITLE;
	}

	public void setBILL_TITLE(String bILL_TITLE) {
		BILL_TITLE = bILL_TITLE;
	}

	public String getBILL_START_TIME() {
		return BILL_START_TIME;
	}

	public void setBILL_START_TIME(String bILL_START_TIME) {
		BILL_START_TIME = bILL_START_TIME;
	}
}
