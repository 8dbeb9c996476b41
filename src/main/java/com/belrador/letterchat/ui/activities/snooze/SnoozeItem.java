/*
 * Holds one snooze preset as a Calendar day-of-week, hour and minute; the two shorter constructors
 * leave week at 0.
 */
package com.belrador.letterchat.ui.activities.snooze;

import java.io.Serializable;

public class SnoozeItem implements Serializable{
	public int week;
	public int hour;
	public int min;

	public SnoozeItem(int week, int hour, int min) {
		super();
		this.week = week;
		this.hour = hour;
		this.min = min;
	}
	
	public SnoozeItem(int hour, int min) {
		super();
		this.hour = hour;
		this.min = min;
	}
	
	public SnoozeItem(){};

	
	
}
