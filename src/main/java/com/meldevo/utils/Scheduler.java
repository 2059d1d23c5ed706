/*
 * Lazily creates one shared instance of the threads-package Scheduler on first call, then returns
 * that same instance on later calls.
 */
package com.meldevo.utils;

import java.util.Timer;

public class Scheduler extends Timer {

	private static com.meldevo.utils.threads.Scheduler instance;

	public static com.meldevo.utils.threads.Scheduler getInstance(){
		if ( instance == null ){
			instance = new com.meldevo.utils.threads.Scheduler();
		}
		return instance;
	}
	
}
