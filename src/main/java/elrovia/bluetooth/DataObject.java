package elrovia.bluetooth;

//-------------------------------------------------
//  class d a t a o b j e c t _ _ _ _ _ _ _ _ _ _ 
//-------------------------------------------------

class DataObject{

	float xPosition;						// distance to first measurement in meters
	float yPosition;						// z value is zero at the ground surface
	float Distance;

	boolean bGPS;						
	boolean bTime;							// true if time is set
	boolean bDistance;

	public DataObject(){
	}

	public boolean isbGPS(){
		return bGPS;
	}
	public GPSData mGPS;
	public TimeData mTime = new TimeData();

	public void setTime(int year,int month,int day,
			int hours,int minutes,int seconds,int milliseconds){
		mTime.setTime(year,month,day,hours,minutes,seconds,milliseconds);
		bTime = true;
	}
	/**
	 * Fields sit at fixed positions, so "03/15/21" with "12:34:56.78" gives 15 March 2021 and 780
	 * ms. The time is set only if both strings parse; a null or short string makes this return
	 * false.
	 */
	public boolean getDateAndTime(String strDate, String strTime){
		// date as two-digit fields at 0, 3 and 6; time as two-digit fields at 0, 3, 6 and 9 (hundredths)
		boolean bT = true;

		String s1;
		String s2;
		String s3;
		String s4;
		int year=0;
		int month=0;
		int day=0;
		int ihour=0;
		int iminute=0;
		int isecond=0;
		int imillisecond=0;
		// This stays false here, so the first date field is always read as the month.
		boolean bDateFirst=false; // true if the day comes before the month
		// This local hides the field of the same name; the field is set only through setTime.
		boolean bTime=false;
		boolean bDate=false;
		
		try {
			s1 = strDate.substring(0,2);
			s2 = strDate.substring(3,5);
			s3 = strDate.substring(6,8);
			// A two-digit year is taken as 2000 plus its value, so "21" becomes 2021.
			year = Integer.valueOf(s3)+2000;
			if (bDateFirst){
				month = Integer.valueOf(s2);
				day = Integer.valueOf(s1);
			}else{
				month = Integer.valueOf(s1);
				day = Integer.valueOf(s2);
			}
			bDate = true;
		} catch (Exception e) {
			bT = false;
		}
		try {
			s1 = strTime.substring(0,2);
			s2 = strTime.substring(3,5);
			s3 = strTime.substring(6,8);
			s4 = strTime.substring(9,11);
			ihour = Integer.valueOf(s1);
			iminute = Integer.valueOf(s2);
			isecond = Integer.valueOf(s3);
			// The last time field is in hundredths, so it is multiplied by 10 to give
			// milliseconds.
			imillisecond = 10*Integer.valueOf(s4);
			bTime = true;
		} catch (Exception e) {
			bT = false;
		}
		if (bTime&bDate){
			setTime(year,month,day,ihour,iminute,isecond,imillisecond);
		}else{
			bT = false;
		}
		return bT;
	}
}
