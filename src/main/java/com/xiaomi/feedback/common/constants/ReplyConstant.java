/*
 * Maps five reply status ids to Chinese and English labels and builds reverse maps from label to
 * id: one merged across both languages and one for each language. The nested interfaces are empty,
 * and defaultPushExtras carries a single pushType entry.
 */
package com.xiaomi.feedback.common.constants;

import java.util.HashMap;
import java.util.Map;

public class ReplyConstant {
  public interface ReplyStatusCN {
  }

  public interface ReplyStatusEN {
  }

  public interface ReplyStatusId {
  }

  public static final Map<Integer, String> cnStatusNames = new HashMap<Integer, String>() {
    {
      put(1, "已提交");
      put(2, "已回复");
      put(3, "处理中");
      put(4, "请补充");
      put(5, "已解决");
    }
  };

  public static final Map<Integer, String> enStatusNames = new HashMap<Integer, String>() {
    {
      put(1, "Submitted");
      put(2, "Replied");
      put(3, "Working on it");
      put(4, "More info is needed");
      put(5, "Resolved");
    }
  };

  public static final Map<String, Integer> statusIdByName = new HashMap<String, Integer>();

  static {
    for (Map.Entry<Integer, String> entry : cnStatusNames.entrySet()) {
      statusIdByName.put(entry.getValue(), entry.getKey());
    }
    for (Map.Entry<Integer, String> entry : enStatusNames.entrySet()) {
      statusIdByName.put(entry.getValue(), entry.getKey());
    }
  }

  public static final Map<String, Integer> enStatusIdByName = new HashMap<String, Integer>();

  static {
    for (Map.Entry<Integer, String> entry : enStatusNames.entrySet()) {
      enStatusIdByName.put(entry.getValue(), entry.getKey());
    }
  }

  public static final Map<String, Integer> cnStatusIdByName = new HashMap<String, Integer>();

  static {
    for (Map.Entry<Integer, String> entry : cnStatusNames.entrySet()) {
      cnStatusIdByName.put(entry.getValue(), entry.getKey());
    }
  }

  public interface PushExtraKey {
  }

  public interface RedisKey {
  }

  public interface PushType {
  }

  public interface JsonKey {
  }

  public static final Map<String, String> defaultPushExtras = new HashMap<String, String>() {
    {
      put("pushType", "reply");
    }
  };

}
