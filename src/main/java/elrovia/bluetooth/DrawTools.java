/*
 * Canvas helpers shared by the map and section views: arrows built either from two endpoints or
 * from a start point, length and angle; a plain plot frame with a scale bar; and a frame with
 * labelled blue grid lines. All of them work in pixels, using the margins from DrawingParameter
 * and the limits and scales from AxisParameter.
 */
package elrovia.bluetooth;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DrawTools {
	
	public void Arrow(Canvas canvas, long x1, long y1, long x2,long y2, int color)
	{
		double dx, dy;
		double theta,arrow_size,PI;
		long xx0, yy0, xx1,yy1;

		PI = 3.14159265;

		arrow_size = 20.0;	// 目印の長さ
		
		Paint p = new Paint();
		p.setColor(color);
		p.setStrokeWidth(5.0f);
		
		canvas.drawLine(x1,y1,x2, y2, p);
		dx = (double)(x2-x1);
		dy = (double)(y2-y1);

		// Each head stroke is 20 px long at 135 degrees either side of the line direction. For a
		// line pointing right, theta = 0 and the first stroke ends at about (x2-14, y2-14),
		// because the cast truncates -14.14.
		theta = Math.atan2(dy, dx);
		//矢印の先端の線の角度
		double alpha1 = theta-PI*3/4;  // rad
		double alpha2 = theta + PI*3/4;
		xx0 = x2 + (long)(arrow_size*Math.cos(alpha1));
		yy0 = y2 + (long)(arrow_size*Math.sin(alpha1));
		xx1 = x2 + (long)(arrow_size*Math.cos(alpha2));
		yy1 = y2 + (long)(arrow_size*Math.sin(alpha2));
		// draw arrow
		canvas.drawLine(x2, y2, xx0, yy0, p);
		canvas.drawLine(x2, y2, xx1, yy1, p);
	}

	/**
	 * Draws a blue arrow from (x1, y1), with theta measured counter-clockwise as in y-up
	 * coordinates. y is subtracted because screen y grows downward, so theta = pi/2 with length 50
	 * points 50 px up.
	 */
	public void Arrow(Canvas canvas, long x1, long y1, double dlength, double theta)
	{
		double PI = 3.14159265;
		double arrow_size = 20.0;	// 目印の長さ
		double alpha2;
		long x2,y2,xx0,yy0,xx1,yy1;
		
		Paint p = new Paint();
		p.setColor(Color.BLUE);
		p.setStrokeWidth(5.0f);
		
		x2 = x1 + (long)(dlength*Math.cos(theta));
		y2 = y1 - (long)(dlength*Math.sin(theta));
		canvas.drawLine(x1,y1,x2, y2, p);

		//矢印の先端の線の角度
		double alpha1 = -theta-PI*3/4;  // rad
		alpha2 = -theta + PI*3/4;
		xx0 = x2 + (long)(arrow_size*Math.cos(alpha1));
		yy0 = y2 + (long)(arrow_size*Math.sin(alpha1));
		xx1 = x2 + (long)(arrow_size*Math.cos(alpha2));
		yy1 = y2 + (long)(arrow_size*Math.sin(alpha2));
		// draw arrow
		canvas.drawLine(x2, y2, xx0, yy0, p);
		canvas.drawLine(x2, y2, xx1, yy1, p);
	}
	
	/**
	 * Draws the frame from the left and top margins across the axis range times its scale. When
	 * scale is not negative, it also draws a thick bar xScale*scale pixels long, 20 px above the
	 * bottom edge, labelled 0 and the scale in sUnit.
	 */
	public void ShowAxisFrameOnly(Canvas canvas, DrawingParameter pPara, AxisParameter pAxis, double scale, String sUnit)
	{
		long x1,y1,x2,y2,lxScal;
	    Paint paint = new Paint();
	    paint.setColor(Color.BLACK);
	    paint.setStrokeWidth(1);
	    
	    x1 = pPara.xMarginLeft;
	    y1 = pPara.yMarginTop;
	    x2 = (long)(pPara.xMarginLeft + (pAxis.xMax-pAxis.xMin)*pAxis.xScale);
	    y2 = (long)(pPara.yMarginTop + (pAxis.yMax-pAxis.yMin)*pAxis.yScale);

	    canvas.drawLine(x1,y1,x2,y1, paint);
	    canvas.drawLine(x1,y2,x2,y2, paint);	 
	    canvas.drawLine(x1,y1,x1,y2, paint);
	    canvas.drawLine(x2,y1,x2,y2, paint);
	    
	    if(scale >= 0.0)
	    {
			lxScal = (long)((double)pAxis.xScale * scale);
		    
			x1 = pPara.xMarginLeft;
			x2 = x1 + lxScal;
			y1 = y2 - 20;
			
			paint.setStrokeWidth(10);
		    canvas.drawLine(x1,y1,x2,y1, paint);
		// put title
		    paint.setTextSize(20);
		    String as;
		    // Short bars keep one decimal, such as 1.5m; longer ones are rounded, such as 150m.
		    if(scale<=2.0)
		    	as = String.format("%.1f%s", scale,sUnit);
		    else
		    	as = String.format("%.0f%s", scale,sUnit);
		    canvas.drawText("0",x1, y1-10, paint);
			canvas.drawText(as, x2-10, y1-10, paint);
		}
	}
	
	/**
	 * Grid lines take nX and nY steps of xInt and yInt, starting at xMin and yMin. The thicker
	 * frame edges are drawn after the lines so they sit on top.
	 */
	public void ShowAxisWithGridlines(Canvas canvas, DrawingParameter pPara, AxisParameter pAxis)
	{
		long x1,y1,x2,y2,x,y;
		float fx, fy, fyp;
		int i,j;
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
	    x1 = pPara.xMarginLeft;
	    y1 = pPara.yMarginTop;
	    x2 = (long)(pPara.xMarginLeft + (pAxis.xMax-pAxis.xMin)*pAxis.xScale);
	    y2 = (long)(pPara.yMarginTop + (pAxis.yMax-pAxis.yMin)*pAxis.yScale);
	    
	    paint.setStrokeWidth(1);
		
	   for(i=0;i<pAxis.nX;i++)
		{
			fx = pAxis.xInt*(float)i + pAxis.xMin;
			x = (long)(pPara.xMarginLeft + (fx-pAxis.xMin)*pAxis.xScale);
			
			paint.setColor(Color.BLUE);
			canvas.drawLine(x,y1,x,y2, paint);
	    
			String as = String.format("%.0f",fx);
			paint.setColor(Color.BLACK);			
			canvas.drawText(as, x-5, y2+15, paint);
		}
		
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLACK);
		canvas.drawLine(x1,y1,x2,y1, paint);
		canvas.drawLine(x1,y2,x2,y2, paint);
		paint.setStrokeWidth(1);
				
		for(j=0;j<pAxis.nY;j++)
		{
			fy = pAxis.yMin + pAxis.yInt*(float)j;
			y = (long)(pPara.yMarginTop + (pAxis.yMax - fy)*pAxis.yScale);
			
			paint.setColor(Color.BLUE);
			canvas.drawLine(x1,y,x2,y, paint);
	    
			String as;
			if(pAxis.byLog)
			{
				// In log mode fy is an exponent and the label shows 10^fy, with more decimals for
				// small values: fy = -1.5 gives about 0.0316, printed as 0.03.
				fyp = (float)Math.pow(10.0, (double)fy);
				if(fyp>=1.0)	as=String.format("%.0f", fyp);
				else if(fyp>=0.1) as=String.format("%.1f", fyp);
				else if(fyp>=0.01) as=String.format("%.2f", fyp);
				else as=String.format("%.3f", fyp);
			}
			else
				as=String.format("%.0f", fy);
			
			paint.setColor(Color.BLACK);
			// Rotates around the label anchor to write the label vertically, then rotates back so
			// later drawing on this canvas is not turned.
			canvas.rotate(-90, x1-5, y+10);
			canvas.drawText(as, x1-5, y+10, paint);
			canvas.rotate(90, x1-5, y+10);
		}
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLACK);
		canvas.drawLine(x1,y1,x1,y2,paint);
		canvas.drawLine(x2,y1,x2,y2, paint);
	}
}
