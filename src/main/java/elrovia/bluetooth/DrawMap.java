/*
 * Plots survey data in plan view: the data points of each line as small coloured circles, optional
 * markers as squares (first green, the rest red), and user-placed flags as yellow circles joined
 * by arrows. Draw maps ground coordinates in metres to pixels around the centre of the document's
 * extent, using a pixels-per-metre scale and a pixel pan offset that persist between calls.
 * ShowMap either calls Draw directly or caches its output in a square bitmap. setFlag inverts the
 * same mapping, so its positions match the screen only after a Draw has set the axis and the
 * centre.
 */
package elrovia.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class DrawMap
{
	private AxisParameter pAxis;			// Axis Parameter
	private DrawingParameter pDrawPara;		// Drawing Parameter

	
	long xMarginLeft, xMarginRight;  // Margin for X-axis 
	long yMarginTop, yMarginBottom; // Margin for Y-axis
	/**
	 * Negative means not yet fitted: the next Draw computes a scale that fits the whole extent.
	 */
	double dScale;      //pixel / m
	long mxOffset,myOffset;   // OffsetX,Y
	double X0,Y0;   // Map Center 
	
	private int iMapMode;
	
	Bitmap savedBitmap;		// Bitmap used to prevent from re-drawing		
	/**
	 * Draw sets bBitmap once it completes and clears bReDraw, so later bitmap-mode calls reuse the
	 * cache until bReDraw is set again.
	 */
	boolean bBitmap, bReDraw;
	
	
	public long getxOffset(){ return mxOffset;};
	public long getyOffset(){ return myOffset;};
	/**
	 * Adds to the current pan rather than replacing it, so repeated drag deltas accumulate.
	 */
	public void setOffset(long lx, long ly)		// in pixel
	{
		mxOffset += lx;
		myOffset += ly;
	}
	public double getdScale(){ return dScale;}  // pixel/m
	/**
	 * Also copies the scale to both axes, so it takes effect without refitting.
	 */
	public void setdScale(double scale){ dScale = scale; setxyScale(dScale);}
	public void setiMapMode(int iMode){iMapMode = iMode;};
	
	public DrawMap() {
		
			pAxis = new AxisParameter();
			pDrawPara = new DrawingParameter();
			pAxis.xScale = (float)dScale;
			pAxis.yScale = (float)dScale;
			xMarginLeft = 0;
			xMarginRight = 0;
			yMarginTop = 0;
			yMarginBottom = 0;
			iMapMode = 0;
			initialize();
			savedBitmap = null;
			bBitmap = false;
			bReDraw = true;	// must be draw.
	} ;
    /**
     * Restores auto-fit, so the next Draw recomputes dScale, and clears the pan.
     */
    public void initialize()
    {
    	dScale = -1;   // first time initialized.
    	mxOffset = 0;
    	myOffset = 0;
    }
    public void setxyScale(double xScale, double yScale)
    {
    	pAxis.xScale = (float)xScale;
		pAxis.yScale = (float)yScale;
    }
	
	public void setxyScale(double scale)
    {
    	pAxis.xScale = (float)scale;
    	pAxis.yScale = (float)scale;
    }
	
	public void ShowMap(Canvas canvas, int h, int w, OhmMapperDocument ohmDoc, boolean bColor, GPSData currentGPS, boolean bUseBitmap)
	{
		Paint p = new Paint();
		
		if(!bUseBitmap)
		{
			Draw(canvas, h, w, ohmDoc, bColor);	// re-draw
		}
		
		else    // Creating bitmap previous display
		{
			// Repaints only when nothing has been drawn yet or a redraw was requested. If Draw
			// returns early for an empty document, both flags keep their values and the next call
			// tries again.
			if(!bBitmap || bReDraw)
			{
				if(savedBitmap==null)
				{
					// Created once as a square whose side is the larger view dimension, then
					// reused on later calls.
					int bitmapSize =  Math.max(h,w);	// maximum size of bitmap
					savedBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
				}
				
				Canvas bitmap_canvas = new Canvas(savedBitmap);
				bitmap_canvas.drawColor(Color.WHITE);		// set background color
				
				Draw(bitmap_canvas, h, w, ohmDoc, bColor);
			}
			canvas.drawBitmap(savedBitmap, 0,0,p);		// create from bitmap.

		}
		if(currentGPS==null) System.out.printf("Current GPS is null \n");
	}
	
	void Draw(Canvas canvas, int h, int w, OhmMapperDocument ohmDoc, boolean bColor)
	{
		int nLine, nm, nf, ns;
		float xs, ys;
		long x, y, rr, r; // circle radius
		long xMin, xMax, yMin, yMax; // draw area

		float ScaleConstant =pDrawPara.ScaleConstant;
		
		r=4;
		rr = 8;
		
		DrawTools dt = new DrawTools();

		ns =0;
		
		// The plot area in pixels is the view size times ScaleConstant, minus both margins.
		int ixSize = (int)(w*ScaleConstant);
		int iySize = (int)(h*ScaleConstant);
		
		xMarginLeft = pDrawPara.xMarginLeft;
		xMarginRight = pDrawPara.xMarginRight;
		yMarginTop = pDrawPara.yMarginTop;
		yMarginBottom = pDrawPara.yMarginBottom;
		
		pAxis.xSize = ixSize -(xMarginLeft + xMarginRight);
		pAxis.ySize = iySize -(yMarginTop + yMarginBottom);
		
		
		nLine = ohmDoc.getNumberOfLines();
		
		// ns stays 0, so this returns whenever the document has no lines, before any scale or
		// centre is set.
		if(nLine<1 && ns<1)return;
		
		// Fits the tighter axis: for a 400x300 px plot area and a 200 m by 50 m extent, xs = 2 and
		// ys = 6, so 2 px/m is chosen.
		if(dScale<0)
		{
			double afx,afy;
			afx = Math.abs(ohmDoc.dxMax-ohmDoc.dxMin);
			afy = Math.abs(ohmDoc.dyMax-ohmDoc.dyMin);
			xs = pAxis.xSize/(float)afx;
			ys = pAxis.ySize/(float)afy;
			dScale = Math.min(xs, ys);
		}
		setxyScale(dScale);
		
		X0 = (float)(ohmDoc.dxMin + ohmDoc.dxMax)/2.0;
		Y0 = (float)(ohmDoc.dyMin + ohmDoc.dyMax)/2.0;
		
		// Axis limits in metres are centred on zero, so a point at the extent centre lands
		// mid-plot; with xSize 400 and scale 2, xMin = -100 m.
		pAxis.xMin = -(float)pAxis.xSize/pAxis.xScale/2;
		pAxis.xMax = (float)pAxis.xSize/pAxis.xScale/2;
		pAxis.yMin = -(float)pAxis.ySize/pAxis.yScale/2;
		pAxis.yMax = (float)pAxis.ySize/pAxis.yScale/2;
		// The plot width in metres is passed as the scale-bar length, so the bar spans the full
		// frame width.
		double scale = pAxis.xMax -pAxis.xMin;
		
		Paint paint = new Paint();
		
		int ii=0;
		dt.ShowAxisFrameOnly(canvas, pDrawPara, pAxis, scale,"m");
		
	     // Pixel bounds of the plot area. Unlike pAxis.xMin, these are screen coordinates, and
	     // they are used to skip anything that falls outside after panning.
	     xMin = xMarginLeft;
	     xMax = xMarginLeft + pAxis.xSize;
	     yMin = yMarginTop;
	     yMax = yMarginTop + pAxis.ySize;
	     
	     ColorTable ct = new ColorTable();
	     int jj;
	     			
		for(int j=0;j<nLine;j++)
		{
			jj = j*36/Math.max(1, nLine-1);
			jj = Math.min(Math.max(0, jj),36);		// color index
			OhmMapperLine line = (OhmMapperLine) ohmDoc.ohmArrayLine.get(j);
			if(ohmDoc.mMarkerUse)		// use marker
			{
				int nm1;
				nm1 = line.markerArrayData.size();		// number of markers
				for(int i=0;i<nm1;i++)
				{
					MarkerData mark = (MarkerData) line.markerArrayData.get(i);
					
					double dx = mark.mGPS.getX()-X0;	//	in meter
					double dy = Y0-mark.mGPS.getY();	// screen y grows downward
					
					// With margin 20, xMin -100 m and 2 px/m, a point 10 m east of the centre
					// lands at 20 + 110*2 = 240 px, before the pan offset is added.
					x = (long)(xMarginLeft + (dx-pAxis.xMin)*pAxis.xScale)+mxOffset;
					y = (long)(yMarginTop + (dy-pAxis.yMin)*pAxis.yScale)+myOffset;
					
					if(x<xMin || x>xMax || y<yMin || y>yMax)
					{
						//nop
					}
					else
					{
						Rect rect = new Rect((int)(x-rr), (int)(y-rr), (int)(x+rr), (int)(y+rr));
					
						paint.setColor(Color.BLACK);
						paint.setStyle(Paint.Style.STROKE);
						canvas.drawRect(rect, paint);
					
						if(i==0)paint.setColor(Color.GREEN);	// start
						else	paint.setColor(Color.RED);	// end
						paint.setStyle(Paint.Style.FILL);
			
						canvas.drawRect(rect, paint);	// fill
					}
				}
			}
			nm = line.getnOhm();
			for(int i=0;i<nm;i++)
			{
				OhmMapperData ohm = (OhmMapperData) line.ohmArrayData.get(i);
		
				double dx = ohm.mGPS.getX()-X0;	//	in meter
				double dy = Y0-ohm.mGPS.getY();	// screen y grows downward
				
				x = (long)(xMarginLeft + (dx-pAxis.xMin)*pAxis.xScale)+mxOffset;
				y = (long)(yMarginTop + (dy-pAxis.yMin)*pAxis.yScale)+myOffset;
					
				if(x<xMin || x>xMax || y<yMin || y>yMax)
				{
					//nop
				}
				else
				{
				// Circle
					paint.setColor(ct.get_color(jj, true));
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					canvas.drawCircle(x, y, r, paint);
					ii++;
				}	
			}
		}
		
		nf = ohmDoc.flagArray.size();
		long xOld=0, yOld=0;

		if(nf<=0)
		{
			//nop
		}
		else
		{
			int ii1=0;
			for(int i=0;i<nf;i++)
			{
				FlagLocation flag = (FlagLocation) ohmDoc.flagArray.get(i);
				
				double dx = flag.dX-X0;	//	in meter
				double dy = Y0-flag.dY;	// screen y grows downward
				
				x = (long)(xMarginLeft + (dx-pAxis.xMin)*pAxis.xScale)+mxOffset;
				y = (long)(yMarginTop + (dy-pAxis.yMin)*pAxis.yScale)+myOffset;
				
				if(x<xMin || x>xMax || y<yMin || y>yMax)
				{
					//nop
				}
				else
				{
					paint.setColor(Color.rgb(255, 255, 0));
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(x, y, rr, paint);
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(x, y, rr, paint);					
					// Each arrow runs from the previous visible flag, so off-screen flags are
					// bridged rather than breaking the chain.
					if(ii1>0)
						dt.Arrow(canvas, xOld, yOld, x, y, Color.GRAY);
									
					xOld = x;
					yOld = y;
					ii1++;
				}
			}
		}
		bBitmap = true;
		bReDraw = false;	// once bitmap is created, flag of re-draw is off.
	}	
	
	int setFlag(OhmMapperDocument ohmDoc, float x, float y)
	{
		FlagLocation flag = new FlagLocation();
		
		// Inverts the Draw mapping: continuing the example, a tap at x = 240 with no pan gives
		// (240-20)/2 - 100 = 10 m east of X0. The y value is negated back because screen y grows
		// downward.
		flag.dX = X0+(((double)x-mxOffset-xMarginLeft)/pAxis.xScale + pAxis.xMin); // x
		flag.dY =  Y0-(((double)y-myOffset-yMarginTop)/pAxis.yScale + pAxis.yMin);	// y	
		
		ohmDoc.flagArray.add(flag);
		int n = ohmDoc.flagArray.size();
		System.out.printf("%d : X = %f Y = %f\n",n, flag.dX, flag.dY);
		// The count after adding is the new flag's 1-based number.
		return n;
	}
}
