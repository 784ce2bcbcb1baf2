package elrovia.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists ohma_*.sto file IDs inside one subfolder picked on the previous screen. The chosen ID is
 * stored in preferences.
 */
public class FileSelectActivity extends Activity {

	private String[] strListID;

	private int[] iFileIDList;
	//File Selection
	public static final int N_MAX_FILE = 256;
	int iFileID = 0;
	int nID = 0;
	String subFolderName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		System.out.println("Hello from FileSelectActivity");
		
		//Instances of classes
		FileUtility file = new FileUtility();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_select);
		
		SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
		String folderPath = String.format("Elrovia/OhmMapper");
		String sOMFolderPath = pref.getString("sOhmMapperFolderPath", folderPath);
		int iSearchMode = FolderAndFileSelectActivity.SEARCH_STO_FILE;
		
		Intent intent = getIntent();
		subFolderName = intent.getStringExtra("subFolderName");
		
		System.out.println(subFolderName);
		// The folder is always Elrovia/OhmMapper/<subFolderName>. A missing extra makes Java
		// append the text "null".
		String sOMFolderPath1 = folderPath + "/" + subFolderName;
		
		System.out.println(sOMFolderPath1);
		
		//List of files
		iFileIDList = new int[N_MAX_FILE];
		
		//Finds the number of files in folder
		//"ohma_" in fileFind can be changed to generic prefix
		nID = 0;
		if((iSearchMode == FolderAndFileSelectActivity.SEARCH_ALL_FILES)||(iSearchMode == FolderAndFileSelectActivity.SEARCH_STO_FILE)){
			nID = file.fileFind(sOMFolderPath1, "ohma_", ".sto", nID, iFileIDList);
		}
		
		// With no files the list stays empty and no result is set.
		//Return if no files exist
		if(nID == 0)
			return;
		
		//Array to hold list of files from fileFind
		strListID = new String[nID];

		int n = 0;
		for(int i = 0; i < nID; i++) {
			// %04d pads to four digits, e.g. 7 becomes "0007", which substring(0, 4) in the click
			// handler reads back.
			strListID[n] = String.format("%04d", iFileIDList[i]);
			n++;
		}
		
		//To select data files
		final ArrayAdapter<String> adapterFileID = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strListID) ;
	
		ListView lv = (ListView) findViewById(R.id.listview_file_select);
	
		lv.setAdapter(adapterFileID);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//Implements functionality for when an item is clicked
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ListView listView = (ListView) parent; 

				//Returns the item clicked
				String item = (String) listView.getItemAtPosition(position); 

				try{
					//Turns the clicked item into the file ID
					String sFileID = item.substring(0, 4);
					iFileID = Integer.valueOf(sFileID);

					//	Stores chosen file ID so it can be used by other classes
					SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					
					editor.putInt("iFileID", iFileID);
					editor.putString("subFolderName", subFolderName);
					// 1 marks a file inside subFolderName. The top-level picker writes 0.
					editor.putInt("iSubFolder", 1);
					// commit() writes synchronously, so the caller sees the values once RESULT_OK
					// arrives.
					editor.commit();

					setResult(Activity.RESULT_OK);
				} catch (Exception e) {
				} 
				
				// Runs even when parsing failed. The result is then left unset.
				finish();

			}
		});
		
	}

}
