/*
 * Downloads each name in Utility.FilesToDownload as an .mp4 into Utility.directory, one at a time,
 * on a background thread started from onStart. The outer thread saves the directory path in
 * preferences. For each index it starts an inner thread that fetches one file, then joins it
 * before moving on, so index, file and lengthOfDownloadingFile serve one download at a time.
 * Progress goes out through Utility fields and MY_PREFERENCE keys. On a network failure the
 * partial file is deleted and the loop stops; onDestroy clears isThreadRunning to end copying.
 */
package com.valvovia.android.omtue;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.valvovia.android.utility.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoDownloadService extends Service {

	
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
		
		System.out.println("on start called");
		
		startDownload();
	}
	
	@Override
	public void onDestroy() {
	
		super.onDestroy();
		
		System.out.println("VideoDownloadService is being destroyed");
		
		if(inner_thread != null ) {
			
			// Clearing the flag ends the current byte copy, and later indexes start no new
			// download.
			if(outer_thread.isAlive()) { // stop the download loop
				
				isThreadRunning = false;
				System.out.println("threads set to null");
			}
		}
		
	}
	
	
	private Thread inner_thread,outer_thread;
	private int index =0;
	private int lengthOfDownloadingFile  = 0;
	private File file;
	/**
	 * This is volatile because onDestroy writes it on the main thread while both download threads
	 * read it.
	 */
	private volatile boolean isThreadRunning = true;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	
	private void startDownload() {
		
		download_VideoFile();
	}
	
	
	private void download_VideoFile() {
		
		outer_thread = new Thread() {
			@Override
			public void run() {
				
				settings = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
				editor = settings.edit();
				editor.commit();
				
				// create the directory into which downloaded files will be copied
		    	if(Utility.directory != null) {
					if(!Utility.directory.exists()) {
						
						Utility.directory.mkdirs();
						System.out.println("New directory created ");
						System.out.println("dir="+Utility.directory);
					}
				}
				
		    	System.out.println("Service file created");
		    	System.out.println("Service directory path :"+Utility.directory.getPath());
				// The saved path lets other code find the videos without using Utility.directory.
				editor.putString("VIDEOS_DIRECTORY", Utility.directory.getPath());
				editor.commit();
				
		    	System.out.println("directory in pref="+settings.getString("VIDEOS_DIRECTORY", ""));
		    	
				// Each start walks the whole list from the beginning; files already on disk are
				// skipped inside the inner thread.
				index = 0;
				while(index < Utility.FilesToDownload.size()) {

					if(isThreadRunning) {
						
						inner_thread = new Thread() {
							@Override
							public void run() {
								
								InputStream ii = null;
								FileOutputStream out = null;
								try
								{
									//download the file only if it is not already in the directory
									if(!new File(Utility.directory.getPath()+"/"+Utility.FilesToDownload.get(index)+".mp4").exists())
									{
										URL url = new URL("http://media.example/omtapp/admin/video/CR_videos/OMT_UE/"+Utility.FilesToDownload.get(index)+".mp4");
										URLConnection con = url.openConnection();
										con.setDoOutput(false);
										con.setDoInput(true);
										
										// getContentLength returns -1 when the server sends no
										// length, and the completion checks below allow for that.
										lengthOfDownloadingFile = con.getContentLength();
										
										// For example, 5,242,880 bytes gives 5120 KB.
										Utility.downloadingFileLengthInKb = lengthOfDownloadingFile/1024;
										
										// The file is marked as in progress before any bytes are
										// read, so ShutDown_Service can delete the partial file if
										// the app stops mid-download.
										Utility.fileBeingDownloaded = Utility.FilesToDownload.get(index);
										editor.putBoolean("IS_FILEDOWNLOADED",false);
										editor.putString("DOWNLOADING_FILENAME", Utility.FilesToDownload.get(index));
										editor.commit();
										
										System.out.println("content length="+con.getContentLength());
										System.out.println("con="+con);
										ii = con.getInputStream();
										System.out.println("ii="+ii);
										
										if(ii != null)
										{
											BufferedInputStream in = new BufferedInputStream(ii);
											System.out.println("buff in="+in);
											file = new File(Utility.directory.getPath()+"/"+Utility.FilesToDownload.get(index)+".mp4");
											out = new FileOutputStream(file);
											System.out.println("internal path:"+Utility.directory.getPath());
											int n = 0;
											final byte[] bytesIn = new byte[8192];
											// The loop ends with n = -1 only at the natural end of
											// the stream; a cleared isThreadRunning leaves n at
											// the last chunk size, which the completion check
											// relies on.
											while ((n=in.read(bytesIn)) >= 0 && isThreadRunning) {
												
												out.write(bytesIn, 0, n);
												
												// The size is re-read from disk after each chunk so
												// other screens can show progress in KB.
												Utility.filesizeInKb = file.length()/1024L;
											}// end of while
											
											
											//On n/w error the downloaded file size stops at certain limit,
											//In that case we detect the n/w error and delete the file on sdcard
											if(file.length() < lengthOfDownloadingFile)
											{
												Utility.isNetworkAvailable = false;
												Utility.fileBeingDownloaded = "";
												System.out.println("newtwork available:"+Utility.isNetworkAvailable);
												System.out.println("network file length when n/w disconnected:"+file.length());

												file.delete();
												
												settings = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
												editor = settings.edit();
												
												editor.commit();
											}
											
											
											// A server that gives no length (-1) has sent the whole file once read() reaches its end
											if(file.length() == lengthOfDownloadingFile || (lengthOfDownloadingFile < 0 && n < 0)){
												
												settings = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
												editor = settings.edit();
												
												// The count is kept across runs.
												// currentDownloadingFileNum becomes the 1-based
												// number of the next file only while more remain:
												// with 3 files, the first completion gives count 1
												// and sets it to 2.
												int count = settings.getInt("NUM_OF_DOWLOADEDFILES", 0);
												count++;
												if(count < Utility.FilesToDownload.size())
													Utility.currentDownloadingFileNum = count + 1;
												
												editor.putBoolean("IS_FILEDOWNLOADED",true);
												editor.putInt("NUM_OF_DOWLOADEDFILES", count);
												editor.commit();
												}
											
											
											System.out.println("File copied to sdcard");

											//close streams
											out.close();
											in.close();
										}//end of if
										
										
									}
									
									
								}catch (FileNotFoundException fnfe) {
									
									System.out.println("File Not found:"+Utility.fileBeingDownloaded);
									fnfe.printStackTrace();
									
								}catch (Exception e) {
									
									// Any other failure, such as an IOException mid-stream, is
									// treated as a lost network: the partial file is removed and
									// the service stops.
									System.out.println("n/w disconnected");
									Utility.isNetworkAvailable = false;
									Utility.fileBeingDownloaded = "";
									
									if(file != null)
										if(file.length() < lengthOfDownloadingFile) { 

											System.out.println("newtwork available:"+Utility.isNetworkAvailable);
											System.out.println("network file length when n/w disconnected:"+file.length());
										
											if(file.exists())
												file.delete();
										}
									
									e.printStackTrace();
									stopSelf();
								}finally {
									//close streams also when the copy failed
									try {
										// The streams are closed here too, so a failed copy does
										// not leave the file handle or connection open.
										if(out != null) out.close();
										if(ii != null) ii.close();
									} catch (IOException ioe) {
										ioe.printStackTrace();
									}
								}
								
							} // end of run() of inner thread
						};// end of inner_thread

						inner_thread.start();
						
					}// end of if
					
					
					try {

						// Joining before the index changes keeps the inner thread from reading a
						// later index while it still builds paths and the URL.
						inner_thread.join();
						Thread.yield();
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}
					
					// On network loss the index is not advanced and the loop exits, leaving the
					// remaining files. Because existing files are skipped, a later start resumes
					// where this one stopped.
					if(Utility.isNetworkAvailable)
						index++;
					else
						break;
				
				}//end of while
				
				// The in-progress name is cleared only when the stored count shows every listed
				// file is done.
				if( settings.getInt("NUM_OF_DOWLOADEDFILES", 0) == Utility.FilesToDownload.size() )
				{
					Utility.fileBeingDownloaded = "";
				}
				stopSelf();
				
			}// end of run() of outer thread
		};// end of outer thread

		outer_thread.start();

	}// end of method download_VideoFile()
}
