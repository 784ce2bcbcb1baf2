/*
 * Projects WGS84 latitude and longitude to UTM metres with a transverse Mercator series around the
 * zone's central meridian. WGS84ToUTM leaves its results in the public fields X (easting), Y
 * (northing) and iZone, so callers read them right after each call on the same instance. It calls
 * UTMZoneDet to pick the zone and set iZone. MeridianLength is a closed-form series for the
 * meridian arc, whereas WGS84ToUTM gets its arc by numeric integration.
 */
package elrovia.bluetooth;

public class GeoTools {
	int iZone;
	public double X;
	public double Y;

	/**
	 * Angles come in as degrees; LonBase chooses the zone, while Latitude and Longitude give the
	 * point.
	 */
	public int WGS84ToUTM(double Latitude, double Longitude, double LatBase, double LonBase) {
		double scaleK0 = 0.9996;
		double x_0 = 500000.0;
		double m0;
		double ramda0;
		iZone = 0;

		MathTools matht = new MathTools();
        // a is the WGS84 equatorial radius in metres, e2 is the first eccentricity squared, and
        // edash is the second eccentricity.
        double a = 6378137;
        double b = Math.sqrt(0.00669438002290);
		double e2 = 0.00669438002290;
		double edash = Math.sqrt(0.00673949677548);
		m0 = 1.0;
        double ramda = matht.DegToRad(Longitude);
        double phi = matht.DegToRad(Latitude);
		ramda0 = matht.DegToRad(UTMZoneDet(LonBase));
        double phiBase = matht.DegToRad(Latitude);
        double betaBase = Math.atan((1.0 - e2) * Math.tan(phiBase));
        if (ramda0 == 0) {
			X = Y = 0.0;
			return -1;
		}

		// dramda is the longitude offset from the central meridian in radians; the series below
		// are in powers of it, so accuracy drops far from that meridian.
		double dramda = ramda - ramda0;
		// MeridianLength B
		double x_tmp, y_tmp;
		double N1, T1, eta1;
		double B;
		// Meridian arc from the equator, computed by MathTools.SimpsonInt with 500 steps and
		// scaled by (1−e2)·a.
		B = (1.0 - e2) * a * matht.SimpsonInt(0.0, phiBase, 500);
		T1 = Math.tan(phi);
		eta1 = Math.cos(phi) * edash;
		// Prime vertical radius of curvature at phi.
		N1 = a / Math.pow((1.0 - Math.pow(Math.sin(phi), 2) * e2), 0.5);
		// x_tmp is the northward distance and y_tmp the eastward one; they are swapped into Y and
		// X below.
		x_tmp = (B + N1 / 2.0 * Math.pow(dramda, 2) * Math.sin(phi)
						* Math.cos(phi)
						+ N1
						/ 24.0
						* Math.pow(dramda, 4)
						* Math.sin(phi)
						* Math.pow(Math.cos(phi), 3)
						* (5.0 - Math.pow(T1, 2) + Math.pow(eta1, 2) * 9.0 + Math
						.pow(eta1, 4) * 4.0)
						+ N1
						/ 720.0
						* Math.pow(dramda, 6)
						* Math.sin(phi)
						* Math.pow(Math.cos(phi), 5)
						* (61.0 - Math.pow(T1, 2) * 58 + Math.pow(T1, 4)
						+ Math.pow(eta1, 2) * 270.0 - Math.pow(eta1, 2)
						* 330.0 * Math.pow(T1, 2)) + N1 / 40320.0
						* Math.pow(dramda, 8) * Math.sin(phi)
						* Math.pow(Math.cos(phi), 7)
						* (1385.0 - Math.pow(T1, 2) * 3111 + Math.pow(T1, 4)
						* 543 - Math.pow(T1, 6))) * m0;
		y_tmp = (N1 * dramda * Math.cos(phi) + N1 / 6.0 * Math.pow(dramda, 3)
						* Math.pow(Math.cos(phi), 3)
						* (1.0 - Math.pow(T1, 2) + Math.pow(eta1, 2))
						+ N1 / 120.0 * Math.pow(dramda, 5)
						* Math.pow(Math.cos(phi), 5)
						* (5.0 - Math.pow(T1, 2) * 18.0 + Math.pow(T1, 4)
						+ Math.pow(eta1, 2) * 14.0 - Math.pow(eta1, 2)
						* 58.0 * Math.pow(T1, 2)) + N1 / 5040.0
						* Math.pow(dramda, 7) * Math.pow(Math.cos(phi), 7)
						* (61.0 - Math.pow(T1, 2) * 479.0 + Math.pow(T1, 4)
						* 179.0 - Math.pow(T1, 6))
		) * m0;

		// Applies scale factor 0.9996 on the central meridian and a 500000 m false easting; no
		// false northing is added, so southern latitudes give a negative Y.
		X = scaleK0 * y_tmp + x_0;
		Y = scaleK0 * x_tmp;
		return iZone;
	}

	double MeridianLength(double Latitude, double a, double e2) {
		double e4 = Math.pow(e2, 2);
		double e6 = Math.pow(e2, 3);
		double e8 = Math.pow(e2, 4);
		double e10 = Math.pow(e2, 5);
		double e12 = Math.pow(e2, 6);
		double e14 = Math.pow(e2, 7);
		double e16 = Math.pow(e2, 8);
		double Length;
		double A, B, C, D, E, F, G, H, I;
		double B1, B2, B3, B4, B5, B6, B7, B8, B9;
		double ra = (1.0 - e2) * a;

		A = 1.0 + 0.75 * e2 + 0.703125 * e4 + 0.68359375 * e6
				+ 0.67291259765625 * e8 + 0.6661834716796875 * e10
				+ 0.6615571975708008 * e12 + 0.65818190574646 * e14
				+ 0.6556108826771379 * e16;

		B = 0.75 * e2 + 0.9375 * e4 + 1.025390625 * e6 + 1.07666015625 * e8
				+ 1.1103057861328125 * e10 + 1.1340980529785156 * e12
				+ 1.151818335056305 * e14 + 1.1655304580926895 * e16;

		C = 0.234375 * e4 + 0.41015625 * e6 + 0.538330078125 * e8
				+ 0.63446044921875 * e10 + 0.7088112831115723 * e12
				+ 0.7678788900375366 * e14 + 0.8158713206648827 * e16;

		D = 0.068359375 * e6 + 0.15380859375 * e8 + 0.23792266845703125 * e10
				+ 0.31502723693847656 * e12 + 0.3839394450187683 * e14
				+ 0.44502072036266327 * e16;

		E = 0.01922607421875 * e8 + 0.0528717041015625 * e10
				+ 0.09450817108154297 * e12 + 0.13961434364318848 * e14
				+ 0.1854253001511097 * e16;

		F = 0.00528717041015625 * e10 + 0.017183303833007812 * e12
				+ 0.03490358591079712 * e14 + 0.05705393850803375 * e16;

		G = 0.0014319419860839844 * e12 + 0.005369782447814941 * e14
				+ 0.012225843966007233 * e16;

		H = 0.00038355588912963867 * e14 + 0.0016301125288009644 * e16;

		I = 0.00010188203305006027 * e16;

		B1 = ra * A;
		B2 = ra * B / (-2.0);
		B3 = ra * C / (4.0);
		B4 = ra * D / (-6.0);
		B5 = ra * E / (8.0);
		B6 = ra * F / (-10.0);
		B7 = ra * G / (12.0);
		B8 = ra * H / (-14.0);
		B9 = ra * I / (16.0);

		Length = B1 * Latitude + B2 * Math.sin(2 * Latitude) + B3
				* Math.sin(4 * Latitude) + B4 * Math.sin(6 * Latitude) + B5
				* Math.sin(8 * Latitude) + B6 * Math.sin(10 * Latitude) + B7
				* Math.sin(12 * Latitude) + B8 * Math.sin(14 * Latitude) + B9
				* Math.sin(16 * Latitude);

		return Length;
	}

    /**
     * Zones are 6° wide, counted from -180: 139.75 gives 319.75/6 = 53.29, so zone 54 with central
     * meridian 54·6−183 = 141. Input outside ±180 sets iZone to 0 and returns -1.0.
     */
    double UTMZoneDet(double ramda) {
        double dZone;
        double ramda0;
        if ((ramda > 180.0) || (ramda < -180.0)) {
            iZone = 0;
            return -1.0;
        } else {
            dZone = (ramda + 180.0) / 6.0;
            iZone = (int) (1.0 + dZone);
            ramda0 = iZone * 6.0 - 3 - 180;
        }
        return ramda0;
    }
}
