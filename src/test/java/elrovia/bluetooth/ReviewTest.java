/*
 * Tests of the review screen on .sto files written by survey(). They cover opening from the top
 * folder or a subfolder as new data or appended, flags tapped on the map and the distances they
 * set, moving between chart lines with new settings and geometry, and section drawing in each
 * contour mode. The application's Globals holds the document that all tabs share. Two unit checks
 * cover TimeData and DrawContour.
 */
package elrovia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends AppTest {

    /** A .sto file made by the logger's own writers: lines of GPS fixes, readings and markers. */
    static void survey(String folder, int fileId, int lines, int step) throws InterruptedException {
        // Drives the acquisition's writers directly, with no link. For each line: geometry, marker
        // 0, four fix-and-reading pairs, then marker 1.
        OhmMapperAcquisition acq = new OhmMapperAcquisition();
        acq.folderPath = folder;
        acq.setFileID(fileId);
        // The chart test reads 6 back as the rope length and uses 2.5 with it in the geometric
        // factor.
        acq.setGeometry(2.5f, 6f, 7.5f);
        // Set so the writers record.
        acq.bRecording = true;
        for (acq.iLine = 0; acq.iLine < lines; acq.iLine++) {
            acq.writeGeometry();
            acq.iMark = 0;
            acq.writeMarker();
            for (int i = 0; i < 4; i++) {
                // Each pair moves 0.0003 degrees north and 0.0001 east; each line is offset 0.0001
                // north.
                acq.getGPS(35.0 + i * 0.0003 + acq.iLine * 0.0001, 139.0 + i * 0.0001, 10.0);
                Thread.sleep(step);
                // Resistances 100, 110, 120, 130 and 200 to 230, so reading 3 of a line has
                // resistance[0] 130.
                acq.decodeOhmMapper((100 + 10 * i) + ".0,124,125,11," + (200 + 10 * i) + ".0,123,11");
                Thread.sleep(step);
            }
            acq.iMark = 1;
            acq.writeMarker();
        }
    }

    static OhmReviewActivity open(int fileId) throws Exception {
        OhmReviewActivity r = launch(OhmReviewActivity.class);
        FolderAndFileSelectActivity files = menu(r, R.id.menu_file_open, FolderAndFileSelectActivity.class);
        // Matches the id in four digits, e.g. 7 as "0007".
        pick(files, R.id.listview_file_select, String.format("%04d", fileId));
        finished(r, files);
        // the screen lives on after the dialog: no lifecycle callback hears of its end
        List<String> heard = new ArrayList<String>();
        // The proxy records the name of every lifecycle callback made from here on.
        r.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                Application.class.getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> heard.add(method.getName())));
        // OK loads the file as new data; the negative button appends it instead.
        ok();
        assertFalse(heard.toString(), heard.contains("onActivityDestroyed"));
        return r;
    }

    static Globals globals(OhmReviewActivity r) {
        return (Globals) r.getApplication();
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static ShadowCanvas draw(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return shadowOf(canvas);
    }

    /** Taps two flags, the second up and to the right; returns the map's pixels per metre. */
    static double flags(MapViewReview map, OhmMapperDocument doc) {
        int w = map.getWidth(), h = map.getHeight();
        // DrawMap: 20 px margins, the data extent's centre in the middle, one scale for x and y
        double scale = Math.min((w - 40) / (doc.dxMax - doc.dxMin), (h - 40) / (doc.dyMax - doc.dyMin));
        float cx = 20 + (w - 40) / 2f, cy = 20 + (h - 40) / 2f;
        tap(map, cx, cy);
        // Screen y grows downward, so 60 px up is +60/scale metres in dY, and 30 px right is
        // +30/scale in dX.
        tap(map, cx + 30, cy - 60);
        return scale;
    }

    @Test
    public void filesOpenFromTheTopFolderOrASubfolderAsNewDataOrAppended() throws Exception {
        survey("Elrovia/OhmMapper", 0, 2, 20);
        // A second file, id 7, with one line.
        survey("Elrovia/OhmMapper/2024-05", 7, 1, 20); // a folder named by date
        OhmReviewActivity r = open(0);
        OhmMapperDocument doc = globals(r).ohmDoc;
        assertEquals(2, doc.getNumberOfLines());
        OhmMapperData ohm = (OhmMapperData) doc.getActiveLine().ohmArrayData.get(3);
        assertEquals(130f, ohm.resistance[0], 0f);
        assertTrue(doc.dxMax > doc.dxMin && doc.dyMax > doc.dyMin);

        shadowOf(r).clickMenuItem(R.id.menu_file_open);
        answer(AlertDialog.BUTTON_NEGATIVE);
        FolderAndFileSelectActivity files = started(r, FolderAndFileSelectActivity.class);
        // A folder row opens FileSelectActivity instead of finishing, and the pick travels back
        // through two levels of results.
        pick(files, R.id.listview_file_select, "2024-05");
        assertFalse(files.isFinishing());
        FileSelectActivity inFolder = started(files, FileSelectActivity.class);
        pick(inFolder, R.id.listview_file_select, "0007");
        finished(files, inFolder);
        finished(r, files);
        // Appended: 2 + 1 lines.
        assertEquals(3, doc.getNumberOfLines());

        shadowOf(r).clickMenuItem(R.id.menu_file_open);
        ok();
        files = started(r, FolderAndFileSelectActivity.class);
        pick(files, R.id.listview_file_select, "0000");
        finished(r, files);
        // New data replaces the document with file 0's 2 lines.
        assertEquals(2, doc.getNumberOfLines());
    }

    @Test
    public void flagsTappedOnTheMapSetDistancesAndTheModel() throws Exception {
        // fixes half a second from the readings, as a receiver's once a second
        survey("Elrovia/OhmMapper", 0, 1, 500);
        OhmReviewActivity r = open(0);
        OhmMapperDocument doc = globals(r).ohmDoc;
        MapViewReview map = (MapViewReview) r.findViewById(R.id.MapViewReview);
        assertTrue(draw(map).getCirclePaintHistoryCount() >= 2);
        // Set distance stays hidden until flags exist.
        assertFalse(visible(r, R.id.gps_set_distance));

        double scale = flags(map, doc);
        assertEquals(2, doc.flagArray.size());
        FlagLocation f1 = (FlagLocation) doc.flagArray.get(0), f2 = (FlagLocation) doc.flagArray.get(1);
        // the map centre is kept as a float: within half a metre
        assertEquals((doc.dxMin + doc.dxMax) / 2, f1.dX, 0.5);
        assertEquals((doc.dyMin + doc.dyMax) / 2, f1.dY, 0.5);
        assertEquals(f1.dX + 30 / scale, f2.dX, 0.01);
        assertEquals(f1.dY + 60 / scale, f2.dY, 0.01);
        assertTrue(visible(r, R.id.gps_set_distance) && visible(r, R.id.gps_clear_flag));

        shadowOf(r).clickMenuItem(R.id.gps_set_distance);
        // FlagDistance is the straight distance between the two flags.
        assertEquals(Math.hypot(f2.dX - f1.dX, f2.dY - f1.dY), f2.FlagDistance, 0.01);
        double ux = (f2.dX - f1.dX) / f2.FlagDistance, uy = (f2.dY - f1.dY) / f2.FlagDistance;
        OhmMapperLine line = doc.getActiveLine();
        for (Object o : line.gpsArrayData) {
            GPSData gps = (GPSData) o;
            // Each fix's Distance is its projection onto the flag1-to-flag2 direction, measured
            // from flag1. For example, f1 (0,0), f2 (30,40) and a fix at (10,10) give 10×0.6 +
            // 10×0.8 = 14.
            assertEquals((gps.getX() - f1.dX) * ux + (gps.getY() - f1.dY) * uy, gps.Distance, 0.01);
        }
        for (Object o : line.ohmArrayData) {
            OhmMapperData ohm = (OhmMapperData) o;
            // Readings are projected through their attached fix, with a looser tolerance.
            assertEquals((ohm.mGPS.getX() - f1.dX) * ux + (ohm.mGPS.getY() - f1.dY) * uy, ohm.Distance, 1.0);
        }
        // Setting distances also builds the model used by the section.
        assertTrue(globals(r).ohmData.nshot > 0);

        shadowOf(r).clickMenuItem(R.id.gps_clear_flag);
        assertEquals(0, doc.flagArray.size());
    }

    @Test
    public void chartMovesBetweenLinesAndTakesNewSettingsAndGeometry() throws Exception {
        survey("Elrovia/OhmMapper", 0, 2, 20);
        OhmReviewActivity r = open(0);
        OhmMapperDocument doc = globals(r).ohmDoc;
        ActionBar bar = r.getActionBar();
        // Tab 1 is the chart.
        bar.selectTab(bar.getTabAt(1));
        idle();
        click(r, R.id.button_previous_line);
        // previous_line on the first line stays at 0; next_line twice with two lines stops at 1.
        assertEquals(0, doc.iLineIndex);
        click(r, R.id.button_next_line);
        click(r, R.id.button_next_line);
        assertEquals(1, doc.iLineIndex);

        ProfileViewSettingsActivity chart = menu(r, R.id.chart_review_setting, ProfileViewSettingsActivity.class);
        select((Spinner) chart.findViewById(R.id.spinner_display_method), ProfileViewSettingsActivity.RESISTIVITY_VIEW);
        click(chart, R.id.button_settings_ok);
        finished(r, chart);
        // RESISTIVITY_VIEW is saved as 1.
        assertEquals(1, LoggerTest.pref().getInt("iDisplayMethod", 0));

        SettingsActivity geometry = menu(r, R.id.chart_review_geometry_setting, SettingsActivity.class);
        // Shows the rope length that survey() recorded.
        assertEquals("6.0", ((EditText) geometry.findViewById(R.id.edit_rope_length)).getText().toString());
        select((Spinner) geometry.findViewById(R.id.spinner_dipole_size), 4);
        ((EditText) geometry.findViewById(R.id.edit_rope_length)).setText("10");
        click(geometry, R.id.button_settings_ok);
        finished(r, geometry);
        OhmMapperLine line = doc.getActiveLine();
        // Spinner position 4 is expected to give a 10 m dipole.
        assertEquals(10f, line.ohmGeometry.receiverDipole, 0f);
        assertEquals(10f, line.ohmGeometry.ropeLength, 0f);
        OhmMapperData ohm = (OhmMapperData) line.ohmArrayData.get(0);
        assertEquals(ohm.resistance[0] * new Utility().GeometricFactor(0, 10f, 10f) / 20f, ohm.resistivity[0], 1e-3f);
        OhmMapperData other = (OhmMapperData) ((OhmMapperLine) doc.ohmArrayLine.get(0)).ohmArrayData.get(0);
        assertEquals(ohm.resistance[0] * new Utility().GeometricFactor(0, 2.5f, 6f) / 20f, other.resistivity[0], 1e-3f);
    }

    @Test
    public void recordedTimesKeepTheirDayAndHour() {
        // The month is passed one-based, as TimeUtility passes it; day 15 and hour 15 must survive
        // the round trip.
        Calendar c = new TimeData(2026, 12, 15, 15, 30, 0, 0).getCalendar();
        assertEquals(15, c.get(Calendar.DATE));
        assertEquals(15, c.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void aTriangleAcrossTheLastContourBoundaryIsFilledAboveIt() {
        DrawContour contour = new DrawContour();
        contour.MemoryAllocation();
        // Triangle at (0,0), (10,10), (20,0), with values spanning every boundary and ending above
        // the last one.
        double[] values = {5, 50, 200000}; // the last boundary is 100000
        for (int i = 0; i < 3; i++) {
            contour.p3[i].x = 10 * i;
            contour.p3[i].y = 10 * (i % 2);
            contour.p3[i].c = values[i];
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        contour.Contour3(canvas, contour.p3);
        // a band below each of the 26 boundaries, then the part above the last
        assertEquals(27, shadowOf(canvas).getPathPaintHistoryCount());
    }

    @Test
    public void sectionDrawsTheModelInEachContourMode() throws Exception {
        survey("Elrovia/OhmMapper", 0, 1, 20);
        OhmReviewActivity r = open(0);
        MapViewReview map = (MapViewReview) r.findViewById(R.id.MapViewReview);
        draw(map);
        // Flags and Set distance come first so the section has a model to draw.
        flags(map, globals(r).ohmDoc);
        shadowOf(r).clickMenuItem(R.id.gps_set_distance);
        ActionBar bar = r.getActionBar();
        // Tab 2 is the section.
        bar.selectTab(bar.getTabAt(2));
        idle();
        View section = r.findViewById(R.id.SectionViewReview);
        int[] rects = new int[3], paths = new int[3], lines = new int[3];
        for (int mode = 0; mode < 3; mode++) {
            SettingsContourActivity contour = menu(r, R.id.section_review_contour_setting, SettingsContourActivity.class);
            select((Spinner) contour.findViewById(R.id.spinner_contour_mode), mode);
            click(contour, R.id.button_settings_ok);
            finished(r, contour);
            // Each OK saves the chosen mode to "pref".
            assertEquals(mode, LoggerTest.pref().getInt("iContourMode", -1));
            ShadowCanvas c = draw(section);
            rects[mode] = c.getRectPaintHistoryCount();
            paths[mode] = c.getPathPaintHistoryCount();
            lines[mode] = c.getLinePaintHistoryCount();
        }
        // Mode 0 fills rectangles and draws no paths, mode 1 draws paths, and mode 2 adds lines
        // beyond mode 1.
        assertTrue(rects[0] > 0);
        assertEquals(0, paths[0]);
        assertTrue(paths[1] > 0);
        assertTrue(lines[2] > lines[1]);
    }
}
