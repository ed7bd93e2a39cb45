/*
 * Holds a fixed number of ThreadManager instances, indexed from zero, and forwards each call to
 * the one chosen by threadId.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ThreadManagerCollections {
	
	private List<ThreadManager> mThreadManager = 
		Collections.synchronizedList(new ArrayList<ThreadManager>());
	
	/**
	 * The count is fixed here, since nothing adds or removes managers later, so a threadId of size
	 * or more makes List.get throw.
	 */
	public ThreadManagerCollections(int size) {
		
		for (int i =0; i < size; i++)
			mThreadManager.add(new ThreadManager());
	}
	
	
	public ThreadManager getThreadManager(int threadId) {
		return mThreadManager.get(threadId);
	}
	
	
	public void addThreadStack(int threadId, Chore chore) {
		mThreadManager.get(threadId).addThreadStack(chore);
	}


	public void flushThread(int threadId) {
		mThreadManager.get(threadId).flushThread();
	}
	
	
	/**
	 * Flushes each manager in index order; the managers themselves stay in the list.
	 */
	public void flushAllThreads() {
		for (int i = 0; i < mThreadManager.size(); i++)
			mThreadManager.get(i).flushThread();
	}


	public void insertTask(int threadId, Object userObject) {
		mThreadManager.get(threadId).insertTask(userObject);
	}
}
