/*
 * Sends the boot and locale-change broadcasts into the app and checks the lasting effects. After
 * boot with com.miui.miservice installed, MainTabActivity is disabled. After a locale change, the
 * cached system-app list is removed from the "systemApp" preferences.
 */
package com.miui.bugreport.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.miui.bugreport.service.Services;
import com.miui.bugreport.testing.Phone;
import com.miui.bugreport.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The boot and locale broadcasts the system sends. */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bootWithTheServiceAppHidesTheLauncherEntry() throws Exception {
        PackageInfo miService = new PackageInfo();
        miService.packageName = "com.miui.miservice";
        // Only the presence of this package name is set up; no other package details are given.
        shadowOf(app.getPackageManager()).installPackage(miService);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // settle lets the receiver's work finish before the component state is read.
        Services.settle();

        // Checks the stored component state, not whether the activity can still be started.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, MainTabActivity.class)));
    }

    @Test
    public void localeChangeDropsTheCachedSystemAppList() throws Exception {
        // commit writes synchronously, so both keys exist before the broadcast is sent.
        app.getSharedPreferences("systemApp", Context.MODE_PRIVATE).edit()
                .putString("systemAppJson", "[{\"title\":\"Settings\"}]").putLong("systemAppLastLoadTime", 1L).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Services.settle();

        // Both the list and its load time must go, so neither is left behind without the other.
        assertFalse(app.getSharedPreferences("systemApp", Context.MODE_PRIVATE).contains("systemAppJson"));
        assertFalse(app.getSharedPreferences("systemApp", Context.MODE_PRIVATE).contains("systemAppLastLoadTime"));
    }
}
