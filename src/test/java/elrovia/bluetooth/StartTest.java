package elrovia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        vf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        vf.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(R.id.ProfileView, vf.getCurrentView().getId());
    }

    @Test
    public void reviewOpensWithThreeTabsAndTheMapSelected() {
        OhmReviewActivity r = launch(OhmReviewActivity.class);
        ActionBar bar = r.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Map", bar.getSelectedTab().getText().toString());
        assertTrue(r.findViewById(R.id.MapViewReview) instanceof MapViewReview);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
