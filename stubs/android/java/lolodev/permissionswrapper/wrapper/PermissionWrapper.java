// Working replacement for the runtime-permission helper library, which the registry does not
// serve. It reads the real grant state from the system: onGrant when every permission is granted,
// else it asks the system for the missing ones and, once the user has answered, calls onGrant when
// all of them were granted or onDenied with the first one refused. A context that is not an
// activity can't ask, so it gets onDenied at once.
package lolodev.permissionswrapper.wrapper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;

import java.util.ArrayList;

public class PermissionWrapper {

    private static final int REQUEST_CODE = 1001;

    private final Builder builder;

    private PermissionWrapper(Builder builder) {
        this.builder = builder;
    }

    public void request() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : builder.permissions) {
            if (builder.context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            builder.callback.onGrant();
            return;
        }
        if (builder.context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Answer answer = new Answer();
            answer.callback = builder.callback;
            answer.asked = missing.toArray(new String[0]);
            FragmentManager fragments = ((Activity) builder.context).getFragmentManager();
            fragments.beginTransaction().add(answer, null).commit();
            fragments.executePendingTransactions();
            answer.requestPermissions(answer.asked, REQUEST_CODE);
        } else {
            builder.callback.onDenied(missing.get(0));
        }
    }

    /**
     * Headless fragment the system tells when the user has answered; it reads the grant state then
     * (a prompt the user dismissed leaves them refused) and leaves once it has passed it on.
     */
    public static class Answer extends Fragment {
        private OnRequestPermissionsCallBack callback;
        private String[] asked;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            for (String permission : asked) {
                if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    callback.onDenied(permission);
                    return;
                }
            }
            callback.onGrant();
        }
    }

    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];
        private OnRequestPermissionsCallBack callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /** The replacement asks the system only: it opens no settings screen. */
        public Builder addPermissionsGoSettings(boolean goSettings) {
            return this;
        }

        /** The replacement asks the system only: it shows no rationale of its own. */
        public Builder addPermissionRationale(String rationale) {
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callback) {
            this.callback = callback;
            return this;
        }

        public PermissionWrapper build() {
            return new PermissionWrapper(this);
        }
    }
}
