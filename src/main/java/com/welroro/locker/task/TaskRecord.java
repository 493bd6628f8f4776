/*
 * Holds thread-count and execution-time statistics for a pool, with the minima starting at
 * Long.MAX_VALUE and the other values at -1. Equality, hashing and the text form use only
 * maxThreadNum, totalExecuteTime, maxExecuteTime and minExecuteTime. minThreadNum and
 * lastExecuteTime never affect them.
 */
package com.welroro.locker.task;

import java.io.Serializable;

public class TaskRecord implements Serializable{

    /**
     * 最小的线程数量
     */
    private long minThreadNum = Long.MAX_VALUE;

    /**
     * 最大的线程数量
     */
    private long maxThreadNum = -1;

    /**
     * 总共执行的时间
     */
    private long totalExecuteTime = -1;

    /**
     * 最长执行的时间
     */
    private long maxExecuteTime = -1;

    /**
     * 最短执行的时间
     */
    private long minExecuteTime = Long.MAX_VALUE;

    /**
     * 最后一次执行时间
     */
    private long lastExecuteTime = -1;


    /**
     * Two records are equal when those four fields match, which keeps equals consistent with
     * hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TaskRecord  other = (TaskRecord ) obj;
        if (maxThreadNum != other.maxThreadNum)
            return false;
        if (totalExecuteTime != other.totalExecuteTime)
            return false;
        if (maxExecuteTime != other.maxExecuteTime)
            return false;
        if (minExecuteTime != other.minExecuteTime)
            return false;
        return true;
    }

    /**
     * Each field is folded in as 31 times result plus the field cast to int, and the cast keeps
     * the low 32 bits. In a fresh record every folded field casts to -1, so the steps give 30,
     * 929, 28798 and finally 892737.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) maxThreadNum;
        result = prime * result + (int) totalExecuteTime;
        result = prime * result + (int) maxExecuteTime;
        result = prime * result + (int) minExecuteTime;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AsynTaskRecord Information [");
        builder.append("MaxThreadNum=");
        builder.append(maxThreadNum);
        builder.append("ms, ");
        builder.append("TotalExecuteTime=");
        builder.append(totalExecuteTime);
        builder.append("ms, ");
        builder.append("MaxExecuteTime=");
        builder.append(maxExecuteTime);
        builder.append("ms, ");
        builder.append("MinExecuteTime=");
        builder.append(minExecuteTime);
        builder.append("]");
        return builder.toString();
    }
}
