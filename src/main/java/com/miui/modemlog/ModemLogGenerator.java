/*
 * Broadcast receiver that logs and ignores every broadcast it gets; the confirm-dialog action name
 * is still built from the app's package name when the class loads.
 */
package com.miui.modemlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.bugreport.BugreportApp;
import com.xiaomi.miui.feedback.sdk.util.Log;

public class ModemLogGenerator
  extends BroadcastReceiver
{
  private static final String ACTION_CONFIRM_DIALOG = BugreportApp.getApp().getPackageName() + ".modem.log.action.CONFIRM_DIALOG";

  public void onReceive(Context context, Intent intent)
  {
    Log.info("ModemLogGenerator", "Ignoring request, 995 has been forbidden.");
  }
}
