/*
 * Runs the runtime permission flow for an Activity, platform Fragment or support Fragment and
 * reports the outcome through one PermissionCallback. requestPermissions checks the target and
 * stores the callback. It then either reports granted at once or asks the system for only the
 * missing permissions, remembering the request code. The host must pass its permission result to
 * onPermissionsResult, which matches that code and calls onGranted or onDenied. The target,
 * callback and code live in static fields, so only one request is tracked at a time and a new
 * request replaces the old one.
 */
package tv.telnevia.lark.common.sound;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;

import java.util.ArrayList;
import java.util.List;

import tv.telnevia.lark.R;

public class PermissionUtils {
    /**
     * -1 marks no pending request; onPermissionsResult ignores every result while the field holds
     * it.
     */
    private static int requestCode = -1;
    /**
     * Held statically until reset clears it or the next request replaces it.
     */
    private static PermissionCallback callback;
    private static Object pendingTarget;

    public static void requestPermissions(Activity activity, int requestCode, String[] requestPermissions,
                                          PermissionCallback callback) {
        doRequestPermissions(activity, requestCode, requestPermissions, callback);
    }

    /**
     * Clears the target and callback but leaves requestCode. A later result with the same code
     * therefore passes the code check but has no callback to reach.
     */
    public static void reset() {
        pendingTarget = null;
        callback = null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void doRequestPermissions(Object targetObj, int requestCode, String[] requestPermissions,
                                             PermissionCallback callback) {
        // A null target returns quietly before any state changes; any other unsupported type
        // throws in checkRequestTarget.
        if (targetObj == null) {
            return;
        }
        pendingTarget = targetObj;
        checkRequestTarget(targetObj);
        PermissionUtils.callback = callback;
        // Below Android 6.0 hasPermissions is always true. Callers there get onGranted at once,
        // and the API 23 requestPermissions calls below are never reached.
        if (hasPermissions(PermissionUtils.getContextFrom(targetObj), requestPermissions)) {
            if (PermissionUtils.callback != null) {
                PermissionUtils.callback.onGranted();
            }
            return;
        }

        // Only permissions not yet held are requested. For example, asking for camera and
        // microphone with camera already granted requests the microphone alone.
        List<String> deniedPermissions = getDeniedPermissions(PermissionUtils.getContextFrom(targetObj), requestPermissions);
        if (deniedPermissions.size() > 0) {
            // Saved so onPermissionsResult can tell this request's result from others the host
            // receives.
            PermissionUtils.requestCode = requestCode;
            if (targetObj instanceof Activity) {
                ((Activity) targetObj).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else if (targetObj instanceof Fragment) {
                ((Fragment) targetObj).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else if (targetObj instanceof android.support.v4.app.Fragment) {
                ((android.support.v4.app.Fragment) targetObj).requestPermissions(
                        deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else {
                PermissionUtils.requestCode = -1;
            }
        }
    }

    private static Context getContextFrom(Object targetObj) {
        // A Fragment's context is its Activity, which is null while the Fragment is not attached.
        return targetObj instanceof Fragment ? ((Fragment) targetObj).getActivity()
                : (targetObj instanceof android.support.v4.app.Fragment ?
                ((android.support.v4.app.Fragment) targetObj).getActivity() : (Activity) targetObj);
    }

    public static void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Example: a request made with code 7 and answered with code 7 and results GRANTED and
        // DENIED calls onDenied. An answer with code 8 is ignored.
        if (PermissionUtils.requestCode != -1 && requestCode == PermissionUtils.requestCode) {
            // An empty results array means the request was cancelled, and counts as denied.
            if (grantResults.length > 0 && PermissionUtils.allGranted(grantResults)) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else if (callback != null) {
                callback.onDenied();
            }
        }
    }
    public static void showCameraRationale(Context context) {
        showRationale(context, context.getString(R.string.permission_dialog_content_camera));
    }
    public static void showRationale(Context context, String content) {
        showRationaleDialog(context, content, null);
    }
    /**
     * The left button reports 0. The right button opens the app's settings screen and then reports
     * 1. Both buttons close the dialog, and closing it with the back key or an outside touch
     * reports nothing.
     */
    public static void showRationaleDialog(final Context context, String content, final RationaleCallback callback) {
        DialogUtils.showStyledDialog(context, context.getString(R.string.permission_dialog_title), content,
                context.getString(R.string.cancel), context.getString(R.string.permission_dialog_confirm), true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onLeftClick(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onRationaleResult(0);
                        }
                    }

                    @Override
                    public void onRightClick(DialogInterface dialog, Editable text) {
                        PermissionUtils.openAppSettings(context);
                        if (callback != null) {
                            callback.onRationaleResult(1);
                        }
                    }
                });
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in the system settings.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Returns true for an empty array, which is why the caller checks the length first.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Treats every permission the context does not hold as denied, without checking the Android
     * version.
     */
    private static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(context, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * Throws for null and for any object other than the three supported host types, so a bad
     * caller fails before any system request is made.
     */
    private static void checkRequestTarget(Object targetObj) {
        if (targetObj != null) {
            boolean isActivity = targetObj instanceof Activity;
            boolean isSupportFragment = targetObj instanceof android.support.v4.app.Fragment;
            boolean isFragment = targetObj instanceof Fragment;

            if (! isActivity && !isSupportFragment && !isFragment) {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment");
            }
        } else {
            throw new NullPointerException("Activity or Fragment should not be null");
        }
    }

    private static boolean hasPermissions(Context context, String... permissions) {
        if (isRuntimePermissionSupported()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Receives the outcome either at once from requestPermissions or later from
     * onPermissionsResult.
     */
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    /**
     * which is 0 for the cancel button and 1 after the settings page has been opened.
     */
    public interface RationaleCallback {
        void onRationaleResult(int which);
    }
}
