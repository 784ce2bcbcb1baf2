/*
 * End-to-end tests of the Bluetooth links, driven through the menus and the device list. The
 * device side of each socket feeds lines, and the tests await the resulting state, terminal lines
 * and decoded records. They also cover a direct two-chunk write, disconnect, a socket closed
 * before connecting, and phone location and NMEA input.
 */
package elrovia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkTest extends AppTest {
    /**
     * GGA supplies the altitude; the position asserted below comes from RMC's 3541.2000 rather
     * than GGA's 3541.1234.
     */
    static final String GGA = "$GPGGA,123519,3541.1234,N,13945.5678,E,1,08,0.9,45.6,M,46.9,M,,*47";
    static final String RMC = "$GPRMC,123520,A,3541.2000,N,13945.6000,E,022.4,084.4,230394,003.1,W*6A";

    @Test
    public void instrumentReadingsAreShownAndDecoded() throws Exception {
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        OutputStream device = connect(a, R.id.menu_connect, "Instrument", "00:11:22:33:44:55");
        assertEquals("Connected to Instrument for OhmMapper", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.button_mark).isEnabled());
        assertFalse(visible(a, R.id.menu_connect));

        // Only three fields: the line is shown, but no record is added, since the count checked
        // after READING is 1.
        send(device, "1.0,2,3");
        await("the short line", () -> shown(a, "1.0,2,3"));
        reading(a, device, LoggerTest.READING);
        assertTrue(shown(a, LoggerTest.READING));
        OhmMapperAcquisition ohmMapper = profile(a).ohmMapper;
        assertEquals(1, ohmMapper.ohmMapperData.size());
        // READING "123.4,124,125,11,234.5,123,11" is expected to give resistances 123.4 and 234.5,
        // receiver voltages 12.4 and 12.3 from 124 and 123, and transmitter 12.5 from 125.
        OhmMapperData ohm = (OhmMapperData) ohmMapper.ohmMapperData.get(0);
        assertEquals(2, ohm.nReceiver);
        assertEquals(123.4f, ohm.resistance[0], 1e-4f);
        assertEquals(234.5f, ohm.resistance[1], 1e-4f);
        assertEquals(12.4f, ohm.receiverBatteryVoltage[0], 1e-4f);
        assertEquals(12.3f, ohm.receiverBatteryVoltage[1], 1e-4f);
        assertEquals(12.5f, ohm.transmitterBatteryVoltage, 1e-4f);
        // Resistivity is derived, so the test checks only its sign.
        assertTrue(ohm.resistivity[0] > 0f);
    }

    @Test
    public void gpsReceiverSentencesGiveAFix() throws Exception {
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        OutputStream gps = connect(a, R.id.menu_connect_gps, "GPS", "00:11:22:33:44:66");
        assertEquals("Connected to GPS for external GPS", ShadowToast.getTextOfLatestToast());
        assertFalse(visible(a, R.id.menu_connect_gps));
        send(gps, GGA);
        await("the GGA sentence", () -> shown(a, GGA));
        send(gps, RMC);
        await("the fix", () -> profile(a).ohmMapper.gpsData.size() == 1);
        GPSData fix = (GPSData) profile(a).ohmMapper.gpsData.get(0);
        // ddmm.mmmm to degrees: 3541.2000 is 35 + 41.2/60.
        assertEquals(35 + 41.2 / 60, fix.getLatitude(), 1e-9);
        assertEquals(139 + 45.6 / 60, fix.getLongitude(), 1e-9);
        assertEquals(45.6, fix.getAltitude(), 1e-9);
        // Only the longitude changes, by 0.001 minutes, so the move is due east and the heading
        // should be near 90 degrees.
        send(gps, RMC.replace("$GPRMC", "$GNRMC").replace("13945.6000", "13945.6010")); // multi-constellation
        await("the next fix", () -> profile(a).ohmMapper.gpsData.size() == 2);
        GPSData next = (GPSData) profile(a).ohmMapper.gpsData.get(1);
        assertEquals(next.getX() - fix.getX(), next.getVelocity(), 0.01); // due east, one second on
        assertEquals(90.0, next.getHeadingDegree(), 1.0);
    }

    @Test
    public void everyLineOfAChunkIsKeptAndDecoded() {
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        EmulatorView ev = (EmulatorView) a.findViewById(R.id.EmulatorView);
        // a line longer than the 1024-byte line buffer, in two chunks; the second ends two readings too
        String longLine = "7".repeat(1030);
        byte[] first = longLine.substring(0, 1000).getBytes();
        byte[] rest = (longLine.substring(1000) + "\r\n" + LoggerTest.READING + "\r\n10.0,124,125,11,20.0,123,11\r\n").getBytes();
        // Called directly on the main thread with no link, tagged as the OhmMapper device.
        ev.write(first, first.length, BluetoothTestActivity.DEVICE_OHMMAPPER);
        ev.write(rest, rest.length, BluetoothTestActivity.DEVICE_OHMMAPPER);
        // The first 1024 characters become one line and the remaining 6 another, and both readings
        // that follow are still decoded.
        assertTrue(shown(a, longLine.substring(0, 1024)));
        assertTrue(shown(a, longLine.substring(1024)));
        assertEquals(2, profile(a).ohmMapper.ohmMapperData.size());
    }

    @Test
    public void disconnectEndsTheLink() throws Exception {
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        connect(a, R.id.menu_connect, "Instrument", "00:11:22:33:44:55");
        assertTrue(visible(a, R.id.menu_disconnect));
        shadowOf(a).clickMenuItem(R.id.menu_disconnect);
        idle();
        // 0 is STATE_NONE, reached through stop() on the menu action.
        assertEquals(0, a.getConnectionState());
        assertTrue(visible(a, R.id.menu_connect));
        assertFalse(a.findViewById(R.id.button_mark).isEnabled());
    }

    @Test
    public void aFailedConnectionIsReported() throws Exception {
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        BluetoothDevice device = pairedDevice("Instrument", "00:11:22:33:44:55");
        // the device does not answer: its socket is closed before the connection is made
        device.createRfcommSocketToServiceRecord(SERIAL_PORT).close();
        DeviceListActivity list = menu(a, R.id.menu_connect, DeviceListActivity.class);
        pick(list, R.id.paired_devices, "00:11:22:33:44:55");
        finished(a, list);
        // The connect-stage failure text from BluetoothTerminal, not the lost-link text.
        await("the failure", () -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, a.getConnectionState());
        assertTrue(visible(a, R.id.menu_connect));
    }

    @Test
    public void phoneLocationsAndNmeaSentencesGiveFixes() {
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(35.5);
        loc.setLongitude(139.5);
        loc.setAltitude(12.0);
        // A phone Location and an NMEA sentence each add a fix, in arrival order: location first,
        // then RMC.
        shadowOf(lm).simulateLocation(loc);
        idle();
        shadowOf(lm).simulateNmeaMessage(RMC, 0);
        idle();
        OhmMapperAcquisition ohmMapper = profile(a).ohmMapper;
        assertEquals(2, ohmMapper.gpsData.size());
        assertEquals(35.5, ((GPSData) ohmMapper.gpsData.get(0)).getLatitude(), 1e-9);
        assertEquals(35 + 41.2 / 60, ((GPSData) ohmMapper.gpsData.get(1)).getLatitude(), 1e-9);
        // NMEA from the phone is also echoed to the terminal view.
        assertTrue(shown(a, RMC));
    }
}
