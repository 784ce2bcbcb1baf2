/*
 * Collects one survey line's resistivity readings, GPS points and markers, and places each reading
 * in space and along the line. The timeInterpolation methods give each reading x/y coordinates by
 * linear interpolation in time between the GPS points or markers that bracket it, and they also
 * refresh the cached counts. SetDistanceFromGPS turns GPS points into along-line distances,
 * carries those distances to readings and markers by time, and then sets Start, End and bReverse.
 * In this class only the interpolation methods set nGPS and nMark, so one of them must run before
 * the distance methods.
 */
package elrovia.bluetooth;

import java.util.ArrayList;

public class OhmMapperLine {


	public float Start = 0.0f;

	public float End = 0.0f;
	
	public int	getnOhm() { return nOhm; }

	boolean bReverse = false;

	OhmMapperGeometry ohmGeometry = new OhmMapperGeometry();
	
	int nOhm;
	int	nGPS;
	int nMark;

	public ArrayList ohmArrayData = new ArrayList();
	public ArrayList markerArrayData = new ArrayList();
	public ArrayList gpsArrayData = new ArrayList();

	int			nMaxReceivers;
	boolean 	bLineActive;
	boolean 	bReceiverActive[];
	
	public OhmMapperLine() {

		bReverse = false;
		nMaxReceivers	= 0;
		bLineActive		= true;
		bReceiverActive	= new boolean[5];
		for (int i=0; i<5; i++) bReceiverActive[i] = true;
		
	}

	int  SetDistanceFromGPS(
			int		nFlag,
			ArrayList	flagArray
			) {

		int 	n = 0;
		int	iSegment;
		DistanceData dist;
		Utility util = new Utility();

		System.out.printf("nGPS=%d in SetDistanceFromGPS()\n", nGPS);

		// This guard is needed because GetDistance reads gpsArrayData.get(0) unconditionally.
		if (nGPS == 0) {
			System.out.printf("No GPS data in a line\n");
			return 0;
		}

		for (int i=0; i<nGPS; i++) {
			GPSData gps = (GPSData) gpsArrayData.get(i);
			// Each GPS point's distance comes from Utility.GetDistanceMultiFlag with the flag
			// list. Readings and markers below are placed from these distances, so this loop must
			// finish first.
			dist = util.GetDistanceMultiFlag(nFlag, flagArray, gps.getX(), gps.getY());
			gps.Distance = dist.distance;
			double  d = dist.difference;
			iSegment = dist.iSegment;

			try {
				System.out.printf("GPS: %d %f %f : %d %f %f\n", i, gps.getX(), gps.getY(), iSegment, gps.Distance, d);
			} catch (Exception e) {
			}
		}

		for (int i=0; i<nOhm; i++) {
			OhmMapperData ohm = (OhmMapperData) ohmArrayData.get(i);
			TimeData	t = ohm.mTime;
			ohm.Distance = GetDistance(t);
			System.out.printf("Ohm: %d %f\n", i, ohm.Distance);
			n++;
		}

		for (int i=0; i<nMark; i++) {
			MarkerData mark = (MarkerData) markerArrayData.get(i);
			TimeData t = mark.mTime;
			mark.Distance = GetDistance(t);
			mark.yPosition = mark.Distance;
			System.out.printf("Mark: %d %f\n", i, mark.Distance);
		}


		// Needs at least one marker, because an empty list makes get(0) throw.
		SetStartAndEnd();
		
		return n;
	}

	public void setGeometry() {

		Utility util = new Utility();

		for (int i=0; i<nOhm; ++i) {
			OhmMapperData ohm = (OhmMapperData) ohmArrayData.get(i);
			// Passes every reading with this line's geometry to Utility.SetResistivity, so
			// readings follow a changed ohmGeometry only after this runs.
			util.SetResistivity(ohm, ohmGeometry, true);
		}

	}
	
	// Interpolates the distance along the line at time t between neighbouring GPS fixes
	float GetDistance (
			TimeData t
			) {
		
		float	tdmin = 10000000.0f;
		
		GPSData	gps  = (GPSData) gpsArrayData.get(0);
		// This value is returned unchanged when no pair qualifies, for example with a single GPS
		// point.
		float	dmin = gps.Distance;

		for (int j=0; j<nGPS-1; j++) {
			GPSData gps1 = (GPSData) gpsArrayData.get(j);
			TimeData	t1 = gps1.mTime;
			GPSData gps2 = (GPSData) gpsArrayData.get(j+1);
			TimeData	t2 = gps2.mTime;

			double	td1 = t1.subtract(t);
			double	td2 = t2.subtract(t);

			float	fdt1 = (float) (td1 / 1000.0);
			float	fd1  = gps1.Distance;
			float	fdt2 = (float) (td2 / 1000.0);
			float	fd2  = gps2.Distance;

			if (fdt1 <= tdmin) {
				tdmin = fdt1;
			}
			if (fdt2 <= tdmin) {
				tdmin = fdt2;
			}

			if (fdt2 - fdt1 != 0. ) {
				
				// A pair is used when its offsets straddle zero or either offset lies within 1.0
				// of zero. The formula then gives where the line through (fdt1, fd1) and (fdt2,
				// fd2) reaches offset 0. Example: fdt1=-2, fdt2=3, fd1=10, fd2=20 gives 10/5*2+10
				// = 14.
				if (	(fdt1 * fdt2  < 0.0)
						|| Math.abs(fdt1) < 1.0
						|| Math.abs(fdt2) < 1.0 ) {
					dmin = (fd2 - fd1) / (fdt2 - fdt1) * (-1.0f * fdt1) + fd1;
					break;
				}
				else if (j==0 && td1 >= 0.0 && td2 >= 0.0 ) {
					dmin = (fd2 - fd1) / (fdt2 - fdt1) * (-1.0f * fdt1) + fd1;
					break;
				}
				else if (j==nGPS-2 && td1 <= 0.0 && td2 <= 0.0 ) {
					dmin = (fd2 - fd1) / (fdt2 - fdt1) * (-1.0f * fdt1) + fd1;
					break;
				}
			}
			
		}
		
		return dmin; 
	}

	void SetStartAndEnd() {

		int nm = markerArrayData.size();
		MarkerData  mark_first = (MarkerData) markerArrayData.get(0);
		MarkerData  mark_last  = (MarkerData) markerArrayData.get(nm-1);

		// Example: a first marker at 40 and a last marker at 10 give bReverse true, Start 10 and
		// End 40.
		if (mark_first.yPosition > mark_last.yPosition) 	bReverse = true;
		else												bReverse = false;

		Start = Math.min(mark_first.yPosition, mark_last.yPosition);
		End   = Math.max(mark_first.yPosition, mark_last.yPosition);

		return;
	}

	public int timeInterpolationGPSNew() {

		int		i1, i2;
		int		n = 0;
		GPSData		gps1;
		GPSData		gps2;

		nOhm = ohmArrayData.size();
		nGPS = gpsArrayData.size();


		i1 = i2 = 0;

		for (int i=0; i< nOhm; ++i) {

			OhmMapperData ohm = (OhmMapperData) ohmArrayData.get(i);
        
			// With two or more GPS points, this loop always assigns i1 and i2 before breaking,
			// falling back to the last pair at j = nGPS-1. With fewer points, the pair lookups
			// below go out of range.
			for (int j=0; j<nGPS; ++j) {
        
				if (j == nGPS - 1) {
					i1=j-1;
					i2=j;
					break;
				}
        
				gps1 = (GPSData) gpsArrayData.get(j);
				double	d1 =  ohm.mTime.subtract(gps1.mTime);
        
				gps2 = (GPSData) gpsArrayData.get(j+1);
				double	d2 =  ohm.mTime.subtract(gps2.mTime);
        
				if (d1 >= 0.0 && d2 <= 0.0) {
					i1 = j;
					i2 = j+1;
					break;
				}
				else if (d1 <= 0.0) {
					i1=0;
					i2=1;
					break;
				}
				
			}
			
			if (i1 < 0) {
				i1=0;
				i2=1;
			}
			else if (i2 >= nGPS) {
				i1 = nGPS - 2;
				i2 = nGPS - 1;
			}

			gps1 = (GPSData) gpsArrayData.get(i1);
			gps2 = (GPSData) gpsArrayData.get(i2);

			double	x1 = gps1.getX();
			double	y1 = gps1.getY();
        
			double	x2 = gps2.getX();
			double	y2 = gps2.getY();
        
			TimeData	t1 = gps1.mTime;
			TimeData	t2 = gps2.mTime;

			// The time ratio is the linear weight: d=0.25 between x1=100 and x2=140 gives 110.
			// Weights outside 0 to 1 place the point on the segment's extension.
			double	d = ohm.mTime.getRatio(t1, t2);
        
			double	x = x1 + (x2 - x1) * d;
			double	y = y1 + (y2 - y1) * d;
			
			if (ohm.mGPS == null) ohm.mGPS = new GPSData(); 
        
			(ohm.mGPS).setXAndY(x, y);
      
		}
    
		return n;
	}

	public int timeInterpolationMarker() {

		int		n = 0;

		nOhm  = this.ohmArrayData.size();
		nMark = this.markerArrayData.size();

		for (int i=0; i< nOhm; ++i) {
			OhmMapperData	ohm = (OhmMapperData) ohmArrayData.get(i);
        
			// The reading's iMarkerIndex is taken as the lower marker of the pair, and an index at
			// or past the last marker falls back to the last pair. For example, nMark=5 with index
			// 4 uses markers 3 and 4. At least two markers, each with an mGPS position, are
			// needed.
			int		im = ohm.iMarkerIndex;
			int		i1 = im;
			int		i2 = im + 1;
			
			if (i2 >= nMark) {
				i1 = nMark-2;
				i2 = nMark-1;
			}

			MarkerData mark1 = (MarkerData) markerArrayData.get(i1);
			MarkerData mark2 = (MarkerData) markerArrayData.get(i2);
			double	x1 = mark1.mGPS.getX();
			double	y1 = mark1.mGPS.getY();
        
			double	x2 = mark2.mGPS.getX();
			double	y2 = mark2.mGPS.getY();
        
			TimeData t1 = mark1.mTime;
			TimeData t2 = mark2.mTime;

			double d =  (ohm.mTime).getRatio(t1, t2);
        
			double x =  x1 + (x2 - x1) * d;
			double y =  y1 + (y2 - y1) * d;

			if (ohm.mGPS == null) ohm.mGPS = new GPSData(); 
        
			(ohm.mGPS).setXAndY(x,y);
		}
		return n;
	}
}
