package com.jalrarex.trafficSpotHK.dataLoader;

/**
 * startLoad runs on the scheduler handler's thread with the id given to checkerAddAdapter.
 */
interface ScheduleCheckerAdapter {
	/**
	 * 
	 * @param id
	 *            : user-define id corresponding to data
	 */
	void startLoad(int id);
}
