/*
 * Pairs a parent position with a child position as two public ints.
 */
package com.jalrarex.trafficSpotHK;

class SpinnersInfo {
	public int mParentPos;
	public int mChildPos;
}
