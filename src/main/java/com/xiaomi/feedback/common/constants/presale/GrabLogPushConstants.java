/*
 * Groups three nested interfaces that declare no constants.
 */
package com.xiaomi.feedback.common.constants.presale;

public class GrabLogPushConstants {

  public static interface PushConfig {
  }

  public interface LogType {
  }

  public static interface LogDataField {
  }

}
