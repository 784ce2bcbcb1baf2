/*
 * Turns comma-separated OhmMapper records into OhmMapperData readings, keeps the newest 256 in
 * ohmMapperData, appends each reading to the current .sto file while recording and not paused, and
 * queues it for upload when bUploadData is set. The file written is ohma_NNNN.sto, chosen through
 * setFileID or incrementFileID, and writeGeometry and writeMarker put their records into that same
 * file under folderPath. decodeOhmMapper and CreateXML are both synchronized on this object, so a
 * reading is queued either before a document is built or after the queue is emptied. The GPS
 * position attached to queued readings is the last entry of the inherited gpsData list.
 */
package elrovia.bluetooth;

import android.os.Environment;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class OhmMapperAcquisition extends Acquisition {

	/**
	 * Supplies dipole, rope and offset values to SetResistivity on every decode, and is written
	 * out as a record by writeGeometry.
	 */
	public OhmMapperGeometry geometry; //geometry for OhmMapper
	/**
	 * Rolling buffer of decoded readings; decodeOhmMapper drops the head once it exceeds
	 * N_MAX_OHM_MAPPER_DATA, keeping it at no more than 256.
	 */
	public ArrayList ohmMapperData;     // Data Array regarding measurement

	/**
	 * Readings waiting for CreateXML; it has no size cap and is emptied when a document is built.
	 */
	public ArrayList ohmMapperDataForUpload;     // Data Array regarding measurement
	public boolean bUploadData=false;
	/**
	 * Line and mark numbers that writeMarker stamps into its MarkerData record; iLine starts at
	 * -1.
	 */
	public int iLine=-1;
	public int iMark=0;

	private MarkerData marker;

	private final int N_MAX_OHM_MAPPER_DATA = 256;

	public OhmMapperAcquisition() {
		super();
		this.bRecording = false;
		this.bPause=false;
		ohmMapperData = new ArrayList();
		gpsData = new ArrayList();
		ohmMapperDataForUpload= new ArrayList();
		bUploadData=false;
		geometry = new OhmMapperGeometry();
		// Same name that setFileID(0) produces; every save goes to fileName under folderPath, so
		// choose the ID before recording.
		fileName = "ohma_0000.sto";
		// mkdir creates a single level, so the Elrovia parent is made before
		// Elrovia/OhmMapper.
		File folder = new File(Environment.getExternalStorageDirectory(), "Elrovia");
		if (!folder.exists()) {
			folder.mkdir();// create sub folder
		}
		// Relative to external storage; passed with fileName to every save made by this class.
		folderPath = "Elrovia/OhmMapper";
		folder = new File(Environment.getExternalStorageDirectory(), folderPath);
		if (!folder.exists()) {
			folder.mkdir();// create sub folder
		}
	}

	public void setGeometry( float dipoleSize, float ropeLength, float operatorOffset) {
		// Readings decoded after this call use the new values, since SetResistivity reads geometry
		// on each decode.
		geometry.setGeometry( dipoleSize, ropeLength, operatorOffset);
	}

	public void writeGeometry() {
		geometry.SaveNewAsciiDataString(fileName, folderPath);
	}


	public void writeMarker(){
		// Uses the current iLine and iMark, and the record lands in the same file as the readings.
		MarkerData marker= new MarkerData(iLine, iMark);
		marker.SaveNewAsciiDataString(fileName, folderPath);
	}

	/**
	 * Returns the receiver count implied by the field count, or 0 when the field count or a
	 * numeric field is rejected. Synchronized with CreateXML, which empties the upload queue.
	 */
	public synchronized int decodeOhmMapper(String strText){
		// Each call builds a fresh reading stamped with the current time; the two parts of the
		// time string are passed second part first.
		OhmMapperData ohm = new OhmMapperData();
		String[] sTime = new TimeUtility().GetDateAndTime().split(" ");
		ohm.getDateAndTime(sTime[1], sTime[0]);
		Utility util= new Utility();
		String sbit;
		String[] sbuf;
		try {
			sbuf = strText.split(",", 0);
		}
		catch(NumberFormatException e){
			return 0;
		}
		int ns=sbuf.length;
		// A record has one leading field plus three per receiver, so 3n+1 fields mean n receivers:
		// 7 fields give 2, and any other count is rejected.
		switch(ns){
			case 16:
				ohm.nReceiver=5;
				break;
			case 13:
				ohm.nReceiver=4;
				break;
			case 10:
				ohm.nReceiver=3;
				break;
			case 7:
				ohm.nReceiver=2;
				break;
			case 4:
				ohm.nReceiver=1;
				break;
			default:
				return 0;
		}

		int nr=0;
		// Receiver 0 takes fields 0 to 3 (resistance, receiver battery, transmitter battery,
		// status), and receiver i above 0 takes 3i+1 resistance, 3i+2 battery and 3i+3 status; in
		// a 7-field record receiver 1 reads fields 4, 5 and 6.
		for(int i=0; i< ohm.nReceiver; i++ ){
			int ii,iii;
			if(i==0) {
				ii = 0;
				iii=3;
			}
			else{
				ii = i*3+1;
				iii=ii+2;
			}

			try{
				ohm.resistance[i]=Float.parseFloat(sbuf[ii]);
				ii=ii+1;
			}
			catch(NumberFormatException e){
				return 0;
			}

			try{
				int idata = Integer.parseInt(sbuf[ii]);
				// Battery voltage arrives in tenths, so 125 becomes 12.5.
				ohm.receiverBatteryVoltage[i]=(float) idata/10;
			}
			catch(NumberFormatException e){
				return 0;
			}
			try{
				// First digit of the status field is the transmitter current code and the second
				// is the receiver gain; "37" gives current 3 and gain 7.
				sbit =sbuf[iii].substring(0,1);
				ohm.iTransmitterCurrent[i]=Integer.parseInt(sbit);
			}
			catch(NumberFormatException e){
				return 0;
			}
			try{
				sbit =sbuf[iii].substring(1,2);
				ohm.iReceiverGain[i]=Integer.parseInt(sbit);
			}
			catch(NumberFormatException e){
				return 0;
			}

			if(i==0) {
				try {
					// After the increment ii is 1, so this reads field 2 of the record.
					int idata = Integer.parseInt(sbuf[ii + 1]);
					ohm.transmitterBatteryVoltage = (float) idata / 10;
				} catch (NumberFormatException e) {
					// an unreadable transmitter voltage leaves this receiver uncounted
					continue;
				}
			}
			// nr counts receivers that parsed fully; every other parse failure has already
			// returned 0.
			nr++;
		}

		// A reading whose transmitter voltage failed to parse fails this test and is neither
		// stored nor queued, yet the method still returns nReceiver for it.
		if(ohm.nReceiver >0 && ohm.nReceiver==nr){	//test validation
			ohm.bRecording=this.bRecording;
			ohm.bPause = this.bPause;

			// Resistivity is filled in before the reading is saved or buffered.
			util.SetResistivity(ohm,geometry,true);

			// The buffer is updated whether or not recording is on; only the file write depends on
			// it.
			if(this.bRecording && !this.bPause){
				ohm.SaveNewAsciiDataString(fileName,folderPath);
			}
			ohmMapperData.add(ohm);
		}

		// Adding one and then removing the head keeps the size at no more than 256: at 256, the
		// add makes 257 and index 0 is dropped.
		if (ohmMapperData.size()>N_MAX_OHM_MAPPER_DATA){
			ohmMapperData.remove(0);
		}

		// The upload copy of a kept reading is tagged with the newest GPS fix, if there is one.
		if(bUploadData && ohm.nReceiver==nr){
			int ng= gpsData.size();
			// The same object is also in ohmMapperData, so this GPS entry shows there too; with no
			// entry, mGPS stays the empty GPSData made by the OhmMapperData constructor.
			if(ng>0) ohm.mGPS=(GPSData) gpsData.get(ng-1);
			ohmMapperDataForUpload.add(ohm);
		}

		return ohm.nReceiver;
	}



	public  int incrementFileID(int iFileID){
		iFileID++;
		// Wraps 9999 to 0 so the name stays four digits; setFileID then retargets fileName, so
		// later saves go to the new file.
		if(iFileID>=10000){
			iFileID=0;
		}
		iFileID=setFileID(iFileID);
		return iFileID;
	}
	public  int setFileID(int iFileID){
		// Zero-padded to four digits, so 42 gives ohma_0042.sto; values of 10000 or more are not
		// wrapped here and give five digits.
		String s = String.format("%04d", iFileID);
		fileName ="ohma_"+s+".sto";
		return iFileID;
	}


	/**
	 * Builds one XML document from every queued upload reading. Returns null if no DOM builder can
	 * be configured. The upload thread calls it while the Bluetooth thread queues readings.
	 */
	public synchronized String CreateXML(String mConnectedDeviceName) {
        // Stays null only when the DOM builder cannot be configured; an empty queue still yields a
        // root holding just user_name.
        String xmlString = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dbuilder = factory.newDocumentBuilder();
            Document document = dbuilder.newDocument();
            Element root = document.createElement("ohmmapper_file");

            {
                Element user_name = document.createElement("user_name");
                // The connected device name becomes the user_name value.
                Text text = document.createTextNode(mConnectedDeviceName);
                user_name.appendChild(text);
                root.appendChild(user_name);
            }
            int nOhm = ohmMapperDataForUpload.size();
            for(int i=0; i<nOhm;i++){
                OhmMapperData ohm = (OhmMapperData) ohmMapperDataForUpload.get(i);
                Element ohmmapper_data= document.createElement("ohmmapper_data");
                // Each reading becomes one ohmmapper_data element holding number_of_receiver,
                // resistance_1 to resistance_n, datetime, latitude and longitude, in that order.
                int nRec = ohm.nReceiver;
                {
                    Element number_of_receiver = document.createElement("number_of_receiver");
                    String s = String.format("%d", nRec);
                    Text text = document.createTextNode(s);
                    number_of_receiver.appendChild(text);
                    ohmmapper_data.appendChild(number_of_receiver);
                }
                for (int j=0;j<nRec;j++){
                    Element resistance = document.createElement(String.format("resistance_%d",j+1));
                    // %f prints six decimals in the default locale, so 12.5 becomes 12.500000.
                    String s = String.format("%f", ohm.resistance[j]);
                    Text text = document.createTextNode(s);
                    resistance.appendChild(text);
                    ohmmapper_data.appendChild(resistance);
                }
                {
                    Element datetime = document.createElement("datetime");
                    String s = ohm.getDateTimeForSQL();
                    Text text = document.createTextNode(s);
                    datetime.appendChild(text);
                    Element latitude = document.createElement("latitude");
                    // Coordinates come from the GPS entry attached when the reading was queued.
                    s = String.format("%f", ohm.mGPS.getLatitude());
                    Text text1 = document.createTextNode(s);
                    latitude.appendChild(text1);
                    Element longitude = document.createElement("longitude");
                    s = String.format("%f", ohm.mGPS.getLongitude());
                    Text text2 = document.createTextNode(s);
                    longitude.appendChild(text2);
                    
                    ohmmapper_data.appendChild(datetime);
                    ohmmapper_data.appendChild(latitude);
                    ohmmapper_data.appendChild(longitude);

                    root.appendChild(ohmmapper_data);
                }
            }

            // The queue is emptied as soon as its readings are in the DOM, inside the synchronized
            // method, so each queued reading goes into one document only.
            ohmMapperDataForUpload.clear();
            // The root is attached only after all its children are built.
            document.appendChild(root);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = null;
            try {
                trans = transfac.newTransformer();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            }

            // Output has no XML declaration and is indented.
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(document);

            try {
                trans.transform(source, result);
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            xmlString = sw.toString();
        }
        catch (ParserConfigurationException e) {
            System.out.println("Error in creating XML");
            e.printStackTrace();
        }
        return xmlString;
    }
}
