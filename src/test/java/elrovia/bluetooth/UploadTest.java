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

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTest {
    private final DataServer server;

    public UploadTest() throws Exception {
        server = new DataServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void queuedReadingsArePostedEachInterval() throws Exception {
        LoggerTest.pref().edit().putString("uploadURL", "http://127.0.0.1:" + server.port() + DataServer.PATH).commit();
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        OutputStream instrument = connect(a, R.id.menu_connect, "Instrument", "00:11:22:33:44:55");
        ShadowBluetoothDevice.reset();
        OutputStream gps = connect(a, R.id.menu_connect_gps, "GPS", "00:11:22:33:44:66");
        send(gps, LinkTest.RMC);
        await("the fix", () -> profile(a).ohmMapper.gpsData.size() == 1);

        shadowOf(a).clickMenuItem(R.id.menu_upload);
        ok();
        AlertDialog interval = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(interval).getView()).setText("1");
        ok();
        reading(a, instrument, LoggerTest.READING);
        reading(a, instrument, "10.0,124,125,11,20.0,123,11");
        tick();
        await("the upload", () -> server.readings.size() == 2);
        String first = server.readings.get(0);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(first, first.matches("GPS " + year + "-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 35\\.686667 139\\.760000 123\\.4\\d* 234\\.5\\d*"));

        tick();
        await("the empty tick", () -> server.answers.size() == 2);
        assertEquals(404, (int) server.answers.get(1));
        reading(a, instrument, "30.0,124,125,11,40.0,123,11");
        tick();
        await("the next upload", () -> server.readings.size() == 3);
    }
}
