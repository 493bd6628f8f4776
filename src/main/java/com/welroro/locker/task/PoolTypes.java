/*
 * Names the three pool kinds that ExecutorFactory uses to size thread pools.
 */
package com.welroro.locker.task;

import java.io.Serializable;

public class PoolTypes {
    public enum PoolType implements Serializable {
        CPU,
        HIGH_IO,
        LOW_IO
    }

}
