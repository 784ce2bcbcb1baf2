/*
 * File helpers whose paths are relative to the external storage root. One method appends text
 * lines to a file and two read a file back into an array or a list. Another pair scans a folder
 * for names that hold both a prefix and an extension and collects the four-digit ID that follows
 * the prefix. findNewFileID builds on that scan and returns the next free ID. folderFind lists
 * subfolder names. Errors are printed rather than thrown, and callers get back counts of what was
 * found or read.
 */
package elrovia.bluetooth;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FileUtility {
	
	
	public void writeFileFD(String path, String fileName, String sData) {

		File sdCard = Environment.getExternalStorageDirectory(); 
		File dir = new File (sdCard, path); 
		// mkdir creates only the last folder level, so the parent folders must already exist.
		if(!dir.exists()) dir.mkdir(); 

		File file = new File(dir, fileName); 
		FileOutputStream fos;
		try {
			// Opened in append mode, so each call adds sData as a new line at the end instead of
			// replacing the file.
			fos = new FileOutputStream(file, true);
			BufferedWriter bw = new BufferedWriter( 
					new OutputStreamWriter(fos));
			bw.write(sData + "\n"); 
			bw.flush(); 
			// The writer is flushed before the stream is closed so its buffered text reaches the
			// file.
			fos.close();         
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
	}
	
	//fileFind adds the IDs of matching files to the list and returns the total number found
	public int fileFind(String sFolderPath, String sPreFix, String sExtension, int nID, int[] iFileIDList){
		int nMaxFile = iFileIDList.length;
		
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + sFolderPath;
		File dir = new File(path);
		// A missing folder yields 0 whatever starting nID was passed in.
		if(!dir.exists()) return 0;
		


		// listFiles() guarantees no order, so the collected IDs are unsorted. It gives null for a
		// folder that can't be listed.
		File files[] = dir.listFiles();
		if(files == null) return nID;
		for(int i = 0; i < files.length; i++){
			File file = files[i];
			int iFileID = getFileID(file.getName(), sPreFix, sExtension);

			// New IDs are stored from index nID on, after any entries the caller already filled.
			if(iFileID > -1){
				iFileIDList[nID] = iFileID;
				nID++;
				// Scanning stops once the array is full, e.g. after 256 matches for a 256-slot
				// array, and later matches are ignored.
				if(nID == nMaxFile) return nID;
			}
		
		}
		
		return nID;
		
	}
	
	/**
	 * Same scan starting from an empty list, with each name and its ID printed.
	 */
	public int fileFind(String sFolderPath, String sPreFix, String sExtension, int[] iFileIDList){
		int nMaxFile = iFileIDList.length;
		int nID = 0;
		System.out.printf("Hello from fileFind!\n");
		
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + sFolderPath;
		
		File dir = new File(path);
		if(!dir.exists()) return 0;
		
		

		File files[] = dir.listFiles();
		if(files == null) return 0;
		System.out.printf("files.length=%d\n", files.length);
		
		for(int i = 0; i < files.length; i++){
			File file = files[i];
			int iFileID = getFileID(file.getName(), sPreFix, sExtension);
			if(iFileID > -1){
				System.out.printf("Found file!\n");
				iFileIDList[nID] = iFileID;
				nID++;
				
				if(nID == nMaxFile) return nID;
			}
			System.out.printf("%s %d\n", file.getName(), iFileID);
		}
		return nID;
		
	}
	
		/**
		 * Both strings only need to appear somewhere in the name. The ID is still read from the
		 * four characters at offset prefix length, e.g. "ohma_0012.sto" gives substring(5, 9) =
		 * "0012", so 12. A name that is too short or not numeric there returns -1.
		 */
		private static int getFileID(String sfileName, String sPreFix, String sExtension) {
		System.out.printf("%s\n", sfileName);
		if(sfileName.indexOf(sPreFix) == -1 || sfileName.indexOf(sExtension) == -1){
			System.out.printf("部分一致ではありません\n");
			return -1;
		}
		System.out.printf("部分一致です\n");
		
		int n = sPreFix.length();
		try{
			System.out.printf("length=%d\n", n);
			String sFileID = sfileName.substring(n, n + 4);
			Integer iFileID = Integer.valueOf(sFileID);
			
			System.out.printf("%s %d\n", sFileID, iFileID);
			return iFileID.intValue();
		} catch (Exception e){
			return -1;
		}
		
		
		
	}
	
	/**
	 * Returns the highest existing ID plus one, e.g. IDs 3, 7 and 5 give 8, or 0 when none match;
	 * at most 1024 IDs are scanned.
	 */
	public int findNewFileID(String sFolderPath, String sPreFix, String sExtension){
		
		int[] iFileIDList;
		iFileIDList = new int[1024];
		
		int nID = fileFind(sFolderPath, sPreFix, sExtension, iFileIDList);
		if(nID == 0) return 0;
		
		int nIDMax = iFileIDList[0];
		for(int i = 1; i < nID; i++){
			nIDMax = Math.max(nIDMax, iFileIDList[i]);
		}
		
		return nIDMax + 1;
	}
	
	/**
	 * Only directories are stored, in listFiles order; the count of names written is returned, and
	 * 0 if the folder is missing.
	 */
	public int folderFind(String sFolderPath, String[] sFolderList){
		String sParentFolderPath;
		int nFolder = 0;
		
		sParentFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + sFolderPath;
		File parentDir = new File(sParentFolderPath);
		if(!parentDir.exists()) return 0;
		

		File files[] = parentDir.listFiles();
		if(files == null) return 0;
		for(int i = 0; i < files.length; i++){
			File file = files[i];
			if(file.isDirectory()){
				String sFolderName = file.getName();
				System.out.printf("Folder : %s\n", sFolderName);
				
				sFolderList[nFolder] = sFolderName;
				nFolder++;
			}
			
		}
		return nFolder;
		
	}
	

	/**
	 * Returns how many lines were stored; a missing file or read error is printed, and the count
	 * read so far is returned.
	 */
	public int readFileFD(String path, String fileName, String[] sLines){
		int nLine = 0;
		int nMaxLine = sLines.length;
		File sdCard = Environment.getExternalStorageDirectory();
		String filePath = sdCard.getAbsolutePath() + "/" + path + "/" + fileName;

		System.out.println(filePath);
		FileReader fr = null;
		BufferedReader br = null;
		String s;
		try {
			fr = new FileReader(filePath);
			br = new BufferedReader(fr);
			while((s = br.readLine()) != null) {
				sLines[nLine] = s;
				nLine++;
			}   
		} catch (FileNotFoundException e) {
			System.out.println("ファイルが見つかりません。");
		} catch (IOException e) {
			System.out.println("入出力エラーです。");
		} finally {

			String m = String.format("%d", nLine);
			System.out.println(m);

			// Closing the BufferedReader also closes the FileReader it wraps; br is null only if
			// opening the file failed.
			if(br != null) {
				System.out.println("Try to close");
				try {
					br.close();
					System.out.println("Closed-1");
				} catch (IOException e) {
					System.out.println("入出力エラーです。");
				}

			}
			System.out.println("End of finally");
		}
		System.out.println("End");
		return nLine;  
	}
	
	/**
	 * Lines are appended to the end of the given list, so entries already in it stay before them.
	 */
	public int readFileFD(String path, String fileName, ArrayList sArray){
		int nLine = 0;
		File sdCard = Environment.getExternalStorageDirectory();
		String filePath = sdCard.getAbsolutePath() + "/" + path + "/" + fileName;

		System.out.println(filePath);
		FileReader fr = null;
		BufferedReader br = null;
		String s;
		try {
			fr = new FileReader(filePath);
			br = new BufferedReader(fr);
			while((s = br.readLine()) != null) {
				sArray.add(s);
				nLine++;
			}   
		} catch (FileNotFoundException e) {
			System.out.println("Could not find the file");
		} catch (IOException e) {
			System.out.println("Error in reading file");
		} finally {

			String m = String.format("nLine=%d", nLine);
			System.out.println(m);

			if(br != null) {
				System.out.println("Try to close");
				try {
					br.close();
					System.out.println("Closed-1");
				} catch (IOException e) {
					System.out.println("Error in reading file");
				}

			}
			System.out.println("End of finally");
		}
		System.out.println("End");
		return nLine;  
	}
	
	

}
