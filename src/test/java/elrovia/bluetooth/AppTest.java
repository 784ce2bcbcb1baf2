package elrovia.bluetooth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app's activities as Android does: from the manifest's launcher entries, with the
 * location permissions a user grants.
 */
public abstract class AppTest {

    static <T extends Activity> T launch(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        boolean listed = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            listed |= info.activityInfo.name.equals(cls.getName());
        }
        assertTrue(cls.getName() + " is a launcher", listed);
        return Robolectric.buildActivity(cls, main.setClassName(app, cls.getName())).setup().get();
    }
}
