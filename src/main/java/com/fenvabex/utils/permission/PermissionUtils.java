/*
 * Runs a runtime permission request. with(activity).runtime() gives a RuntimeRequest that gathers
 * the permissions, an optional rationale, and the granted and denied actions. start() then either
 * finishes at once, shows the rationale or calls execute(). execute() adds a RequestFragment
 * holding the request; the fragment asks the system, removes itself on the result and calls
 * finish(), which checks the permissions again and calls onGranted or onDenied. The same request
 * object passes between the caller, the rationale and the fragment.
 */
package com.fenvabex.utils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限：检查是否已有权限；经由 Activity 申请权限，结果直接回到申请者的 onGranted / onDenied，
 * 不经过模块的 onRequestPermissionsResult（申请由一个挂在 Activity 上的无界面 Fragment 发出并接收结果）
 */
public final class PermissionUtils {

    /** 权限申请的结果回调，参数为申请的（或被拒绝的）权限 */
    public interface Action {
        void onAction(List<String> permissions);
    }

    /** 再次申请前向用户说明理由：用户同意则 request.execute()，不同意则 request.cancel() */
    public interface Rationale {
        void showRationale(Context context, RuntimeRequest request);
    }

    private final Activity activity;

    private PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return deniedPermissions(context, permissions).isEmpty();
    }

    public static PermissionUtils with(Activity activity) {
        return new PermissionUtils(activity);
    }

    public RuntimeRequest runtime() {
        return new RuntimeRequest(activity);
    }

    /**
     * Checks each permission against this process's pid and uid and keeps the ungranted ones in
     * input order. No permissions give an empty list, so hasPermissions with none is true.
     */
    private static List<String> deniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static class RuntimeRequest {

        private final Activity activity;
        private String[] permissions;
        private Rationale rationale;
        private Action granted;
        private Action denied;

        private RuntimeRequest(Activity activity) {
            this.activity = activity;
        }

        public RuntimeRequest permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public RuntimeRequest rationale(Rationale rationale) {
            this.rationale = rationale;
            return this;
        }

        public RuntimeRequest onGranted(Action granted) {
            this.granted = granted;
            return this;
        }

        public RuntimeRequest onDenied(Action denied) {
            this.denied = denied;
            return this;
        }

        /**
         * Example: asking for camera and storage with camera already granted leaves storage. If
         * storage needs a rationale, only the rationale is shown, and the request waits for it to
         * call execute() or cancel().
         */
        public void start() {
            List<String> deniedPermissions = deniedPermissions(activity, permissions);
            if (deniedPermissions.isEmpty()) {
                finish();
                return;
            }
            // 用户拒绝过一次时，先说明理由再申请
            if (rationale != null) {
                for (String permission : deniedPermissions) {
                    // At most one rationale is shown, for the first denied permission that needs
                    // it.
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        rationale.showRationale(activity, this);
                        return;
                    }
                }
            }
            execute();
        }

        /** 发出申请：由挂在 Activity 上的 RequestFragment 申请并接收结果 */
        public void execute() {
            RequestFragment fragment = new RequestFragment();
            fragment.request = this;
            // commitAllowingStateLoss lets the fragment be added even after the activity has saved
            // its state; the fragment sends the system request from its onCreate.
            activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
        }

        /** 不再申请，按拒绝交给 onDenied */
        public void cancel() {
            if (denied != null) {
                denied.onAction(deniedPermissions(activity, permissions));
            }
        }

        /**
         * Re-reads the permission state rather than using the grant results. onGranted receives
         * every requested permission, not only the newly granted ones, and onDenied receives those
         * still missing.
         */
        private void finish() {
            List<String> deniedPermissions = deniedPermissions(activity, permissions);
            if (!deniedPermissions.isEmpty()) {
                cancel();
            } else if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        }
    }

    /** 无界面的 Fragment：发出申请，收到系统的结果后移除自己并交给申请者 */
    public static class RequestFragment extends Fragment {

        private static final String TAG = "permission-request";
        private static final int REQUEST_CODE = 0x5A;

        private RuntimeRequest request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // 界面重建后申请者已不在，没有可以交付的结果
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(request.permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removes itself before reporting, so the fragment does not stay attached to the
            // activity after the result.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.finish();
        }
    }
}
