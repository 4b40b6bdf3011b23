/*
 * Registers broadcast receivers and starts foreground services through Context. A receiver flagged
 * not exported that has no permission of its own gets a permission guard before it is registered.
 */
package app.compat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.core.content.PermissionChecker;

public abstract class ServiceCompat {

    public static Intent registerReceiver(Context context, BroadcastReceiver r, IntentFilter filter, String str, Handler handler, int i) {
        // Only the not-exported bit combined with a null permission takes the guarded path. A
        // caller-supplied permission falls through to the flagged call below.
        if ((i & Context.RECEIVER_NOT_EXPORTED) != 0) {
            if (str == null) {
                // A non-exported receiver without its own permission is guarded by the app's private permission.
                str = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
                // PermissionChecker returns 0 only when the permission is granted, so any denial
                // throws before the receiver is registered.
                if (PermissionChecker.checkSelfPermission(context, str) != 0) {
                    throw new RuntimeException("Permission " + str + " is required by your application to receive broadcasts, please add it to your manifest");
                }
                return context.registerReceiver(r, filter, str, handler);
            }
        }
        // The mask keeps only the instant-apps visibility bit, so the exported and not-exported
        // bits never reach this platform call.
        return context.registerReceiver(r, filter, str, handler, i & Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
    }

    public static ComponentName startForegroundService(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }
}
