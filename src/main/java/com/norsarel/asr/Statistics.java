/*
 * Counts requests and failures for one named connection, overall and per message type, and adds up
 * the time spent. It is Serializable so the counters can be written to and read back from a file.
 */
package com.norsarel.asr;

import java.io.Serializable;

public class Statistics implements Serializable {
	private static final long serialVersionUID = 1111111300000100001L;
	public static final int TYPE_AUTORIZACION  = 0;
	public static final int TYPE_REVERSA       = 1;
	public static final int TYPE_ANULACION     = 2;
	public static final int TYPE_SAF           = 3;
	public static final int TYPE_QUERY         = 4;


	private final String name;
	private int total;
	private int failed;
	private long timeSpent;
	/**
	 * Indexed by the TYPE_ constants, 0 to 4.
	 */
	private int[] totalPerType  = new int[5];
	private int[] failedPerType = new int[5];



	Statistics(String name) {
		this.name = name;
	}
	
	String getName() {
		return name;
	}
	
	int getTotal() {
		return total;
	}

	int getFailed() {
		return failed;
	}

	long getTimeSpent() {
		return timeSpent;
	}	

	int getTotalPerType(int type) {
		return totalPerType[type];
	}

	int getFailedPerType(int type) {
		return failedPerType[type];
	}

	/**
	 * For example, update(true, 120, TYPE_REVERSA) adds 120 to timeSpent and adds one to failed,
	 * failedPerType[1], total and totalPerType[1].
	 */
	void update(boolean failed, long totalTime, int type) {
		timeSpent += totalTime;
		if (failed) {
			this.failed++;
			failedPerType[type]++;
		}
		total++;
		totalPerType[type]++;	
	}

	public int getTypeSize() {
		return totalPerType.length;
	}
	
	
}
