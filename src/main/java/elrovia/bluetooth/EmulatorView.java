/*
 * Shows the latest received text lines and sends each new line to the matching decoder. write()
 * splits a byte chunk through CharBuffer, tags the new lines with the device, then passes
 * OhmMapper lines to the ProfileView's OhmMapper and GPS RMC sentences to its GPS parser. It then
 * trims the list to nMaxLines. onDraw colors and draws the tail of the same list. Both lock on
 * this view, so a draw never sees the list while write changes it. write and setGeometry find
 * ProfileView through activity, so Initialize(Activity) must run first.
 */
package elrovia.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the most recent incoming lines, colored by device and recording state.
 */
public class EmulatorView extends View implements GestureDetector.OnGestureListener {
    private Context mContext;
	public Activity activity;
    public CharBuffer charBuffer;
    /**
     * Count of lines the last SeparateLinesPlus call appended; write tags and decodes only that
     * many entries at the end of the list.
     */
    public int newLines;
    /**
     * Cap on buffered lines. Each write drops the oldest lines once the list has grown past this.
     */
    private final int nMaxLines = 256;
    /**
     * Altitude from the latest GGA sentence, sent along with each RMC fix; an RMC that comes
     * before any GGA gets 0.0.
     */
    double altitudeLast;

    public EmulatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        charBuffer = new CharBuffer(nMaxLines);
        newLines = 0;
        altitudeLast = 0.0;
    }
    
    public void initialize(BluetoothTestActivity mainActivity) {

        }
    
    /**
     * Reads "projectFolderPath" from the private "pref" preferences, falling back to
     * Elrovia/OhmMapper when it was never stored.
     */
    public String getFolderPath() {
   	
    	SharedPreferences pref = mContext.getSharedPreferences("pref", Activity.MODE_PRIVATE);
    	String projectFolderPath = "Elrovia/OhmMapper";
    	String sFolderPath = pref.getString("projectFolderPath",  projectFolderPath);
   	
    	return sFolderPath;
    }

    public void Initialize(Activity activity) {
        this.activity = activity;
    }
    
    protected void onDraw(Canvas canvas) {
    	
    	int displayWidth = getWidth();
    	int displayHeight = getHeight();
    	// Rows are 25 px apart, e.g. a 500 px high view gives 500/25 - 1 = 19.
    	int nLineShown = (displayHeight / 25) - 1;

        canvas.drawColor(Color.WHITE);

    	int i;
    	Paint paint = new Paint();
    	paint.setTextSize(20);
    	StringPlus sp;

    	// Same lock as write, so entries are not removed or added while this loop indexes them.
    	synchronized(this){
    		int ns = charBuffer.inputTextPlus.size();
    		// Starts nLineShown + 1 lines before the end, e.g. ns = 100 and nLineShown = 19 give
    		// iStart = 80 and rows 80..99; fewer lines than that start at 0.
    		int iStart = Math.max(ns - nLineShown - 1, 0);
            String s;
            int ii = 0;
            for(i = iStart; i < ns; i++) {
            	if(i < 0 || i >= ns) return;
            	// A failure reading an entry ends the draw early; rows already drawn stay on
            	// screen.
            	try{
            		sp = (StringPlus) charBuffer.inputTextPlus.get(i);
            	}catch(Exception e) {
            		return;
            	}
            	try{
            		s = sp.s;
            	} catch(Exception e){
            		return;
            	}
            	
            	// GPS lines use blue when paused, magenta when recording and gray when idle. Other
            	// devices use green, red and black.
            	if(sp.bRecording){
            		if(sp.bPause){
            			if(sp.iDevice == BluetoothTestActivity.DEVICE_GPS) 
            				paint.setColor(Color.BLUE);	
            			else 
            				paint.setColor(Color.GREEN);
            		} else {
            			if(sp.iDevice == BluetoothTestActivity.DEVICE_GPS)
            				paint.setColor(Color.MAGENTA);
            			else
            				paint.setColor(Color.RED);
            		}
            	} else {
            		if(sp.iDevice == BluetoothTestActivity.DEVICE_GPS) 
            			paint.setColor(Color.GRAY);
            		else 
            			paint.setColor(Color.BLACK);
            	}
            	// ii counts drawn rows, so the first shown line always sits at y = 25 whatever
            	// iStart is.
            	canvas.drawText(s, 2, (ii+1) *25, paint);
            	ii++;
            }  
    		
    	}
    }

    /**
     * The gesture callbacks do nothing, and each boolean one returns false, leaving the event
     * unconsumed.
     */
    public boolean onDown(MotionEvent arg0) {
		return false;
	}

	
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	
	public void onLongPress(MotionEvent arg0) {
		
		
	}

	
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		
		return false;
	}

	
	public void onShowPress(MotionEvent arg0) {
		
		
	}

	
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	
	/**
	 * Splits an incoming chunk into lines and tags each new line with iDevice. OhmMapper lines go
	 * to the OhmMapper decoder and GPS lines to the GPS parser. A line that throws is skipped;
	 * the trim at the end still runs.
	 */
	public void write(byte[] buffer, int length, int iDevice) {
		
		synchronized(this){
			// Looked up on each call; its OhmMapper's recording and pause flags go to
			// SeparateLinesPlus with the bytes, and onDraw colors lines by each line's bRecording
			// and bPause.
			ProfileView mProfileView = (ProfileView) activity.findViewById(R.id.ProfileView);

			try{

				newLines = charBuffer.SeparateLinesPlus(length, buffer, mProfileView.ohmMapper.bRecording, mProfileView.ohmMapper.bPause);
			} catch (Exception e){
				// If splitting throws, the method returns before tagging and before the trim.
				return;
			}

			int ns = charBuffer.inputTextPlus.size();
			// Covers only the newly added tail, e.g. ns = 40 and newLines = 3 give k = 37, 38, 39.
			for(int k = ns - newLines; k < ns; k++) {
				StringPlus sp = (StringPlus) charBuffer.inputTextPlus.get(k);
				sp.iDevice = iDevice;
				String text = sp.s;

				if(iDevice == BluetoothTestActivity.DEVICE_OHMMAPPER){
					// Geometry is re-read from preferences before every OhmMapper line, so a
					// changed setting applies to the next decode.
					setGeometry();
					
					try{
						mProfileView.ohmMapper.decodeOhmMapper(text);	
						
					}catch (Exception e){
						continue;
					}
				} else if(iDevice == BluetoothTestActivity.DEVICE_GPS){
						String[] data;
						boolean isRMC = false;
						try{
							data = text.split(",");
							if(data[0].equals("$GPRMC") || data[0].equals("$GNRMC")){
								isRMC = true;
							} else if(data[0].equals("$GPGGA") || data[0].equals("$GNGGA")){
								// GGA sentences only update the last known altitude
								try{
									// In a GGA sentence, field 9 is the altitude; an empty or
									// malformed field throws and leaves the previous altitude in
									// place.
									altitudeLast = Double.valueOf(data[9]);
								} catch (Exception e) {
									continue;
								}
							}
							
						} catch (Exception e) {
							continue;
						}
						
						if(isRMC){
							try{	
								mProfileView.ohmMapper.getGPS(text, altitudeLast);
								// heading and speed of the new fix, for the GPS map
								mProfileView.ohmMapper.Navigation();
							} catch (Exception e) {
								continue;
							}
						}
					
				}
			}

			while(charBuffer.inputTextPlus.size() > nMaxLines)
				charBuffer.inputTextPlus.remove(0);
		}
	}

	/**
	 * Copies dipole size, rope length and operator offset from preferences (defaults 5.0, 5.0 and
	 * 7.5) into the ProfileView's OhmMapper.
	 */
	public void setGeometry(){
				
		SharedPreferences pref = mContext.getSharedPreferences("pref", Activity.MODE_PRIVATE);

		float dipoleSize = pref.getFloat("dipoleSize", 5.0f);
		float ropeLength = pref.getFloat("ropeLength", 5.0f);
		float operatorOffset = pref.getFloat("operatorOffset", 7.5f);

    	ProfileView mProfileView = (ProfileView) activity.findViewById(R.id.ProfileView);
    	
    	mProfileView.ohmMapper.setGeometry(dipoleSize, ropeLength, operatorOffset);
 

	}
}
