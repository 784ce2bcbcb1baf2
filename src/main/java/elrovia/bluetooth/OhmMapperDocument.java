/*
 * Loads a stored ohma_NNNN.sto file into survey lines and derives distances and coordinate ranges
 * from them. ReadFile reads the rows, DecodeSTOFile groups them into OhmMapperLine objects, and
 * each line then sets its own geometry. setDistanceFromGPS needs flagArray filled first and ends
 * by calling SetMinMax, while setXAndY interpolates positions for each line from markers or GPS.
 * iLineIndex picks the line that NextLine, PreviousLine and getActiveLine work on.
 */
package elrovia.bluetooth;

import java.util.ArrayList;

public class OhmMapperDocument {
	boolean mMarkerUse;
	boolean mMarkerData;
	float yMin;
	float yMax; 
	float DataDistanceMin;
	float DataDistanceMax;
	/**
	 * Coordinate ranges over all readings, set by setXAndY.
	 */
	double dxMax, dxMin;
	double dyMax, dyMin;
	int nLine;	
	boolean bGPSDistance;
	boolean bDistanceSetup;
	public ArrayList ohmArrayLine; 
	public int iLineIndex;
	public ArrayList flagArray; 

	public OhmMapperDocument(){
		mMarkerUse = false;
		mMarkerData=false;
		yMin=0;
		yMax=0;
		DataDistanceMin=0;
		DataDistanceMax=0;
		nLine=0;
		bGPSDistance = false;
		bDistanceSetup = false;
		ohmArrayLine = new ArrayList();
		iLineIndex=0;
		flagArray= new ArrayList();
	}

	public boolean isMarkerData(){
		return mMarkerData;
	}
	public int getNumberOfLines(){
		return nLine;
	}
	public double getDxMin(){
		return dxMin;
	}

	public double getDyMin(){
		return dyMin;
	}

	public void clearAllLines(){
		ohmArrayLine.clear();
		nLine=0;
		bGPSDistance = false;
		bDistanceSetup = false;
		iLineIndex=0;
		// clear all flags
		flagArray.clear();
	}


	public int ReadFile(int iFileID){
		return ReadFile(iFileID, null);
	}

	public  int ReadFile(int iFileID, String subFolder){
		ArrayList sArray = new ArrayList();
		FileUtility file = new FileUtility();
		// Same base folder that OhmMapperAcquisition writes to; subFolder, when given, is one
		// level below it.
		String folderPath = "Elrovia/OhmMapper";
		
		if (subFolder != null) {
			folderPath = folderPath + "/" + subFolder;
		}
		
		String s = String.format("%04d", iFileID);
		String fileName = "ohma_"+s+".sto";

		int nRow= file.readFileFD(folderPath, fileName,sArray);
		s=String.format("nRow=%d in data file", nRow);
		System.out.println(s);
		// Lines found here are added to any lines already held; clearAllLines resets them before a
		// fresh read.
		DecodeSTOFile(nRow, sArray);
		setGeometry();
		int nl= ohmArrayLine.size();
		for(int i=0; i<nl;i++){
			OhmMapperLine line= (OhmMapperLine) ohmArrayLine.get(i);
			int no= line.nOhm;
			int ng=line.nGPS;
			int nm=line.nMark;
			s=String.format("line index = %d nOhm = %d nGPS = %d nMark = %d", i,no,ng,nm);
			System.out.println(s);
		}
		// Returns the total line count after decoding, including lines held from earlier reads.
		return nl;
	}

	public  int GetNumberOfAllData(){
		int nAllData=0;
		// Counts individual receiver values: two readings of 5 receivers and one of 3 give 13.
		for(int i=0; i<nLine; i++){
			OhmMapperLine line= (OhmMapperLine) ohmArrayLine.get(i);
			for(int j=0; j<line.nOhm; j++){
				OhmMapperData ohm=(OhmMapperData) line.ohmArrayData.get(j);
				nAllData= nAllData+ ohm.nReceiver;
			}
		}


		return nAllData;	
	}

	public void NextLine(){
		iLineIndex ++;
		// Clamped to 0..nLine-1; with no lines, min gives -1 and max restores 0.
		iLineIndex = Math.min(iLineIndex, nLine -1);
		iLineIndex = Math.max(iLineIndex, 0);
	}

	public void PreviousLine(){
		iLineIndex --;
		iLineIndex = Math.max(iLineIndex, 0);	

	}

	public OhmMapperLine getActiveLine(){
		// Needs at least one line, because get on an empty list throws.
		return (OhmMapperLine) ohmArrayLine.get(iLineIndex);
	}

	void setGeometry() {
		for(int i=0;i<nLine; i++){
			OhmMapperLine line=(OhmMapperLine) ohmArrayLine.get(i);
			line.setGeometry();
		}
	}



	int setDistanceFromGPS(){
		int nData=0;
		int nFlag=flagArray.size();
		System.out.printf("nLine=%d at setDistanceFromGPS()\n", nLine);
		double dX1,dY1;
		double dX2,dY2;
		// At least one flag is required, since this get runs outside the try and an empty
		// flagArray throws to the caller.
		FlagLocation flag1=(FlagLocation) flagArray.get(0);
		FlagLocation flag2;

		dX1=flag1.dX;
		dY1=flag1.dY;
		flag1.FlagDistance=0.0f;


		for(int i=1; i<nFlag; i++){
			flag2=(FlagLocation) flagArray.get(i);
			dX2=flag2.dX;
			dY2=flag2.dY;
			// Cumulative path length through the flags in order: flags at (0,0), (3,4) and (3,10)
			// get 0, 5 and 11.
			flag2.FlagDistance=flag1.FlagDistance+(float)Math.sqrt((dX2-dX1)*(dX2-dX1)+(dY2-dY1)*(dY2-dY1));
			flag1=flag2;
			dX1=dX2; dY1=dY2;

		}
		
		for(int i=0; i<nFlag; i++){
			flag1=(FlagLocation) flagArray.get(i);
			System.out.printf("FlagDistance %d %f\n", i, flag1.FlagDistance );
		}
		

		try{
			for(int i=0; i<nLine; i++){
				System.out.printf("nFlag=%d i=%d\n", nFlag,i);
				OhmMapperLine line= (OhmMapperLine) ohmArrayLine.get(i);
				
				int n=line.SetDistanceFromGPS(nFlag, flagArray);
				System.out.printf("n=%d ndata=%d\n", n,nData);
				// A line that places no data ends the whole pass with 0, leaving bGPSDistance
				// unset.
				if(n>0){
					nData=nData+n;
				}
				else{
					String s=String.format("Could not set distance from GPS");
					System.out.println(s);
					return 0;
				}
			}
		}
		catch (Exception e){
			System.out.println("Error in setting distance from GPS");
			return 0;
		}

		if(nData>0){
			bGPSDistance=true;
			bDistanceSetup =true;
			// Ranges are recomputed only after a pass that places data.
			SetMinMax();
		}
		return nData;
	}

	void clearAllFlag(){
		flagArray.clear();
	}

	void SetMinMax(){
		// Requires at least one line; the range starts from the first line's Start/End span,
		// widens over the other lines, then over every receiver's data distance.
		OhmMapperLine line= (OhmMapperLine) ohmArrayLine.get(0);
		yMin=Math.min(line.Start, line.End);
		yMax=Math.max(line.Start , line.End);
		for(int i=1; i<nLine; i++){
			line= (OhmMapperLine) ohmArrayLine.get(i);
			float y1=Math.min(line.Start, line.End);
			yMin=Math.min(yMin, y1);
			y1=Math.max(line.Start , line.End);
			yMax=Math.max(yMax, y1);
		}
		DataDistanceMin=yMin;
		DataDistanceMax=yMax;

		for(int i=0; i< nLine; i++){
			line=(OhmMapperLine) ohmArrayLine.get(i);
			for(int j=0;j<line.getnOhm(); j++){
				OhmMapperData ohm= (OhmMapperData) line.ohmArrayData.get(j);
				for(int k=0; k< ohm.nReceiver;k++){
					float d=ohm.GetDataDistance(line.ohmGeometry, line.bReverse, line.nMaxReceivers ,k);
					DataDistanceMin=Math.min(d,DataDistanceMin);
					DataDistanceMax=Math.max(d,DataDistanceMax);
				}
			}
		}
		System.out.printf("Distance = %f to %f m \n", DataDistanceMin, DataDistanceMax);
	}


	int DecodeSTOFile(int nRow, ArrayList sArray){
		int nData=0;
		int iLineIndex;
		iLineIndex=0;
		for(int i=0; i< nRow; i++){
			OhmMapperLine line;
			String s=(String)sArray.get(i);
			// The first characters decide the row type; the 33 GOHM test comes first so those rows
			// open a new line, and 30 is tested before the bare 3 so readings are not taken as
			// markers.
			if(s.charAt(0) =='3' && s.charAt(1) =='3'&& s.indexOf("GOHM")>=0){
				// This local iLineIndex, not the field, tracks the line that rows attach to, and
				// it always points at the newest line.
				iLineIndex=nLine;
				line=new OhmMapperLine();
				line.ohmGeometry.GetData(s);
				ohmArrayLine.add(line);
				nLine++;
			}
			else if(s.charAt(0) =='3' && s.charAt(1) =='0'){
				try{
					// When no line is held yet, a row before the first geometry row throws on get
					// and is dropped.
					line=(OhmMapperLine)ohmArrayLine.get(iLineIndex);
					OhmMapperData ohm=new OhmMapperData();
					int nReceiver=ohm.GetData(s);
					// nMaxReceivers ends as the largest receiver count in the line, which
					// GetDataDistance uses.
					line.nMaxReceivers=Math.max(nReceiver, line.nMaxReceivers);
					line.ohmArrayData.add(ohm);
					line.nOhm++;
					nData++;
				}
				catch(Exception e1)
				{

				}

			}
			else if(s.charAt(0) =='3'){
				try{
					line=(OhmMapperLine)ohmArrayLine.get(iLineIndex);
					MarkerData mark=new MarkerData();
					mark.GetData(s);
					line.markerArrayData.add(mark);
					line.nMark++;
				}
				catch(Exception e2)
				{

				}


			}
			else if(s.indexOf("$GPGGA")>=0 ||s.indexOf("$GNGGA")>=0){
				try{
					line=(OhmMapperLine)ohmArrayLine.get(iLineIndex);
					GPSData gps= new GPSData();
					gps.GetData(s);
					line.gpsArrayData.add(gps);
					line.nGPS++;
				}
				catch(Exception e3)
				{

				}

			}

		}
		// Returns the line count, not the number of readings.
		return nLine;
	}

	public void setXAndY( boolean isMarkerUse){
		// set GPS data to ohm data;
		mMarkerUse = isMarkerUse;
		// These sentinels are replaced by the first reading; with no readings, each minimum stays
		// above its maximum.
		dxMax= -10000000000.0;
		dxMin= 10000000000.0;
		dyMax= -10000000000.0;
		dyMin= 10000000000.0;
		int n=0;

		for(int i=0; i<nLine; i++){
			OhmMapperLine line=(OhmMapperLine) ohmArrayLine.get(i);

			String s= String.format("Line = %d nOhm = %d nGPS = %d nMark = %d", i, line.nOhm, line.nGPS, line.nMark);
			System.out.println(s);
			if(mMarkerUse)
			{
				// Interpolation fills each reading's mGPS, which the loop below reads for x and y.
				line.timeInterpolationMarker();
			}
			else {
				line.timeInterpolationGPSNew();
			}

			for(int j=0;j<line.nOhm; j++){
				OhmMapperData ohm=(OhmMapperData)line.ohmArrayData.get(j);
				double x= ohm.mGPS.getX();
				double y= ohm.mGPS.getY();
				dxMin =Math.min(dxMin, x);
				dxMax= Math.max(dxMax, x);
				dyMin =Math.min(dyMin, y);
				dyMax= Math.max(dyMax, y);
				n=n+1;
			}

			String s1=String.format("%d : %f - %f : %f - %f", i, dxMin, dxMax, dyMin, dyMax);
			System.out.println(s1);

		}
	}


}
