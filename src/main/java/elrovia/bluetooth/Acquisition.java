/*
 * Builds GPS fixes from coordinates or an RMC sentence, saves each to a file while recording is
 * on, and keeps recent fixes in a capped list. Navigation reads the last two fixes in that list to
 * set heading and velocity on the newest, so it should follow a getGPS call.
 */
package elrovia.bluetooth;

import java.util.ArrayList;

public class Acquisition{

    public boolean  bRecording   = false;
    public boolean   bPause      = false;
    protected String fileName;
    protected String folderPath;
    public ArrayList gpsData     = new ArrayList();
    double headingLast;
    private final int N_MAX_GPS_DATA  = 32768;

    public Acquisition(){

        headingLast = 0.;

    }

    public GPSData getGPS(double lat, double lng, double alt){
        GPSData gps = new GPSData(lat, lng, alt);
        if(bRecording == true){
            gps.SaveNewAsciiDataString(fileName, folderPath);
        }
        gpsData.add(gps);
        // Past 32768 entries the oldest fix is dropped, so the list never stays above the cap.
        if(gpsData.size() > N_MAX_GPS_DATA){
            gpsData.remove(0);
        }

        return gps;

    }

    public GPSData getGPS(String sRMC, double altitudeLast){
        GPSData gps = new GPSData(sRMC, altitudeLast);
        if(bRecording == true){
            gps.SaveNewAsciiDataString(fileName, folderPath);
        }
        gpsData.add(gps);
        if(gpsData.size() > N_MAX_GPS_DATA){
            gpsData.remove(0);
        }

        return gps;

    }

    public GPSData Navigation(){
        int ng = gpsData.size();
        if(ng < 1){
            return null;
        }

        GPSData gpsLast = (GPSData)gpsData.get(ng - 1);

        if (ng > 1){
            GPSData gpsPrevious = (GPSData)gpsData.get(ng - 2);
            // Fixes are taken as one second apart, so the distance moved is the velocity: dx = 3,
            // dy = 4 gives 5.
            double dt = 1.; //second
            double dx = gpsLast.getX() - gpsPrevious.getX();
            double dy = gpsLast.getY() - gpsPrevious.getY();
            double d;
            // keep the previous heading when the position has barely changed
            if(Math.abs(dx) < 0.001 && Math.abs(dy) < 0.001){
                d = headingLast;
            }else{
                // The heading is in radians from the x axis, and it is kept for the next
                // near-still fix.
                d = Math.atan2(dy, dx);
                headingLast = d;
            }
            gpsLast.setHeading(d);

            double dd = Math.sqrt(dx * dx + dy * dy);
            gpsLast.setVelocity(dd / dt);
        }
        return gpsLast;
    }
}
