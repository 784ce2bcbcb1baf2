/*
 * Tests of the logger screen: recording with Mark, Pause and End line, read back through
 * OhmMapperDocument. Also covered: the geometry settings screen's folder and file-id choices,
 * rejection of a non-numeric rope length, profile plotting for each display method, and the GPS
 * map scale buttons. Preferences in "pref" are seeded before launch, so the screens start with
 * them.
 */
package elrovia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest extends AppTest {
    /**
     * Shared with LinkTest.
     */
    static final String READING = "123.4,124,125,11,234.5,123,11";

    static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
    }

    @Test
    public void recordsALineWithMarkersPauseAndTheSavedGeometry() throws Exception {
        // These values are expected back in the recorded line's geometry.
        pref().edit().putFloat("dipoleSize", 10f).putFloat("ropeLength", 7.5f).commit();
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        OutputStream device = connect(a, R.id.menu_connect, "Instrument", "00:11:22:33:44:55");
        assertTrue(a.findViewById(R.id.button_mark).isEnabled());

        click(a, R.id.button_mark);
        assertEquals("REC", text(a, R.id.logging_status));
        assertEquals("0", text(a, R.id.line_id));
        assertEquals("Mark", text(a, R.id.button_mark));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.5);
        // Arrives while recording, so it is the single GPS record in the file.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        reading(a, device, "100.0,124,125,11,200.0,123,11");
        // The reading sent while paused (300/400) is left out: the file holds only the 100/200 and
        // 500/600 readings.
        click(a, R.id.button_pause);
        assertEquals("PAUSE", text(a, R.id.logging_status));
        assertEquals("Restart", text(a, R.id.button_pause));
        reading(a, device, "300.0,124,125,11,400.0,123,11");
        click(a, R.id.button_pause);
        assertEquals("REC", text(a, R.id.logging_status));
        reading(a, device, "500.0,124,125,11,600.0,123,11");
        click(a, R.id.button_mark);
        assertEquals("1", text(a, R.id.marker_id));
        click(a, R.id.button_end_line);
        assertEquals("", text(a, R.id.logging_status));
        assertFalse(a.findViewById(R.id.button_end_line).isEnabled());

        OhmMapperDocument doc = new OhmMapperDocument();
        assertEquals(1, doc.ReadFile(0));
        OhmMapperLine line = doc.getActiveLine();
        assertEquals(10f, line.ohmGeometry.receiverDipole, 0f);
        assertEquals(7.5f, line.ohmGeometry.ropeLength, 0f);
        // The clock is real, so only a lower bound on the year is checked.
        assertTrue(line.ohmGeometry.mTime.mYear >= 2026);
        assertEquals(2, line.nOhm);
        OhmMapperData first = (OhmMapperData) line.ohmArrayData.get(0);
        OhmMapperData last = (OhmMapperData) line.ohmArrayData.get(1);
        assertEquals(100f, first.resistance[0], 0f);
        assertEquals(600f, last.resistance[1], 0f);
        // Markers are counted over the whole line.
        assertEquals(3, line.nMark);
        assertEquals(1, line.nGPS);
        assertEquals(35.5, ((GPSData) line.gpsArrayData.get(0)).getLatitude(), 1e-6);
        for (Object mark : line.markerArrayData) {
            assertTrue(((MarkerData) mark).mTime.mYear >= 2026);
        }
    }

    @Test
    public void geometrySettingsPickOrCreateAFolderAndSetTheFileOfTheNextLine() throws Exception {
        // site1 already holds id 0003, so the next new file there is 0004; the newly created empty
        // site2 starts at 0000.
        File site = new File(Environment.getExternalStorageDirectory(), "Elrovia/OhmMapper/site1");
        site.mkdirs();
        new File(site, "ohma_0003.sto").createNewFile();
        pref().edit().putInt("main_menu", 1).commit(); // as the review's geometry setting leaves it
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);

        SettingsActivity s = menu(a, R.id.menu_geometry_setting, SettingsActivity.class);
        Spinner folders = (Spinner) s.findViewById(R.id.spinner_select_folder);
        assertEquals("site1", folders.getSelectedItem());
        select(folders, 1); // "Create new folder"
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("site2");
        ok();
        assertTrue(new File(site.getParentFile(), "site2").isDirectory());
        assertEquals("0000 (New)", ((Spinner) s.findViewById(R.id.spinner_select_file_id)).getSelectedItem());
        select(folders, 1); // site1 again, below the new folder
        assertEquals("0004 (New)", ((Spinner) s.findViewById(R.id.spinner_select_file_id)).getSelectedItem());
        ((EditText) s.findViewById(R.id.edit_rope_length)).setText("12.5");
        click(s, R.id.button_settings_ok);
        finished(a, s);
        // The chosen id and rope length reach the main screen through the returned result.
        assertEquals("4", text(a, R.id.file_id));
        assertEquals("12.5", text(a, R.id.view_rope_length));

        connect(a, R.id.menu_connect, "Instrument", "00:11:22:33:44:55");
        click(a, R.id.button_mark);
        // The first Mark writes the file in the folder and id chosen last.
        assertTrue(new File(site, "ohma_0004.sto").exists());
    }

    @Test
    public void aRopeLengthThatIsNotANumberSavesNothing() {
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        SettingsActivity s = menu(a, R.id.menu_geometry_setting, SettingsActivity.class);
        ((EditText) s.findViewById(R.id.edit_rope_length)).setText("long");
        click(s, R.id.button_settings_ok);
        assertEquals("Enter a number", ShadowToast.getTextOfLatestToast());
        // Neither key is written, so a bad number rejects the whole screen.
        assertFalse(pref().contains("ropeLength"));
        assertFalse(pref().contains("projectFolderPath"));
    }

    @Test
    public void profileViewPlotsEachDisplayMethod() throws Exception {
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        OutputStream device = connect(a, R.id.menu_connect, "Instrument", "00:11:22:33:44:55");
        reading(a, device, READING);
        // Transmitter field 95 gives the 9.5 asserted for the newest reading.
        reading(a, device, "10.0,124,95,11,20.0,123,11");
        ProfileView pv = profile(a);
        // Gives the view a size without a window.
        pv.layout(0, 0, 480, 320);
        float[] firstY = new float[3];
        for (int method = 0; method < 3; method++) {
            ProfileViewSettingsActivity settings = menu(a, R.id.menu_profile_view_setting, ProfileViewSettingsActivity.class);
            select((Spinner) settings.findViewById(R.id.spinner_display_method), method);
            click(settings, R.id.button_settings_ok);
            Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
            pv.draw(canvas);
            ShadowCanvas c = Shadows.shadowOf(canvas);
            // Four circles for the two readings.
            assertEquals(4, c.getCirclePaintHistoryCount());
            firstY[method] = c.getDrawnCircle(0).centerY;
            // the newest reading's battery voltages: transmitter 9.5, receivers 12.4 and 12.3
            assertEquals("9.5", c.getDrawnTextEvent(c.getTextHistoryCount() - 3).text);
        }
        // The first point's y differs by more than half a pixel between methods, so each method
        // plots a different quantity.
        assertNotEquals(firstY[0], firstY[1], 0.5f);
        assertNotEquals(firstY[1], firstY[2], 0.5f);
    }

    @Test
    public void enlargeAndReduceChangeTheGPSMapScale() {
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        // Two fixes 0.0001 degrees of latitude apart at the same longitude, so they are separated
        // only vertically.
        profile(a).ohmMapper.getGPS(35.0, 139.0, 10.0);
        profile(a).ohmMapper.getGPS(35.0001, 139.0, 10.0);
        GPSView map = (GPSView) a.findViewById(R.id.GPSView);
        map.layout(0, 0, 480, 480);
        float step = fixStep(map);
        click(a, R.id.button_enlarge);
        // Enlarge multiplies the step by about sqrt(2); reducing twice from there leaves the
        // original step divided by sqrt(2). The tolerance is 1 px.
        assertEquals(step * Math.sqrt(2), fixStep(map), 1.0);
        click(a, R.id.button_reduce);
        click(a, R.id.button_reduce);
        assertEquals(step / Math.sqrt(2), fixStep(map), 1.0);
    }

    /** Pixels between the two fixes as GPSView draws them. */
    static float fixStep(GPSView map) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        ShadowCanvas c = Shadows.shadowOf(canvas);
        // Signed difference in drawing order: second fix minus first.
        return c.getDrawnCircle(1).centerY - c.getDrawnCircle(0).centerY;
    }
}
