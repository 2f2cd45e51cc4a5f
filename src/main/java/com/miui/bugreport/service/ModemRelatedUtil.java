/*
 * Declares static constants that are computed once at class load. They are platform flags from
 * DebugUtil.platform, a flag for whether ReflectClass.forName finds
 * com.miui.modemlog.ModemLogService, and fixed sets of package names and device codenames.
 */
package com.miui.bugreport.service;

import com.miui.bugreport.reflect.ReflectClass;
import com.miui.bugreport.util.DebugUtil;

import java.util.HashSet;
import java.util.Set;

public class ModemRelatedUtil {
    interface Platform {
    }

    /**
     * DebugUtil.platform must be non-null when this class initialises, or equals throws.
     */
    private static final boolean isSongPlatform = DebugUtil.platform.equals("song");
    private static final boolean isQcomPlatform = DebugUtil.platform.equals("qcom");

    private static final String[] logAssistantPackages =
            new String[] {"com.pinecone.logassistant"};
    /**
     * Double-brace initialisation creates an anonymous HashSet subclass whose instance initialiser
     * adds the entries.
     */
    private static final Set<String> modemRelatedPackages =
            new HashSet <String>()
            {{
                add("com.miui.device.powerconsuming");
                add("com.miui.device.signal");
                add("com.android.phone");
            }};

    private static final String[] phonePackages = new String[] {"com.android.phone"};

    private static final Set<String> signalPackages =
            new HashSet <String>()
            {{
                add("com.miui.device.signal");
                add("com.android.phone");
            }};

    /**
     * Evaluated once, when the class is loaded.
     */
    private static final boolean hasModemLogService =
            ReflectClass.forName("com.miui.modemlog.ModemLogService") != null;

    private static final Set<String> deviceCodenames =
            new HashSet <String>()
            {{
                add("sagit");
                add("jason");
            }};

}
