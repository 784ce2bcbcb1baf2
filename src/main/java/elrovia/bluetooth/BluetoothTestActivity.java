/*
 * Runs the main screen of a logging app that reads two Bluetooth terminals, one tagged
 * DEVICE_OHMMAPPER and one tagged DEVICE_GPS, along with the phone's GPS provider and its NMEA
 * sentences, and draws the data in GPSView, EmulatorView and ProfileView. Terminal events reach
 * the UI thread through mHandlerBT, which sets the isReceiving flags; together with each
 * terminal's state, these flags decide which buttons and menu items are live. Recording state
 * (bRecording, bPause, iLine, iMark) lives on ProfileView's ohmMapper object. The Mark, Pause and
 * End line buttons change it, and setLoggingStatus redraws the status row after each change.
 * Settings, the file ID and the upload interval are kept in the "pref" SharedPreferences. Once an
 * interval is confirmed, a Handler timer starts a background thread every interval that posts
 * ProfileView's XML to the stored upload URL.
 */
package elrovia.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Registers itself for platform location fixes through LocationListener. NMEA sentences reach
 * onNmeaReceived through the mNmeaListener lambda, which adapts the newer listener type.
 */
public class BluetoothTestActivity extends  Activity implements LocationListener, GpsStatus.NmeaListener {
    // Debugging
    private static final String TAG = "BluetoothTest";
    /**
     * Gates the GPS update request in onCreate and the state-change logging in mHandlerBT. It is
     * public, so other classes can read it as well.
     */
    public static final boolean DEBUG = true;

    // Message types sent from the BluetoothTerminal Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_UPDATE = 6;

    // Key names received from the BluetoothTerminal Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    public static final String LOG_TAG = "BluetoothTerminal";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_CONNECT_DEVICE_GPS = 4;
    private static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_GEOMETRY_SETTING = 3;
    public static final int REQUEST_REVIEW = 5;
    public static final int REQUEST_VIEW_SETTING = 6;
    public static final int REQUEST_CONTOUR_SETTING = 7;

    // Devices
    public static final int DEVICE_OHMMAPPER = 0;
    public static final int DEVICE_GPS = 1;

    // Menus
    private final int MENU_CONNECT = 0;
    private final int MENU_GEOMETRY_SETTING = 1;
    private final int MENU_PROFILE_VIEW_SETTING = 2;
    private final int MENU_DISCONNECT = 3;

    /**
     * Set true on STATE_CONNECTED or when a read brings new lines, and false on STATE_NONE. Along
     * with the terminal state, it enables Mark and picks the connect or disconnect menu items;
     * isReceivingGPS does the same for the GPS terminal's menu items.
     */
    private boolean isReceiving;
    private boolean isReceivingGPS;

    // Layout Views
    Button btn_enlarge;
    Button btn_reduce;
    Button btn_end_line;
    Button btn_mark;
    Button btn_pause;

    boolean bClick;
    /**
     * Holds the X coordinate of the last ACTION_DOWN on the flipper. The touch listener compares
     * it with the ACTION_UP X to choose the swipe direction.
     */
    float x;
    ViewFlipper vf;

    TextView tv_line_id;
    TextView tv_file_id;
    TextView tv_marker_id;
    TextView tv_logging_status;
    TextView tv_dipole_size;
    TextView tv_rope_length;
    TextView tv_operator_offset;

    /**
     * Counts accepted fixes: every onLocationChanged call plus each RMC sentence that has a
     * position.
     */
    private int nGPS;
    LinearLayout[] ll = new LinearLayout[3];
    private String mConnectedDeviceName = null;
    private String mConnectedDeviceNameGPS = null;

    /**
     * Last known position. altitudeLast is updated only from GGA field 9 and is passed to
     * ohmMapper.getGPS for every NMEA sentence, because RMC sentences carry no altitude.
     */
    double latitudeLast;
    double longitudeLast;
    double altitudeLast;
    /**
     * Both are taken from ohmMapper.Navigation() after each fix has been stored.
     */
    double heading;
    double velocity;
    /**
     * The file ID is read from "pref" key "iFileID" in onCreate and after the geometry settings
     * return. setFileID hands it to ohmMapper and writes it back under the same key.
     */
    private int iFileID;
    LocationManager lm;
    /**
     * Both adapter fields are filled from BluetoothAdapter.getDefaultAdapter(), so they refer to
     * the same system adapter. They differ only in which terminal's connect path uses them.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothAdapter mBluetoothAdapterGPS = null;
    private BluetoothTerminal mBluetoothTerminal;
    private BluetoothTerminal mBluetoothTerminalGPS;

    LocationProvider lp;
    /**
     * Adapts OnNmeaMessageListener's (message, timestamp) order to onNmeaReceived(timestamp,
     * message). It is held in a field so that onDestroy can remove the same instance that onCreate
     * added.
     */
    private final OnNmeaMessageListener mNmeaListener = (message, timestamp) -> onNmeaReceived(timestamp, message);
    /**
     * A second listener object, separate from the activity itself. onResume registers it and
     * onDestroy removes it.
     */
    private final GPSLocationListener mGPSLocationListener = new GPSLocationListener();



    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen, the two Bluetooth terminals and the GPS listeners, then fills the
        // status row. If fine-location permission is missing on API 23 or higher, it returns
        // before any GPS setup and before setLoggingStatus.
        super.onCreate(savedInstanceState);
        // Turn on the action bar
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // setContentView must come after requestFeature, because Android accepts window feature
        // requests only before content is added.
        setContentView(R.layout.main);

        //Initialize variables
        latitudeLast = 0;
        longitudeLast = 0;
        altitudeLast = 0;
        heading = 0;
        velocity = 0;

        // The flipper holds the pages that a swipe moves between; vf is also the view that gets
        // the touch listener later in onCreate.
        vf = (ViewFlipper)findViewById(R.id.flipper);

        // Set up the window layout
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        // Keeps the screen from sleeping for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        System.out.printf("BlutoothTest start\n");

        nGPS = 0;

        // Each of the five buttons follows the same pattern: a label from string resources, a
        // layout weight of 1 so the buttons share their row equally, and a click listener.
        // setLoggingStatus later re-finds these buttons and resets their labels, enabled state and
        // listeners.
        btn_enlarge = (Button)findViewById(R.id.button_enlarge);
        btn_enlarge.setText(getString(R.string.button_enlarge));
        btn_enlarge.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setEnlargeEvent(btn_enlarge);

        btn_reduce = (Button)findViewById(R.id.button_reduce);
        btn_reduce.setText(getString(R.string.button_reduce));
        btn_reduce.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setReduceEvent(btn_reduce);

        btn_end_line = (Button)findViewById(R.id.button_end_line);
        btn_end_line.setText(getString(R.string.button_end_line));
        btn_end_line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setEndLineEvent(btn_end_line);

        btn_mark = (Button)findViewById(R.id.button_mark);
        btn_mark.setText(getString(R.string.button_mark));
        btn_mark.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setMarkEvent(btn_mark);

        btn_pause = (Button)findViewById(R.id.button_pause);
        btn_pause.setText(getString(R.string.button_pause));
        btn_pause.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setPauseEvent(btn_pause);

        // set up logging status on the top screen.

        isReceiving = false;
        // Both start false. Only messages from mHandlerBT turn them on.
        isReceivingGPS = false;
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        GPSView mGPSView = (GPSView)findViewById(R.id.GPSView);
        // The GPS and emulator views are initialized with this activity before anything reads from
        // them or redraws them.
        mGPSView.Initialize(this);
        EmulatorView mEmulatorView = (EmulatorView)findViewById(R.id.EmulatorView);
        mEmulatorView.Initialize(this);

        // Stores EmulatorView's folder path under "sOhmMapperFolderPath" on each start. commit()
        // writes synchronously, so the value is on disk before onCreate continues.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("sOhmMapperFolderPath", mEmulatorView.getFolderPath());
        editor.commit();

        mEmulatorView.invalidate();
        FileUtility mFileUtility = new FileUtility();
        iFileID = 0;
        ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
        // A stored file ID replaces the default of 0. When no "projectFolderPath" is stored, the
        // project folder keeps the view's own default.
        iFileID = pref.getInt("iFileID", iFileID);
        mProfileView.ohmMapper.folderPath = pref.getString("projectFolderPath", mProfileView.ohmMapper.folderPath);

        // Bluetooth
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  // get a bluetooth adapter
        // Both terminals post to the same mHandlerBT and share the same EmulatorView. The
        // setDevice tag is therefore the only way the handler can tell whose message it got.
        mBluetoothTerminal = new BluetoothTerminal(this, mHandlerBT, mEmulatorView);
        mBluetoothTerminal.setDevice(DEVICE_OHMMAPPER);
        mBluetoothAdapterGPS = BluetoothAdapter.getDefaultAdapter();  // get a bluetooth adapter
        mBluetoothTerminalGPS = new BluetoothTerminal(this, mHandlerBT, mEmulatorView);
        mBluetoothTerminalGPS.setDevice(DEVICE_GPS);
        // Pushes the loaded file ID into ohmMapper and writes the same value back to "pref".
        setFileID();

        // Both fields come from the same getDefaultAdapter() call, so a device without Bluetooth
        // makes them null together.
        if (mBluetoothAdapter == null || mBluetoothAdapterGPS== null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        }
        else // bluetooth is available
        {
            Toast.makeText(this, "Congratulations! Bluetooth is available", Toast.LENGTH_LONG).show();
            // if bluetooth is not enabled, prompt user to enable it
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
            else { // start bluetooth setup
                setupTerminal();
            }
        }

        // A swipe anywhere on the flipper changes the page, as BluetoothTestTouchListener shows.
        vf.setOnTouchListener(new BluetoothTestTouchListener());

        // Acquire a reference to the system Location Manager
        lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

        //Check Permissons for GPS
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returning here skips the provider lookup, the update requests and setLoggingStatus,
            // and lp stays null.
            return;
        }
        lp = lm.getProvider(LocationManager.GPS_PROVIDER);

        // Asks for GPS fixes at most every 1000 ms and only after a move of at least 1 m,
        // delivered to this activity's onLocationChanged, and adds the NMEA listener. Any
        // exception from either call is printed and start-up continues.
        if (DEBUG) {
            try {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                lm.addNmeaListener(mNmeaListener);
                System.out.printf("GPS Started !");
            } catch (Exception e) {
                System.out.printf("Unable to request location update !");
            }

        }
        // Fills the buttons and the status row from the values loaded above.
        setLoggingStatus();

    }
    @Override
    public void onResume() {
        // Either fine or coarse location permission is enough to continue. The method returns only
        // when both are denied.
        super.onResume();

        //Get most up to date location information
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if(lm!=null)
            try {
                // Each resume renews the request of the one GPSLocationListener, whose callbacks do
                // nothing. If onCreate returned before lp was set, lp.getName() throws and the catch
                // absorbs it.
                lm.requestLocationUpdates(lp.getName(), 1000, 1, mGPSLocationListener);
            } catch (Exception e) {
                System.out.printf("Unable to request location update !");
            }
    }

    @Override
    public void onPause() {
        // Nothing is unregistered on pause, so location, NMEA and Bluetooth callbacks keep
        // arriving while the activity is in the background.
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the activity, the spare listener and the NMEA lambda, then drops every
        // pending post of the upload timer so no further upload is scheduled.
        lm.removeUpdates(this);
        lm.removeUpdates(mGPSLocationListener);
        lm.removeNmeaListener(mNmeaListener);
        if (mHandlerTimer != null) mHandlerTimer.removeCallbacksAndMessages(null);
        // The terminals are stopped and restarted only while connected. In any other state they are
        // left as they are.
        if (getConnectionState() == BluetoothTerminal.STATE_CONNECTED) {
            mBluetoothTerminal.stop();
            mBluetoothTerminal.start();
        }
        if (getConnectionStateGPS() == BluetoothTerminal.STATE_CONNECTED) {
            mBluetoothTerminalGPS.stop();
            mBluetoothTerminalGPS.start();
        }
        // A configuration change such as a rotation recreates the activity; the app goes on.
        if (!isChangingConfigurations())
            android.os.Process.killProcess(android.os.Process.myPid());
        // This line is reached only when isChangingConfigurations() is true, because killProcess
        // ends the process on the other path.
        super.onDestroy();
    }

    /**
     * The exit path from the Back dialog. It touches only the OhmMapper terminal, and it leaves
     * the location listeners and the upload timer as they are. The process ends at killProcess, so
     * the super.onDestroy() call after it does not run.
     */
    public void Destroy()
    {
        if (getConnectionState() == BluetoothTerminal.STATE_CONNECTED) {
            mBluetoothTerminal.stop();
            mBluetoothTerminal.start();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is intercepted and consumed; it opens the exit dialog. Every
        // other key and action goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_BACK:
                    showExitDialog();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Rebuilds the button labels, enabled states and listeners, and the status row, from
     * ohmMapper's flags, iFileID and the geometry values in "pref". Each click handler calls it
     * after changing state, and mHandlerBT calls it after each connect or disconnect, so the
     * screen follows the state.
     */
    private void setLoggingStatus() {
        ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);

        String s;

        // buttons
        btn_end_line = (Button)findViewById(R.id.button_end_line);
        btn_end_line.setText(getString(R.string.button_end_line));
        setEndLineEvent(btn_end_line);
        // End line can be pressed only while a line is recording.
        if (mProfileView.ohmMapper.bRecording == true) {
            btn_end_line.setEnabled(true);
        }
        else {
            btn_end_line.setEnabled(false);
        }
        btn_mark = (Button)findViewById(R.id.button_mark);
        // When no line is recording, the Mark button reads as start, because its first press calls
        // StartNewLine before writing a marker.
        if (mProfileView.ohmMapper.bRecording == true) {
            btn_mark.setText(getString(R.string.button_mark));
        }
        else {
            btn_mark.setText(getString(R.string.button_start));
        }
        setMarkEvent(btn_mark);
        // Mark works when the OhmMapper terminal is connected or data is already arriving
        // (isReceiving).
        if (getConnectionState() != 3 &&
                isReceiving == false) {
            btn_mark.setEnabled(false);
        }
        else {
            btn_mark.setEnabled(true);
        }
        btn_pause = (Button)findViewById(R.id.button_pause);
        // While paused, the button reads as restart. It is enabled only during recording, which
        // matches the guard in the pause click handler.
        if (mProfileView.ohmMapper.bPause == true) {
            btn_pause.setText(getString(R.string.button_restart));
        }
        else {
            btn_pause.setText(getString(R.string.button_pause));
        }

        setPauseEvent(btn_pause);
        if (mProfileView.ohmMapper.bRecording == true) {
            btn_pause.setEnabled(true);
        }
        else {
            btn_pause.setEnabled(false);
        }

        // statuses
        tv_logging_status = (TextView)findViewById(R.id.logging_status);
        // While recording, the status shows the pause text in green when paused and the rec text
        // in red otherwise, on white. When not recording, it is empty on black.
        if (mProfileView.ohmMapper.bRecording == true) {
            tv_logging_status.setBackgroundColor(Color.WHITE);
            if (mProfileView.ohmMapper.bPause == true) {
                tv_logging_status.setTextColor(Color.GREEN);
                s = String.format(getString(R.string.string_pause));
            }
            else {
                tv_logging_status.setTextColor(Color.RED);
                s = String.format(getString(R.string.string_rec));
            }
        }
        else {
            tv_logging_status.setBackgroundColor(Color.BLACK);
            s = String.format("");
        }

        tv_logging_status.setText(s);

        tv_file_id = (TextView) findViewById(R.id.file_id);
        tv_file_id.setBackgroundColor(Color.WHITE);
        tv_file_id.setTextColor(Color.BLACK);
        // A negative file ID is shown as 0. The line ID below uses the same rule.
        if (iFileID >= 0) {
            s = String.format("%d", iFileID);
        }
        else {
            s = String.format("0");
        }
        tv_file_id.setText(s);

        tv_line_id = (TextView)findViewById(R.id.line_id);
        tv_line_id.setBackgroundColor(Color.WHITE);
        tv_line_id.setTextColor(Color.BLACK);
        if (mProfileView.ohmMapper.iLine >= 0) {
            s = String.format("%d", mProfileView.ohmMapper.iLine);
        }
        else {
            s = String.format("0");
        }
        tv_line_id.setText(s);

        tv_marker_id = (TextView)findViewById(R.id.marker_id);
        tv_marker_id.setBackgroundColor(Color.WHITE);
        tv_marker_id.setTextColor(Color.BLACK);
        // The display shows iMark - 1, which is the index of the last marker written. StartNewLine
        // sets iMark to 0; the first Mark press writes marker 0 and raises iMark to 1, so "0" is
        // shown. After the second press, "1" is shown.
        if (mProfileView.ohmMapper.iMark > 0) {
            s = String.format("%d", mProfileView.ohmMapper.iMark - 1);
        }
        else {
            s = String.format("0");
        }


        tv_marker_id.setText(s);

        SharedPreferences pref = getSharedPreferences( "pref", MODE_PRIVATE );
        // The defaults are 5, 5 and 7.5 when the settings have never been saved. "%.1f" shows one
        // decimal, so 5 appears as "5.0", and the decimal mark follows the default locale.
        float fDipoleSize = pref.getFloat("dipoleSize", 5);
        float fRopeLength = pref.getFloat("ropeLength", 5);
        float fOperatorOffset = pref.getFloat("operatorOffset", 7.5f);
        tv_dipole_size = (TextView)findViewById(R.id.view_dipole_size);
        tv_dipole_size.setBackgroundColor(Color.WHITE);
        tv_dipole_size.setTextColor(Color.BLACK);
        s = String.format("%.1f", fDipoleSize);
        tv_dipole_size.setText(s);
        tv_rope_length = (TextView)findViewById(R.id.view_rope_length);
        tv_rope_length.setBackgroundColor(Color.WHITE);
        tv_rope_length.setTextColor(Color.BLACK);
        s = String.format("%.1f", fRopeLength);
        tv_rope_length.setText(s);
        tv_operator_offset = (TextView)findViewById(R.id.view_operator_offset);
        tv_operator_offset.setBackgroundColor(Color.WHITE);
        tv_operator_offset.setTextColor(Color.BLACK);
        s = String.format("%.1f", fOperatorOffset);
        tv_operator_offset.setText(s);
    }

    /**
     * Applies the current geometry to EmulatorView first, then turns recording on, moves to the
     * next line with marker numbering reset (iLine 2 becomes 3, iMark becomes 0), and writes the
     * geometry for that line.
     */
    private void StartNewLine() {
        EmulatorView mEmulatorView = (EmulatorView)findViewById(R.id.EmulatorView);
        ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);

        mEmulatorView.setGeometry();

        mProfileView.ohmMapper.bRecording = true;
        mProfileView.ohmMapper.iLine++;
        mProfileView.ohmMapper.iMark = 0;
        mProfileView.ohmMapper.writeGeometry();
    }

    /**
     * The first press while not recording starts a line, so that press writes marker 0.
     * writeMarker runs before iMark++, so each marker is written, and toasted, with the number it
     * had before the increment.
     */
    private void setMarkEvent(Button button) {

        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EmulatorView mEmulatorView = (EmulatorView)findViewById(R.id.EmulatorView);
                ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);

                // if this is first time to press Mark button.

                if (mProfileView.ohmMapper.bRecording == false) {
                    StartNewLine();
                }
                mProfileView.ohmMapper.writeMarker();
                StringPlus s = new StringPlus();
                String strTmp = "Mark: line=" + mProfileView.ohmMapper.iLine + " Mark=" + mProfileView.ohmMapper.iMark;
                s.s = strTmp;
                s.bRecording = mProfileView.ohmMapper.bRecording;
                s.bPause = mProfileView.ohmMapper.bPause;
                {
                    Toast.makeText(getApplicationContext(), strTmp, Toast.LENGTH_SHORT).show();
                    mEmulatorView.charBuffer.add(s);
                    mProfileView.ohmMapper.iMark++;

                    mEmulatorView.invalidate();
                    setLoggingStatus();
                }
            }
        });
    }

    /**
     * Toggles bPause only while a line is recording; a press at any other time does nothing. Each
     * toggle adds a log entry with the new flags.
     */
    private void setPauseEvent(Button button) {
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EmulatorView mEmulatorView = (EmulatorView)findViewById(R.id.EmulatorView);
                ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);

                StringPlus s  = new StringPlus();
                if (mProfileView.ohmMapper.bRecording == true) {
                    String strTmp;
                    if (mProfileView.ohmMapper.bPause == false) {
                        strTmp = "Pause start";
                        mProfileView.ohmMapper.bPause = true;

                    }
                    else {
                        strTmp = "Pause end";
                        mProfileView.ohmMapper.bPause = false;
                    }
                    s.s = strTmp;
                    s.bRecording = mProfileView.ohmMapper.bRecording;
                    s.bPause = mProfileView.ohmMapper.bPause;

                    mEmulatorView.charBuffer.add(s);
                    {
                        Toast.makeText(getApplicationContext(), strTmp, Toast.LENGTH_SHORT).show();
                        mEmulatorView.invalidate();
                    }
                    setLoggingStatus();
                }
            }
        });
    }

    private void setEndLineEvent(Button button) {
        // add endline event
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EmulatorView mEmulatorView = (EmulatorView)findViewById(R.id.EmulatorView);
                ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);

                // The closing marker is written while bRecording is still true. The flags are then
                // cleared, so the log entry and setLoggingStatus both show the line as ended.
                mProfileView.ohmMapper.writeMarker();
                mProfileView.ohmMapper.bRecording = false;
                mProfileView.ohmMapper.bPause = false;
                StringPlus s = new StringPlus();
                String strTmp = "End line: line=" + mProfileView.ohmMapper.iLine + " Mark=" + mProfileView.ohmMapper.iMark;
                s.s = strTmp;
                s.bRecording = mProfileView.ohmMapper.bRecording;
                mEmulatorView.charBuffer.add(s);
                {
                    Toast.makeText(getApplicationContext(), strTmp, Toast.LENGTH_SHORT).show();
                    mEmulatorView.invalidate();
                }
                // The increment comes after the toast, so the toast shows the number of the marker
                // just written. StartNewLine resets the count when the next line begins.
                mProfileView.ohmMapper.iMark++;
                setLoggingStatus();
            }
        });
    }

    /**
     * Starts from the stored ID rather than the field, lets ohmMapper choose the next ID, and then
     * stores the result, keeping the field, ohmMapper and "pref" in step.
     */
    private void incrementFileID() {
        SharedPreferences pref = getSharedPreferences(  "pref", MODE_PRIVATE );
        iFileID = pref.getInt("iFileID", 0);
        ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
        iFileID = mProfileView.ohmMapper.incrementFileID(iFileID);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("iFileID", iFileID);
        editor.commit();
    }

    /**
     * Treats iFileID as the source, sets it on ohmMapper, and saves it so that the next onCreate
     * loads the same value.
     */
    private void setFileID() {
        SharedPreferences pref = getSharedPreferences(  "pref", MODE_PRIVATE );
        ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
        mProfileView.ohmMapper.setFileID(iFileID);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("iFileID", iFileID);
        editor.commit();
    }

    private void setEnlargeEvent(Button button) {
        // add enlarge event
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //Enlarge the scale
                GPSView mGPSView = (GPSView)findViewById(R.id.GPSView);
                // Changes the map scale, then asks for a redraw so the new scale takes effect.
                mGPSView.EnlargeScale();
                mGPSView.invalidate();
            }
        });
    }

    private void setReduceEvent(Button button) {
        // add reduce event
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Shrink the scale
                GPSView mGPSView = (GPSView)findViewById(R.id.GPSView);
                // Mirrors the enlarge button: the scale changes first, then the view is redrawn.
                mGPSView.ReduceScale();
                mGPSView.invalidate();
            }
        });
    }

    /**
     * Requests that are not listed fall out of the switch untouched. For both connect codes, the
     * address comes from DeviceListActivity's result extras, and the device is connected through
     * the terminal that matches the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode)
        {
            case REQUEST_CONNECT_DEVICE:
            if(resultCode == Activity.RESULT_OK)
            {
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                Toast.makeText(this, address, Toast.LENGTH_LONG).show();
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // The terminal reports its progress through mHandlerBT. A STATE_CONNECTED message
                // then sets isReceiving and refreshes the buttons.
                mBluetoothTerminal.connect(this, device);
            }
            break;
            case REQUEST_ENABLE_BT:
            if(resultCode == Activity.RESULT_OK)
            {
                setupTerminal();
            }
            else
            {
                Log.d(TAG, "BT not enabled");
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                // If the user refuses to turn Bluetooth on, the activity closes.
                finish();
            }
            break;
            case REQUEST_CONNECT_DEVICE_GPS:
            if(resultCode == Activity.RESULT_OK)
            {
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                Toast.makeText(this, address, Toast.LENGTH_LONG).show();
                BluetoothDevice device = mBluetoothAdapterGPS.getRemoteDevice(address);
                mBluetoothTerminalGPS.connect(this, device);
            }
            break;
            case REQUEST_GEOMETRY_SETTING:
            // return from SettingsActivity

            {
                // Settings may have changed the geometry, file ID or project folder in "pref": the
                // next line uses them, as after onCreate, and the status row is rebuilt.
                SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                iFileID = pref.getInt("iFileID", iFileID);
                ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
                // When the key is absent, the folder path currently held is kept.
                mProfileView.ohmMapper.folderPath = pref.getString("projectFolderPath", mProfileView.ohmMapper.folderPath);
                setFileID();
                setLoggingStatus();
            }
            break;
        }
    }

    /**
     * The terminals already exist from onCreate, so this only logs and confirms with a toast.
     */
    private void setupTerminal() {
        Log.d(TAG, "setupTerminal()");
        Toast.makeText(this, "Congratulations! Bluetooth is now ready for use", Toast.LENGTH_SHORT).show();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets the inflated menu be shown.
        MenuInflater mi = getMenuInflater(); mi.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Android calls this before showing the menu. The OhmMapper section offers either connect,
        // or disconnect plus upload, depending on the link. Disconnect is offered only when no
        // line is recording.
        ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
        if (getConnectionState() == BluetoothTerminal.STATE_CONNECTED ||
                isReceiving == true) {
            menu.findItem(R.id.menu_connect).setVisible(false);
            {
                if (mProfileView.ohmMapper.bRecording == true) {
                    menu.findItem(R.id.menu_disconnect).setVisible(false);
                }
                else {
                    menu.findItem(R.id.menu_disconnect).setVisible(true);
                }
            }
            menu.findItem(R.id.menu_upload).setVisible(true);
        }
        else {
            menu.findItem(R.id.menu_connect).setVisible(true);

            menu.findItem(R.id.menu_disconnect).setVisible(false);
            menu.findItem(R.id.menu_upload).setVisible(false);
        }

        // The GPS items follow the same rule but use isReceivingGPS and the GPS terminal state.
        // Upload does not depend on the GPS link.
        if (getConnectionStateGPS() == BluetoothTerminal.STATE_CONNECTED ||
                isReceivingGPS == true) {
            menu.findItem(R.id.menu_connect_gps).setVisible(false);
            {
                if (mProfileView.ohmMapper.bRecording == true) {
                    menu.findItem(R.id.menu_disconnect_gps).setVisible(false);
                }
                else {
                    menu.findItem(R.id.menu_disconnect_gps).setVisible(true);
                }
            }
        }
        else {
            menu.findItem(R.id.menu_connect_gps).setVisible(true);

            menu.findItem(R.id.menu_disconnect_gps).setVisible(false);
        }

        // The geometry settings can be opened only when no line is recording.
        if (mProfileView.ohmMapper.bRecording == true) {
            menu.findItem(R.id.menu_geometry_setting).setVisible(false);
        }
        else {
            menu.findItem(R.id.menu_geometry_setting).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every branch, and any item that is not listed, returns true, so the default handling
        // never sees a selection.
        switch (item.getItemId()) {

            case R.id.menu_connect: {
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                // The picker's answer comes back to onActivityResult under this code, which sends
                // it to the OhmMapper terminal; the GPS item below uses its own code so its answer
                // goes to the GPS terminal.
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                return true;
            }
            case R.id.menu_connect_gps: {
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_GPS);
                return true;
            }
            case R.id.menu_geometry_setting: {
                getSharedPreferences("pref", MODE_PRIVATE).edit().putInt("main_menu", 0).commit();

                final Intent launchNewIntent = new Intent(BluetoothTestActivity.this,
                    SettingsActivity.class);
                // When the settings close, onActivityResult reloads the file ID and folder and
                // redraws the status row.
                startActivityForResult(launchNewIntent, REQUEST_GEOMETRY_SETTING);
                return true;

            }
            case R.id.menu_profile_view_setting: {

                final Intent launchNewIntent = new Intent(BluetoothTestActivity.this,
                    ProfileViewSettingsActivity.class);
                startActivity(launchNewIntent);
                return true;

            }
            case R.id.menu_disconnect:
            // Disconnect is carried out as stop followed by start on that terminal, and only when
            // it is connected. In any other state the item does nothing.
            if(getConnectionState() == BluetoothTerminal.STATE_CONNECTED) {
                mBluetoothTerminal.stop();
                mBluetoothTerminal.start();
            }
            return true;
            case R.id.menu_disconnect_gps:
            if(getConnectionStateGPS() == BluetoothTerminal.STATE_CONNECTED) {
                mBluetoothTerminalGPS.stop();
                mBluetoothTerminalGPS.start();
            }
            return true;
            case R.id.menu_upload: {
                // OK leads to the interval dialog in askUploadInterval, which starts the upload
                // timer. Cancel only closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Under construction");
                dialog.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            askUploadInterval();
                        }
                    });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(
                        DialogInterface dialog,
                        int whichButton) {
                    }
                });
                dialog.show();
            }
            return true;
        }
        return true;
    }

    /**
     * The upload period in milliseconds. askUploadInterval loads it from "pref" and enforces a
     * minimum of 1000.
     */
    int iUploadInterval = 1000;
    /**
     * This field is non-null once uploading has started. onDestroy and each new start use it to
     * drop pending posts.
     */
    private Handler mHandlerTimer;
    /**
     * The first upload runs one interval after the call. The task re-posts itself before
     * uploading, and UploadData only starts a thread, so the ticks keep their spacing however long
     * an upload takes; with 5000 ms, uploads start at about 5 s, 10 s, 15 s and so on. The delay
     * is captured here, so a new interval needs a new call.
     */
    void startUploading() {
        if (mHandlerTimer != null) mHandlerTimer.removeCallbacksAndMessages(null);	// one timer at a time
        mHandlerTimer = new Handler();		// Create handler for timer
        final long delay = iUploadInterval;
        ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
        mProfileView.ohmMapper.bUploadData = true;
        mHandlerTimer.postDelayed(new Runnable() {	// Start timer
            public void run() {
                mHandlerTimer.postDelayed(this, delay);
                System.out.printf("Timer for data upload !\n");
                // Inside the anonymous class, "this" is the Runnable, so this block locks on the
                // timer task.
                synchronized (this) {
                    try {
                        UploadData();
                    }
                    catch (Exception e) {
                        System.out.printf("Error in upload !\n");
                    }
                }
            }
    }, delay);
    }

    /**
     * Returns the OhmMapper terminal's current state. Callers compare the result with
     * BluetoothTerminal's STATE_ constants to choose buttons and menu items.
     */
    public int getConnectionState() {
        return mBluetoothTerminal.getState();
    }

    public int getConnectionStateGPS() {
        return mBluetoothTerminalGPS.getState();
    }

    /**
     * Back asks for confirmation; OK calls Destroy, which closes a connected OhmMapper link and
     * kills the process.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this );
        dialog.setTitle("Are you sure you want to exit?" );
        dialog.setPositiveButton("OK" ,
            new DialogInterface.OnClickListener() {
                public void onClick(
                    DialogInterface dialog ,
                    int whichButton) {
                    Destroy();
                }
            });
        dialog .setNegativeButton("Cancel" ,
            new DialogInterface.OnClickListener() {
                public void onClick(
                    DialogInterface dialog ,
                    int whichButton) {
                }
            });
        dialog .show();
    }

    // The Handler that gets information back from the BluetoothTerminal
    private final Handler mHandlerBT = new Handler() {
        String s;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                // Prints the new state and the device tag before acting on them.
                System.out.printf("%d %d\n", msg.arg1, msg.arg2);
                if(DEBUG)
                    Log.i(LOG_TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                // arg1 is the terminal state. STATE_CONNECTED marks that device as receiving and
                // STATE_NONE clears it; the other states leave the flags alone. Each change
                // refreshes buttons and status.
                switch (msg.arg1)
                {
                    case BluetoothTerminal.STATE_CONNECTED:
                    if (msg.arg2 == DEVICE_OHMMAPPER) isReceiving = true;
                    else if (msg.arg2 == DEVICE_GPS) isReceivingGPS = true;
                    setLoggingStatus();
                    break;
                    case 1:
                    case BluetoothTerminal.STATE_CONNECTING:
                    break;
                    case BluetoothTerminal.STATE_NONE:
                    if (msg.arg2 == DEVICE_OHMMAPPER) isReceiving = false;
                    else if (msg.arg2 == DEVICE_GPS) isReceivingGPS = false;
                    setLoggingStatus();
                    break;
                }
                break;
                // Writes need no screen update, so they are accepted and dropped.
                case MESSAGE_WRITE:
                break;
                case MESSAGE_READ:
                // Here "this" is the Handler, so the block locks on it.
                synchronized (this) {
                    EmulatorView mEmulatorView = (EmulatorView)findViewById(R.id.EmulatorView);
                    // Redraws only when EmulatorView reports new lines, then resets the counter,
                    // so several reads between redraws give one redraw. Incoming data also sets
                    // the receiving flag, even if no change to STATE_CONNECTED arrived.
                    if (mEmulatorView.newLines > 0) {
                        if (msg.arg2 == DEVICE_OHMMAPPER) isReceiving = true;
                        else if (msg.arg2 == DEVICE_GPS) isReceivingGPS = true;
                        ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
                        mEmulatorView.invalidate();
                        mProfileView.invalidate();
                        mEmulatorView.newLines = 0;
                    }
                }

                break;
                case MESSAGE_DEVICE_NAME:
                // save the connected device's name; the OhmMapper's is the one that UploadData
                // passes to CreateXML.
                if (msg.arg2 == DEVICE_OHMMAPPER) {
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    s = "Connected to " + mConnectedDeviceName + " for OhmMapper";
                }
                else if (msg.arg2 == DEVICE_GPS) {
                    mConnectedDeviceNameGPS = msg.getData().getString(DEVICE_NAME);
                    s = "Connected to " + mConnectedDeviceNameGPS + " for external GPS";
                }
                // If arg2 names neither device, s still holds the previous message's text, or null
                // before any device has connected.
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                break;
                case MESSAGE_TOAST:
                // The text comes from the Bundle under the TOAST key.
                Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                break;
                // Update messages are accepted and ignored.
                case MESSAGE_UPDATE:
break;            }
        }
    };

    /**
     * Stores the fix through ohmMapper.getGPS, reads heading and velocity back from Navigation(),
     * and adds the position to EmulatorView's log with the current recording flags. Unlike the
     * NMEA paths, it leaves altitudeLast unchanged.
     */
    @Override
    public void onLocationChanged(Location loc) {

        // Called when a new location is found by the GPS provider.
        double latitude = loc.getLatitude();
        double longitude = loc.getLongitude();
        double altitude = loc.getAltitude();
        System.out.printf("Latitude = %f\n", latitude);
        System.out.printf("Longitude = %f\n", longitude);
        nGPS++;
        {
            // This block locks on the activity, as the blocks in onNmeaReceived do, so a platform
            // fix and an NMEA sentence cannot update ohmMapper at the same time.
            synchronized (this) {
                ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
                EmulatorView mEmulatorView = (EmulatorView)findViewById(R.id.EmulatorView);
                GPSView mGpsView = (GPSView)findViewById(R.id.GPSView);
                // The value returned by getGPS is replaced by Navigation's. Heading and velocity
                // therefore describe the track after this fix has been added.
                GPSData gps = mProfileView.ohmMapper.getGPS(latitude, longitude, altitude);
                latitudeLast = latitude;
                longitudeLast = longitude;
                gps = mProfileView.ohmMapper.Navigation();
                heading = gps.getHeadingDegree();
                velocity = gps.getVelocity();

                StringPlus s = new StringPlus();
                s.bRecording = mProfileView.ohmMapper.bRecording;
                s.bPause = mProfileView.ohmMapper.bPause;
                // Six decimals per value, for example "12.500000 3.250000 40.000000", followed by
                // the recording flags for EmulatorView.
                String strTmp = String.format("%f %f %f", latitude, longitude, altitude);
                s.s = strTmp;
                mEmulatorView.charBuffer.add(s);
                mEmulatorView.invalidate();
                mGpsView.invalidate();

            }
        }
    }

    /**
     * Provider and status changes are ignored; only onLocationChanged acts on GPS data.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private BasicHttpContext httpContext;
    private BasicCookieStore cookieStore;

    /**
     * Each call builds a fresh HttpClient with its own connection manager, registering plain http
     * on port 80, a 2000 ms connect and read timeout, a 4096-byte socket buffer, UTF-8 and
     * HTTP/1.1. The finally block shuts that manager down. The work runs on a new thread because
     * Android does not allow network calls on the main thread.
     */
    private void UploadData() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Create a new HttpClient and Post Header
                SchemeRegistry schreg = new SchemeRegistry();
                // Only the http scheme is registered, so the URL stored under "uploadURL" must use
                // it.
                Scheme sch = new Scheme("http", PlainSocketFactory.getSocketFactory(),
                    80);
                schreg.register(sch);

                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setSocketBufferSize(params, 4096);
                HttpConnectionParams.setSoTimeout(params, 2000);
                HttpConnectionParams.setConnectionTimeout(params, 2000);
                HttpProtocolParams.setContentCharset(params, "UTF-8");
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

                ThreadSafeClientConnManager con = new ThreadSafeClientConnManager(
                    params, schreg);

                HttpClient httpClient = new DefaultHttpClient(con, params);

                try
                {
                    // Post the data as XML
                    String uploadURL = getSharedPreferences("pref", MODE_PRIVATE).getString("uploadURL", "http://data-server.example/ohmmapper/upload_ohmmapper_data.php");
                    HttpPost httppost = new HttpPost(uploadURL);
                    String xmlString;
                    synchronized (this) {
                        ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
                        System.out.println("Start create XML");
                        // The XML is built with the OhmMapper device name, which stays null until
                        // a MESSAGE_DEVICE_NAME for DEVICE_OHMMAPPER has arrived.
                        xmlString = mProfileView.CreateXML(mConnectedDeviceName);
                        Log.d("XML", xmlString);
                        StringEntity se = new StringEntity(xmlString, "UTF-8");
                        Log.d("String", se.toString());
                        se.setContentType("text/xml");
                        httppost.setHeader("Content-Type",
                            "text/xml;charset=UTF-8");
                        httppost.setEntity(se);

                        System.out.printf("Start upload.\n");
                        String responsePOST = httpClient.execute(
                            httppost, new ResponseHandler<String>() {
                            @Override
                            public String handleResponse(
                                HttpResponse response)
                                throws ClientProtocolException,
                                IOException {
                                // Status 200 returns the body as UTF-8 text. A 404 and every other
                                // code throw RuntimeException, which leaves execute and lands in
                                // the outer catch.
                                int nCode;
                                nCode = response.getStatusLine().getStatusCode();
                                switch (nCode) {
                                    case HttpStatus.SC_OK:
                                    System.out.printf("OK uploaded.\n");
                                    return EntityUtils.toString(response.getEntity(),
                                        "UTF-8");
                                    case HttpStatus.SC_NOT_FOUND:
                                    System.out.printf("No data.\n");
                                    throw new RuntimeException("No data !");
                                    default:
                                    System.out.printf("Communication error.\n");
                                    throw new RuntimeException(
                                    "Communication error !");
                                }
                            }
                        }, httpContext);
                        // Only a successful response is logged.
                        Log.d("HttpResponse", responsePOST);

                }

        }catch(Exception ex)
            { System.out.println("Error in UploadData()"); System.out.println(ex);
            // A failed upload only prints the exception. The next timer tick tries again with a
            // new client, and the finally block still shuts down this one.
            return;
        }
        finally {
            // When HttpClient instance is no longer needed, shut down
            // the connection manager to ensure
            // immediate deallocation of all system resources
            httpClient.getConnectionManager().shutdown();
        }
        }

    });
        // The thread is started and the method returns at once, which keeps the timer task short.
        t.start();
    }

    /**
     * The dialog works in whole seconds and the field in milliseconds. The stored value is shown
     * by integer division, so 2500 ms appears as "2". On OK, the value is saved and the timer is
     * restarted with it. The method always returns true.
     */
    boolean askUploadInterval() {
        final EditText editView = new EditText(this);
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        iUploadInterval = pref.getInt("iUploadInterval", iUploadInterval);
        String sInt = String.valueOf(iUploadInterval/1000);
        editView.setText(sInt);
        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle("Upload interval")
            .setView(editView)
            .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // save iUploadInterval here
                try {
                    // Text that is not an integer, such as "1.5" or an empty field, shows the
                    // toast and returns. The interval is unchanged and no timer is started.
                    iUploadInterval = Integer.parseInt(editView.getText().toString()) * 1000;
                } catch (NumberFormatException e) {
                    Toast.makeText(BluetoothTestActivity.this, getString(R.string.enter_float_number), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Zero and negative entries become 1000 ms. Entries above 2147483 seconds overflow
                // int in the multiplication: for example, 3000000 gives -1294967296, which this
                // line also turns into 1000.
                iUploadInterval = Math.max(iUploadInterval, 1000); // at least 1 sec.
                System.out.printf("iUploadInterbval = %d\n", iUploadInterval);
                {
                    SharedPreferences pref = BluetoothTestActivity.this.getSharedPreferences(  "pref", MODE_PRIVATE );
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("iUploadInterval", iUploadInterval);
                    editor.commit();
                    // startUploading runs each time OK is pressed, and each call replaces the
                    // repeating timer.
                    startUploading();
                }
            }
        })
            .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
        return true;
    }

    /**
     * Returns true for every event, because a view that does not accept ACTION_DOWN does not
     * receive the rest of the gesture. A tap with equal X on down and up changes nothing.
     */
    class BluetoothTestTouchListener implements OnTouchListener { public boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {

            x = e.getX();

        }
        else if (e.getAction() == MotionEvent.ACTION_UP) {
            EmulatorView mEmulatorView = (EmulatorView)findViewById(R.id.EmulatorView);
            // Up to the left of the down point (down at 300, up at 120) shows the next page, which
            // slides in from the right. Up to the right shows the previous page. Both slides cover
            // the EmulatorView's width over 1000 ms.
            if (x > e.getX()) {
                TranslateAnimation inanim = new TranslateAnimation(mEmulatorView.getWidth(), 0.0f, 0.0f, 0.0f);
                inanim.setDuration(1000);
                TranslateAnimation outAnim = new TranslateAnimation(0.0f, -mEmulatorView.getWidth(), 0.0f, 0.0f);
                outAnim.setDuration(1000);

                vf.setInAnimation(inanim);
                vf.setOutAnimation(outAnim);
                vf.showNext();

            } else if (x < e.getX()) {

                TranslateAnimation inanim = new TranslateAnimation(-mEmulatorView.getWidth(), 0.0f, 0.0f, 0.0f);
                inanim.setDuration(1000);
                TranslateAnimation outAnim = new TranslateAnimation(0.0f, mEmulatorView.getWidth(), 0.0f, 0.0f);
                outAnim.setDuration(1000);

                vf.setInAnimation(inanim);
                vf.setOutAnimation(outAnim);

                vf.showPrevious();

            }
        }
        return true;
    }
}

    /**
     * Its callbacks are empty, so fixes delivered to it change nothing. It exists to be the target
     * of onResume's request, and onDestroy removes it.
     */
    class GPSLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

}
    /**
     * Splits the sentence on commas and uses NMEA field positions. In RMC, field 3 is latitude and
     * field 5 is longitude. In GGA, field 9 is altitude. Both accepted sentence types pass the
     * whole sentence to ohmMapper.getGPS, read heading and velocity from Navigation(), and add the
     * raw sentence to EmulatorView's log.
     */
    @Override
    public void onNmeaReceived(long timestamp, String nmea){
        System.out.printf(nmea);
        String[] data = nmea.split(",");
        // Only GPRMC/GNRMC and GPGGA/GNGGA are acted on. Every other sentence is printed and
        // ignored. nGPS counts only RMC fixes here, plus every onLocationChanged call.
        if(data[0].equals("$GPRMC")||data[0].equals("$GNRMC")){
            // A sentence is skipped only when both the latitude and the longitude fields are
            // empty, as they are when the receiver has no fix.
            if(data[3].length()!=0 || data[5].length()!=0){
                nGPS++;
                synchronized (this) {
                    ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
                    EmulatorView mEmulatorView = (EmulatorView)findViewById(R.id.EmulatorView);
                    GPSView mGpsView = (GPSView)findViewById(R.id.GPSView);

                    // RMC carries no altitude, so the value from the most recent GGA sentence is
                    // used.
                    GPSData gps = mProfileView.ohmMapper.getGPS(nmea,altitudeLast);


                    double latitude = gps.getLatitude();
                    double longitude = gps.getLongitude();
                    latitudeLast = latitude;
                    longitudeLast = longitude;
                    gps = mProfileView.ohmMapper.Navigation();
                    heading = gps.getHeadingDegree();
                    velocity = gps.getVelocity();

                    StringPlus sp = new StringPlus();
                    sp.bRecording = mProfileView.ohmMapper.bRecording;
                    sp.bPause = mProfileView.ohmMapper.bPause;
                    sp.s = nmea;
                    {
                        mEmulatorView.charBuffer.add(sp);
                        mEmulatorView.invalidate();
                        mGpsView.invalidate();
                    }
                }
            }
        }else if(data[0].equals("$GPGGA")||data[0].equals("$GNGGA")){
            synchronized (this) {
                ProfileView mProfileView = (ProfileView)findViewById(R.id.ProfileView);
                EmulatorView mEmulatorView = (EmulatorView)findViewById(R.id.EmulatorView);
                GPSView mGpsView = (GPSView)findViewById(R.id.GPSView);

                GPSData gps;
                try {
                    // A GGA sentence with an empty or non-numeric altitude field returns here
                    // without touching the stored position. A sentence with "40.0" in field 9 sets
                    // altitudeLast to 40.0 before the position is stored.
                    altitudeLast = Double.valueOf(data[9]);
                } catch (Exception e) {
                    return;}
                gps = mProfileView.ohmMapper.getGPS(nmea, altitudeLast);
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                latitudeLast = latitude;
                longitudeLast = longitude;
                gps = mProfileView.ohmMapper.Navigation();
                heading = gps.getHeadingDegree();
                velocity = gps.getVelocity();
                StringPlus sp = new StringPlus();
                sp.bRecording = mProfileView.ohmMapper.bRecording;
                sp.bPause = mProfileView.ohmMapper.bPause;
                sp.s = nmea;
                {
                    mEmulatorView.charBuffer.add(sp);
                    mEmulatorView.invalidate();
                    mGpsView.invalidate();
                }
            }
        }

    }
}
