package elrovia.bluetooth;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DrawChart{

// draw a chart

	private AxisParameter pAxis = new AxisParameter();	// axis parameter

	private DrawingParameter pDrawPara = new DrawingParameter();	// drawing parameter

	private int iChartReviewMode;							// mode of review

	public DrawChart() {							// constructor
		pAxis.xScale = 1F;
		pAxis.yScale = 1F;
		lnMin = -1;
		lnMax = -1;
		nLine = 0;
		bShowFirstTime = true;
	}

	boolean bShowFirstTime;						// true if plot is drawn for first time
	float  DistanceMin;
	float  DistanceMax;
	long   lnMin;								// lower index of time axis for plot to draw
	long   lnMax;								// upper index of time axis for plot to draw
	int    nLine;								// number of lines in the document
	/**
	 * Draws one dot per receiver for each segment of the active line, then the geometry labels. It
	 * always returns 0.
	 */
	public int ShowOhmMapperData(Canvas canvas,
								 int dispH,
								 int dispW,
								 OhmMapperDocument ohmDoc,
								 int iDisplayMethod) {

		/*
			dispH							= display height
			dispW							= display width
			ohmDoc							= data object
			iDisplayMethod					= display method
		*/

		int n=0;
		// These are indexed by receiver number j, so at most five receivers can be drawn.
		int[] ir = {255,200,200,  0,  0};
		int[] ig = {  0,100,255,255,  0};
		int[] ib = {  0,  0,  0,  0,255};
		int[] is = {0,40,80,120,160};
		int[] is1 = {0,40,80,120,160};
		int[] is2 = {0,40,80,120,160};

		long r= 5;

		float resistance;
		float apres = 0;

		nLine = ohmDoc.nLine;
		// Clamps the line index to 0 through nLine - 1. The max comes last, so with no lines the
		// index is 0, not -1.
		ohmDoc.iLineIndex = Math.min(ohmDoc.iLineIndex,nLine - 1);
		ohmDoc.iLineIndex = Math.max(ohmDoc.iLineIndex,0);
		float SC = pDrawPara.ScaleConstant;
		
		DrawTools dt = new DrawTools();					// create an object of class DrawTools
		ResistivityContour rc = new ResistivityContour();

		// calculate the size of the drawable area
		int ixSize = (int)(dispW*SC);
		int iySize = (int)(dispH*SC);

		pAxis.xMin = ohmDoc.DataDistanceMin;			// set range of distance

		pAxis.xMax = ohmDoc.DataDistanceMax;

		long xMarginLeft = pDrawPara.xMarginLeft;

		long xMarginRight = pDrawPara.xMarginRight;
		long yMarginTop = pDrawPara.yMarginTop;
		long yMarginBottom = pDrawPara.yMarginBottom;

		// create an object of class Paint

		Paint paint = new Paint();

		// set text size for paint object

		paint.setTextSize(20);

		if(iDisplayMethod == ProfileViewSettingsActivity.RESISTANCE_VIEW) {
			pAxis.setResistanceView();
		} else {
			if(iDisplayMethod == ProfileViewSettingsActivity.RESISTIVITY_VIEW) {
				pAxis.setResistivityView();
			} else {							// model
				pAxis.setModelView();
			}
		}

		// For example, 1000 px wide with margins of 50 and 50 over 0 to 100 m gives 9 px/m. xMax
		// must differ from xMin.
		pAxis.xScale =									// x axis scaling factor in pixels/m
				(1.0F*(ixSize - (xMarginLeft + xMarginRight))
						/(pAxis.xMax - pAxis.xMin));


		// This uses yMin and yMax as they stand after the view was selected above.
		pAxis.yScale =				// y axis scaling factor in pixels per resistance range
				(1.0F*(iySize - (yMarginTop + yMarginBottom))
						/(pAxis.yMax - pAxis.yMin));

		// define major increment on the x axis

		pAxis.xInt = (pAxis.xMax - pAxis.xMin)/10;

		pAxis.SetUp(false);

		// draw the axis with grid lines

		dt.ShowAxisWithGridlines(canvas,pDrawPara,pAxis);

		// set OhmMapper line

		OhmMapperLine line = ohmDoc.getActiveLine();
		// get number of OhmMapper segments in the line
		int nOhm = line.nOhm;

		float dist;
		// loop through all ohm mapper segments
		for(int i = 0; i < nOhm; i++) {
			OhmMapperData ohm = (OhmMapperData)
					line.ohmArrayData.get(i);
			//
			// get distance
			dist = ohm.Distance;

			// set x pixel position
			long x = (long)(xMarginLeft + (dist - pAxis.xMin)*pAxis.xScale);
			//
			// plot the data of each receiver separation
			for(int j = 0; j < ohm.nReceiver; j++) {

				// get the resistance associated with current receiver separation
				// and convert to log10

				resistance =
						(float)Math.min(pAxis.yMax,
								Math.log10(ohm.resistance[j]));

				// check what method of displaying the curve has been specified
				// by the user
				//

				switch(iDisplayMethod) {
					case ProfileViewSettingsActivity.RESISTANCE_VIEW:
						// m = resistance
						resistance = (float)Math.min(pAxis.yMax,
								Math.log10(ohm.resistance[j]));
						break;
					case ProfileViewSettingsActivity.RESISTIVITY_VIEW:
						// m = resistivity
						resistance = (float)Math.min(pAxis.yMax,
								Math.log10(ohm.resistivity[j]));
						break;
					default:
						// m = model
						resistance= Math.min(pAxis.yMax,
								ohm.apparentDepth[j]*-1F);

						apres = ohm.resistivity[j];

						break;
				}
				//
				// set y pixel position
				long y = (long)(yMarginTop + (pAxis.yMax - resistance)*
						pAxis.yScale);
				// set color
				if (iDisplayMethod == ProfileViewSettingsActivity.MODEL_VIEW) {
					// The model view colors each dot by resistivity; the other views color it by
					// receiver number.
					paint.setColor(rc.GetColor(apres));
				}else{
					paint.setColor(Color.rgb(ir[j],ig[j],ib[j]));
				}
				// set style to FILL
				paint.setStyle(Paint.Style.FILL);
				// draw a circle of radius r at (x,y)
				canvas.drawCircle(x,y,(float)r,paint);

			}

		}

		// show dipole and rope length

		int iTextSize = 25;

		paint.setTextSize(iTextSize);

		paint.setColor(Color.BLACK);

		// show dipole size  	
		String s = String.format("Dipole size=%.1fm",
				 line.ohmGeometry.receiverDipole

		);

		// Label baselines step down by iTextSize + 5 = 30 px: 35, 65 and 95 px below the top
		// margin.
		canvas.drawText(s,xMarginLeft+5,iTextSize+5+yMarginTop+5,paint);

		// show rope length  	

		String s1 = String.format("Rope length=%.1fm",
				line.ohmGeometry.ropeLength

		);

		canvas.drawText(s1, xMarginLeft + 5, (iTextSize + 5)*2 + yMarginTop + 5, paint);

		// show offset  	

		s1 = String.format("Offset=%.1fm",
				line.ohmGeometry.offset
		);

		canvas.drawText(s1, xMarginLeft + 5, (iTextSize + 5)*3 + yMarginTop + 5, paint);

		   return n;
	   }
	   	   
}

//---------------------
//  end class DrawChart
//---------------------
