/*
 * Default on/off states for three service features; only manualCustomerService starts enabled.
 */
package com.xiaomi.feedback.common.constants;

import java.util.HashMap;
import java.util.Map;

public class SwitchConstants {

  public interface Service {
  }

  /**
   * Looking up an absent key returns null, which throws if unboxed to boolean.
   */
  public static final Map<String, Boolean> switches = new HashMap<String, Boolean>() {
    {
      put("problemCheck", false);
      put("onlineCustomerService", false);
      put("manualCustomerService", true);
    }
  };

}
