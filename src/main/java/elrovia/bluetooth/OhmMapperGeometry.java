/*
 * Holds one survey line's geometry: operator offset, rope length, and transmitter and receiver
 * dipole. It converts these to and from a whitespace-separated text record, and
 * SaveNewAsciiDataString writes the values in the order GetData reads them back.
 */
package elrovia.bluetooth;

class OhmMapperGeometry extends DataObject {

	public int			iDipoleIndex;
	
	public float 		offset ;

	public float 		ropeLength ;

	public float 		transmitterDipole;

	public float 		receiverDipole;

	public OhmMapperGeometry() {

		offset			= 7.5f;
		ropeLength    	= 5.0f;
		transmitterDipole = 5.0f;
		receiverDipole    = 5.0f;
	}

	public void setGeometry(
			float 		ds,
			float 		rl,
			float 		oo
			) {

		// One size sets both dipoles.
		transmitterDipole = ds;
		receiverDipole    = ds;
		ropeLength    	= rl;
		offset			= oo;

	}
	
	public void SaveNewAsciiDataString(String fileName, String folderPath) {

		String so = String.format("33  GOHM %10.3f %10.3f %10.3f %10.3f ", offset, transmitterDipole, ropeLength, receiverDipole);

		TimeUtility ot = new TimeUtility();
		String s = ot.GetDateAndTime();
		so = so + s;

		FileUtility fl = new FileUtility();
		fl.writeFileFD(folderPath, fileName, so);
		return;

	}
	
	
	int  GetData(
			String	s
			) {
		
		int	ns = 0;

		try {
			// Splitting on runs of whitespace absorbs the %10.3f padding, so tokens 2 to 5 are the
			// four values. A leading blank would add an empty token 0 and shift every index.
			String[] sbuf = s.split("[\\s]+");
			ns = sbuf.length;

			System.out.printf("%s\n", s);
			System.out.printf("%d\n", ns);
			System.out.printf("%s %s %s %s\n", sbuf[2], sbuf[3], sbuf[4], sbuf[5]);

			offset			= Float.parseFloat(sbuf[2]);
			transmitterDipole	= Float.parseFloat(sbuf[3]);
			ropeLength    	= Float.parseFloat(sbuf[4]);
			receiverDipole	= Float.parseFloat(sbuf[5]);

			System.out.printf("%f %f %f %f\n", offset, transmitterDipole, ropeLength, receiverDipole);

			int	iTime=6;
			int	iDate=7;
			String	sDate = sbuf[iDate];
			String	sTime = sbuf[iTime];

			getDateAndTime(sDate, sTime);
			
		} catch (Exception e) {
			
		}
		
		// Failures are swallowed, so the token count is returned even when parsing stopped part
		// way, and fields parsed before the failure keep their new values.
		return ns;
	}

}
