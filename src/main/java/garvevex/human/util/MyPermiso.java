/*
 * Binds the shared Permiso instance to the given activity, then asks it for the listed
 * permissions, answering through callback.
 */
package garvevex.human.util;

import android.app.Activity;

import com.greysonparrelli.permiso.Permiso;

public class MyPermiso {

    public static void requestPermissions(Activity activity, Permiso.IOnPermissionResult callback, String... permissionsToBeChecked) {
        Permiso.getInstance().setActivity(activity);
        Permiso.getInstance().requestPermissions(callback, permissionsToBeChecked);
    }
}
