/*
 * Receives the system's device-admin enable and disable broadcasts, copies the new state into the
 * DeviceAdmin singleton's active flag, logs it and then notifies DeviceAdminReceiverMonitoring
 * with the context; password-change broadcasts are accepted but ignored.
 */
package com.telnolin.android.theftprotection;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.internal.theftprotection.DeviceAdmin;
import com.telnolin.android.internal.theftprotection.DeviceAdminReceiverMonitoring;
import com.telnolin.android.internal.utils.Log;

public final class IkarusAdminReceiver extends DeviceAdminReceiver {
  @Override
  public void onEnabled(Context context, Intent intent) {
    // The flag is updated before monitoring is notified, so a monitor that reads DeviceAdmin
    // during the call sees the new value.
    DeviceAdmin.getInstance().setActive(true);
    Log.i("onEnabled");
    DeviceAdminReceiverMonitoring.onDeviceAdminEnabled(context);
  }
  
  @Override
  public void onPasswordChanged(Context context, Intent intent) {
  }

  @Override
  public void onDisabled(Context context, Intent intent) {
    DeviceAdmin.getInstance().setActive(false);
    Log.i("onDisabled");
    DeviceAdminReceiverMonitoring.onDeviceAdminDisabled(context);
  }
}
