/*
 * Cleans up after an interrupted download. On start it deletes the partial .mp4 in
 * Utility.directory named by Utility.fileBeingDownloaded, clears that name, and stops itself at
 * once.
 */
package com.valvovia.android.omtue;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valvovia.android.utility.Utility;

import java.io.File;

public class ShutDown_Service extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	
	@Override
	public void onCreate() {

		super.onCreate();
		System.out.println("onCreated CALLED");
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		
		System.out.println("ShutDown_Service start called");
		
		System.out.println("ShutDown_Service File being downloaded:"+ Utility.fileBeingDownloaded);
		// An empty name means no download was in progress, so nothing is deleted.
		if(!Utility.fileBeingDownloaded.equals("")){
			
			//delete the partially downloaded file
			File file = new File(Utility.directory.getPath()+"/"+Utility.fileBeingDownloaded+".mp4");
			if(file.exists())
				System.out.println("ShutDown_Service file deleted "+file.delete());
		}
		
		// The name is cleared even when no file existed, so the next start or check finds no
		// download pending.
		Utility.fileBeingDownloaded = "";
		stopSelf();
		
	}
	
	@Override
	public void onDestroy() {
	
		System.out.println("Service is being destroyed");
		super.onDestroy();
	}
}
