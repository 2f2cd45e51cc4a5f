/*
 * Accumulates elapsed spans over repeated measurements. setStartTime stores its value in endTime
 * and setEndTime stores its value in startTime. computeElapsed therefore returns the setEndTime
 * value minus the setStartTime value and adds it to totalTime; for example, setStartTime(1000) and
 * setEndTime(1500) give 500.
 */
package com.xiaomi.miui.feedback.ui.stat;

public class StopWatch
{
    private long endTime = 0L;
    private long startTime = 0L;
    private long elapsedTime = 0L;

    private long totalTime = 0L;

    public void setEndTime(long currentTimeMillis) {
        this.startTime = currentTimeMillis;
    }

    public void setStartTime(long currentTimeMillis) {
        this.endTime = currentTimeMillis;
    }

    public long computeElapsed() {
        this.elapsedTime = (this.startTime - this.endTime);
        this.totalTime += this.elapsedTime;
        return this.elapsedTime;
    }

    public long getTotalTime() {
        return this.totalTime;
    }
}
