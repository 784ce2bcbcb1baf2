/*
 * Runs a screen with three action-bar tabs showing map, chart and section fragments. The options
 * menu, its handlers and onActivityResult drive the shared survey document held in the Globals
 * application object. The current tab is tracked in the static sCurrentTag, which decides which
 * menu items appear and which view is redrawn. Settings and file choices travel through the "pref"
 * shared preferences: values are written before a settings activity starts, then read back on
 * return, applied to the active line or document, and the affected view is invalidated.
 */
package elrovia.bluetooth;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

public class OhmReviewActivity extends Activity {

	public static final int REQUEST_FOLDER_AND_FILE_SELECT = 1;
	static final String TAG_MAP = "TAG_MAP";
	static final String TAG_CHART = "TAG_CHART";
	static final String TAG_SECTION = "TAG_SECTION";
	/**
	 * The tab listener sets this to one of the TAG_ constants, and other code compares it with ==.
	 * That matches only because the very same constant objects are stored; an equal string built
	 * elsewhere would not match.
	 */
	public static String sCurrentTag;

    public static final int COLOR_MODE_COLOR = 0;
    public static final int COLOR_MODE_MONOCHROME = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ohm_review);

		// Reset on every creation; an empty tag falls to the last branch of onPrepareOptionsMenu.
		sCurrentTag = String.format("");

		getSharedPreferences("pref", MODE_PRIVATE);

		// Tabs are built only on a fresh start. The first tab added becomes selected, which runs
		// its listener and sets sCurrentTag to TAG_MAP.
		if (savedInstanceState == null) {
			final ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			ActionBar.Tab tab = actionBar.newTab().setText(R.string.tab_map)
					.setTabListener(
							new MainTabListener<MapViewFragment>(this, TAG_MAP,
									MapViewFragment.class));
			actionBar.addTab(tab);

			tab = actionBar.newTab().setText(R.string.tab_chart)
					.setTabListener(
							new MainTabListener<ChartViewFragment>(this,
									TAG_CHART, ChartViewFragment.class));
			actionBar.addTab(tab);
			
			tab = actionBar.newTab().setText(R.string.tab_section)
					.setTabListener(
							new MainTabListener<SectionViewFragment>(this,
									TAG_SECTION, SectionViewFragment.class));
			actionBar.addTab(tab);
		}
	}

	/**
	 * One listener per tab owns that tab's fragment. The fragment is created and added under the
	 * tag on first selection, then detached and reattached so the same instance is reused.
	 */
	public static class MainTabListener<T extends Fragment> implements
			ActionBar.TabListener {

		private Fragment fragment;
		private final Activity activity;
		private final String tag;
		private final Class<T> cls;

		public MainTabListener(Activity activity, String tag, Class<T> cls) {
			this.activity = activity;
			this.tag = tag;
			this.cls = cls;
		}

		/**
		 * Reselecting leaves the fragment as it is.
		 */
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment == null) {
				fragment = Fragment.instantiate(activity, cls.getName());
				ft.add(android.R.id.content, fragment, tag);
				System.out.println("add");
			} else {
				ft.attach(fragment);
				System.out.println("attach");
			}

			// Updated on every selection, including the automatic selection of the first tab in
			// onCreate.
			sCurrentTag = tag;
			System.out.println(sCurrentTag);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment != null) {
				ft.detach(fragment);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v("TEST", "onConfigrationChanged was called!!");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ohm_review, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		Globals globals = (Globals) getApplication();

		// The flag items appear on the map tab only when two or more flags exist.
		if (sCurrentTag == TAG_MAP) {

			if (globals.ohmDoc.flagArray.size() > 1) {
				menu.findItem(R.id.gps_set_distance).setVisible(true);
				menu.findItem(R.id.gps_clear_flag).setVisible(true);
			} else {
				menu.findItem(R.id.gps_set_distance).setVisible(false);
				menu.findItem(R.id.gps_clear_flag).setVisible(false);
			}

			menu.findItem(R.id.chart_review_setting).setVisible(false);
			menu.findItem(R.id.chart_review_geometry_setting).setVisible(false);
			menu.findItem(R.id.section_review_contour_setting).setVisible(false);

		} else if (sCurrentTag == TAG_CHART) {

			menu.findItem(R.id.chart_review_setting).setVisible(true);
			menu.findItem(R.id.gps_set_distance).setVisible(false);
			menu.findItem(R.id.gps_clear_flag).setVisible(false);
			menu.findItem(R.id.chart_review_geometry_setting).setVisible(true);
			menu.findItem(R.id.section_review_contour_setting).setVisible(false);

		} else {
			menu.findItem(R.id.gps_set_distance).setVisible(false);
			menu.findItem(R.id.gps_clear_flag).setVisible(false);
			menu.findItem(R.id.chart_review_setting).setVisible(false);
			menu.findItem(R.id.chart_review_geometry_setting).setVisible(false);
			menu.findItem(R.id.section_review_contour_setting).setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		Globals globals = (Globals) getApplication();

		switch (item.getItemId()) {
		case R.id.menu_file_open:
			// With lines already loaded, the user chooses between replacing and appending;
			// otherwise file selection starts directly.
			if (globals.ohmDoc.nLine > 0) {
				showNewOrAppendDialog();
			} else {
				startFolderAndFileSelectActivity();
			}
			break;

		case R.id.chart_review_setting: {

			Intent intent = new Intent(this, ProfileViewSettingsActivity.class);
			startActivityForResult(intent, BluetoothTestActivity.REQUEST_VIEW_SETTING);

			break;
		}

		case R.id.gps_set_distance:	{
			
			// Distances are recomputed first. Grid conversion follows only when the document
			// reports bDistanceSetup, and InitialModel2D runs only if ConvertToGridData returns
			// true.
			globals.ohmDoc.setDistanceFromGPS();

			MapViewReview mMapViewReview = (MapViewReview) findViewById(R.id.MapViewReview);
			mMapViewReview.invalidate();
			
			if (globals.ohmDoc.bDistanceSetup) {
				
				OhmMapper inv = new OhmMapper();
				if (inv.ConvertToGridData(globals)) inv.InitialModel2D(globals);

			}
			break;

		}
		case R.id.gps_clear_flag: {

			globals.ohmDoc.clearAllFlag();

			MapViewReview mMapViewReview = (MapViewReview) findViewById(R.id.MapViewReview);
			mMapViewReview.invalidate();
			break;
		}

		case R.id.chart_review_geometry_setting: {

			Globals application = (Globals) getApplication();

			SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);

			OhmMapperLine activeLine = application.ohmDoc.getActiveLine();

			SharedPreferences.Editor editor = pref.edit();
			// The active line's geometry is written to preferences so the settings screen opens
			// with it. REQUEST_GEOMETRY_SETTING reads these keys back. Only receiverDipole is
			// stored, and on return both dipoles take that value.
			editor.putFloat("dipoleSize_playback",
					activeLine.ohmGeometry.receiverDipole);
			editor.putFloat("ropeLength_playback",
					activeLine.ohmGeometry.ropeLength);
			editor.putFloat("operatorOffset_playback",
					activeLine.ohmGeometry.offset);
			editor.putInt("main_menu", 1);
			// commit() writes synchronously, so the values are stored before SettingsActivity
			// starts.
			editor.commit();

			Intent intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, BluetoothTestActivity.REQUEST_GEOMETRY_SETTING);
			
			break;
		}

		case R.id.section_review_contour_setting: {

			Intent intent = new Intent(this, SettingsContourActivity.class);
			startActivityForResult(intent, BluetoothTestActivity.REQUEST_CONTOUR_SETTING);

			break;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * New data clears every loaded line before file selection starts, while appending leaves them
	 * in place.
	 */
	private void showNewOrAppendDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("New data or append to current data ?");
        dialog.setPositiveButton(getString(R.string.new_data), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton){
        	  Globals globals = (Globals) getApplication();
        	  globals.ohmDoc.clearAllLines();
        	  startFolderAndFileSelectActivity();
          }
        });
        dialog.setNegativeButton(getString(R.string.append_to_current_data), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
            	startFolderAndFileSelectActivity();
            }
          });
        dialog.show();
	}

	private void startFolderAndFileSelectActivity() {
		Intent intent2 = new Intent(this, FolderAndFileSelectActivity.class);
		startActivityForResult(intent2, REQUEST_FOLDER_AND_FILE_SELECT);
	}
		

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Case labels must be distinct constants, so BluetoothTestActivity's request codes differ
		// from REQUEST_FOLDER_AND_FILE_SELECT (1).
		switch (requestCode) {
		case REQUEST_FOLDER_AND_FILE_SELECT:

			
			System.out.println("Returned from ReadFile");
			
			// The selection arrives through preferences, not the result Intent. iFileID picks the
			// file, and iSubFolder equal to 1 makes ReadFile use the stored subFolderName.
			if (resultCode == RESULT_OK) {

				int		iFileID = 0;
				int		iSubFolder = 0;
				String	sSubFolder = String.format("");
				
				SharedPreferences	pref = getSharedPreferences("pref",	MODE_PRIVATE);
				
				iFileID = pref.getInt("iFileID", iFileID);
				iSubFolder  = pref.getInt("iSubFolder", iSubFolder);
				
				String	s = String.format("File ID = %d", iFileID);
				// The file ID is shown before reading, and the line count returned by ReadFile is
				// shown after.
				Toast.makeText(OhmReviewActivity.this, s, Toast.LENGTH_LONG).show();

				Globals globals = (Globals) getApplication();

				int		nLine;
				if (iSubFolder == 1) {
					sSubFolder = pref.getString("subFolderName", sSubFolder);
					nLine = globals.ohmDoc.ReadFile(iFileID, sSubFolder);
				}
				else {
					nLine = globals.ohmDoc.ReadFile(iFileID);
				}
				 
				s = String.format("Number of lines = %d", nLine);
				System.out.println(s);
				Toast.makeText(OhmReviewActivity.this, s, Toast.LENGTH_LONG).show();

				// Without marker data, setXAndY(false) runs and the user is prompted to place
				// flags, with OK redrawing the current view. Files with marker data skip both the
				// prompt and that redraw.
				if (globals.ohmDoc.isMarkerData() == false) {
					globals.ohmDoc.setXAndY(false);

					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		            dialog.setTitle("Set begining, ending (and nodes) of survey line");
		            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int which){
		            	showChartAndMap();
		            	dialog.dismiss();
		              }
		            });
		            dialog.show();
				}
				
			} else {
				Toast.makeText(OhmReviewActivity.this, getString(R.string.button_cancel), Toast.LENGTH_LONG).show();
			}
			
			break;

			
		case BluetoothTestActivity.REQUEST_GEOMETRY_SETTING: {
			if (resultCode == RESULT_OK) {

				Globals application = (Globals) getApplication();

				SharedPreferences pref = getSharedPreferences("pref",
						MODE_PRIVATE);

				// The fallbacks 5, 5 and 7.5 match the OhmMapperGeometry constructor defaults.
				float dipoleSize = pref.getFloat("dipoleSize_playback", 5);
				float ropeLength = pref.getFloat("ropeLength_playback", 5);
				float operatorOffset = pref.getFloat("operatorOffset_playback",
						7.5f);

				OhmMapperLine activeLine = application.ohmDoc.getActiveLine();
				activeLine.ohmGeometry.receiverDipole = dipoleSize;
				activeLine.ohmGeometry.transmitterDipole = dipoleSize;
				activeLine.ohmGeometry.ropeLength = ropeLength;
				activeLine.ohmGeometry.offset = operatorOffset;

				// The document's setGeometry runs before the chart is redrawn, so the redraw uses
				// readings computed with the new geometry.
				application.ohmDoc.setGeometry();

				ChartViewReview mChartViewReview = (ChartViewReview) findViewById(R.id.ChartViewReview);
				mChartViewReview.invalidate();
			}
			break;
		}

		// The view and contour settings redraw whatever the result code, including a cancel.
		case BluetoothTestActivity.REQUEST_VIEW_SETTING: {
			ChartViewReview mChartViewReview = (ChartViewReview) findViewById(R.id.ChartViewReview);
			mChartViewReview.invalidate();
			break;
		}

		case BluetoothTestActivity.REQUEST_CONTOUR_SETTING: {

			SectionViewReview mSectionViewReview = (SectionViewReview)findViewById(R.id.SectionViewReview);
			mSectionViewReview.invalidate();
			break;
		}

		default:
			break;

		}

	}

	/**
	 * Redraws only the map or chart view, matching sCurrentTag. The section view and an empty tag
	 * are left alone, and nothing happens when no lines are loaded.
	 */
	void showChartAndMap() {

		Globals application = (Globals) getApplication();

		int		nLine = application.ohmDoc.getNumberOfLines();

		if (nLine > 0) {

			if (sCurrentTag == TAG_MAP) {

				MapViewReview mMapViewReview = (MapViewReview) findViewById(R.id.MapViewReview);
				mMapViewReview.invalidate();

			} else if (sCurrentTag == TAG_CHART) {

				ChartViewReview mChartViewReview = (ChartViewReview) findViewById(R.id.ChartViewReview);
				mChartViewReview.invalidate();

			}
		}
		return;
	}
}
