/*
 * Each draw passes the canvas size and ProfileView's acquisition to one GPSMapView. Initialize()
 * must run before the first draw, because onDraw finds ProfileView through the activity.
 */
package elrovia.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * GPS map page of the flipper: the track of ProfileView's acquisition around its newest fix.
 */
public class GPSView extends View {
	private Activity activity;
	private GPSMapView mMap = new GPSMapView();

	public GPSView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void Initialize(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Looked up on every draw rather than cached.
		ProfileView mProfileView = (ProfileView) activity.findViewById(R.id.ProfileView);
		mMap.ShowGPSMap(canvas, getHeight(), getWidth(), mProfileView.ohmMapper);
	}

	public void EnlargeScale() {
		mMap.EnlargeScale();
	}

	public void ReduceScale() {
		mMap.ReduceScale();
	}
}
