/*
 * Builds display strings for the device's RAM size, data storage size and camera module info. RAM
 * comes from a fixed table keyed by Build.DEVICE, or else from the reported total memory rounded
 * into 512 MB steps and shifted by an optional Build.BOARD offset. The result is cached in static
 * fields after the first call. Storage is rounded up to a power of two in GB. Both sizes go
 * through formatSize, which picks a formatter by SDK level.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.xiaomi.miui.feedback.sdk.reflect.android.os.SystemProperties;

import java.util.HashMap;

public class AboutPhoneUtils {
    /**
     * Byte counts keyed by Build.DEVICE; a hit here skips the memory-based estimate entirely.
     */
    private static final HashMap<String, Long> deviceRamSizes = new HashMap<>();
    /**
     * Byte offsets keyed by Build.BOARD, used only on the estimated path; both entries subtract
     * 512 MB from the rounded result.
     */
    private static final HashMap<String, Long> boardRamOffsets = new HashMap<>();
    /**
     * Zero means not yet computed; the estimated path never yields zero because of the +1 step.
     */
    private static long cachedRamSize = 0;
    private static long cachedTotalRam = 0;

    static {
        deviceRamSizes.put("hwu9200", 1073741824L);
        deviceRamSizes.put("hwu9500", 1073741824L);
        deviceRamSizes.put("maguro", 1073741824L);
        deviceRamSizes.put("ville", 1073741824L);
        deviceRamSizes.put("LT26i", 1073741824L);
        deviceRamSizes.put("ventana", 1073741824L);
        deviceRamSizes.put("stuttgart", 1073741824L);
        deviceRamSizes.put("t03g", 2147483648L);
        deviceRamSizes.put("pisces", 2147483648L);
        deviceRamSizes.put("HM2014501", 1073741824L);
        deviceRamSizes.put("leo", 4294967296L);
        deviceRamSizes.put("HM2014011", 1073741824L);
        deviceRamSizes.put("HM2013022", 1073741824L);
        deviceRamSizes.put("HM2013023", 1073741824L);

        boardRamOffsets.put("lcsh92_wet_xm_td", -536870912L);
        boardRamOffsets.put("lcsh92_wet_xm_kk", -536870912L);
    }

    private static long getTotalRam() {
        if (cachedTotalRam == 0) {
            cachedTotalRam = com.xiaomi.miui.feedback.sdk.reflect.android.os.Process.getTotalMemory();
        }
        return cachedTotalRam;
    }

    private static long getDeviceRamSize() {
        if (cachedRamSize == 0) {
            if (deviceRamSizes.containsKey(Build.DEVICE)) {
                cachedRamSize = (long)deviceRamSizes.get(Build.DEVICE);
            } else {
                // Round the total memory (in KB, plus a 100 MB margin) up to the next 512 MB step
                long totalRamKb = getTotalRam() / 1024;
                // Worked example: 2,900,000 KB plus 102,400 is 3,002,400, which divided by 524,288
                // is 5; adding 1 gives 6 steps of 512 MB, so 3 GB. A total that lands exactly on a
                // step still moves up one step.
                cachedRamSize = (totalRamKb + 102400) / 524288;
                cachedRamSize += 1;
                cachedRamSize *= 512;
                cachedRamSize *= 1024 * 1024;
                if (boardRamOffsets.containsKey(Build.BOARD)) {
                    cachedRamSize += boardRamOffsets.get(Build.BOARD);
                }
            }
        }
        return cachedRamSize;
    }

    public static String getRamSizeText(Context ctx) {
        long raw = getDeviceRamSize();
        return formatSize(ctx, raw);
    }

    public static String formatSize(Context ctx, long size) {
        String formattedSize = null;
        // From Android O on, the 1024-based formatBytes is used; earlier releases use the platform
        // Formatter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            formattedSize = formatBytes(size);
        } else {
            formattedSize = Formatter.formatFileSize(ctx, size);
        }
        return formattedSize;
    }

    public static String getStorageSizeText(Context ctx) {
        StatFs usu = new StatFs(Environment.getDataDirectory().getPath());
        long raw = usu.getBlockSizeLong() * usu.getBlockCountLong();
        // Integer division floors the total to whole GB, so 119.2 GB becomes 119.
        long rawInGB = raw / 1024 / 1024 / 1024;
        long storageSize = 1;
        // Doubles from 1 until it is at least rawInGB, so 119 becomes 128 and 0 becomes 1; the
        // long multiply that follows keeps the byte total from overflowing.
        while (rawInGB > storageSize) {
            storageSize *= 2;
        }
        storageSize *= 1024 * 1024 * 1024;
        return formatSize(ctx, storageSize);
    }

    /*
    * Steps up one unit each time the value exceeds 90% of 1024.
    */
    public static String formatBytes(long bytes) {
        String sc = "%.2f";

        float size = bytes;
        String unit;
        if (size > 921.6) {
            size /= 1024.0F;
            unit = "KB";
        } else {
            unit = "B";
        }
        if (size > 921.6) {
            size /= 1024.0F;
            unit = "MB";
        }
        if (size > 921.6) {
            size /= 1024.0F;
            unit = "GB";
        }
        if (size > 921.6) {
            size /= 1024.0F;
            unit = "TB";
        }
        if (size > 921.6) {
            size /= 1024.0F;
            unit = "PB";
        }
        // Math.ceil rounds the scaled value up before formatting, so the decimals are always zero:
        // 3,221,225,472 bytes scales to 3.0 and prints "3.00GB", while 1,500 bytes scales to 1.46
        // and prints "2.00KB". The decimal separator follows the default locale.
        return String.format(sc, (float) Math.ceil(size)) + unit;
    }

    public static String getCameraModuleInfo() {
        String headerInfo = SystemProperties.getProperty("persist.camera.module.info",
                "");
        String footerInfo = SystemProperties.getProperty("persist.camera.module.infoext",
                "");

        // A null extension is turned into "" so it is not appended as "null".
        if (TextUtils.isEmpty(footerInfo)) {
            footerInfo = "";
        }

        return headerInfo + footerInfo;
    }

}
