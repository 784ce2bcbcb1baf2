/*
 * Draws the live acquisition. Each onDraw reads iDisplayMethod from the "pref" preferences,
 * falling back to RESISTANCE_VIEW. A method saved by the settings screen therefore shows at the
 * next redraw without any call into this view.
 */
package elrovia.bluetooth;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Live profile page of the flipper. It holds the live acquisition that the activity, EmulatorView
 * and GPSView reach through it, and plots it in the display method saved in "pref".
 */
public class ProfileView extends View {
	/**
	 * A public field that other views read directly, so all of them see the same acquisition
	 * object.
	 */
	public OhmMapperAcquisition ohmMapper = new OhmMapperAcquisition();
	private ApparentResistivityView mProfile = new ApparentResistivityView();

	public ProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int iDisplayMethod = getContext().getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("iDisplayMethod", ProfileViewSettingsActivity.RESISTANCE_VIEW);
		mProfile.ShowApparentResistivity(canvas, getHeight(), getWidth(), ohmMapper, iDisplayMethod);
	}

	/**
	 * Delegates to the acquisition and passes the device name through.
	 */
	public String CreateXML(String mConnectedDeviceName) {
		return ohmMapper.CreateXML(mConnectedDeviceName);
	}
}
