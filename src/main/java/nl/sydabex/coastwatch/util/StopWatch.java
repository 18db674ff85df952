/*
 * Measures total running time in milliseconds over any number of start and stop pairs; each stop
 * adds the finished stretch to the running total.
 */
package nl.sydabex.coastwatch.util;

import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class StopWatch {
	
	private boolean mTimerRunning;
	private long mTimerStart = 0;
	private long mTimerStop = 0;
	private long mTimerTotal = 0;
	
	public boolean isTimerRunning() {
		return mTimerRunning;
	}
	
	public void startTimer() {
		mTimerRunning = true;
		mTimerStart = System.currentTimeMillis();
		Log.d("mTimerStart", "" + mTimerStart);
	}
	
	public void stopTimer() {
		mTimerRunning = false;
		mTimerStop = System.currentTimeMillis();
		mTimerTotal += mTimerStop - mTimerStart;
		Log.d("mTimerStop", "" + mTimerStop);
		Log.d("mTimerTotal", "" + mTimerTotal);
	}
	
	public long getElapsedTime() {
		long time = mTimerTotal;
		if (mTimerRunning) {
			// While running, the open stretch is added too: 3000 ms stored plus 2000 ms since
			// start gives 5000.
			time += System.currentTimeMillis() - mTimerStart;
		}
		return time;
	}
	
	public Calendar getReadableElapsedTime() {
		// In GMT the calendar fields read as the duration itself: 3,725,000 ms gives 01:02:05.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(getElapsedTime());
		return calendar;
	}

}
