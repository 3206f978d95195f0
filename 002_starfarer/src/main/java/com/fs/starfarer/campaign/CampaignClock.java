/*
 * Keeps the campaign date in a Gregorian calendar that starts on 1 January of year 206. advance
 * scales elapsed game time into calendar seconds so that secondsPerDay units of game time make one
 * calendar day. The persistent state is the millisecond timestamp, which advance refreshes;
 * readResolve rebuilds the transient calendar from it after loading.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignClockAPI;
import com.fs.util.DoNotObfuscate;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CampaignClock implements CampaignClockAPI, DoNotObfuscate {

	public static float SECONDS_PER_GAME_DAY = 10f;
	
	private static final float SECONDS_PER_REAL_DAY = 24f * 60f * 60f;
	private static final long MILLISECONDS_PER_REAL_DAY = (long)(SECONDS_PER_REAL_DAY * 1000f);	
	private float secondsPerDay = SECONDS_PER_GAME_DAY;
	
	private long timestamp;
	
	/**
	 * Calendar months are zero-based, so month 0 here is January.
	 */
	private transient GregorianCalendar cal = new GregorianCalendar(206, 0, 1);
	
	public CampaignClock() {
		cal = new GregorianCalendar(206, 0, 1);
		
		timestamp = cal.getTimeInMillis();
	}
	
	Object readResolve() {
		cal = new GregorianCalendar();
		cal.setTimeInMillis(timestamp);
		return this;
	}
	
	public void set(int year, int month, int day) {
		cal.set(year, month, day);
	}
	
	public String getDateString() {
		return getShortMonthString() + " " + 
		getDay() + ", c" + getCycle();
	}
	
	public String getShortDate() {
		return getCycle() + "." + getMonth() + "." + getDay();
	}
	
	public String getCycleString() {
		return "c" + getCycle();
	}
	
	
	public void advance(float amount) {
		int seconds;
		// Example: amount 5 with 10 seconds per day gives 5 / 10 * 86400 = 43200 calendar seconds,
		// half a day; fractions of a second are truncated.
		seconds = (int) (amount / secondsPerDay * SECONDS_PER_REAL_DAY);
		
		cal.add(Calendar.SECOND, seconds);
		
		timestamp = cal.getTimeInMillis();
	}
	
	public int getCycle() {
		return cal.get(Calendar.YEAR);
	}
	
	public int getMonth() {
		// Adds one to the zero-based Calendar month, giving 1 to 12.
		return cal.get(Calendar.MONTH) + 1;
	}
	
	public int getDay() {
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getHour() {
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public GregorianCalendar getCal() {
		return cal;
	}

	public float convertToDays(float seconds) {
		return seconds / secondsPerDay;
	}
	
	public float convertToSeconds(float days) {
		return days * secondsPerDay;
	}
	
	public float convertToMonths(float seconds) {
		// Treats every month as 30 days.
		return seconds / secondsPerDay / 30f;
	}
	
	/**
	 * Builds a default clock, then overwrites its timestamp and rebuilds the calendar, so the
	 * result shows the given time.
	 */
	public CampaignClock createClock(long timestamp) {
		CampaignClock clock = new CampaignClock();
		clock.timestamp = timestamp;
		clock.readResolve();
		return clock;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public float getElapsedDaysSince(long startTimestamp) {
		// A zero start means none was recorded, and it reads as infinitely long ago.
		if (startTimestamp == 0) return Float.MAX_VALUE;
		
		// Millisecond difference over 86,400,000; main advances by 100, which is 10 days, and so
		// prints 10.0.
		double db = ((double)(getTimestamp() - startTimestamp))/((double) MILLISECONDS_PER_REAL_DAY);
		if (db > Float.MAX_VALUE) return Float.MAX_VALUE;
		return (float) db;
	}
	
	public String getMonthString() {
		switch (getMonth()) {
		case 1: return " 1月";
		case 2: return " 2月";
		case 3: return " 3月";
		case 4: return " 4月";
		case 5: return " 5月";
		case 6: return " 6月";
		case 7: return " 7月";
		case 8: return " 8月";
		case 9: return " 9月";
		case 10: return "10月";
		case 11: return "11月";
		case 12: return "12月";
		}
		return "未知：[" + getMonth() + "] ";
	}

	
	public String getShortMonthString() {
		switch (getMonth()) {
		case 1: return " 1月";
		case 2: return " 2月";
		case 3: return " 3月";
		case 4: return " 4月";
		case 5: return " 5月";
		case 6: return " 6月";
		case 7: return " 7月";
		case 8: return " 8月";
		case 9: return " 9月";
		case 10: return "10月";
		case 11: return "11月";
		case 12: return "12月";
		}
		return "未知：[" + getMonth() + "] ";
	}

	public float getSecondsPerDay() {
		return secondsPerDay;
	}
	
	public static void main(String [] args) {
		CampaignClock clock = new CampaignClock();
		long l = clock.getTimestamp();
		
		clock.advance(100f);
		
		System.out.println(clock.getElapsedDaysSince(l));
		System.out.println(clock.getShortMonthString());
	}
}
