/*
 * A custom view that clears to white and prints the line count of the application's ohmDoc. When
 * there is at least one line, it draws the section through DrawSection with ohmData and the
 * contour mode stored in "pref".
 */
package elrovia.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SectionViewReview extends View
{
	private Context mContext;
	DrawSection mSection;
	public SectionViewReview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mSection = new DrawSection();
	}
	
	protected void onDraw(Canvas canvas)
	{
		System.out.printf("onDraw in SectionViewReview\n");
		int w = getWidth();
		int h = getHeight();
		
		
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setTextSize(20);
		
		// Assumes the view lives in an Activity whose Application is Globals; otherwise the casts
		// throw ClassCastException.
		Activity activity = (Activity)getContext();
		Globals mGlobal = (Globals)activity.getApplication();
		
		String s = String.format("Number of lines=%d\n", mGlobal.ohmDoc.getNumberOfLines());
		// With text size 20 the baseline sits at y=20, so the text fits in the top 20 pixels.
		canvas.drawText(s, 20, 20, paint);
		SharedPreferences sp = mContext.getSharedPreferences("pref",Context.MODE_PRIVATE);
		// Falls back to rectangular contours when no mode has been saved.
		int iContourMode = sp.getInt("iContourMode", DrawSection.CONTOUR_RECT);
		
		// Locks on the view, so any other code that synchronizes on this view cannot run at the
		// same time as the drawing.
		synchronized(this)
		{
			if(mGlobal.ohmDoc.getNumberOfLines()>0)
			{
				try
				{
					// Any exception from drawing is caught, so onDraw still returns with the white
					// background and count text shown.
					mSection.ShowSection(canvas, h, w, mGlobal.ohmData, iContourMode);
				}
				catch(Exception e)
				{
						
				}
			}	
		}
	}
}
