/*
 * Robolectric tests that start the logger and the review screens and check what they first show, a
 * swipe on the flipper, a rotation, a refused Bluetooth prompt and the confirmation before exit.
 * Each test builds its own activity through the shared AppTest helpers. The refusal test has to
 * disable the adapter before launch, because the prompt is only requested when the activity
 * starts.
 */
package elrovia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Process;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void loggerShowsItsMainScreenAndASwipeFlipsThePage() {
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        assertEquals("Enlarge", ((Button) a.findViewById(R.id.button_enlarge)).getText().toString());
        assertEquals("Start", ((Button) a.findViewById(R.id.button_mark)).getText().toString());
        assertEquals("5.0", text(a, R.id.view_dipole_size));
        assertEquals("5.0", text(a, R.id.view_rope_length));
        assertEquals("7.5", text(a, R.id.view_operator_offset));
        assertTrue(a.getActionBar().isShowing());

        ViewFlipper vf = (ViewFlipper) a.findViewById(R.id.flipper);
        assertEquals(R.id.EmulatorView, vf.getCurrentView().getId());
        long t = SystemClock.uptimeMillis();
        // Both events carry down time t, and the up event comes 100 ms later, so the flipper sees
        // a quick 200-pixel leftward move (x from 300 to 100, y unchanged) that should take it
        // from EmulatorView to ProfileView.
        vf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        vf.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(R.id.ProfileView, vf.getCurrentView().getId());
    }

    @Test
    public void aRotationRecreatesTheLoggerAndTheAppGoesOn() {
        // setup() takes the activity through create, start, resume and visible, and recreate()
        // then replaces it with a new instance, as a rotation does.
        ActivityController<BluetoothTestActivity> c = Robolectric.buildActivity(BluetoothTestActivity.class).setup();
        BluetoothTestActivity old = c.get();
        c.recreate();
        // Rotation must not reach the exit path, which kills the process, as the Back test below
        // expects it to.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(c.get() != old && !c.get().isFinishing());
    }

    @Test
    public void reviewOpensWithThreeTabsAndTheMapSelected() {
        OhmReviewActivity r = launch(OhmReviewActivity.class);
        ActionBar bar = r.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Map", bar.getSelectedTab().getText().toString());
        assertTrue(r.findViewById(R.id.MapViewReview) instanceof MapViewReview);
    }

    @Test
    public void refusingBluetoothClosesTheLoggerAndBackAsksBeforeExit() {
        // The shadow adapter reports Bluetooth as off, so launching should request
        // ACTION_REQUEST_ENABLE, which the shadow records instead of showing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothTestActivity a = launch(BluetoothTestActivity.class);
        ShadowActivity.IntentForResult prompt = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // Handing RESULT_CANCELED back acts as the user refusing, after which the activity must
        // toast and finish.
        shadowOf(a).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth was not enabled. Leaving.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // The adapter is still disabled here, so this second activity's own prompt is left
        // unanswered; only its Back handling is checked.
        BluetoothTestActivity b = launch(BluetoothTestActivity.class);
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back must show the exit dialog instead of finishing straight away.
        assertFalse(b.isFinishing());
        assertEquals("Are you sure you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming the exit dialog is expected to kill the process, which ShadowProcess records
        // instead of doing.
        ok();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
