/*
 * Counts live screens and can end the process once none remain. Screens call register and
 * unregister. When the list empties, a background thread waits ten seconds and then, holding the
 * class lock, checks the list again before killing the process.
 */
package com.zendara.tools.locker.process;

import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class ProcessLifecycleMonitor {
    
	private static final String TAG = ProcessLifecycleMonitor.class.getSimpleName();

	private static ProcessLifecycleMonitor instance;
	
	private static String currentProcessName;
	
	private final synchronized static ProcessLifecycleMonitor getInstance() {
		if (instance == null) {
			instance = new ProcessLifecycleMonitor();
		}
		return instance;
	}

	private ProcessLifecycleMonitor() {
	}
	
	/**
	 * Static synchronized methods lock the class object, the same lock the countdown thread takes,
	 * so its check never interleaves with a register or unregister.
	 */
	public synchronized static void register(String page, Integer hashCode) {
		getInstance().register0(page, hashCode);
	}
	public synchronized static void unregister(String page, Integer hashCode, String processName) {
	    // Only the most recent caller's process name is kept, and the countdown reads it when it
	    // fires.
	    currentProcessName = processName;
		getInstance().unregister0(page, hashCode);
	}
	
	private List<Integer> activeList = new ArrayList<Integer>();
	
	private void register0(String page, Integer hashCode) {
		activeList.add(hashCode);
	}
	private void unregister0(String page, Integer hashCode) {
		activeList.remove(hashCode);
		scheduleKill();
	}
	
	private Thread thread;
	
	private void scheduleKill() {
		if (activeList.size() == 0) {
			if (thread != null) {
				// Interrupting a sleeping countdown makes sleep throw, which its catch absorbs, so
				// only the newest countdown can kill.
				thread.interrupt();
			}
			thread = new Thread(checkRunnable);
			thread.start();
		}	
	}
	
	// Kills the process if no activity is registered again within ten seconds,
	// unless the stored name is the ":kgd" process.
	private Runnable checkRunnable = new Runnable() {

		public void run() {
			try {
				Thread.sleep(10000);
				synchronized (ProcessLifecycleMonitor.class) {
				if (activeList.size() == 0) {
                    if (!"com.zendara.tools.locker:kgd".equals(currentProcessName)) {
                        Process.killProcess(Process.myPid());
                    }
				}
				}
			} catch(Exception fallThrough) {
			}
		}
	};

}
