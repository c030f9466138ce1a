/*
 * Accumulates elapsed milliseconds and a call count across Start/End pairs; each End adds the time
 * since the latest Start.
 */
package com.norlezo.util;

class ProcessingCost {
	public long Cost = 0;
	public int Count = 0;
	
	private long LastMillis = 0;

	ProcessingCost() {
		Cost = 0;
		Count = 0;
	}
	
	ProcessingCost Start(long millis) {
		LastMillis = millis;
		return this;
	}
		
	ProcessingCost End(long millis) {
		Cost += (millis - LastMillis);
		Count++;
		return this;
	}
}
