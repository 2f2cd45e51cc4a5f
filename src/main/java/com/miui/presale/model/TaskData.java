/*
 * One pre-sale log task, as parsed from push JSON and stored in the task database; its status
 * records how far the service's steps have progressed.
 */
package com.miui.presale.model;

public class TaskData {
    public int id;

    public int taskId;

    public String device;

    public boolean isWifi;

    public String logType;

    public String logBufferConfig;

    public int taskStatus;

    public String logPath;

    public String logUrl;

    public long taskCreateTime = System.currentTimeMillis();

    /**
     * The service compares these codes numerically, so they are ordered by step, and each failed
     * code is its step's code plus 100.
     */
    public interface TaskStatus {
        int INIT = 0;
        int SUCCESS = 10000;
        int COLLECTING_LOG = 1000;
        int COLLECT_LOG_FAILED = 1100;
        int UPLOADING_LOG = 2000;
        int UPLOAD_LOG_FAILED = 2100;
        int UPDATING_LOG_URL = 3000;
        int UPDATE_LOG_URL_FAILED = 3100;
    }
}
