/*
 * Holds, for one vault contact (contactId), when its calls are to be ended, as KJDB stores it.
 * endCallAll covers all times, and endCallTime1 to endCallTime4 each switch on one window whose
 * bounds sit in the matching pair of time fields. The fields are plain values with no checks, so
 * the order and range of each window are kept by the code that sets and reads them.
 */
package com.zalvivex.secret.c.data;

/**
 * A contact's call blocking settings, stored by KJDB: always, or within four time windows
 * (time1..time8: minutes after midnight, in start/end pairs).
 */
public class EndCallData {
	private int id;
	private int contactId;
	private boolean endCallAll;
	/**
	 * Window n is switched by endCallTimen and bounded by the pair starting at time(2n-1): window
	 * 1 uses time1 and time2, window 4 uses time7 and time8.
	 */
	private boolean endCallTime1;
	private boolean endCallTime2;
	private boolean endCallTime3;
	private boolean endCallTime4;
	/**
	 * Minutes after midnight run from 0 to 1439; for example 22:30 is 22 * 60 + 30 = 1350.
	 */
	private long time1;
	private long time2;
	private long time3;
	private long time4;
	private long time5;
	private long time6;
	private long time7;
	private long time8;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public boolean getEndCallAll() {
		return endCallAll;
	}

	public void setEndCallAll(boolean endCallAll) {
		this.endCallAll = endCallAll;
	}

	public boolean getEndCallTime1() {
		return endCallTime1;
	}

	public void setEndCallTime1(boolean endCallTime1) {
		this.endCallTime1 = endCallTime1;
	}

	public boolean getEndCallTime2() {
		return endCallTime2;
	}

	public void setEndCallTime2(boolean endCallTime2) {
		this.endCallTime2 = endCallTime2;
	}

	public boolean getEndCallTime3() {
		return endCallTime3;
	}

	public void setEndCallTime3(boolean endCallTime3) {
		this.endCallTime3 = endCallTime3;
	}

	public boolean getEndCallTime4() {
		return endCallTime4;
	}

	public void setEndCallTime4(boolean endCallTime4) {
		this.endCallTime4 = endCallTime4;
	}

	public long getTime1() {
		return time1;
	}

	public void setTime1(long time1) {
		this.time1 = time1;
	}

	public long getTime2() {
		return time2;
	}

	public void setTime2(long time2) {
		this.time2 = time2;
	}

	public long getTime3() {
		return time3;
	}

	public void setTime3(long time3) {
		this.time3 = time3;
	}

	public long getTime4() {
		return time4;
	}

	public void setTime4(long time4) {
		this.time4 = time4;
	}

	public long getTime5() {
		return time5;
	}

	public void setTime5(long time5) {
		this.time5 = time5;
	}

	public long getTime6() {
		return time6;
	}

	public void setTime6(long time6) {
		this.time6 = time6;
	}

	public long getTime7() {
		return time7;
	}

	public void setTime7(long time7) {
		this.time7 = time7;
	}

	public long getTime8() {
		return time8;
	}

	public void setTime8(long time8) {
		this.time8 = time8;
	}
}
