/*
 * Static helpers shared by the Robolectric tests, with no state of their own. A test launches a
 * screen, opens children through menus (menu/started), acts on them (pick, click, select) and
 * passes their result back with finished(). Main-looper work runs only when idle() is called. Work
 * on real threads, such as the Bluetooth reader, is waited for by await(), which idles the looper
 * between polls.
 */
package elrovia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as a user does: activities from the manifest's launcher entries (with the location
 * permissions a user grants), menus, the screens they start and the results they return, and the
 * instrument or GPS receiver played by Robolectric's Bluetooth socket.
 */
public abstract class AppTest {
    /**
     * Same UUID as BluetoothTerminal uses, so connect() asks the shadow device for the socket the
     * terminal created.
     */
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    static <T extends Activity> T launch(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the permissions are already present during its
        // creation.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        boolean listed = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            // Only a class that the manifest lists under MAIN/LAUNCHER passes, and it is started
            // with that same intent.
            listed |= info.activityInfo.name.equals(cls.getName());
        }
        assertTrue(cls.getName() + " is a launcher", listed);
        return Robolectric.buildActivity(cls, main.setClassName(app, cls.getName())).setup().get();
    }

    /** The screen that the last startActivity(ForResult) of parent asked for, started. */
    static <T extends Activity> T started(Activity parent, Class<T> cls) {
        // Idle first so any posted startActivity call has run.
        idle();
        // Peeks without removing, so finished() can still take the matching request.
        Intent intent = shadowOf(parent).peekNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T menu(Activity parent, int menuId, Class<T> cls) {
        shadowOf(parent).clickMenuItem(menuId);
        return started(parent, cls);
    }

    /** Hands the finished child's result to the parent, as Android does. */
    static void finished(Activity parent, Activity child) {
        // The child must have called finish() before its result is handed on.
        assertTrue(child.isFinishing());
        // Uses the parent's own request, so its request code reaches onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void pick(Activity a, int listId, String endsWith) {
        ListView lv = (ListView) a.findViewById(listId);
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i).toString().endsWith(endsWith)) {
                // Fires the list's item listener with the position as id; no row view is needed.
                lv.performItemClick(null, i, i);
                return;
            }
        }
        // Fails when no row text ends with the suffix, such as an address or a zero-padded file
        // id.
        fail(endsWith + " is not listed");
    }

    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    static void idle() {
        // Runs everything queued on the main looper, including messages posted by
        // BluetoothTerminal's reader thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 times with a 5 ms sleep, about five seconds plus idle time. After success
     * it idles once more so follow-up messages from the same event are handled too.
     */
    static void await(String what, BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) {
                idle();
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    static void ok() {
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether the options menu, as the activity prepares it now, shows that item. */
    static boolean visible(Activity a, int itemId) {
        // A fresh menu on each call, so it reflects the activity's current state.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu.findItem(itemId).isVisible();
    }

    static ProfileView profile(Activity a) {
        return (ProfileView) a.findViewById(R.id.ProfileView);
    }

    /** A paired device with that name and address, beside another paired one. */
    static BluetoothDevice pairedDevice(String name, String address) {
        // The second paired device, "Other", makes pick() choose by address rather than by being
        // the only row.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:99");
        shadowOf(other).setName("Other");
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(other, device)));
        return device;
    }

    /** Connects through the menu and the device list; returns what the device sends into. */
    static OutputStream connect(BluetoothTestActivity a, int menuId, String name, String address) throws IOException {
        BluetoothDevice device = pairedDevice(name, address);
        DeviceListActivity list = menu(a, menuId, DeviceListActivity.class);
        pick(list, R.id.paired_devices, address);
        finished(a, list);
        // Bytes written to this stream are what the terminal's socket reads.
        OutputStream feeder = shadowOf(device.createRfcommSocketToServiceRecord(SERIAL_PORT)).getInputStreamFeeder();
        // 3 is STATE_CONNECTED. menu_connect is the instrument link; any other menu id means the
        // GPS link.
        await("the link", () -> (menuId == R.id.menu_connect ? a.getConnectionState() : a.getConnectionStateGPS()) == 3);
        return feeder;
    }

    static void send(OutputStream device, String line) throws IOException {
        // CRLF ends each line.
        device.write((line + "\r\n").getBytes());
        device.flush();
    }

    /** Sends a reading and waits until the acquisition holds it. */
    static void reading(BluetoothTestActivity a, OutputStream device, String line) throws IOException {
        // The count is taken before sending, so the wait is for growth rather than for a fixed
        // size.
        int n = profile(a).ohmMapper.ohmMapperData.size();
        send(device, line);
        await("the reading", () -> profile(a).ohmMapper.ohmMapperData.size() > n);
    }

    static boolean shown(Activity a, String line) {
        EmulatorView ev = (EmulatorView) a.findViewById(R.id.EmulatorView);
        // Locks the view while iterating, because write() is called on the reader thread.
        synchronized (ev) {
            for (Object o : ev.charBuffer.inputTextPlus) {
                if (((StringPlus) o).s.equals(line)) return true;
            }
        }
        return false;
    }
}
