/*
 * Draws the shared survey document as a map and lets a single tap place a flag on it. onDraw reads
 * the colour mode from the "pref" preferences and hands the canvas, the document from Globals and
 * the current GPS fix to DrawMap. After the first draw that does not throw, iOperation moves from
 * neutral to set-flag, so taps only act once a map has been shown. Touches go through a
 * GestureDetector to the listener methods, and drawing and flag placement both lock on the view.
 */
package elrovia.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MapViewReview extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{

	DrawMap mMap = new DrawMap();
	GPSData currentGPS = null;
	/**
	 * Because this view also implements OnDoubleTapListener, the detector reports double taps to
	 * it as well as the basic gestures.
	 */
	GestureDetector gestureDetector = new GestureDetector(this);
	/**
	 * Starts neutral and is moved to OPERATION_SET_FLAG by onDraw; onSingleTapUp only places flags
	 * in that state.
	 */
	int iOperation = OPERATION_NEUTRAL;

	public static final int OPERATION_NEUTRAL = 0;
	public static final int OPERATION_SET_FLAG = 1;

	public MapViewReview(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	protected void onDraw(Canvas canvas){
		System.out.printf("onDraw in MapView\n");
	    int w = this.getWidth();
	    int h = this.getHeight();

	    canvas.drawColor(Color.WHITE);
    	Paint paint =new Paint();
    	System.out.printf("w=%d h=%d\n", w,h);
		
        
		paint.setTextSize(20);

		// The view must be hosted by an Activity whose Application is Globals, otherwise these
		// casts throw.
		Activity activity =(Activity) this.getContext();
		Globals gb = ((Globals) activity.getApplication());
		SharedPreferences settings = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
		int iColorMode = settings.getInt("iColorMode", OhmReviewActivity.COLOR_MODE_COLOR);
		// Any mode other than colour draws without colour.
		boolean bColor = iColorMode == OhmReviewActivity.COLOR_MODE_COLOR;
        
        
		synchronized(this){
			// With no lines nothing is drawn over the white background; an exception from ShowMap
			// is swallowed and leaves iOperation unchanged.
			if ( gb.ohmDoc.getNumberOfLines() > 0) {
				try{
					mMap.ShowMap( canvas, h, w, gb.ohmDoc, bColor, currentGPS, false);
					if(iOperation == OPERATION_NEUTRAL)
						iOperation = OPERATION_SET_FLAG;
				}catch(Exception e){
				}
			}
		}
	 };
	
	@Override
	public boolean onDown(MotionEvent event) {
		System.out.printf("onDown\n");
		return false;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		System.out.printf("onDoubleTap\n");
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		System.out.printf("onSingleTapConfirmed\n");
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		System.out.printf("onShowPress\n");
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		System.out.printf("onSingleTapUp\n");
		// Multi-pointer taps are ignored, as are taps made before the first map has been drawn.
		if(iOperation == OPERATION_SET_FLAG && event.getPointerCount() == 1){
			synchronized(this){

				Activity activity =(Activity) this.getContext();
				Globals gb = ((Globals) activity.getApplication());
				if ( gb.ohmDoc.getNumberOfLines() > 0) {
					int pointerId,pointerIndex;
					float xx,yy;
					// Takes the first pointer's id and resolves it back to its index before
					// reading coordinates.
					pointerId  = event.getPointerId(0);
					pointerIndex = event.findPointerIndex(pointerId);
					xx = event.getX(pointerIndex);
					yy = event.getY(pointerIndex);
					System.out.printf("%f %f\n", xx, yy);
					try{
						// The flag position comes from view pixel coordinates; invalidate
						// schedules onDraw so the new flag appears.
						mMap.setFlag(gb.ohmDoc, xx,yy);
						this.invalidate();
					}catch(Exception e){
					}
				}
			}
		}
		return false;
	}
	public boolean onTouchEvent(MotionEvent event){
		// Returning true in both branches consumes every event, including ACTION_DOWN, so the view
		// keeps receiving the rest of each gesture.
		if(gestureDetector.onTouchEvent(event)){
			return true;
		}else{
			return true;
		}
		
	}
	
}
