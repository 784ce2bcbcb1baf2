package elrovia.bluetooth;

import java.util.Calendar;

//This structure stores two types of time data, date/time  and unit time
//mlTotalMilliSecond = ( date/time from 1970/1/1 in milliseconds)
class TimeData{
	/**
	 * Set only by the field constructor and setTime. The no-arg constructor leaves it and all
	 * fields at 0.
	 */
	public long mlTotalMilliSecond;
	public int mYear;
	public int mMonth;
	public int mDay;
	public int mHour;
	public int mMin;
	public int mSecond;
	public int mMs;
	public TimeData(){
	}
	/**
	 * Month is 1..12 (shifted at getCalendar) and year has four digits (getDate subtracts 2000).
	 */
	public TimeData(int year,int month,int day, int hour, int min, int second, int ms){
		mYear=year;
		mMonth=month;
		mDay=day;
		mHour=hour;
		mMin=min;
		mSecond=second;
		mMs=ms;
		setTotalMilliSecond();
	}
	public void setTime(int year,int month,int day,int hour,int min,int second,int ms){
		mYear=year;
		mMonth=month;
		mDay=day;
		mHour=hour;
		mMin=min;
		mSecond=second;
		mMs=ms;
		setTotalMilliSecond();
	}
	private long setTotalMilliSecond(){
		Calendar c=getCalendar();
		mlTotalMilliSecond =c.getTimeInMillis();
		return mlTotalMilliSecond;
	}
	public String getDate(){	//Return date as mm/dd/yy string
		String s;
		// The two-digit year assumes 2000..2099; for example, 2015 gives "15".
		s=String.format("%02d/%02d/%02d",mMonth,mDay,mYear-2000);
		return s;
	}
	public String getTime(){ //Return time as hh:mm:ss.SSS string
		// Seconds and milliseconds are combined. For example, 7 s and 25 ms give "07.025"; the
		// width 6 includes the point.
		float fs=mSecond+mMs/1000.0f;
		String s=String.format("%02d:%02d:%06.3f",mHour,mMin,fs);
		return s;
	}
	/**
	 * Milliseconds are dropped.
	 */
	public String getDateTimeForSQL(){	//Return date/time as yyyy-mm-dd hh:mm:ss string
		String s;
		s=String.format("%04d-%02d-%02d %02d:%02d:%02d",
				mYear,mMonth,mDay,
				mHour,mMin,mSecond);
		return s;
	}

	public Calendar getCalendar(){
		// Starts from the current time in the default time zone. Only the fields set below are
		// overridden.
		Calendar c=Calendar.getInstance();			//Get Calendar
		c.set(Calendar.YEAR, mYear);
		c.set(Calendar.MONTH, mMonth-1);			//January begin from 0.
		c.set(Calendar.DATE, mDay);
		c.set(Calendar.HOUR_OF_DAY, mHour);			//Hour, 0 to 23
		c.set(Calendar.MINUTE, mMin);				//Minute
		c.set(Calendar.SECOND, mSecond);			//Second
		c.set(Calendar.MILLISECOND, mMs);			//Millisecond
		return c;
	}

	//subtract two times
	//return t  = (time of this)-(time given)
	//If it's past - future, return negative
	public double subtract(TimeData t1){
		double t=0;
		try {
			Calendar c1 = t1.getCalendar();
			Calendar c = getCalendar();
			t = c.getTimeInMillis() - c1.getTimeInMillis();	//Both time are converted to millisecond counted from 1970/1/1
		}catch(Exception e){
		}
		return t;
	}

	//Get time factor of this time between t1 and t2
	//If this time equals t1, return 0.0
	//If this time equals t2, return 1.0
	//If this time is between t1 and t2, return (0 to 1)
	//This function returns 0 if t1 and t2 are the same or not valid
	public double getRatio(TimeData t1, TimeData t2){
		double t=0.0;
		double t1ms,t2ms,tms,t2t1;
		try {
			Calendar c1 = t1.getCalendar();
			Calendar c2 = t2.getCalendar();
			Calendar c = getCalendar();

			t1ms = (double)c1.getTimeInMillis();	//Get milliseconds from time t1
			t2ms = (double)c2.getTimeInMillis();	//Get milliseconds from time t2
			tms = (double)c.getTimeInMillis();	//Get milliseconds from this time
			t2t1=t2ms-t1ms;						//Denominator
			if(t2t1 == 0.0){
				t=0.0;							//If times t1 and t2 are same, return 0
			}else{
				t = (tms-t1ms)/t2t1;				//Return time ratio t=(0 to 1) between t1 and t2
			}
		}catch(Exception e){
		}
		return t;
	}
}
