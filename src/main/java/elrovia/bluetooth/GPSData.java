/*
 * Holds one position fix: latitude and longitude in decimal degrees, altitude, heading, velocity,
 * and the UTM X/Y that GeoTools derives from the latitude and longitude. A fix is built from raw
 * coordinates, from an NMEA GGA or RMC sentence, or by GetData from a line in the layout that
 * SaveNewAsciiDataString writes. Each coordinate constructor, and a GetData call that parses
 * fully, then runs WGS84ToUTM, so X, Y and iZone follow the latitude and longitude. Heading and
 * velocity change only through their setters, and setXAndY can overwrite X and Y afterwards.
 */
package elrovia.bluetooth;

class GPSData  extends DataObject {
	private double latitude;
	private double longitude;
	private double altitude;
	private double heading;
	private double velocity;
    /**
     * UTM zone number returned by GeoTools.WGS84ToUTM; GetData returns it.
     */
    private int iZone;
    /**
     * UTM easting and northing in metres, copied from GeoTools after each conversion; GPSMapView
     * plots differences between fixes.
     */
    private double X;
    private double Y;

    public GPSData() {
    }

    public GPSData(double lat, double lon, double alt) {
        latitude = lat;
        longitude = lon;
        altitude = alt;
        GeoTools g=new GeoTools();
        iZone=g.WGS84ToUTM(latitude, longitude, latitude, longitude);
        X=g.X;
        Y=g.Y;
    }
	/**
	 * Altitude always comes from altitudeLast, because neither branch reads it from the sentence.
	 */
	public GPSData(String strText, double altitudeLast) {
		String[] sbuf=strText.split(",", 0);
		int length=sbuf.length;
        String s1,s2;
        double dd,dm;

        // NMEA positions are ddmm.mmmm (latitude) and dddmm.mmmm (longitude)
        if(sbuf[0].indexOf("$GPGGA")>=0 || sbuf[0].indexOf("$GNGGA")>=0 ) {
            // GGA fields 2 to 5 hold latitude, N/S, longitude and E/W; if either coordinate is
            // empty, the fix keeps its 0.0 defaults, altitude included.
            if( sbuf[2].length()>0 && sbuf[4].length()>0 ) {
                try {
                    // The first two characters are whole degrees and the rest are minutes:
                    // "3530.1234" gives 35 + 30.1234/60 = 35.502057. Any hemisphere other than S
                    // or s counts as north.
                    s1 = sbuf[2].substring(0, 2);
                    s2 = sbuf[2].substring(2);
                    dd = Double.valueOf(s1);
                    dm = Double.valueOf(s2);
                    if (sbuf[3].equals("S") || sbuf[3].equals("s")) {
                        this.latitude = -1.0 * (dd + dm / 60.0);
                    } else {
                        this.latitude = (dd + dm / 60.0);
                    }
                } catch (Exception e) {
                    // A malformed latitude zeroes only latitude; longitude is still parsed.
                    latitude = 0.0;
                }

                try {
                    // Longitude has three degree digits: "13945.0000" gives 139 + 45/60 = 139.75,
                    // negated for W.
                    s1 = sbuf[4].substring(0, 3);
                    s2 = sbuf[4].substring(3);
                    dd = Double.valueOf(s1);
                    dm = Double.valueOf(s2);
                    if (sbuf[5].equals("W") || sbuf[5].equals("w")) {
                        this.longitude = -1.0 * (dd + dm / 60.0);
                    } else {
                        this.longitude = dd + dm / 60.0;
                    }
                } catch (Exception e) {
                    longitude = 0.0;
                }
                altitude = altitudeLast;
            }
        }
        else if(sbuf[0].indexOf("$GPRMC")>=0 || sbuf[0].indexOf("$GNRMC")>=0 ) {
            // RMC has a status field at index 2, so each position field sits one index later than
            // in GGA.
            if( sbuf[3].length()>0 && sbuf[5].length()>0 ) {
                try {
                    s1 = sbuf[3].substring(0, 2);
                    s2 = sbuf[3].substring(2);
                    dd = Double.valueOf(s1);
                    dm = Double.valueOf(s2);
                    if (sbuf[4].equals("S") || sbuf[4].equals("s")) {
                        this.latitude = -1.0 * (dd + dm / 60.0);
                    } else {
                        this.latitude = (dd + dm / 60.0);
                    }
                } catch (Exception e) {
                    latitude = 0.0;
                }

                try {
                    s1 = sbuf[5].substring(0, 3);
                    s2 = sbuf[5].substring(3);
                    dd = Double.valueOf(s1);
                    dm = Double.valueOf(s2);
                    if (sbuf[6].equals("W") || sbuf[6].equals("w")) {
                        this.longitude = -1.0 * (dd + dm / 60.0);
                    } else {
                        this.longitude = dd + dm / 60.0;
                    }
                } catch (Exception e) {
                    longitude = 0.0;
                }
                altitude = altitudeLast;
            }
        }
        else {
            // Any other sentence type gives a fix at 0,0,0, which is still converted to UTM below.
            latitude=0.0;
            longitude=0.0;
            altitude=0.0;
        }
        GeoTools g=new GeoTools();
        // The fix's own longitude also picks the zone, so each fix is projected in its own zone.
        iZone=g.WGS84ToUTM(latitude, longitude, latitude, longitude);
        X=g.X;
        Y=g.Y;
        System.out.printf("%f %f\n",latitude,longitude );
	}

    public double getHeading()
    {
        return heading;
    }
    /**
     * For a heading of h radians it returns 90 minus h in degrees: 0 gives 90, π/2 gives 0, π
     * gives -90, with no wrapping into 0 to 360.
     */
    public double getHeadingDegree()
    {
        return (1.570796326795-heading)*180.0/3.14159265359;
    }
	public void setHeading(double heading)
	{
		this.heading=heading;
	}

	public double getVelocity()
	{
		return velocity;
	}
	public void setVelocity(double velocity)
	{
		this.velocity=velocity;
	}
	
	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

    public double getAltitude() {
        return altitude;
    }

    public double getX() { return X; }

    public double getY() { return Y; }

    /**
     * Appends one line: the literal prefix, a GGA-style sentence with the current time, the
     * position, fixed quality fields, the altitude twice and the constant tail *42, then a
     * date-and-time stamp. GetData reads this layout back.
     */
    public void SaveNewAsciiDataString(String fileName, String folderPath) {
		String so=String.format("21 $GPGGA,");
		TimeUtility ot=new TimeUtility();
		String s=ot.GetTime();
		so+=s;
		String sd;
		//Latitude
		if(latitude>0.0) sd=",N,"; else sd=",S,";
        double latitude_temp= Math.abs(latitude);
        // Splits into degrees and decimal minutes: 35.5 becomes 35 and 30.0, printed as
        // "3530.0000".
        double lat_deg=Math.floor(latitude_temp);
        double lat_min=(latitude_temp-lat_deg)*60.0;
		s=String.format(",%02d%07.4f",(int)lat_deg, (float)lat_min);
		so+=s;
		so+=sd;
		//Longitude
		if(longitude>0.0) sd=",E,"; else sd=",W,";
        double longitude_temp= Math.abs(longitude);
        double lon_deg=Math.floor(longitude_temp);
        double lon_min=(longitude_temp-lon_deg)*60.0;
        // Three degree digits match GetData's substring(0,3): -139.75 becomes "13945.0000"
        // followed by W.
        s=String.format("%03d%07.4f",(int)lon_deg, (float)lon_min);
		so+=s;
		so+=sd;
		// These values fill comma fields 6 to 13; field 9 holds the altitude that GetData parses
		// back.
		s=String.format("1,1,0.8,%.1f,M,%.1f,M,,*42 ", altitude, altitude);
		so+=s;
		s=ot.GetDateAndTime();
		so+=s;
		FileUtility fl=new FileUtility();
		fl.writeFileFD(folderPath, fileName, so);
	}

	/**
	 * It returns 0 without changing anything when the line has fewer than four whitespace tokens
	 * or fewer than ten comma fields. Any other exception is swallowed, which keeps whatever
	 * fields were already set and returns the previous iZone.
	 */
	int GetData(String s) {
		try {
			// Token 1 is the comma sentence; tokens 2 and 3 are later passed on as time and date.
			String [] sbuf1=s.split("[\\s]+");
			int ns1=sbuf1.length;
			if(ns1 <4) return 0;
			String [] sbuf2=sbuf1[1].split(",",0);
			int ns2=sbuf2.length;
			if(ns2 < 10) return 0;

            String s1,s2;
            double dd, dm;

            if( sbuf2[2].length()>0 && sbuf2[4].length()>0 ) {
                try {

                    s1 = sbuf2[2].substring(0, 2);
                    s2 = sbuf2[2].substring(2);
                    dd = Double.valueOf(s1);
                    dm = Double.valueOf(s2);
                    if (sbuf2[3].equals("S") || sbuf2[3].equals("s")) {
                        this.latitude = -1.0 * (dd + dm / 60.0);
                    } else {
                        this.latitude = (dd + dm / 60.0);
                    }
                } catch (Exception e) {
                    latitude = 0.0;
                }

                try {
                    s1 = sbuf2[4].substring(0, 3);
                    s2 = sbuf2[4].substring(3);
                    dd = Double.valueOf(s1);
                    dm = Double.valueOf(s2);
                    if (sbuf2[5].equals("W") || sbuf2[5].equals("w")) {
                        this.longitude = -1.0 * (dd + dm / 60.0);
                    } else {
                        this.longitude = dd + dm / 60.0;
                    }
                } catch (Exception e) {
                    longitude = 0.0;
                }
                try {
                    // If the altitude fails to parse, latitude and longitude are already updated,
                    // but X, Y, iZone and the date are not.
                    altitude = Double.valueOf(sbuf2[9]);
                } catch (Exception e) {
                    return iZone;
                }

            } else {
                latitude=0.0;
                longitude=0.0;
                altitude=0.0;
            }

			GeoTools g=new GeoTools();
			iZone=g.WGS84ToUTM(latitude, longitude, latitude, longitude);
			X=g.X;
			Y=g.Y;
            System.out.printf("X=%f Y=%f\n",X,Y );
            int iDate=3;
            int iTime=2;
            getDateAndTime(sbuf1[iDate], sbuf1[iTime]);
		} catch (Exception e) {
		}
		return iZone;
	}
    /**
     * Replaces the projected position without touching latitude, longitude or iZone.
     */
    public void setXAndY(double dx, double dy)
    {
        X=dx;
        Y=dy;
    }

}
