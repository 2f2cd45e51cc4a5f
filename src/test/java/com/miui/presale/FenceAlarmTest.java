/*
 * Runs FenceAlarmService twice against shadow system services. The first run happens as at boot:
 * the first GPS fix is taken as the store and a wakeup alarm is armed. The second run comes when
 * that alarm fires, after the clock has moved two hours and the fix has moved north. Locations are
 * fed as the shadow LocationManager's last known GPS fix, alarms are read from ShadowAlarmManager,
 * and the fired alarm's service start is taken with Services.next and then run.
 */
package com.miui.presale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.miui.bugreport.R;
import com.miui.bugreport.service.Services;
import com.miui.bugreport.testing.Phone;
import com.miui.presale.service.FenceAlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/** The store fence: a 2 h alarm checks where the phone is and warns once it has left the store. */
@RunWith(RobolectricTestRunner.class)
public class FenceAlarmTest {
    /**
     * 7,200,000 ms; alarm trigger times are compared against elapsedRealtime plus this.
     */
    private static final long TWO_HOURS = 2 * 3600 * 1000L;
    private Application app;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        Host.startApp(app);
        // The location permissions and an enabled GPS provider let the service read the last known
        // fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void alarmReArmsAndWarnsOnceThePhoneIsFarFromTheStore() throws Exception {
        // Started as the boot receiver starts it: the first fix is the store.
        at(39.9042, 116.4074);
        start(new Intent("miui.intent.action.RESPOND_VIA_MESSAGE").setPackage(app.getPackageName()));
        // No warning after the first run; id 15 is the notification the leaving warning uses
        // below.
        assertNull(shadowOf(notifications()).getNotification(15));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm is armed on the elapsed clock with wakeup, exactly two hours from now.
        assertEquals(SystemClock.elapsedRealtime() + TWO_HOURS, alarm.getTriggerAtMs());

        // Two hours later the phone is 5 km away when the alarm goes off.
        at(39.9492, 116.4074);
        // Moves the clock forward two hours so the alarm is due when it is fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TWO_HOURS));
        // The new fix moved 0.045 degrees of latitude, about 5 km north at roughly 111 km per
        // degree.
        alarms().fireAlarm(alarm);
        // Firing sends the alarm's PendingIntent, which starts the fence service again; that start
        // is checked and then run by hand.
        Intent started = Services.next(app);
        assertEquals(FenceAlarmService.class.getName(), started.getComponent().getClassName());
        start(started);
        Notification leaving = shadowOf(notifications()).getNotification(15);
        assertEquals(app.getString(R.string.presale_leaving_notification_title), leaving.extras.getString(Notification.EXTRA_TITLE));
        // After warning, the alarm is armed again two hours past the advanced clock.
        alarm = alarms().peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + TWO_HOURS, alarm.getTriggerAtMs());
    }

    private void at(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current wall time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void start(Intent intent) {
        // Each call builds a new service instance and runs onCreate, then one start command with
        // flags 0 and start id 1.
        Robolectric.buildService(FenceAlarmService.class, intent).create().startCommand(0, 1);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }
}
