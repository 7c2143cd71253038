package com.renrenia.jyotish.model;

/**
 * Data cached together with the day it was fetched (formatted with Constants.DATE_FORMAT), so
 * callers can tell whether it is still today's.
 */
public class SaveDateBasedOnDate {
	private final String date;
	private final Object data;

	public SaveDateBasedOnDate(String date, Object data) {
		this.date = date;
		this.data = data;
	}

	public String getDate() {
		return date;
	}

	public Object getData() {
		return data;
	}
}
