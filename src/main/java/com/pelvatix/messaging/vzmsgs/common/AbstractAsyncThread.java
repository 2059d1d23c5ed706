/*
 * Runs a subclass's execute on a background-priority worker thread, once per wake-up.
 * startOrResume creates the thread the first time and after shutdown; otherwise it sets pending
 * and notifies. shutdown sets cancelled and shutdown, calls destory, and notifies, all under lock.
 * cancel only sets a flag for execute to poll.
 */
package com.pelvatix.messaging.vzmsgs.common;

import app.platform.common.util.logging.Log2;

public abstract class AbstractAsyncThread implements Runnable{
  
  private  static int threadCount;
  
  private Thread thread;
  private String taskName;
  
  protected  boolean cancelled;
  private boolean running,shutdown,pending;
  
  protected Object lock = new Object();
  
  public AbstractAsyncThread(String taskName) {
    this.taskName = taskName;
  }
  
  private void createThread(){
   this.running=false;
   this.cancelled=false;
   this.shutdown = false;
   // threadCount is static, so names are numbered across all instances, e.g. taskName-1 then
   // taskName-2.
   thread = new Thread(this,taskName+"-"+(++threadCount));
   this.thread.start();
  }
  
  public final void cancel(){
    synchronized (lock) {
    	this.cancelled=true;
	}
  }
  
  public boolean isCancelled() {
    return cancelled;
  }

  public boolean isShutdown() {
    return shutdown;
  }
  
  @Override
  public void run() {
    running=true;
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    try {
        // Each pass runs execute once and then waits until startOrResume or shutdown has been called
        // before checking shutdown again.
        while(!shutdown){
    		execute();
    		synchronized (lock) {
    			while(!shutdown && !pending){
    				lock.wait();
    			}
    			pending=false;
    		}
        }
      } catch (Exception e) {
            Log2.error(AbstractAsyncThread.class,
    				"run():" + taskName, e);
      }finally{
          running = false;
     }
  }
  
  public void shutdown(){
  	synchronized (lock) {
  		cancelled = true;
        shutdown=true;
        destory();
    	lock.notify();
  	}
  }
  
  public final void startOrResume(){
    synchronized (lock) {
      // With no thread yet, or after shutdown, a fresh thread is started instead of waking the old
      // one.
      if(this.shutdown || thread == null){
        this.shutdown=false;
        createThread();
      }else{
        pending=true;
        lock.notify();
      }
    }
  }
  
  protected abstract void execute();
  
  protected abstract void destory();
}
