/*
 * Reads and writes one marker record as a line of whitespace-separated text.
 * SaveNewAsciiDataString builds a record starting with 3, followed by zero x and y, the date and
 * time text, a data count, the line and mark numbers and a trailing 5, then writes it through
 * FileUtility. GetData parses such a line back into the position, counts, flag and timestamp.
 */
package elrovia.bluetooth;

class MarkerData extends DataObject {
	private int iMarkerFlag;
	private int nData;
	private int iLine;
	private int iMark;

	public boolean bRecording;
	public boolean bPause;
	
	public MarkerData(){
		super();
		iLine = 0;
		iMark = 0;
		bRecording = false;
		bPause = false;
	}
	
	public MarkerData(int il, int im){
		super();
		iLine = il;
		iMark = im;
		bRecording = false;
		bPause = false;
	}

	public void SaveNewAsciiDataString(String fileName,String folderPath){
		String so;
		String s,s1;
		float xPosition,yPosition;
		TimeUtility ot;
		FileUtility fl;
		// This local shadows the field, so the count written is always 0.
		int nData=0;

		xPosition = yPosition = 0.0f;

		so = String.format("3 %12.2f %12.2f ",xPosition,yPosition);
		ot = new TimeUtility();
		s = ot.GetDateAndTime();
		so+=s;
		s1 = String.format("%10d %11d %11d 5",nData,iLine,iMark);
		so+=s1;
		fl = new FileUtility();
		fl.writeFileFD(folderPath,fileName,so);
	}

	
	public int GetData(String s){
		String[] sbuf;
		int iTime,iDate,ns;
		try{
			sbuf = s.split("[\\s]+");
			ns = sbuf.length;
			// Lines with under 5 tokens return 0; a line with 5 to 8 tokens throws at the first
			// missing index, the exception is swallowed, and fields parsed before it keep their
			// new values.
			if(ns < 5){
				return 0;
			}
			xPosition = Float.parseFloat(sbuf[1]);
			yPosition = Float.parseFloat(sbuf[2]);
			Distance = yPosition;
			nData = Integer.parseInt(sbuf[5]);
			iLine = Integer.parseInt(sbuf[6]);
			iMark = Integer.parseInt(sbuf[7]);
			iMarkerFlag = Integer.parseInt(sbuf[8]);
			
			// Token 3 holds the time and token 4 the date; getDateAndTime takes the date first.
			iTime = 3;
			iDate = 4;
			getDateAndTime(sbuf[iDate],sbuf[iTime]);
			
		}catch(Exception e){
		}
		// After a failed parse this is whatever iMark held before, possibly updated by the partial
		// parse.
		return iMark;
	}
}
