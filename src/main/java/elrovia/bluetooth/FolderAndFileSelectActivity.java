package elrovia.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Top-level picker listing subfolders of Elrovia/OhmMapper first, then ohma_*.sto file IDs
 * found directly in it.
 */
public class FolderAndFileSelectActivity extends Activity {

	private int[] iFileIDList;
	private String[] strListID;
	//File Selection
	public static final int SEARCH_ALL_FILES = 0;
	public static final int SEARCH_STO_FILE = 2;
	public static final int N_MAX_FOLDER = 256;
	private String[] sFolderList;
	private String[] strListFolder;
	int iFileID = 0;
	int nID = 0;
	int nFolder = 0;
	int nItem = 0;
	private static final int REQUEST_FILE_SELECT = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
			System.out.println("Hello from FolderAndFileSelectActivity");
			
			//Instances of classes
			FileUtility file = new FileUtility();
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.folder_and_file_select);
			
			SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);


			String folderPath = String.format("Elrovia/OhmMapper");
			pref.getString("sMagnetometerFolderPath", folderPath);
			int iSearchMode = SEARCH_STO_FILE;
			
			System.out.printf("iSearchMode=%d\n", iSearchMode);
			System.out.println(folderPath);
			
		
			//List of folders
			sFolderList = new String[N_MAX_FOLDER];	
			
			//Finds and adds folders to the list
			nFolder = file.folderFind(folderPath, sFolderList);
			
			
			//List of files
			iFileIDList = new int[N_MAX_FOLDER];
			
			//Finds the number of files in folder
			//"ohma_" in fileFind can be changed to generic prefix
			nID = 0;
			if((iSearchMode == SEARCH_ALL_FILES)||(iSearchMode == SEARCH_STO_FILE)){
				nID = file.fileFind(folderPath, "ohma_", ".sto", nID, iFileIDList);
			}
			
			//Return if no files exist
			if((nID == 0) && (nFolder == 0))
				return;
			
			 // Positions 0..nFolder-1 are folders and the rest are file IDs.
			 nItem = nID + nFolder;
			//Array to hold list of folders followed by files
			strListID = new String[nItem];
			

			int n = 0;
			for(int i = 0; i < nFolder; i++) {			
				strListID[n] = sFolderList[i];
				n++;
			}
						
			for(int i = 0; i < nID; i++) {
				strListID[n] = String.format("%04d", iFileIDList[i]);
				n++;
			}
			
			
			//To select data files
			final ArrayAdapter<String> adapterFileID = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strListID) ;
		
			
			ListView lv = (ListView) findViewById(R.id.listview_file_select);
		
			lv.setAdapter(adapterFileID);
			
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				//Implements functionality for when an item is clicked
				//A data folder opens the list of its files, otherwise the item is taken as a file ID
				public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

						ListView listView = (ListView) parent; 

						//Returns the item clicked
						String item = (String) listView.getItemAtPosition(position); 
							
					//for loop checks all the items in the sFolderList to see if any are equal. If they are, displays data sub folder in new list
					for(int i = 0; i < nFolder; i++){
						
						// Identity comparison. It holds because strListID stores the same String
						// objects taken from sFolderList.
						if(item == sFolderList[i]){	
							
							Toast.makeText(FolderAndFileSelectActivity.this, item,
									Toast.LENGTH_LONG).show();

							System.out.println(item);
							
							Intent intentSubFolder = new Intent(FolderAndFileSelectActivity.this,
									FileSelectActivity.class);
							intentSubFolder.putExtra("subFolderName", item);						
							startActivityForResult(intentSubFolder, REQUEST_FILE_SELECT); //return here when sub folder data is finished 	
							return;
						}
						
					}
						// Reached for file IDs only; a folder has opened its sub-list above.
						try{
							//Turns the clicked item into the file ID
							String sFileID = item.substring(0, 4);
							iFileID = Integer.valueOf(sFileID);

							//	Stores chosen file ID so it can be used by other classes
							SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							
							editor.putInt("iFileID", iFileID);
							
							
							// 0 marks a file in the top folder rather than a subfolder.
							editor.putInt("iSubFolder", 0);
							
							editor.commit();

							setResult(Activity.RESULT_OK);
							finish();
						} catch (Exception e) {

						} 
						
				}
			}
		);
		
	}
	
	
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only an OK from the file list closes this screen and passes OK up. Backing out returns here
	// to the folder list.
	if (requestCode == REQUEST_FILE_SELECT && resultCode == RESULT_OK) {
		
		setResult(Activity.RESULT_OK);
		finish();
		
	}
	
}
	
		
}
