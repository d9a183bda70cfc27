/*
 * Home screen of the app: it offers region buttons, evidence, favorites and info popups, and it
 * also keeps a background video download going. On creation it compares the download state saved
 * in SharedPreferences with the running services. If the download was started earlier, it may
 * restart the service. If the screen was opened from the splash screen, it resets that state and
 * offers the first download instead. Each popup is kept in the single popUp field and is dismissed
 * through closePopUp before the next one opens. Choosing a technique starts TechniquePage and
 * finishes this activity. While the progress dialog is open, a polling thread sends messages to
 * progressHandler, which reads the static download counters in Utility.
 */
package com.valvovia.android.omtue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvovia.android.database.DBAdapter;
import com.valvovia.android.utility.Utility;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UpperExtremityMainScreen extends Activity {

	/**
	 * Starts true, is set again whenever the screen resumes, and is cleared before every deliberate
	 * move away from this screen (starting another activity, the back key). onStop() finishes the
	 * activity only while it is still true, so leaving by any other route ends this screen.
	 */
	private boolean isHomePressed = true;

	/**
	 * Reflective handle to getExternalFilesDir(String), looked up once when the class loads. If
	 * the lookup throws, the exception is printed and the field stays null. It is invoked only on
	 * the FROYO-and-later path in showhint.
	 */
	private static Method method_getExternalFilesDir;

	static {
		initCompatibility();
	};

	/**
	 * Runs once from the static initializer above, before any instance exists.
	 */
	private static void initCompatibility() {

		try {
			System.out.println("init compatibility");

			method_getExternalFilesDir = UpperExtremityMainScreen.class
					.getMethod("getExternalFilesDir", new Class[] { String.class });

		} catch (SecurityException e) {
			e.printStackTrace();

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The one popup currently on screen. Every show method calls closePopUp before assigning a new
	 * window here, so at most one popup from this class is showing.
	 */
	private PopupWindow popUp; 
	private ImageButton creicon;
	private LinearLayout evidence_lyt;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	/**
	 * Copied from the SHOW_POPUP intent extra in onCreate and consumed once by mUpdateUITimerTask,
	 * which resets it to false.
	 */
	private boolean showEvidence = false;
	private static final int PROGRESS_ID = 1;
	private ProgressDialog pbarDialog;

	/**
	 * Created while the activity is constructed on the main thread, so the runnable it posts runs
	 * there too.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Set in pairs by the region buttons before showTechniqueList. region_id selects the database
	 * rows, region titles the list, and both are passed on to TechniquePage.
	 */
	private String region = "", region_id = "";

	// Create runnable for posting
	private final Runnable mUpdateUITimerTask = new Runnable() {
		// Posted once, 50 ms after onCreate, so the evidence popup opens after the layout is set
		// up rather than inside onCreate. removeCallbacks only drops any copies still queued; the
		// current run is already executing.
		public void run() {

			// check for popups need to be shown
			if (showEvidence == true) {
				showEvidencesPopUp();
				showEvidence = false;
				mHandler.removeCallbacks(mUpdateUITimerTask);
			}
		}
	};

	/**
	 * A Handler built without a Looper binds to the creating thread, here the main thread.
	 * handleMessage can therefore touch the dialog even though the polling thread sends the
	 * messages.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {

			// the dialog may have been dismissed with the back key
			if (pbarDialog == null) {
				return;
			}
			// Progress and max are both in KB, taken from the static counters in Utility. The
			// message shows the file position, e.g. file 3 of 12 reads "(3/12)".
			pbarDialog.setProgress((int) Utility.filesizeInKb);
			System.out.println("Kb transferred showing in progressbar="
					+ Utility.filesizeInKb);
			System.out.println("handleMessage");
			pbarDialog.setMessage("Downloading "
					+ Utility.fileBeingDownloaded
					+ ".mp4"
					+ " ("
					+ Utility.currentDownloadingFileNum
					+ "/"
					+ Utility.FilesToDownload.size() + ")");
			pbarDialog.setMax(Utility.downloadingFileLengthInKb);

			// When the network flag has been cleared, the bar is reset to 0 and the message says
			// the partial file was deleted.
			if (!Utility.isNetworkAvailable) {
				System.out.println("network progressbar is being reset");
				pbarDialog.setMessage("Network unavailable hence Partially downloaded file "
						+ Utility.fileBeingDownloaded + " is deleted");
				pbarDialog.setProgress(0);
			}
			// Once the saved download count equals the list size, the dialog shows completion with
			// max 0 and the current file number is reset to 0.
			if (settings.getInt("NUM_OF_DOWLOADEDFILES", 0) == Utility.FilesToDownload
					.size()) {
				pbarDialog.setMax(0);
				pbarDialog
						.setMessage("All video files have been downloaded successfully.");
				Utility.currentDownloadingFileNum = 0;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upperextremity_mainscreen);

		// Create an instance of Shared Preference
		settings = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
		// One editor is shared by every write in this class; each batch of puts ends with
		// commit().
		editor = settings.edit();

		Bundle bundle = getIntent().getExtras();

		// Populate the files to download first
		if (Utility.FilesToDownload.size() == 0) {
			Utility.populateFilesToDownload();
		}
		System.out.println("Size of FilesToDownload:"
				+ Utility.FilesToDownload.size());
		// VIDEO_DOWNLOAD_STARTED means the user already accepted the download. The target
		// directory is restored from preferences, because the static Utility.directory does not
		// survive a new process.
		if (settings.getBoolean("VIDEO_DOWNLOAD_STARTED", false)) {
			System.out.println("directory in pref="
					+ settings.getString("VIDEOS_DIRECTORY", ""));
			Utility.directory = new File(settings.getString(
					"VIDEOS_DIRECTORY", ""));
			System.out.println("Is VideoDownloadService running:"+isServiceExisted(UpperExtremityMainScreen.this, "VideoDownloadService"));
			// The service is restarted only if it is not already running and files remain. For
			// example, 5 of 12 saved as done means the download restarts, while 12 of 12 means
			// nothing starts.
			if (!isServiceExisted(UpperExtremityMainScreen.this, "VideoDownloadService") && settings.getInt(
					"NUM_OF_DOWLOADEDFILES", 0) < Utility.FilesToDownload.size()) {
				System.out.println("Service starting VideoDownloadService checking"+Utility
						.chkNetworkStatus(this));
				if (Utility.chkNetworkStatus(this)) {
					// The next file number is the saved count plus one, e.g. 5 done gives file 6.
					Utility.currentDownloadingFileNum = settings.getInt(
							"NUM_OF_DOWLOADEDFILES", 0) + 1;
					Utility.isNetworkAvailable = true;

					// IS_FILEDOWNLOADED false means the file named in DOWNLOADING_FILENAME was
					// left unfinished. Its .mp4 under the saved directory is deleted before the
					// service starts again.
					if (!settings.getBoolean("IS_FILEDOWNLOADED", false)) {
						File downloadedFile = new File(
								Utility.directory.getPath()
										+ "/"
										+ settings.getString(
												"DOWNLOADING_FILENAME", "")
										+ ".mp4");
						if (downloadedFile.exists()) {
							System.out
									.println("partially downloaded file deleted="
											+ downloadedFile.delete());
						}
					}
					startService(new Intent(UpperExtremityMainScreen.this,VideoDownloadService.class));
				}
			}
		} else {
			// The download was never started and the screen came from the splash screen. Every
			// download key is reset to its initial value, then showhint picks a storage location
			// and asks the user.
			if (bundle != null && bundle.getBoolean("ISFROMSPLASHSCREEN")) {
				editor.putBoolean("VIDEO_DOWNLOAD_STARTED", false);
				editor.putInt("NUM_OF_DOWLOADEDFILES", 0);
				editor.putBoolean("IS_FILEDOWNLOADED", false);
				editor.putString("DOWNLOADING_FILENAME", "");
				editor.putString("VIDEOS_DIRECTORY", "");
				editor.commit();

				// show download message
				showhint();
			}
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Reads the same intent extras as bundle above. A missing key yields false, so no
			// evidence popup appears.
			showEvidence = extras.getBoolean("SHOW_POPUP");
		}

		ImageButton button_crticon = (ImageButton) findViewById(R.id.omtUE_CRT_icon);
		button_crticon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showOtherOMTPopup();
			}
		});

		ImageButton button_logo = (ImageButton) findViewById(R.id.omtUE_logo_btn);
		button_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showAboutPopUp();
			}
		});

		ImageButton button_aboutThisApp = (ImageButton) findViewById(R.id.omtUE_aboutThisApp_btn);
		button_aboutThisApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showAboutThisAppPopUp();
			}
		});

		ImageButton button_historyOfOMT = (ImageButton) findViewById(R.id.omtUE_historyOfOMT_btn);
		button_historyOfOMT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showHistoryOfOMTPopUp();
			}
		});

		ImageButton button_elbow = (ImageButton) findViewById(R.id.omtUE_elbow_btn);
		button_elbow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Region ids are 1 for elbow/forearm, 2 for shoulder and 3 for wrist/hand, the
				// same ids evidenceClickHandler passes to getEvidence.
				region = "Elbow/Forearm";
				region_id = "1";
				showTechniqueList();
			}
		});

		ImageButton button_wristhand = (ImageButton) findViewById(R.id.omtUE_wristhand_btn);
		button_wristhand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				region = "Wrist/Hand";
				region_id = "3";
				showTechniqueList();
			}
		});

		ImageButton button_shoulder = (ImageButton) findViewById(R.id.omtUE_shoulder_btn);
		button_shoulder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				region = "Shoulder";
				region_id = "2";
				showTechniqueList();
			}
		});

		ImageButton button_favourites = (ImageButton) findViewById(R.id.omtUE_favourites_btn);
		button_favourites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showFavoritesList();
			}
		});

		ImageButton button_evidence = (ImageButton) findViewById(R.id.omtUE_evidence_btn);
		button_evidence.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showEvidencesPopUp();
			}
		});
		
		// Gives mUpdateUITimerTask its one chance to show the evidence popup requested by
		// SHOW_POPUP.
		mHandler.postDelayed(mUpdateUITimerTask, 50);
	}

	/**
	 * With disable_cancel_btn true the dialog only informs: Cancel is disabled and OK just closes
	 * it. With false, OK checks the network first. If the network is up, it saves
	 * VIDEO_DOWNLOAD_STARTED and starts the download service; if not, it shows an alert. The
	 * dialog is cancelled in both cases.
	 */
	private void showDownloadDialog(Context ctx, String message, boolean disable_cancel_btn) {
		final Dialog dialog = new Dialog(ctx);
		System.out.println(" dialog=" + dialog);

		dialog.setContentView(R.layout.download_dialog);
		dialog.setTitle(" Alert! ");
		dialog.setCancelable(true);
		dialog.show();
		TextView msg = (TextView) dialog.findViewById(R.id.download_dialog_message);
		msg.setText(message);
		
		Button ok_button = (Button) dialog.findViewById(R.id.download_dialog_okbtn);
		ok_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			if(!disable_cancel_btn){
				System.out.println("Network available:"+Utility
						.chkNetworkStatus(UpperExtremityMainScreen.this));
				if(Utility.chkNetworkStatus(UpperExtremityMainScreen.this)){
					// The flag is committed before the service starts, so a later onCreate takes
					// the resume branch instead of the splash-screen reset.
					editor.putBoolean("VIDEO_DOWNLOAD_STARTED", true);
					editor.commit();
					startService(new Intent(UpperExtremityMainScreen.this,VideoDownloadService.class));
				}
				else {
					new AlertDialog.Builder(UpperExtremityMainScreen.this)
							.setCancelable(false)
							.setTitle("")
							.setMessage(
									"Network Unavailable, Could not start downloading")
							.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int which) {
										}
									}).show();
				}
			}
			dialog.cancel();

			}
		});

		Button cancel_button = (Button) dialog
				.findViewById(R.id.download_dialog_cancelbtn);
		if(disable_cancel_btn)
			cancel_button.setEnabled(false);
		cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();

			}
		});
	}

	/**
	 * Builds a horizontal progress dialog and starts a thread that wakes every 200 ms and sends an
	 * empty message to progressHandler, which does all the dialog updates. The thread stops on any
	 * exit condition listed in the loop.
	 */
	private void showProgressPopUp() {
		pbarDialog = new ProgressDialog(this);
		pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Before any file has started, the name is empty and the message is left as blank spaces.
		if (Utility.fileBeingDownloaded.equals("")) {
			pbarDialog.setMessage("  ");
		} else {
			pbarDialog.setMessage("Downloading "
					+ Utility.fileBeingDownloaded + ".mp4");
		}
		pbarDialog.setIndeterminate(false);
		pbarDialog.setMax(Utility.downloadingFileLengthInKb);
		// Starting at 1 instead of 0 keeps the bar visibly non-empty until the first handler
		// update arrives.
		pbarDialog.setProgress(1);
		new Thread() {
			public void run() {
				try {
					while (true) {
						sleep(200);
						progressHandler.sendMessage(progressHandler
								.obtainMessage());
						System.out.println("filesizeInKBytes:"
								+ Utility.filesizeInKb);

						// The loop ends when the network flag is false, when the dialog has been
						// closed or nulled, when all files are counted as done, or when progress
						// passes max.
						if (Utility.isNetworkAvailable == false)
							break;

						if (settings == null) {
							settings = getSharedPreferences(
									"MY_PREFERENCE", MODE_PRIVATE);
						}
						// pbarDialog is read once into a local variable. The back key can null the
						// field on the main thread, so this avoids the value changing between the
						// null check and its use.
						ProgressDialog dialog = pbarDialog;
						if (dialog == null || !dialog.isShowing()) {
							break;
						}
						if (settings.getInt("NUM_OF_DOWLOADEDFILES", 0) == Utility.FilesToDownload
								.size()) {
							break;
						} else if (dialog.getProgress() > dialog.getMax()) {
							break;
						}
					}
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}.start();
		// The thread sleeps 200 ms before its first isShowing check, which gives this show() time
		// to take effect.
		pbarDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// PROGRESS_ID is matched in onOptionsItemSelected, and index 0 is hidden in
		// onPrepareOptionsMenu.
		menu.add(0, PROGRESS_ID, 0, "Show Progress");

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The progress entry is hidden when there is no network or every file is already counted
		// as downloaded, and shown again otherwise.
		if (!Utility.chkNetworkStatus(UpperExtremityMainScreen.this)
				|| settings.getInt("NUM_OF_DOWLOADEDFILES", 0) == Utility.FilesToDownload
						.size()) {
			// Index 0 is the only item onCreateOptionsMenu adds, the "Show Progress" entry.
			menu.getItem(0).setVisible(false);
		} else {
			menu.getItem(0).setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case PROGRESS_ID:
			System.out.println("menu opened");
			// The network is checked again on selection, because it can drop between menu
			// preparation and the tap.
			if (Utility.chkNetworkStatus(UpperExtremityMainScreen.this) == true) {
				showProgressPopUp();
			}
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Picks the download directory and message by API level and free space, using a 160 MB
	 * threshold. Before FROYO, internal storage is used when it has at least 160 MB. Otherwise the
	 * SD card is used if it is mounted with more than 160 MB, and if neither fits an inform-only
	 * dialog is shown. On FROYO and later, only external storage is considered. For example, 120
	 * MB internal and 500 MB on a mounted card before FROYO selects the SD card path.
	 */
	private void showhint() {
		String msg = "";

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Internal storage passes at exactly 160 MB because the test is < 160, while the
			// external tests need strictly more than 160.
			if (getAvailableStorage(Environment.getDataDirectory()) < 160) {
				if (isSDCARDMounted()
						&& getAvailableStorage(Environment
								.getExternalStorageDirectory()) > 160) {
					Utility.directory = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/OMT_UE");
					msg = "There is insufficient space on internal memory, therefore application will download the videos (Size=160MB) associated with Acme Upper Extremity on external storage(SD CARD). You can monitor the file download progress by clicking menu button on home page of application. Click OK to start download or CANCEL to exit.";
					showDownloadDialog(UpperExtremityMainScreen.this, msg, false);
				} else {
					msg = "There is insufficient space on internal and external storage(SD CARD) to download the videos associated with Acme Upper Extremity.Please free up some space and try again later";

					showDownloadDialog(UpperExtremityMainScreen.this, msg, true);

				}

			} else {
				msg = "The application will now download the videos (Size=160MB) associated with Acme Upper Extremity. You can monitor the file download progress by clicking menu button on home page of application. Click OK to start download or CANCEL to exit.";
				Utility.directory = new File("/data/data/com.valvovia.android.omtue/OMT_UE");
				showDownloadDialog(UpperExtremityMainScreen.this, msg, false);
			}
		} else {

			if (isSDCARDMounted()
					&& getAvailableStorage(Environment
							.getExternalStorageDirectory()) > 160) {
				msg = "The application will now download the videos (Size=160MB) associated with Acme Upper Extremity. You can monitor the file download progress by clicking menu button on home page of application. Click OK to start download or CANCEL to exit.";

				try {
					// invoke returns the File from getExternalFilesDir; string concatenation takes
					// its path and appends /OMT_UE. If invoke throws, the exception is printed and
					// the dialog is still shown.
					Utility.directory = new File(method_getExternalFilesDir.invoke(UpperExtremityMainScreen.this, Environment.DIRECTORY_DOWNLOADS)+ "/OMT_UE");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				showDownloadDialog(UpperExtremityMainScreen.this, msg, false);

			} else {
				msg = "There is insufficient space on external storage(SD CARD) to download the videos "
						+ "associated with Acme Upper Extremity.Please free up some space and try again later";

				showDownloadDialog(UpperExtremityMainScreen.this, msg, true);
			}
		}
	}

	/**
	 * Free space in MB: available blocks times block size in bytes, divided by 1024 as a long
	 * (truncating to whole KB), then by 1024 as a double. For example, 40,000 blocks of 4,096
	 * bytes gives 163,840,000 bytes, 160,000 KB and 156.25 MB, which is below the 160 threshold.
	 */
	private double getAvailableStorage(File storage_location) {
		StatFs stat = new StatFs(storage_location.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		System.out.println("blocksize=" + blockSize);
		System.out.println("available block size=" + availableBlocks);
		System.out.println("total size=" + (availableBlocks * blockSize));
		double size_bytes = (availableBlocks * blockSize) / 1024;
		double size_mb = size_bytes / 1024;
		System.out.println("size in kb=" + size_bytes);
		System.out.println("size in mb=" + size_mb);
		System.out.println("Available external storage :"
				+ Formatter.formatFileSize(this, availableBlocks * blockSize));

		return size_mb;
	}

	/**
	 * Only MEDIA_MOUNTED counts. A read-only mount or a removed card returns false.
	 */
	private boolean isSDCARDMounted() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}

	}
	
	

	/**
	 * Informational only; the OK handler is empty and just lets the dialog close.
	 */
	private void show_networkalert() {
		new AlertDialog.Builder(UpperExtremityMainScreen.this)
				.setCancelable(false)
				.setTitle("")
				.setMessage(
						"You lost your Internet connection. Please connect to Internet")
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				}).show();
	}

	/**
	 * Clears isHomePressed so that handing off to a mail app does not make onStop finish this
	 * screen. The message/rfc822 type limits the chooser to apps that handle email.
	 */
	private void sendEmail() {
		isHomePressed = false;
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, "");
		email.putExtra(
				Intent.EXTRA_TEXT,
				"I've found this clinical OMT app very useful in my practice and I think you may as well."
						+ "Check out the OMT app for the Upper Extremity here:" +
						"        www.maker.example" +
						"                    (see the link to app on our website for now,but actual link to app will be available very soon with next update)");
		email.putExtra(Intent.EXTRA_SUBJECT, "OMT Medical Application");
		email.setType("message/rfc822");
		startActivity(email);
	}

	/**
	 * Dismisses and forgets the popup only if it is showing. A null or hidden popup is left alone.
	 */
	private void closePopUp() {
		if (popUp != null && popUp.isShowing()) {
			popUp.dismiss();
			popUp = null;
		}
	}

	/**
	 * Shows the about text as a bottom-anchored popup. It is created at 250x200, then resized by
	 * update to the full display width and the display height minus 20. The about, history,
	 * about-this-app, evidence, favorites and technique popups use this full-height sizing; the
	 * other-apps and evidences-list popups use Utility.popUp_height instead.
	 */
	private void showAboutPopUp() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.about, null);
		System.out.println("view created....");

		closePopUp();
		popUp = new PopupWindow(v, 250, 200);
		popUp.setOutsideTouchable(false);
		popUp.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popUp.update(0,
				0,
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getWidth(),
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getHeight()-20);

		Button btn = (Button) v.findViewById(R.id.about_done_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closePopUp();
			}
		});

		Button btn_share = (Button) v.findViewById(R.id.about_share_btn);
		btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sendEmail();
			}
		});

		TextView about_txt = (TextView) v.findViewById(R.id.about_text);
		// Utility.disclaimer holds HTML, which Html.fromHtml turns into styled text for the
		// TextView.
		about_txt.setText(Html.fromHtml(Utility.disclaimer));

		TextView about_linktxt = (TextView) v.findViewById(R.id.about_linktext);
		about_linktxt.setText((Html.fromHtml("<u>www.maker.example</u>")));
		about_linktxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				System.out.println("textview clicked");
				
					// The site opens inside EvidenceEmailLink, not an external browser, with an
					// empty title.
					isHomePressed = false;
				 	Bundle b = new Bundle();
					b.putString("URL", "http://www.maker.example");
					b.putString("TITLE", "");

					Intent i = new Intent(UpperExtremityMainScreen.this,EvidenceEmailLink.class);
					i.putExtras(b);
					startActivity(i);
			}
		});

		ImageView spinetxt = (ImageView) v.findViewById(R.id.about_spine);
		spinetxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Store pages open in another app, so the flag is cleared first to keep onStop
				// from finishing this screen.
				isHomePressed = false;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valvovia.android.spine")));
			}
		});

		ImageView letxt = (ImageView) v.findViewById(R.id.about_le);
		letxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isHomePressed = false;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valvovia.android.omtle")));
			}
		});

	}

	/**
	 * Lists the two sibling apps. Each entry clears isHomePressed and opens its store page.
	 */
	private void showOtherOMTPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.otheromt_app, null);
		System.out.println("view created....");

		closePopUp();
		 popUp = new PopupWindow(v, 250, 200);
		popUp.setOutsideTouchable(false);
		popUp.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popUp.update(0, 0, ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(),Utility.popUp_height);

		Button btn = (Button) v.findViewById(R.id.otheromt_app_done_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closePopUp();
			}
		});

		TextView spinetxt = (TextView) v.findViewById(R.id.otheromt_app_spine_btn);
		spinetxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isHomePressed = false;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valvovia.android.spine")));
			}
		});
		
		TextView letxt = (TextView) v.findViewById(R.id.otheromt_app_lowerext_btn);
		letxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isHomePressed = false;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valvovia.android.omtle")));
			}
		});
	}
	
	/**
	 * Renders Utility.aboutThisApp in a WebView inside a full-height popup with done and share
	 * buttons.
	 */
	private void showAboutThisAppPopUp() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.about_this_app, null);
		System.out.println("view created....");
		closePopUp();
		popUp = new PopupWindow(v, 250, 200);
		popUp.setOutsideTouchable(false);
		popUp.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popUp.update(0,0,((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(),
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()-20);

		WebView wv = (WebView) v.findViewById(R.id.aboutThisApp_webview); 
		wv.loadData(Utility.aboutThisApp, "text/html", "UTF-8");

		Button btn = (Button) v.findViewById(R.id.aboutThisApp_done_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closePopUp();
			}
		});

		Button btn_share = (Button) v.findViewById(R.id.aboutthisapp_share_btn);
		btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sendEmail();
			}
		});
	}

	/**
	 * Same layout and sizing as the about-this-app popup, but loading Utility.histofOMT.
	 */
	private void showHistoryOfOMTPopUp() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.history_of_omt, null);
		System.out.println("view created....");
		closePopUp();

		popUp = new PopupWindow(v, 250, 200);
		popUp.setOutsideTouchable(false);
		popUp.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popUp.update(0,0,((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(),
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()-20);
		
		WebView wv = (WebView) v.findViewById(R.id.historyOfOmt_webview); 
		wv.loadData(Utility.histofOMT, "text/html", "UTF-8");

		Button btn = (Button) v.findViewById(R.id.historyOfOmt_done_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closePopUp();
			}
		});

		Button btn_share = (Button) v.findViewById(R.id.historyoffOMT_share_btn);
		btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sendEmail();
			}
		});
	}

	/**
	 * All three region rows share evidenceClickHandler, which tells them apart by view id.
	 */
	private void showEvidencesPopUp() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.evidences_list, null);
		System.out.println("view created....");

		TextView elbow = (TextView) v
				.findViewById(R.id.evidences_elbowforearm_text);
		elbow.setOnClickListener(new evidenceClickHandler());

		TextView shoulder = (TextView) v
				.findViewById(R.id.evidences_shoulder_text);
		shoulder.setOnClickListener(new evidenceClickHandler());

		TextView wrist = (TextView) v
				.findViewById(R.id.evidences_wrist_hand_text);
		wrist.setOnClickListener(new evidenceClickHandler());
		
		Button btn_share = (Button) v.findViewById(R.id.evidences_share_btn);
		btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sendEmail();
			}
		});

		closePopUp();
		popUp = new PopupWindow(v, 250, 200);
		popUp.setOutsideTouchable(false);
		popUp.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popUp.update(0,
				0,
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getWidth(),
				Utility.popUp_height);

		Button btn = (Button) v.findViewById(R.id.evidences_done_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closePopUp();
			}
		});
	}

	/**
	 * Opens the evidence for the tapped region. It maps the row id to a title and region id, loads
	 * that region's HTML from the database into a WebView with JavaScript on, and hands link taps
	 * to EvidenceWebViewClient. The creicon and evidence_lyt fields are reassigned on every open
	 * and refer to the latest evidence view.
	 */
	private class evidenceClickHandler implements View.OnClickListener {
		public void onClick(View v) {
			String evidence = "";
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.evidence, null);

			TextView evidence_title = (TextView) view
					.findViewById(R.id.evidence_title_text);

			if (v.getId() == R.id.evidences_elbowforearm_text) {
				evidence_title.setText("  Elbow/Forearm Evidence");
				evidence = getEvidence("1");
				System.out.println("evidence:" + evidence);
			} else if (v.getId() == R.id.evidences_shoulder_text) {
				evidence_title.setText("       Shoulder Evidence");
				evidence = getEvidence("2");
				System.out.println("evidence:" + evidence);
			} else if (v.getId() == R.id.evidences_wrist_hand_text) {
				evidence_title.setText("    Wrist/Hand Evidence");
				evidence = getEvidence("3");
				System.out.println("evidence=" + evidence);
			}

			WebView wv = (WebView) view.findViewById(R.id.evidence_webview);

			// Enable Javascript in Web View
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setWebViewClient(new EvidenceWebViewClient());

			// An id outside the three rows leaves evidence empty, so the WebView loads an empty
			// page.
			wv.loadData(evidence, "text/html", "UTF-8");
			LinearLayout layout = new LinearLayout(UpperExtremityMainScreen.this);
			layout.setBackgroundColor(Color.WHITE);
			layout.setOrientation(LinearLayout.VERTICAL);

			// The inflated evidence view is wrapped in a white vertical layout, and that wrapper
			// becomes the popup content.
			layout.addView(view);
			
			Button btn_share = (Button) view.findViewById(R.id.evidence_share_btn);
			btn_share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					sendEmail();
				}
			});

			closePopUp();
			popUp = new PopupWindow(layout, 250, 200);
			popUp.setOutsideTouchable(false);
			popUp.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
			popUp.update(0, 0, ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(),
					((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()-20);

			Button btn = (Button) view.findViewById(R.id.evidence_done_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closePopUp();

				}
			});

			creicon = (ImageButton) view.findViewById(R.id.evidence_creicon);
			evidence_lyt = (LinearLayout) view
					.findViewById(R.id.evidence_linearlayout);

			creicon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean isNetworkAvailable = Utility
							.chkNetworkStatus(UpperExtremityMainScreen.this);
					// The store page is opened only with a network connection; otherwise the
					// lost-connection alert is shown.
					if (isNetworkAvailable == true) {
						isHomePressed = false;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valvovia.android.core")));

					} else {
						show_networkalert();

					}
				}
			});

			wv.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionevent) {
					System.out.println("touch event");
					// While evidence_lyt is hidden, the first touch on the WebView reveals it and
					// is consumed by returning true, so that tap does not reach the page. Once the
					// layout is shown, touches return false and go to the WebView as usual.
					if (evidence_lyt.isShown()) {
						System.out.println("is shown");
						return false;
					} else {
						evidence_lyt.setVisibility(View.VISIBLE);
						System.out.println("is not shown");
					}
					return true;
				}
			});

		}
	}

	/**
	 * Intercepts every link in the evidence HTML and returns true, so the WebView never navigates
	 * itself. With a network connection, the link opens in EvidenceEmailLink; without one, only
	 * the alert appears.
	 */
	private class EvidenceWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean isNetworkAvailable = Utility
					.chkNetworkStatus(UpperExtremityMainScreen.this);

			if (isNetworkAvailable == true) {
				System.out.println("URL :" + url);
				isHomePressed = false;

				// The title is s[1], the text after the first '#', with each "%20" replaced by two
				// spaces. For example, "x#B,%202009" gives "B,  2009".
				String s[] = url.split("#");
				String title = s[1].replace("%20", "  ");
				System.out.println("title=" + title);

				// One exact link has its derived title replaced by a fixed title.
				if (url.equals("http://www.ncbi.nlm.nih.gov/pubmed/16973401#Ho,%202009,%20Man%20Ther")){
					title = "Muraki, 2007, Man Ther";
				}

				Bundle b = new Bundle();
				b.putString("URL", url);
				b.putString("TITLE", title);

				Intent i = new Intent(UpperExtremityMainScreen.this,
						EvidenceEmailLink.class);
				i.putExtras(b);
				startActivity(i);			

			} else {
				show_networkalert();
			}
			return true;
		}
	}

	/**
	 * Returns the HTML in column 2 of the evidence row for a region id, or an empty string if no
	 * row exists. Column 1 is only logged. getString is called without moveToFirst, so the cursor
	 * from db.getEvidence must already sit on its first row. The cursor and database are both
	 * closed before returning.
	 */
	private String getEvidence(String regionid) {

		String evidence = "";
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor cursor_region = db.getEvidence(regionid);
		System.out.println("CURSOR:" + cursor_region.getCount());

		if (cursor_region.getCount() > 0) {
			System.out.println("Region Name:" + cursor_region.getString(1));
			evidence = cursor_region.getString(2);
			System.out.println("evidence:" + evidence);
		}
		cursor_region.close();

		db.close();

		return evidence;

	}

	/**
	 * Builds the favorites popup in two database passes. The first collects the favorite technique
	 * ids; the second takes each technique's name from column 4 of its row. Names and ids are then
	 * paired by index, so each favorite id must yield exactly one technique row for the labels and
	 * ids to line up.
	 */
	private void showFavoritesList() {
		ArrayList<String> favorites_ID_List = new ArrayList<String>();
		ArrayList<String> favoritesList = new ArrayList<String>();

		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor cursor_favorites = db.getFavoritesList();

		if (cursor_favorites.getCount() > 0) {
			// do-while reads the current row before moving, so the cursor must start on its first
			// row, as in getEvidence.
			do {
				System.out.println(" fav cursor count "
						+ cursor_favorites.getCount());

				favorites_ID_List.add(cursor_favorites.getString(0));
			} while (cursor_favorites.moveToNext());
		}
		cursor_favorites.close();

		for (int i = 0; i < favorites_ID_List.size(); i++) {
			Cursor cursor_technique = db.getTechniqueData(favorites_ID_List
					.get(i));

			if (cursor_technique.getCount() > 0) {
				do {
					favoritesList.add(cursor_technique.getString(4));

				} while (cursor_technique.moveToNext());
			}
			cursor_technique.close();
		}
		db.close();

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.favorites_lst, null);
		System.out.println("view created....");

		TextView techniqueslst_title = (TextView) v
				.findViewById(R.id.favorites_lst_title_text);
		techniqueslst_title.setText("Favorites");

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(UpperExtremityMainScreen.this);
		layout.setBackgroundColor(Color.WHITE);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout layout_btn = new LinearLayout(UpperExtremityMainScreen.this);
		layout_btn.setPadding(10, 7, 7, 7);
		layout_btn.setOrientation(LinearLayout.VERTICAL);

		ScrollView scrll_layout = new ScrollView(UpperExtremityMainScreen.this);
		scrll_layout.setScrollBarStyle(1);
		scrll_layout.setVerticalFadingEdgeEnabled(false);

		layout.addView(v);

		Button btn_edit = (Button) v.findViewById(R.id.favorites_lst_edit_btn);
		btn_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Toast.makeText(
						UpperExtremityMainScreen.this,
						"Prolonged press on a technique will remove it from the Favorites List",
						Toast.LENGTH_LONG).show();
			}
		});

		TextView[] tech_btn;

		System.out.println("fav list size=" + favoritesList.size());
		// With no favorites, a single placeholder row is shown and Edit is disabled.
		// favoritesClickHandler recognises the placeholder by its exact text and only closes the
		// popup.
		if (favoritesList.size() == 0) {
			TextView btnempty = new TextView(UpperExtremityMainScreen.this);
			btnempty.setOnClickListener(new favoritesClickHandler());
			btnempty.setText("No favorites to show");
			btnempty.setClickable(true);
			btnempty.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			btnempty.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			btnempty.setCursorVisible(false);
			btnempty.setPadding(5, 0, 0, 0);
			btnempty.setTextColor(Color.BLACK);
			btnempty.setBackgroundResource(R.drawable.singleitem_btn);
			layout_btn.addView(btnempty, params);

			btn_edit.setEnabled(false);
			btn_edit.setBackgroundResource(R.drawable.edit_disabled);

		} else {

			// Edit only shows a hint toast; removal itself happens through a long press on a row.
			btn_edit.setEnabled(true);
			btn_edit.setBackgroundResource(R.drawable.edit_btn);

			tech_btn = new TextView[favoritesList.size()];
			for (int i = 0; i < favoritesList.size(); i++) {
				tech_btn[i] = new TextView(UpperExtremityMainScreen.this);
				tech_btn[i].setOnClickListener(new favoritesClickHandler());
				tech_btn[i]
						.setOnLongClickListener(new favoritesOnLongClickHandler());
				tech_btn[i].setText(favoritesList.get(i));
				// The technique id becomes the view id, which both click handlers read back. Ids
				// must parse as ints, or parseInt throws NumberFormatException.
				tech_btn[i]
						.setId(Integer.parseInt(favorites_ID_List.get(i)));
				tech_btn[i].setClickable(true);
				tech_btn[i].setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				tech_btn[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				tech_btn[i].setCursorVisible(false);
				tech_btn[i].setPadding(5, 0, 0, 0);
				tech_btn[i].setTextColor(Color.BLACK);

				// Labels longer than 38 characters are cut to their first 38 and given "...", so a
				// 45-character name shows 38 characters plus the ellipsis. This overwrites the
				// text set a few lines above.
				if (favoritesList.get(i).length() > 38) {
					tech_btn[i].setText(favoritesList.get(i).substring(0, 38)
							+ "...");
				} else {
					tech_btn[i].setText(favoritesList.get(i));
				}

				// Background by position gives rounded group ends: one row gets the single style,
				// and otherwise the first row is top and the last is bottom. For example, three
				// rows are top, center, bottom, and two rows are top, bottom.
				if (i == 0 && favoritesList.size() == 1) {
					tech_btn[i].setBackgroundResource(R.drawable.singleitem_btn);
				} else if (i == 0) {
					tech_btn[i].setBackgroundResource(R.drawable.top_btn);
				} else if (i == favoritesList.size() - 1) {
					tech_btn[i].setBackgroundResource(R.drawable.bottom_btn);
				} else {
					tech_btn[i].setBackgroundResource(R.drawable.center_btn);
				}

				layout_btn.addView(tech_btn[i], params);

			}
		}
		scrll_layout.addView(layout_btn, params);
		layout.addView(scrll_layout, params);
		// The old popup is closed only after the new content is built. This matters when a
		// deletion calls this method while the favorites popup is still open.
		closePopUp();

		popUp = new PopupWindow(layout, 250, 200);
		popUp.setOutsideTouchable(false);
		popUp.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		popUp.update(0,
				0,
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getWidth(),
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getHeight() - 20);
		

		Button btn = (Button) v.findViewById(R.id.favorites_lst_done_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closePopUp();
			}
		});
	}

	/**
	 * Returning true consumes the long press, so the row's normal click handler does not also
	 * fire.
	 */
	private class favoritesOnLongClickHandler implements
			View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {

			TextView textView = (TextView) view;
			System.out.println("technique long clicked=" + textView.getText());

			// delete the favorite technique from DB and show refreshed
			// Favorites list after pressing OK button on alert
			showDeleteTechniqueAlert(textView.getId() + "");

			return true;
		}
	}

	/**
	 * The popup always closes. A real technique opens TechniquePage with empty region fields,
	 * because favorites span regions, and then this screen finishes.
	 */
	private class favoritesClickHandler implements View.OnClickListener {
		public void onClick(View view) {
			TextView textView = (TextView) view;
			System.out.println("technique clicked=" + textView.getText());
			closePopUp();

			if (!textView.getText().toString()
					.equals("No favorites to show")) {

				System.out.println("technique clicked="
						+ textView.getText());
				System.out.println("technique id clicked=" + textView.getId());

				isHomePressed = false;

				Bundle b = new Bundle();
				b.putString("TECHNIQUE_ID", textView.getId() + "");
				b.putString("REGION", "");
				b.putString("REGION_ID", "");

				Intent i = new Intent(UpperExtremityMainScreen.this, TechniquePage.class);
				// Make new intent object and put the data in it
				i.putExtras(b);
				startActivity(i);

				finish();
			}
		}
	}

	/**
	 * On OK, deletes the favorite and, if the returned value is non-zero, rebuilds the favorites
	 * popup with the row removed. A zero result is only logged and the list stays as it was.
	 */
	private void showDeleteTechniqueAlert(final String techniqueid) {
		new AlertDialog.Builder(UpperExtremityMainScreen.this)
				.setCancelable(false)
				.setTitle("Alert!")
				.setMessage(
						"Are you sure you want to remove this technique from the Favorites List?")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int which) {

								System.out.println("ok");

								DBAdapter db = new DBAdapter(
										UpperExtremityMainScreen.this);

								db.open();
								long id = db.deleteFavoriteTechnique(techniqueid);
								db.close();

								System.out.println("ret id=" + id);
								if (id == 0) {
									System.out.println("Data Could not deleted from database");
								} else {
									showFavoritesList();
								}
							}
						})

				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int which) {
								System.out.println("cancel");
							}
						}).show();

	}

	/**
	 * Lists the techniques for region_id, using column 0 as the id and the trimmed column 2 as the
	 * name. Unlike favorites, an empty result shows only the header, with no placeholder row.
	 */
	private void showTechniqueList() {

		ArrayList<String> technique_ID_List = new ArrayList<String>();
		ArrayList<String> techniquenamesList = new ArrayList<String>();

		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor cursor_techniquelst = db.getTechniqueList(region_id);

		if (cursor_techniquelst.getCount() > 0) {
			do {
				technique_ID_List.add(cursor_techniquelst.getString(0));
				techniquenamesList.add(cursor_techniquelst.getString(2).trim());

			} while (cursor_techniquelst.moveToNext());

			System.out.println("Technique : " + techniquenamesList);

		}
		cursor_techniquelst.close();
		db.close();

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.technique_lst, null);

		TextView techniqueslst_title = (TextView) v
				.findViewById(R.id.techniquelst_title_text);
		techniqueslst_title.setText(region + " Techniques");
		System.out.println("view created....");

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(UpperExtremityMainScreen.this);
		layout.setBackgroundColor(Color.WHITE);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout layout_btn = new LinearLayout(UpperExtremityMainScreen.this);
		layout_btn.setOrientation(LinearLayout.VERTICAL);
		layout_btn.setPadding(10, 7, 7, 7);

		ScrollView scrll_layout = new ScrollView(UpperExtremityMainScreen.this);
		scrll_layout.setScrollBarStyle(1);
		scrll_layout.setVerticalFadingEdgeEnabled(false);
		layout.addView(v);

		TextView[] tech_btn;
		// Same truncation, id and background rules as the favorites list. The left padding here is
		// 7 rather than 5.
		tech_btn = new TextView[techniquenamesList.size()];
		for (int i = 0; i < techniquenamesList.size(); i++) {
			tech_btn[i] = new TextView(UpperExtremityMainScreen.this);
			tech_btn[i].setOnClickListener(new techniqueClickHandler());

			if (techniquenamesList.get(i).length() > 38) {
				tech_btn[i].setText(techniquenamesList.get(i).substring(0, 38)
						+ "...");
			} else {
				tech_btn[i].setText(techniquenamesList.get(i));
			}
			tech_btn[i].setClickable(true);
			tech_btn[i].setId(Integer.parseInt(technique_ID_List.get(i)));
			tech_btn[i].setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			tech_btn[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tech_btn[i].setCursorVisible(false);
			tech_btn[i].setPadding(7, 0, 0, 0);
			tech_btn[i].setTextColor(Color.BLACK);

			if (i == 0 && techniquenamesList.size() == 1) {
				tech_btn[i].setBackgroundResource(R.drawable.singleitem_btn);
			} else if (i == 0) {
				tech_btn[i].setBackgroundResource(R.drawable.top_btn);
			} else if (i == techniquenamesList.size() - 1) {
				tech_btn[i].setBackgroundResource(R.drawable.bottom_btn);
			} else {
				tech_btn[i].setBackgroundResource(R.drawable.center_btn);
			}

			layout_btn.addView(tech_btn[i], params);

		}
		scrll_layout.addView(layout_btn, params);
		layout.addView(scrll_layout);

		closePopUp();

		popUp = new PopupWindow(layout, 250, 200);
		popUp.setOutsideTouchable(false);

		popUp.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

		popUp.update(0,
				0,
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getWidth(),
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getHeight() - 20);

		Button btn = (Button) v.findViewById(R.id.techniquelst_done_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closePopUp();
			}
		});
	}

	/**
	 * Passes the current region and region_id with the technique id, then finishes this screen so
	 * it is created again on return.
	 */
	private class techniqueClickHandler implements View.OnClickListener {
		public void onClick(View view) {
			closePopUp();
			TextView textView = (TextView) view;
			System.out.println("technique clicked=" + textView.getText());
			System.out.println("technique id clicked=" + textView.getId());

			isHomePressed = false;

			Bundle b = new Bundle();
			b.putString("TECHNIQUE_ID", textView.getId() + "");
			b.putString("REGION", region);
			b.putString("REGION_ID", region_id);

			Intent i = new Intent(UpperExtremityMainScreen.this, TechniquePage.class);
			// Make new intent object and put the data in it
			i.putExtras(b);
			startActivity(i);

			finish();
		}
	}
	
	/**
	 * Back first closes an open progress dialog. Nulling the field makes the polling thread stop
	 * and progressHandler ignore late messages. Otherwise back closes the popup and finishes
	 * deliberately. Returning false for every key leaves the system's default handling in place.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) { // if back button is pressed
			if(null != pbarDialog && pbarDialog.isShowing()){
				pbarDialog.dismiss();
				pbarDialog = null;
			} else{
				closePopUp();
				isHomePressed = false;
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back on this screen after a link, email or store page: leaving the app ends it again
		isHomePressed = true;
	}

	/**
	 * Reaching onStop with the flag still set means the app was left by some route other than this
	 * screen's own navigation. The popup and progress dialog are dismissed before finish so their
	 * windows do not outlive the activity.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (isHomePressed == true) {
			closePopUp();
			if (pbarDialog != null)
				pbarDialog.dismiss();
			finish();
			isHomePressed = false;
		}
	}
	
	/**
	 * Only logs. For changes routed here the activity is not recreated, so popups and fields stay
	 * as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
	    super.onConfigurationChanged(newConfig); 
	    System.out.println("onConfigurationChanged");
	}
	
	
	/**
	 * className is the simple class name. It is matched against the full name under
	 * com.valvovia.android.omtue among all running services, since Integer.MAX_VALUE asks for every
	 * entry.
	 */
	public static boolean isServiceExisted(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
         
        List<RunningServiceInfo> serviceList    = am.getRunningServices(Integer.MAX_VALUE);   
         
        // An empty service list returns false at once; otherwise the method returns true at the
        // first class name that matches.
        if (!(serviceList.size()>0)) {
            return false;
        }
         
        for (int i=0; i<serviceList.size(); i++) {
            RunningServiceInfo serviceInfo = serviceList.get(i);
 
            ComponentName serviceName = serviceInfo.service;
             
            if (serviceName.getClassName().equals("com.valvovia.android.omtue." + className)) {
                return true;
            }
        }
        return false;
    }

}
