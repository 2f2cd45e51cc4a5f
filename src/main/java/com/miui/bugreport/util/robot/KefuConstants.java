/*
 * Holds the endpoint URLs and device-info key names used to talk to the customer-service robot
 * server. It also re-exports the kefu library's constant and JSON key types under this package.
 */
package com.miui.bugreport.util.robot;

import com.xiaomi.miui.feedback.sdk.util.DebugUtil;

public class KefuConstants {
    public static class KefuUrl {
        /**
         * Chosen once, when the class initialises. A debug config file wins and supplies its own
         * URL; otherwise RobotUtil.TEST_MODE, set by test flag files, selects the test host. Flag
         * changes made later take effect only after the process restarts.
         */
        public static final String BASE_URL = DebugUtil.hasConfigFile ? com.miui.bugreport.util.DebugUtil.kefuUrl : (RobotUtil.TEST_MODE ? "https://robot-test.example" : "https://feedback.example");
        /**
         * Every endpoint below appends a path to KEFU_URL, so changing BASE_URL moves all of them.
         */
        public static final String KEFU_URL = BASE_URL + "/kefu";
        public static final String ASK_URL = KEFU_URL + "/ask";
        public static final String SEARCH_URL = KEFU_URL + "/search";
        public static final String ENTER_URL = KEFU_URL + "/enter";
        public static final String HELP_URL = KEFU_URL + "/help";
    }

    public static class DeviceInfo {
        /**
         * Key names of the device JSON built by RobotUtil.buildDeviceInfoJson. The server reads
         * these exact strings.
         */
        public static final String MODEL_NAME = "MODEL_NAME";
        public static final String OS_NAME = "OS_NAME";
        public static final String OS_VERSION = "OS_VERSION";
        public static final String LOCALE = "LOCALE";
        public static final String COUNTRY = "COUNTRY";
        public static final String LANGUAGE = "LANGUAGE";
    }

    /**
     * These empty subclasses and sub-interfaces only bring the library's constants into this
     * namespace.
     */
    public static class ForwardType extends com.xiaomi.miui.kefu.KefuConstants.ForwardType {
    }

    public interface ErrorResponse extends com.xiaomi.miui.kefu.KefuConstants.ErrorResponseJson {
    }

    public interface RobotAnswerBase extends com.xiaomi.miui.kefu.KefuConstants.RobotAnswerBaseJson {
    }

    public interface RobotArticleAnswer extends com.xiaomi.miui.kefu.KefuConstants.RobotArticleAnswerJson {
    }

    public interface RobotImageAnswer extends com.xiaomi.miui.kefu.KefuConstants.RobotImageAnswerJson {
    }

    public interface RobotNoAnswer extends com.xiaomi.miui.kefu.KefuConstants.RobotNoAnswerJson {
    }

    public interface RobotTextAnswer extends com.xiaomi.miui.kefu.KefuConstants.RobotTextAnswerJson {
    }

    public interface ForwardAnswer extends com.xiaomi.miui.kefu.KefuConstants.ForwardAnswer {
    }

}
