/*
 * Finds the subscription id of the SIM in a given slot, and returns -1 when none can be found.
 * With READ_PHONE_STATE it asks PhoneUtil first. Without that permission, or when PhoneUtil
 * returns -1, it falls back to a reflective call to SubscriptionManager.getSubId. If that also
 * yields -1, it uses a method chosen by API level: default-subscription matching on API 29+, a
 * single-ready-SIM check on API 26 to 28, and the legacy method below that. Every step logs what
 * it tried through PhoneNumberKeepLogger.
 */
package com.xiaomi.phonenum.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.xiaomi.phonenum.phone.PhoneInfoManager;
import com.xiaomi.phonenum.phone.PhoneUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class SubId {
    private static int getSubIdLegacy(TelephonyManager tm, int slotIndex) {
        return -1;
    }

    /**
     * slotIndex is the physical SIM slot, counted from 0. The result is a subscription id, or -1.
     */
    public static int getSubId(Context context, int slotIndex) {
        PhoneNumberKeepLogger.info("SubId", "get sub id with slotIndex=" + slotIndex);
        PhoneUtil phoneUtil = PhoneInfoManager.getPhoneUtil(context);
        if (phoneUtil.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            PhoneNumberKeepLogger.info("SubId","get sub id with permission");
            int subId = phoneUtil.getSubIdForSlotIndex(slotIndex);
            PhoneNumberKeepLogger.info("SubId","subId="+subId);
            // -1 is the value SubscriptionManager uses for no valid subscription. It triggers the
            // permission-free path rather than being returned at once.
            if (subId == -1) {
                return getSubIdWithoutPermission(context, slotIndex);
            } else {
                return subId;
            }
        } else {
            return getSubIdWithoutPermission(context, slotIndex);
        }
    }

    private static int getSubIdWithoutPermission(Context context, int slotIndex) {

        PhoneNumberKeepLogger.info("SubId","get sub id without permission slotIndex="+slotIndex);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int reflectionSubId = -1;
        // The reflective lookup is only tried on API 21+. Below that, reflectionSubId stays -1 and
        // the version-based methods decide.
        if (Build.VERSION.SDK_INT >= 21) {
            reflectionSubId = getSubIdByReflection(tm, slotIndex);
            PhoneNumberKeepLogger.info("SubId","reflection subId="+reflectionSubId);
        }
        if (reflectionSubId != -1) {
            return reflectionSubId;
        }
        int subId;
        // The checks run from newest to oldest API, so each device takes exactly one branch. For
        // example, API 28 skips the defaults method and uses the SIM-state check.
        if (Build.VERSION.SDK_INT >= 29) {
            subId = getSubIdFromDefaults(tm, slotIndex);
        } else if (Build.VERSION.SDK_INT >= 26) {
            subId = getSubIdFromSimState(tm, slotIndex);
        } else {
            subId = getSubIdLegacy(tm, slotIndex);
        }

        PhoneNumberKeepLogger.info("SubId","sdkInt="+Build.VERSION.SDK_INT+", subId="+subId);

        return subId;
    }

    @SuppressLint("InlinedApi") // 在getSubIdWithoutPermission 已经处理了
    private static int getSubIdFromDefaults(TelephonyManager tm, int slotIndex) {
        // Guard for callers that skip the version check; getSubIdWithoutPermission only calls this
        // on API 29+.
        if (Build.VERSION.SDK_INT < 29) {
            throw new IllegalStateException("sdk int not satisfied");
        }

        int defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (SubscriptionManager.getSlotIndex(defaultDataSubId) == slotIndex) {
            return defaultDataSubId;
        }

        int defaultSmsSubId = SubscriptionManager.getDefaultSmsSubscriptionId();
        if (SubscriptionManager.getSlotIndex(defaultSmsSubId) == slotIndex) {
            return defaultSmsSubId;
        }

        int defaultVoiceSubId = SubscriptionManager.getDefaultVoiceSubscriptionId();
        if (SubscriptionManager.getSlotIndex(defaultVoiceSubId) == slotIndex) {
            return defaultVoiceSubId;
        }

        int defaultSubId = SubscriptionManager.getDefaultSubscriptionId();
        if (SubscriptionManager.getSlotIndex(defaultSubId) == slotIndex) {
            return defaultSubId;
        }
        return -1;
    }

    /**
     * Calls the non-SDK static method SubscriptionManager.getSubId(int) by reflection. A slot maps
     * to an id only when the array returned has exactly one element; an empty or multi-element
     * array gives -1.
     */
    private static int getSubIdByReflection(TelephonyManager tm, int slotIndex) {
        if (Build.VERSION.SDK_INT < 21) {
            throw new IllegalStateException("sdk int not satisfied");
        }
        try {
            Class<?> smClass = Class.forName("android.telephony.SubscriptionManager");
            Method getSubIdMethod = smClass.getMethod("getSubId", int.class);
            getSubIdMethod.setAccessible(true);
            Object ret = getSubIdMethod.invoke(null, slotIndex);
            if (ret == null) {
                PhoneNumberKeepLogger.error("SubId", "SubIdReflection ret=null");
                return -1;
            } else if (ret instanceof long[]) {
                PhoneNumberKeepLogger.info("SubId", "SubIdReflection ret=" + Arrays.toString((long[]) ret));
                long[] subIds = (long[]) ret;
                if (subIds.length != 1) {
                    return -1;
                } else {
                    return (int) subIds[0];
                }
            } else if (ret instanceof int[]) {
                PhoneNumberKeepLogger.info("SubId","SubIdReflection ret="+ Arrays.toString((int[]) ret));
                int[] subIds = (int[]) ret;
                if (subIds.length != 1) {
                    return -1;
                } else {
                    return subIds[0];
                }
            } else {
                return -1;
            }
        } catch (NoSuchMethodException e) {
            PhoneNumberKeepLogger.error("SubId", "getSubIdByReflection", e);
        } catch(InvocationTargetException e) {
            PhoneNumberKeepLogger.error("SubId", "getSubIdByReflection", e);
        } catch(IllegalAccessException e) {
            PhoneNumberKeepLogger.error("SubId", "getSubIdByReflection", e);
        } catch(ClassNotFoundException e) {
            PhoneNumberKeepLogger.error("SubId", "getSubIdByReflection", e);
        } catch(SecurityException e) {
            PhoneNumberKeepLogger.error("SubId", "getSubIdByReflection", e);
        }
        return -1;
    }

    @SuppressLint("InlinedApi") // 在getSubIdWithoutPermission 已经处理了
    private static int getSubIdFromSimState(TelephonyManager tm, int slotIndex) {
        if (Build.VERSION.SDK_INT < 26) {
            throw new IllegalStateException("sdk int not satisfied");
        }

        boolean simReady = false;
        // Each slot from 0 to getPhoneCount()-1 is checked. A slotIndex outside that range can
        // never match, so the method returns -1.
        int telephonyCounter = tm.getPhoneCount();
        int insertedSimCount = 0;
        for (int i = 0; i < telephonyCounter; i++) {
            int state = tm.getSimState(i);
            if (state == TelephonyManager.SIM_STATE_READY) {
                insertedSimCount++;
                if (i == slotIndex) {
                    simReady = true;
                }
            }
        }
        if (!simReady) {
            PhoneNumberKeepLogger.error("SubId", "slotIndex=" + slotIndex + " sim not ready");
            return -1;
        } else if (insertedSimCount != 1) {
            PhoneNumberKeepLogger.error("SubId", "insertedSimCount=" + insertedSimCount);
            return -1;
        }

        // With a single ready SIM in slotIndex, the first default id that is not -1 is taken as
        // that slot's id, without checking its slot.
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (subId != -1) {
            return subId;
        }
        subId = SubscriptionManager.getDefaultSmsSubscriptionId();
        if (subId != -1) {
            return subId;
        }
        subId = SubscriptionManager.getDefaultVoiceSubscriptionId();
        if (subId != -1) {
            return subId;
        }
        subId = SubscriptionManager.getDefaultSubscriptionId();
        if (subId != -1) {
            return subId;
        }

        return -1;
    }
}
