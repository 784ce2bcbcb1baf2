/*
 * Takes a fresh UTC Calendar on each call and formats it. Two calls can therefore fall on
 * different seconds.
 */
package elrovia.bluetooth;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Current UTC time in the forms the records use: NMEA hhmmss.ss for a GGA sentence, and
 * "hh:mm:ss.sss mm/dd/yy" (time token first, then date) after each record.
 */
class TimeUtility {

	private TimeData now() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Calendar.MONTH counts from zero, hence +1.
		return new TimeData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
	}

	public String GetTime() {
		TimeData t = now();
		// Milliseconds become hundredths by integer division, e.g. 12:05:09.487 gives "120509.48".
		return String.format("%02d%02d%02d.%02d", t.mHour, t.mMin, t.mSecond, t.mMs / 10);
	}

	public String GetDateAndTime() {
		TimeData t = now();
		return t.getTime() + " " + t.getDate();
	}
}
