/*
 * Draws a vertical section as a grid of cells. For each shot, a column runs from its distance to
 * the next shot's distance, or one pitch further for the last shot, and rows run between
 * successive layer elevations. Each cell is either filled with one colour from its value in vel or
 * passed to DrawContour as four corners. The x axis spans the data's minimum to maximum distance
 * in ten intervals, and the axis and grid lines are drawn before the cells.
 */
package elrovia.bluetooth;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawSection
{
	static final int CONTOUR_RECT = 0;
	static final int CONTOUR_WITHOUT_LINE = 1;
	static final int CONTOUR_WITH_LINE = 2;

	private AxisParameter pAxis;			// Axis Parameter
	private DrawingParameter pDrawPara;		// Drawing Parameter
	
	long xMarginLeft, xMarginRight;  // Margin for X-axis 
	long yMarginTop, yMarginBottom; // Margin for Y-axis
	double dScale;      //pixel / m
	long mxOffset,myOffset;   // OffsetX,Y
	double X0,Y0;   // Map Center 
	

	public DrawSection()
	{
		pAxis = new AxisParameter();
		pDrawPara = new DrawingParameter();
		
		pAxis.xScale = (float)dScale;
		pAxis.yScale = (float)dScale;
		xMarginLeft = 0;
		xMarginRight = 0;
		yMarginTop = 0;
		yMarginBottom = 0;
	}
	
	public void ShowSection(Canvas canvas, int h, int w, PlotrefaData ohmData, int iContourMode)
	{
		float ax1, ax2, ay1, ay2, apres;
		float dy = 0.0f;	// layer thickness used below the last layer
		long ix1, ix2, iy1, iy2;
		int ixSize, iySize;
		int i,k;
				
		float c[] = new float[4];
		ContourPoint con[] = new ContourPoint[4];
		ResistivityContour rc = new ResistivityContour();
		DrawContour dc = new DrawContour();
		DrawTools dt = new DrawTools();
		
		// The contour helpers and the four corner objects are prepared only for the contour modes.
		// In rectangle mode con holds nulls, but it is never read there.
		if(iContourMode!=CONTOUR_RECT)
		{
			dc.MemoryAllocation();
			for(i=0;i<4;i++)
				con[i] = new ContourPoint();
			if(iContourMode == CONTOUR_WITH_LINE)
				dc.bContourLine = true;
			else
				dc.bContourLine = false;
		}
		
		
		System.out.printf("nshot=%d\n", ohmData.nshot);
		
		float ScaleConstant = pDrawPara.ScaleConstant;
		
		ixSize = (int)(w * ScaleConstant);
		iySize = (int)(h * ScaleConstant);
		
		pAxis.xMin = ohmData.maxmin.dmin;
		pAxis.xMax = ohmData.maxmin.dmax;
		
		// These locals shadow the fields of the same name, which stay 0.
		long xMarginLeft = pDrawPara.xMarginLeft;
		long xMarginRight = pDrawPara.xMarginRight;
		long yMarginTop = pDrawPara.yMarginTop;
		long yMarginBottom = pDrawPara.yMarginBottom;
		
		Paint paint = new Paint();
		paint.setTextSize(20);
		
		pAxis.setModelView();
		
		// Pixels per unit on each axis: the plot area after margins, divided by the axis range.
		pAxis.xScale = (ixSize-(xMarginLeft + xMarginRight))/(pAxis.xMax-pAxis.xMin);
		pAxis.yScale = (iySize-(yMarginTop + yMarginBottom))/(pAxis.yMax-pAxis.yMin);
				// scale adjustment
			
		pAxis.xInt = (pAxis.xMax-pAxis.xMin)/10;
		pAxis.SetUp(false);
		
		dt.ShowAxisWithGridlines(canvas, pDrawPara, pAxis);

	PlotrefaData hData = ohmData;
	int nx = hData.nshot;
	int ny = hData.nlay;
	for(int k1=0;k1<hData.nshot;k1++)
	{
		System.out.printf("OhmMapper data : %d nrec[i]=%d \n", k1, hData.nrec[k1]);
		ax1 = hData.edist[k1];
		// The last shot has no successor, so its column is one pitch wide.
		if(k1<hData.nshot-1)
			ax2 = hData.edist[k1+1];
		else
			ax2 = ax1 + hData.pitch;
		ix1 = (long)(xMarginLeft + (ax1-pAxis.xMin)*pAxis.xScale);
		ix2 = (long)(xMarginLeft + (ax2-pAxis.xMin)*pAxis.xScale);
		
		for(int k2=0;k2<hData.nlay;k2++)
		{
			ay1= hData.elev[k1][k2];
			// Stops this shot at the first layer whose top lies below the axis bottom, so deeper
			// layers are skipped.
			if(ay1<pAxis.yMin)break;	// drawing complete
					
			if(k2<hData.nlay-1)
			{
				ay2 = hData.elev[k1][k2+1];
				// Keeps the last layer gap so the final layer, which has no lower boundary, gets
				// the same thickness. With a single layer dy stays 0 and the cell has no height.
				if(k2==hData.nlay-2)
					dy = ay2-ay1;
			}
			else
				ay2 = ay1 + dy;
			
			// Clips the cell bottom at the axis bottom.
			ay2 = Math.max(ay2, pAxis.yMin);
			
			// Elevation is flipped for the screen: with yMax 0, yScale 20 and margin 20, ay = -5
			// gives 20 + 5*20 = 120 px.
			iy1 = (long)(yMarginTop + (pAxis.yMax-ay1)*pAxis.yScale);
			iy2 = (long)(yMarginTop + (pAxis.yMax-ay2)*pAxis.yScale);
		
			if(iContourMode==CONTOUR_RECT)
			{
				apres = hData.vel[k1][k2];
				paint.setColor(rc.GetColor(apres));
	
				paint.setStyle(Paint.Style.FILL);
				
				canvas.drawRect(ix1, iy1, ix2, iy2, paint);
			}
		else	// contour line
			{
				// Corners go round the cell: top-left, bottom-left, bottom-right, top-right. The
				// values in c, passed through conset_refa for cell k1,k2, are copied in the same
				// index order.
				con[0].x = ix1;
				con[0].y = iy1;
				con[1].x = ix1;
				con[1].y = iy2;
				con[2].x = ix2;
				con[2].y = iy2;
				con[3].x = ix2;
				con[3].y = iy1;
				dc.conset_refa(hData.vel, c, k1, k2, nx, ny);
				
				for(k=0;k<4;k++){con[k].c = c[k];}
				dc.Contour4(canvas, con, true);
			}
		}
	}
	}
}
