/*
 * Draws the recent GPS track on an Android Canvas as a local metric map centred on the newest fix,
 * using the UTM X/Y of each GPSData. ShowGPSMap recomputes the axis limits on every call from the
 * canvas size, the margins and the current scale. EnlargeScale and ReduceScale change that scale
 * in steps of √2. The newest fix is drawn red, and older fixes fade from dark to light grey.
 */
package elrovia.bluetooth;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class GPSMapView {
	private AxisParameter pAxis = new AxisParameter();
	private DrawingParameter pDrawPara = new DrawingParameter();
    public GPSMapView() {
		pAxis.xScale = 1.0f;
		pAxis.yScale = 1.0f;
	}

	public void ShowGPSMap(Canvas canvas, int h, int w, Acquisition acquisition) {
		int ixSize;
		int iySize;
		float ScaleConstant = pDrawPara.ScaleConstant;
		long xMargin = pDrawPara.xMarginLeft;
		long yMargin = pDrawPara.yMarginTop;
		int iMapSizeX;
		int iMapSizeY;
		int ii;
		int iStart;
		int ig, ir, ib;
		long r = 10;
        int nGPSShown=255;
        long x = 0;
		long y = 0;
        double dx;
        double dy;

        DrawTools dt=new DrawTools();

        ixSize = (int) (w * ScaleConstant);
		iySize = (int) (h * ScaleConstant);
        xMargin = pDrawPara.xMarginLeft;
        yMargin = pDrawPara.yMarginTop;

        iMapSizeX = (int) (ixSize - 2 * xMargin);
        iMapSizeY = (int) (iySize - 2 * yMargin);
        // Scale is pixels per metre, and the range is symmetric about the newest fix: 800 px at
        // scale 1 spans ±400 m, and after one EnlargeScale it spans about ±283 m.
        pAxis.xMin = -(float) iMapSizeX / pAxis.xScale / 2.0f;
        pAxis.xMax = (float) iMapSizeX / pAxis.xScale / 2.0f;
        pAxis.yMin =-(float) iMapSizeY / pAxis.yScale / 2.0f;
        pAxis.yMax =(float) iMapSizeY / pAxis.yScale / 2.0f;


        dt.ShowAxisFrameOnly(canvas, pDrawPara, pAxis, (double)(pAxis.xMax-pAxis.xMin)/10,"m");

		int ng=acquisition.gpsData.size();
		if(ng<1) return;

		GPSData gps=(GPSData) acquisition.gpsData.get(ng - 1);
        double X0=gps.getX();
        double Y0=gps.getY();
		// At most 256 points are drawn, which keeps the grey level ng-1-iStart within 0 to 255;
		// with ng=300, drawing starts at index 44.
		iStart = Math.max(ng - nGPSShown - 1, 0);

		Paint paint = new Paint();
        for (ii = 0; iStart < ng; iStart++) {
			gps=(GPSData) acquisition.gpsData.get(iStart);
            dx=gps.getX()-X0;
            // The difference is reversed for Y because canvas y grows downward while northing
            // grows upward.
            dy=Y0-gps.getY();
			x = (long) (xMargin + (dx - pAxis.xMin)
					* pAxis.xScale);
			y = (long) (yMargin + (dy - pAxis.yMin)
					* pAxis.yScale);
			if (iStart == ng - 1) {
				ig = ib = 0;
                ir=255;
			} else {
                ir=ng-1-iStart;
                ig=ng-1-iStart;
                ib=ng-1-iStart;
            }
            paint.setColor(Color.rgb(ir,ig,ib));
            canvas.drawCircle(x, y, r, paint);
			ii++;
		}
		// After the loop, gps, x and y belong to the newest fix, so the arrow and labels sit on
		// it.
		if(gps.getVelocity()>0.5) {
            dt.Arrow(canvas, x, y, 50, gps.getHeading());
        }
        paint.setTextSize(20);
        paint.setColor(Color.BLACK);
        String s=String.format("%.3fm/sec", gps.getVelocity());
        canvas.drawText(s, x+20, y+20, paint);
        s=String.format("%.6f %.6f",gps.getLatitude(),gps.getLongitude());
        canvas.drawText(s, x+20, y-20, paint);
    }

    public void EnlargeScale() {
        pAxis.xScale *= Math.sqrt(2.0);
        pAxis.yScale *= Math.sqrt(2.0);
    }

    public void ReduceScale() {
        pAxis.xScale /= Math.sqrt(2.0);
        pAxis.yScale /= Math.sqrt(2.0);
        }

}
