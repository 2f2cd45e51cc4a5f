/*
 * Serializable description of one log source, made of a LogType code, a path, optional extra text
 * and package name, and a list of local files. needCatchFullLog picks out the special codes that
 * call for collecting the full log first.
 */
package com.xiaomi.miui.feedback.common.model;

import com.xiaomi.miui.feedback.sdk.gson.NonNullField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志信息
 */
public class LogItem implements Serializable {

    /**
     * Codes stored in LogItem.logType; no range is enforced on that field.
     */
    public interface LogType {
        final static int LOG_PATH = 0;// 日志路径
        final static int WIFI = 1;// wifi详细信息
        final static int GPS = 2;
        final static int SYSTEM_TRACE = 3;
        final static int MTDOOPS = 4;
        /**
         * dump
         */
        final static int CLOUD_DUMP = 5;
        /**
         * daemon dump
         */
        final static int MIUI_DAEMON_DUMP = 6;
        final static int ORIGIN_PHOTO = 7;// 获取原始图片
        /**
         * 从日志提供者获取
         */
        final static int LOG_PROVIDER = 8;
        /**
         * 自定义信息
         */
        final static int CUSTOM_INFO = 9;
        /* 特殊日志类型，表示需要抓全量日志 */
        final static int FULL_LOG_995995 = 995995;
        final static int FULL_LOG_996996 = 996996;
        final static int FULL_LOG_477477 = 477477;
        final static int FULL_LOG_334334 = 334334;
        final static int FULL_LOG_9434 = 9434;
        final static int FULL_LOG_5959 = 5959;
    }

    private static final long serialVersionUID = 4125096758372064208L;

    public String customInfo;// 日志额外信息，可以为null

    public int logType;// 日志类型 LogType
    public String logPath;// 日志所在路径
    public String relativePackageName;// 生成动态日志的packageName
    @NonNullField
    public List<String> preFileList = new ArrayList<String>();// 已生效配置的本地文件列表

    /**
     * 判断是否要先收集整个日志
     * 
     * @return 如果需要全量日志，则返回true，否则返回false
     */
    public boolean needCatchFullLog() {

        // Only the six FULL_LOG codes return true; every other value, including 0 to 9, falls
        // through to false.
        switch (logType) {
            case LogType.FULL_LOG_995995:
            case LogType.FULL_LOG_996996:
            case LogType.FULL_LOG_477477:
            case LogType.FULL_LOG_334334:
            case LogType.FULL_LOG_9434:
            case LogType.FULL_LOG_5959:
                return true;
        }
        return false;
    }

    /**
     * 构造器
     * 
     * @param logType
     * @param logPath
     */
    public LogItem(int logType, String logPath) {
        // customInfo and relativePackageName stay null; preFileList keeps its empty list.
        this.logType = logType;
        this.logPath = logPath;
    }

}
