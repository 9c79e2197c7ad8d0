/*
 * Holds the endpoint URLs and the debug switch. With DebugMode false, doToast and sendLog do
 * nothing beyond testing the flag. sendLog joins its arguments into a GET URL without encoding and
 * sends it through HttpPostData.postData2.
 */
package com.android.airpushinstalltracker;

import android.content.Context;
import android.widget.Toast;

final class Constants {
	protected static final String apiUrl = "http://api.adnetwork.example/v2/api.php";
	protected static final String apiMessageUrl = "http://api.adnetwork.example/v2/api.php";
	protected static final Boolean DebugMode = false;
	protected static void doToast(Context ctx, String msg) {
		try {
			if (DebugMode) 
				Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			if (DebugMode)
				e.printStackTrace();
		}
	}
	protected static void sendLog(String imei,String appId, String methodName, String msg){
		try {
			if (DebugMode){
				String actionUrl = "http://adnetwork.example/api/model/admin/insert.php?imei="+imei+"&appid="+appId+"&"+methodName+"="+msg;
				HttpPostData.postData2(actionUrl,appId,imei);
			}
		} catch (Exception e) {
			if (DebugMode)
				e.printStackTrace();
		}
	}
}
