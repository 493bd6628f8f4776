/*
 * Wraps a Runnable so it can be ordered in a PriorityBlockingQueue, where the lower priority
 * number is taken first.
 */
package com.welroro.locker.task;

public class PrioritizedTask implements Comparable<Object>, Runnable {

    public int priority = 5; // 这里定义的是优先级，数字越小代表执行的优先级越高
    private Runnable task;

    public PrioritizedTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public int compareTo(Object another) { // Task A compare with Task B
        // Priorities 3 and 5 give -1, so the task with 3 goes first; any other kind of object
        // compares as equal.
        if (another instanceof PrioritizedTask) {
            return priority < ((PrioritizedTask) another).priority ? -1 :
                    priority > ((PrioritizedTask) another).priority ? 1 : 0;
        }
        return 0;
    }
}
