/*
 * Lets the user edit dipole size, rope length and operator offset, kept in the "pref"
 * SharedPreferences under plain keys when main_menu is 0 and "_playback" keys otherwise. In mode 0
 * it also offers a project folder spinner and a file ID spinner. The folder spinner lists
 * subfolders found by FileUtility.folderFind under folderPath, with the previously chosen folder
 * first and a "Create new folder" entry last. Choosing a folder sets projectFolderPath and
 * rebuilds the file ID spinner, whose listener sets iCurrentFileID. The spinner listeners, the
 * new-folder dialog and the OK handler share state through fields; OK writes it all at once, and
 * Cancel writes nothing.
 */
package elrovia.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class SettingsActivity extends Activity{
	/**
	 * Set from the stored preference, then overwritten by DipoleSizeItemSelectedListener whenever
	 * a spinner item is selected.
	 */
	private float dipoleSize;
	private float ropeLength;
	private float operatorOffset;
	/**
	 * Capacity of sFolderList and iFileIDList, which FileUtility fills in place.
	 */
	public static final int N_MAX_FILE = 256;
	private EditText editText_ropeLength;
	private EditText editText_operatorOffset;
	
	private Spinner spinner_dipoleSize;
	
	private Button buttonOk;
	private Button buttonCancel;

	/**
	 * Must equal the length of strList in onCreate, because the matching loop indexes strList up
	 * to this count.
	 */
	private final int nDipoleSize = 11;

	private TextView textView_dipoleSize;
	private TextView textView_ropeLength;
	private TextView textView_operatorOffset;
	private LinearLayout linearLayout;
	private LinearLayout llButtons;
	/**
	 * 0 selects the logger keys and the folder/file UI; any other value selects the playback keys
	 * only.
	 */
	private int main_menu=0;
	
	private int iCurrentFileID;
	private int iNewFileID;
	private int[] iFileIDList;
	private Spinner spinner_selectFileID;

	/**
	 * Fixed at N_MAX_FILE slots; showTextBox shifts entries right by one, so it relies on nFolder
	 * staying below that size.
	 */
	private String[] sFolderList;
	private Spinner spinner_selectFolder;
	/**
	 * Sentinel spinner text that FolderSelectedListener compares against to open the new-folder
	 * dialog.
	 */
	private String sCreateNewFolder = "Create new folder";
	private String sSelectedFolder;
	String folderPath;	// OhmMapper folder path
	String projectFolderPath;	//Project folder path
	int nFolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		nFolder = 0;
		FileUtility file = new FileUtility();
		int dipoleIndex=0;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// The OK handler reopens the same "pref" file.
		SharedPreferences pref=getSharedPreferences("pref", MODE_PRIVATE);
		// Defaults to 0, the logger mode, when the key is absent.
		main_menu=pref.getInt("main_menu", main_menu);
		if (main_menu==0){
			dipoleSize=pref.getFloat("dipoleSize", 5.0f);
			ropeLength=pref.getFloat("ropeLength", 5.0f);
			operatorOffset=pref.getFloat("operatorOffset", 7.5f);
		}else{
			dipoleSize=pref.getFloat("dipoleSize_playback", 5.0f);
			ropeLength=pref.getFloat("ropeLength_playback", 5.0f);
			operatorOffset=pref.getFloat("operatorOffset_playback", 7.5f);
		}
		// Only logger mode gets the extra views from logger_settings.
		if (main_menu==0){
			LinearLayout ll = (LinearLayout) findViewById(R.id.settings_for_logger);
			getLayoutInflater().inflate(R.layout.logger_settings,  ll);
		}
		buttonOk = (Button)findViewById(R.id.button_settings_ok);
		buttonCancel = (Button)findViewById(R.id.button_settings_cancel);
		//Initialize the spinner for Dipole size
		String[] strList={"1",
				"2",
				"2.5",
				"5",
				"10",
				"15",
				"20",
				"25",
				"30",
				"35",
				"40"
		};
		// Spinner positions equal indices into strList, which the matching loop below relies on.
		ArrayAdapter<String> ad = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				strList);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_dipoleSize = (Spinner) findViewById(R.id.spinner_dipole_size);
		spinner_dipoleSize.setAdapter(ad);
		
		//Initialize the Rope length text box.
		editText_ropeLength = (EditText) findViewById(R.id.edit_rope_length);
		editText_ropeLength.setText(String.valueOf(ropeLength));

		//Initialize the operator offset text box.
		editText_operatorOffset = (EditText) findViewById(R.id.edit_operator_offset);
		editText_operatorOffset.setText(String.valueOf(operatorOffset));
		
		
		if (main_menu==0){
			
			// Initial value only; setSpinnerFileIDSelection later replaces it with the new file
			// ID.
			iCurrentFileID=pref.getInt("iFileID", 0);

			folderPath=String.format("Elrovia/OhmMapper");
			pref.getString("sOhmMapperFolderPath", folderPath);

			String sPreviousFolder="";
			sPreviousFolder=pref.getString("sSelectedFolder", sPreviousFolder);

			sSelectedFolder=null;
			projectFolderPath=null;
		
			sFolderList=new String[N_MAX_FILE];
			// folderFind fills sFolderList and returns how many names it wrote.
			nFolder=file.folderFind(folderPath, sFolderList);
			System.out.printf("nFolder = %d\n",nFolder);

			// One extra slot holds the "Create new folder" entry.
			String[] strListFolder = new String [nFolder + 1]; 
			int iPreviousFolder=-1; //Index of the previous folder
			int ii=0;
			// Moves the previously chosen folder to slot 0 if it still exists. Example: folders
			// {A,B,C} with B saved gives B, A, C, Create new folder.
			for (int i=0; i<nFolder; i++){
				if (sPreviousFolder.equals(sFolderList[i]) == true){
					//if the previously selected folder exists, put that at the top in the Spinner.
					strListFolder[ii] = sFolderList[i];
					iPreviousFolder=i;
					ii++;
					break;
				}
			}
			// Copies the remaining folders in found order; if no match was found iPreviousFolder
			// is -1, so every folder is copied.
			for (int i=0; i<nFolder; i++){
				if (i!=iPreviousFolder){
					strListFolder[ii] = sFolderList[i];
					System.out.printf("%d %d %s\n",i,ii,strListFolder[i]);
					ii++;
				}
			}
		
			strListFolder[nFolder] = sCreateNewFolder;	//"Create new folder" entry at the end
			// Defaults the project path to the top entry, which is the previous folder when it was
			// found.
			projectFolderPath=folderPath+"/"+strListFolder[0];

			// The adapter selects index 0, so FolderSelectedListener then builds the file ID
			// spinner.
			setSpinnerFolderSelection(strListFolder);

			iNewFileID=0;
		}
		
		spinner_dipoleSize.setOnItemSelectedListener(new DipoleSizeItemSelectedListener());
		
		// Exact float comparison against each list entry; a saved 2.5 selects index 2, and a value
		// not in the list falls back to index 0 ("1").
		for(int i=0;i<nDipoleSize;i++){
			float ds=Float.parseFloat(strList[i]);
			if(ds==dipoleSize){dipoleIndex=i;}
		}
		spinner_dipoleSize.setSelection(dipoleIndex);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// If either field fails to parse, nothing is written, including dipoleSize,
					// but the toast appears and the activity still finishes.
					ropeLength = Float.parseFloat(editText_ropeLength.getText().toString());
					operatorOffset = Float.parseFloat(editText_operatorOffset.getText().toString());
					SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// Logger mode also stores the file ID, the folder path and the folder name.
					if (main_menu==0){
						editor.putFloat("dipoleSize", dipoleSize);
						editor.putFloat("ropeLength", ropeLength);
						editor.putFloat("operatorOffset", operatorOffset);
						
						editor.putInt("iFileID", iCurrentFileID);
						editor.putString("projectFolderPath", projectFolderPath);	//Save the selected project folder path
						editor.putString("sSelectedFolder", sSelectedFolder);	//Save the selected project folder name
						System.out.printf("iCurrentFileID=%d projectFolderPath=%s\n", iCurrentFileID, projectFolderPath);
					}else{
						editor.putFloat("dipoleSize_playback", dipoleSize);
						editor.putFloat("ropeLength_playback", ropeLength);
						editor.putFloat("operatorOffset_playback", operatorOffset);
					}
					// commit writes synchronously before finish().
					editor.commit();
				}catch(NumberFormatException e){
					Toast.makeText(SettingsActivity.this, getString(R.string.enter_float_number),Toast.LENGTH_SHORT).show();
				}
				setResult(RESULT_OK);
				finish();
			}
		});

		//Close the settings page. Any changes are not saved.
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns without setResult and without touching preferences.
				finish();
			}
		});
	}

	/**
	 * Shows a dialog asking for a folder name; it returns true at once because the dialog result
	 * arrives later through its button callbacks.
	 */
	boolean showTextBox(){
		// create an EditText view to be displayed in the alert dialog
		final EditText editView = new EditText(SettingsActivity.this);
		
		// create the alert dialog
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("New folder name")
				.setView(editView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						boolean bExisted=false;
						try {
							String sNewFolderName=editView.getText().toString();
							// An empty name creates nothing, but the spinner is still rebuilt
							// below.
							if (sNewFolderName.length() >0){
								for(int i=0; i<nFolder; i++){
									System.out.printf("%d : %d %d %s %s \n", i, sNewFolderName.length(), sFolderList[i].length(), sNewFolderName, sFolderList[i]);

									// Exact, case-sensitive match against the first nFolder known
									// names.
									if (sNewFolderName.equals(sFolderList[i])==true){
										bExisted=true;
										System.out.printf("Existed");
									}
								}
								//Nothing is created if the folder already exists.
								if (bExisted==false){
									//New project folder is created and selected
									sSelectedFolder=sNewFolderName;
									Toast.makeText(SettingsActivity.this, sSelectedFolder, Toast.LENGTH_LONG).show(); 
									String newFolderPath = folderPath +"/"+sSelectedFolder;
									// The path is relative to external storage; mkdir creates only
									// the last segment, so the parent folder must already exist.
									File dir = new File(Environment.getExternalStorageDirectory(), newFolderPath);
									if (!dir.exists()) {
										dir.mkdir();
									}
									projectFolderPath=newFolderPath;
									
				
									// Shifts the list right so the new folder takes slot 0.
									// Example: {A,B} with nFolder 2 becomes {new,A,B} with nFolder
									// 3.
									for (int i=nFolder; i>0; i--){
										sFolderList[i]=sFolderList[i-1];
									}
									sFolderList[0]=sSelectedFolder;
									nFolder++;
								}
							}
							// Rebuilds from sFolderList order, so the new folder, or the first
							// found folder, is selected at index 0.
							String [] strListFolder = new String [nFolder+1];
							for(int i=0;i<nFolder;i++){
								strListFolder[i]=sFolderList[i];
							}
							strListFolder[nFolder] = sCreateNewFolder;
							setSpinnerFolderSelection(strListFolder);
						} catch (Exception e) {
						}
					}
				})
				.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
		return true;
	}

	//Set Drop down list for project folder selection
	private void setSpinnerFolderSelection(String[] strListFolder){
		ArrayAdapter<String> adapterFolder = new ArrayAdapter<String>(this,
				R.layout.spinner_layout,
				strListFolder);
		adapterFolder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner_selectFolder = (Spinner) findViewById(R.id.spinner_select_folder);
		spinner_selectFolder.setAdapter(adapterFolder);
		spinner_selectFolder.setOnItemSelectedListener(new FolderSelectedListener());
		spinner_selectFolder.setSelection(0);
	}
	
	//Set drop down list for file ID selection
	private void setSpinnerFileIDSelection(){
		FileUtility file = new FileUtility();
		//Set Drop down list
		iFileIDList=new int[N_MAX_FILE];
		int iID=file.findNewFileID(projectFolderPath, "ohma_", ".sto");
		iNewFileID=iID;

		iCurrentFileID=iNewFileID;
		int nID=file.fileFind(projectFolderPath, "ohma_", ".sto", iFileIDList);
		String[] strListID = new String [nID + 1];
		// Zero-padded to four digits: ID 7 shows "0007 (New)", and existing IDs follow without the
		// suffix.
		strListID[0]=String.format("%04d (New)", iNewFileID);	// Put "New" in front, then put the existing IDs
		for(int i=0; i<nID; i++){
			strListID[i+1]=String.format("%04d", iFileIDList[i]);
		}
		ArrayAdapter<String> adapterFileID = new ArrayAdapter<String>(this,
				R.layout.spinner_layout,
				strListID);
		adapterFileID.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner_selectFileID = (Spinner) findViewById(R.id.spinner_select_file_id);
		spinner_selectFileID.setAdapter(adapterFileID);
		spinner_selectFileID.setOnItemSelectedListener(new FileIDSelectedListener());
		spinner_selectFileID.setSelection(0);
	}

	class FileIDSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> v, View iv, int pos, long id){
			TextView tmp = (TextView) iv;
			try{
				// Takes the leading four digits, so both "0007 (New)" and "0007" parse to 7.
				String sFileID=tmp.getText().toString().substring(0,4);
				iCurrentFileID=Integer.valueOf(sFileID);
				System.out.printf("iCurrentFileID=%d\n", iCurrentFileID);
			}catch(Exception e){
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	class FolderSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> v, View iv, int pos, long id){
			TextView tmp = (TextView) iv;
			try{
				String s = tmp.getText().toString();
				System.out.printf("Selected folder = %s\n",s );
				sSelectedFolder=s;
				// While the dialog is open projectFolderPath keeps its old value, so the file ID
				// spinner below is rebuilt for the previous folder.
				if(sSelectedFolder.equals(sCreateNewFolder)){	//When "Create new folder" is clicked, show a text box
					showTextBox();
				}else{
					projectFolderPath=folderPath+"/"+sSelectedFolder;
				}
				setSpinnerFileIDSelection();
			}catch(Exception e){
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0){
		}
	}

	class DipoleSizeItemSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> v, View iv, int pos, long id){
			TextView tmp = (TextView) iv;
			// Parses the displayed spinner text, which is one of the numeric strings from strList.
			dipoleSize = Float.parseFloat(tmp.getText().toString());
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0){
		}
	}
}
