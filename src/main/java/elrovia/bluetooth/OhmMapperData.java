/*
 * Holds one OhmMapper reading of up to five receivers and converts it to and from the
 * space-separated row that starts with record type 30. SaveNewAsciiDataString writes that row,
 * GetData parses it back, and GetDataDistance places each receiver's value along the line relative
 * to the inherited Distance.
 */
package elrovia.bluetooth;

class OhmMapperData extends DataObject{

	public float[] resistance ;
	public float[] resistivity ; 
	public float[] receiverBatteryVoltage ; //float
	public float transmitterBatteryVoltage ; //float
	public int[] iTransmitterCurrent ; // int
	public int[] iReceiverGain ; //int
	public float[] apparentDepth ;
	public float[] separation;
	public boolean[] bSelected;
	public boolean[] bActive;

	int nReceiver ;
	int  iGPSIndex;						//Index of GPS data
	int  iMarkerIndex;						//Index of Marker data
	public boolean bRecording ;
	public boolean bPause;


	public static final int MAX_RECEIVERS = 5;

	public OhmMapperData(){
		resistance = new float[MAX_RECEIVERS];
		resistivity = new float[MAX_RECEIVERS]; 
		receiverBatteryVoltage = new float[MAX_RECEIVERS]; //float
		iTransmitterCurrent = new int[MAX_RECEIVERS]; // int
		iReceiverGain = new int[MAX_RECEIVERS]; //int
		apparentDepth = new float[MAX_RECEIVERS];
		separation = new float[MAX_RECEIVERS];
		bActive= new boolean[MAX_RECEIVERS];
		bRecording = false;
		bPause = false;
		nReceiver = 0;
		for(int i=0; i<MAX_RECEIVERS;i++){
			// Every receiver starts active.
			bActive[i] = true;
		}
		mGPS = new GPSData(); 
	}

	float GetDataDistance(OhmMapperGeometry ohmGeometry, boolean bReverse, int nMaxReceivers, int index){
		// The result is the midpoint of the transmitter and receiver terms. With offset 1,
		// receiverDipole 5, nMaxReceivers 2, ropeLength 5 and transmitterDipole 5, d_tx is 16 and
		// index 0 gives d_rx 6 and dd 11, so Distance 100 yields 89, or 111 when reversed.
		float d_tx=(float)(ohmGeometry.offset+ 0.5*ohmGeometry.receiverDipole*(nMaxReceivers+1)+ohmGeometry.ropeLength+ 0.5*ohmGeometry.transmitterDipole);
		float d_rx=(float)(ohmGeometry.offset+ 0.5*ohmGeometry.receiverDipole*(nMaxReceivers-index));
		float dd = 0.5f*(d_tx+ d_rx);
		if(bReverse){
			dd= Distance+ dd;
		}
		else{
			dd=Distance- dd;
		}
		return dd;
	}


	public void SaveNewAsciiDataString( String fileName, String folderPath ){
		try{
			// The row is 30, the receiver count, then per receiver a %10.3f resistance with the
			// current and gain digits run together, then the time stamp.
			String so= String.format("30 %d ", nReceiver);
			for(int i=0; i<nReceiver;i++){
				String s=String.format("%10.3f %d%d ", resistance[i],iTransmitterCurrent[i],  iReceiverGain[i]);
				so=so+s;
			}
			TimeUtility ot = new TimeUtility();
			String s=ot.GetDateAndTime();
			so=so+s;

			FileUtility fl=new FileUtility();
			fl.writeFileFD(folderPath, fileName, so);
		}
		catch(Exception e){

		}
	}

	public int GetData(String s){

		try{
			String strDelims = "[\\s]+";
			String[] sbuf;
			sbuf = s.split(strDelims);
			int ns=sbuf.length;
			if(ns<6) {
				return 0;
			}
			nReceiver= Integer.parseInt(sbuf[1]);
			for(int i=0; i< nReceiver; i++){
				// Tokens are 30, the count, then resistance and two-digit code pairs from index 2,
				// then the two stamp parts; with 2 receivers the stamp starts at token 6, and one
				// receiver needs the minimum of 6 tokens.
				int ii=2*(i+1);
				resistance[i]= Float.parseFloat(sbuf[ii]);
				iTransmitterCurrent[i] = Character.getNumericValue(sbuf[ii+1].charAt(0));
                iReceiverGain[i]=  Character.getNumericValue(sbuf[ii+1].charAt(1));
			}
			int ii=2*(nReceiver+1);
			// Stamp parts are passed second first, as decodeOhmMapper does.
			getDateAndTime(sbuf[ii+1], sbuf[ii]);

		}catch(Exception e){

		}
		// Any parse failure is swallowed, and the count already read from token 1 is still
		// returned.
		return nReceiver;
	}

	public String getDateTimeForSQL() {
		return this.mTime.getDateTimeForSQL();
	}
}
