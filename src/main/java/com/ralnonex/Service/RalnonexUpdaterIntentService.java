/*
 * Uploads cached call data to the app server in the background: each handled intent, whose
 * contents are not read, lists the app's private files, pairs end-call and in-call cache files
 * sharing the same number after the first underscore, and sends each pair through updateAppServer.
 * Files without a partner are left in place.
 */
package com.ralnonex.Service;

import android.app.IntentService;
import android.content.Intent;

import com.ralnonex.Server.AppServer;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFileCache;

import java.util.Collections;
import java.util.Vector;

public class RalnonexUpdaterIntentService extends IntentService{

	private static final String TAG = RalnonexUpdaterIntentService.class.getSimpleName();
	public static final String PARAM_OUT_MSG = "omsg";
	public static final String FILE_TAG_AWS_ENDCALL = "AWSEndcall";

	public RalnonexUpdaterIntentService() {
		super("RalnonexUpdaterIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Log.d(TAG, "onHandleIntent()");
		Integer fileIndexEndCall, fileIndexInCall;

		String[] aFileList = fileList();
		Vector<String> aVecEndCallFiles = new Vector<String>();
		Vector<String> aVecInCallFiles = new Vector<String>();	

		for(String aFile: aFileList){
			if(aFile.startsWith("cachedFileEndCall")){
				aVecEndCallFiles.add(aFile);
			}else if(aFile.startsWith("cachedFileInCall")){
				aVecInCallFiles.add(aFile);
			}
		}

		// sort both vectors (ASC order)
		Collections.sort(aVecEndCallFiles);
		Collections.sort(aVecInCallFiles);
		int numEndCallFiles = aVecEndCallFiles.size();
		int numInCallFiles = aVecInCallFiles.size();

		if((numEndCallFiles!=0) && (numInCallFiles!=0)){
			int endcallIndex = 0;
			int incallIndex = 0;
			// Walks both sorted lists like a merge, advancing the side with the smaller index and
			// uploading on a match. For example end-call 1,2,4 and in-call 2,3,4: 1<2 skips
			// end-call 1, 2=2 uploads pair 2, 3<4 skips in-call 3, 4=4 uploads pair 4.
			while(endcallIndex<numEndCallFiles && incallIndex<numInCallFiles){

				String endCallFileName = aVecEndCallFiles.get(endcallIndex);
				// Each name needs an integer right after its first underscore; otherwise the
				// exception is not caught here and ends handling of this intent.
				fileIndexEndCall = Integer.parseInt(endCallFileName.split("_")[1]);
				String inCallFileName = aVecInCallFiles.get(incallIndex);
				fileIndexInCall = Integer.parseInt(inCallFileName.split("_")[1]);

				if(fileIndexEndCall<fileIndexInCall){
					endcallIndex++;
				}else if(fileIndexInCall<fileIndexEndCall){
					incallIndex++;
				}else{ 
					// equal, upload both data to server
					updateAppServer(endCallFileName, inCallFileName);
					endcallIndex++;
					incallIndex++;
				}
			}
		}				
	}

	/**
	 * Sends end-call data first and in-call data only after that succeeds; deleteFilesAtIndex runs
	 * only when both succeed, so on failure the files stay for a later intent, which re-sends the
	 * end-call data too.
	 */
	private void updateAppServer(String endcallFileName, String incallFileName){
		try{
			String endCallJsonStr = RalnonexFileCache.readFile(this, endcallFileName);
			String inCallJsonStr = RalnonexFileCache.readFile(this, incallFileName);
			if(endCallJsonStr!=null && inCallJsonStr!=null){
				// update server
				if(AppServer.updateEndCall(endCallJsonStr)){
					if(AppServer.updateInCall(inCallJsonStr)){
						Log.d(TAG, "update server succeed");
						int filesIndex = Integer.parseInt(endcallFileName.split("_")[1]);
						if(RalnonexFileCache.deleteFilesAtIndex(filesIndex, this)){
						}else{
							Log.e(TAG, "deleting cached file failed");
						}
					}else{
						Log.d(TAG, "update server fail! :(");  // means that "inCall" wasn't updated !
					}
				}else{
					Log.d(TAG, "update server fail! :(");
				}
			}else{
				Log.e(TAG, "null data to upload to server");
			}
		}catch(Exception e){
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
}
