// Stand-in for the maker's common library (org.interlaken): a() is the background executor,
// a(Runnable) runs a task on it (thread.TaskExecutor).
package org.interlaken.common.b;

import org.interlaken.common.thread.TaskExecutor;

public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public void a(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }
}
