/*
 * Robolectric test of the logger's Upload, posting to a local DataServer. It sets the uploadURL
 * preference to that server and connects an instrument and a GPS over shadowed Bluetooth. It then
 * checks that queued readings are posted once per interval. tick moves the main looper clock one
 * second so the upload timer can run. await then waits until the server's lists reach the expected
 * size.
 */
package elrovia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import dataserver.DataServer;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTest {
    private final DataServer server;

    public UploadTest() throws Exception {
        // JUnit makes a new instance for each test, so each test gets its own server; port 0 lets
        // the system pick a free port, read back through port().
        server = new DataServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void tick() {
        // Idling 1000 ms matches the interval of "1" second entered below, so each call gives the
        // upload timer one chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Menu Upload, OK to "Under construction", then that interval in seconds and OK. */
    static void upload(BluetoothTestActivity a, String seconds) {
        shadowOf(a).clickMenuItem(R.id.menu_upload);
        ok();
        AlertDialog interval = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(interval).getView()).setText(seconds);
        ok();
    }

    @Test
    public void queuedReadingsArePostedEachInterval() throws Exception {
        LoggerTest.pref().edit().putString("uploadURL", "http://127.0.0.1:" + server.port() + DataServer.PATH).commit();
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        OutputStream instrument = connect(a, R.id.menu_connect, "Instrument", "00:11:22:33:44:55");
        // An empty interval must be refused with a toast, with no timer started.
        upload(a, "");
        assertEquals("Enter a number", ShadowToast.getTextOfLatestToast());
        upload(a, "1");
        upload(a, "1"); // confirmed again: still one timer
        // Taken before any fix, so the first stored reading is expected with 0.000000 coordinates.
        reading(a, instrument, LoggerTest.READING); // before any GPS fix
        ShadowBluetoothDevice.reset();
        OutputStream gps = connect(a, R.id.menu_connect_gps, "GPS", "00:11:22:33:44:66");
        send(gps, LinkTest.RMC);
        await("the fix", () -> profile(a).ohmMapper.gpsData.size() == 1);
        reading(a, instrument, "10.0,124,125,11,20.0,123,11");
        tick();
        await("the upload", () -> server.readings.size() == 2);
        String time = "Instrument " + Calendar.getInstance().get(Calendar.YEAR) + "-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ";
        String first = server.readings.get(0), second = server.readings.get(1);
        assertTrue(first, first.matches(time + "0\\.000000 0\\.000000 123\\.4\\d* 234\\.5\\d*"));
        assertTrue(second, second.matches(time + "35\\.686667 139\\.760000 10\\.0\\d* 20\\.0\\d*"));

        // answers holds one entry for two readings, so both went in one post; this tick has
        // nothing queued and should get 404.
        tick();
        await("the empty tick", () -> server.answers.size() == 2);
        assertEquals(404, (int) server.answers.get(1));
        reading(a, instrument, "30.0,124,125,11,40.0,123,11");
        tick();
        await("the next upload", () -> server.answers.size() == 3);
        // Three readings in all means only the new one was sent, and the readings already posted
        // were not sent again.
        assertEquals(3, server.readings.size());
    }
}
