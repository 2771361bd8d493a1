/*
 * Lists the three permissions the scan asks for and supplies the PermissionsDispatcher request
 * that runs once the rationale dialog is answered: proceed asks the system for them, and cancel
 * shows a toast. Both go through a weak reference and do nothing once the fragment is gone.
 */
package homepage;

import android.Manifest;
import android.widget.Toast;

import com.ixlerio.app.R;
import com.ixlerio.app.module.home.HomePageFragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;

/** The permissions the home page's QR scan needs, and its request behind the rationale dialog. */
public final class ScanPermissionHelper {
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ScanPermissionHelper() {
    }

    public static final class ScanPermissionRequest implements PermissionRequest {
        /** Held weakly so a pending request does not keep the page alive. */
        public final WeakReference<HomePageFragment> fragmentRef;

        public ScanPermissionRequest(HomePageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            HomePageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Request code 8 is the one the page's onRequestPermissionsResult handles.
                fragment.requestPermissions(PERMISSIONS, 8);
            }
        }

        @Override
        public void cancel() {
            HomePageFragment fragment = fragmentRef.get();
            // getActivity is null once the fragment is detached, and a toast needs a context, so
            // that case is skipped silently.
            if (fragment != null && fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(), R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
