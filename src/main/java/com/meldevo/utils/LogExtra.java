/*
 * Receives each line Log writes and discards it, as addLog's body is empty.
 */
package com.meldevo.utils;

public class LogExtra {
	
	public static void addLog(String message)
	{
	}
    
}
