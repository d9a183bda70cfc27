/*
 * Base for Robolectric tests that drive the real activities by clicks, starting from the launcher
 * activity. Robolectric records the intents an activity starts but does not start them, so next
 * takes the latest recorded intent and builds that activity through resume. This lets a test walk
 * disclaimer, main screen, technique page and so on. The main looper is paused, so every click is
 * followed by idle to run whatever the click posted. Utility's static state is reset before each
 * test.
 */
package com.valvovia.android.omtue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.valvovia.android.utility.Utility;

import host.AppStart;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Runs the app as a person would: from the launcher in the manifest, through the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	/**
	 * Robolectric reuses the JVM between tests, so without this reset a test that left
	 * fileBeingDownloaded set would make the next test's Video button report a download in
	 * progress.
	 */
	@Before
	public void resetProcessState() {
		// Utility's fields live as long as the process, which here outlives one test
		Utility.directory = null;
		Utility.fileBeingDownloaded = "";
		Utility.isNetworkAvailable = true;
		Utility.currentDownloadingFileNum = 1;
		Utility.filesizeInKb = 0;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Activity launch() throws Exception {
		return AppStart.launch();
	}

	/**
	 * Loads the target class by the name in the intent's component and runs setup, which takes the
	 * activity through create, start and resume.
	 */
	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that from asked for last. */
	static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the recorded queue, so each intent is
		// started once; if nothing was started, the null intent fails here.
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** The main screen as the disclaimer's Continue opens it, with the download prompt still up. */
	static UpperExtremityMainScreen mainScreen() throws Exception {
		Activity disclaimer = launch();
		disclaimer.findViewById(R.id.disclaimer_continue).performClick();
		return (UpperExtremityMainScreen) next(disclaimer);
	}

	/** The main screen once the download prompt has been answered by OK. */
	static UpperExtremityMainScreen home() throws Exception {
		UpperExtremityMainScreen main = mainScreen();
		// Dismisses the prompt so that later clicks reach the main screen rather than the dialog.
		click(latestDialog(), R.id.download_dialog_okbtn);
		return main;
	}

	/** The technique page that a row of a region's list on the main screen opens. */
	static TechniquePage technique(UpperExtremityMainScreen main, int regionButton, int techniqueId) throws Exception {
		click(main, regionButton);
		click(popUpView(main).findViewById(techniqueId));
		TechniquePage page = (TechniquePage) next(main);
		// 100 ms of looper time is enough to run the delayed post that opens the instructions
		// popup.
		idle(100); // the instructions popup opens shortly after the page
		return page;
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle(0);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	static void click(View view) {
		view.performClick();
		idle(0);
	}

	/**
	 * Advances the paused main looper's clock by millis and runs whatever falls due; 0 runs only
	 * what is already queued.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Neither Wi-Fi nor mobile data can carry traffic. */
	static void offline() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network info for either type, the app's connectivity checks find no usable
		// network.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog alert) {
		return shadowOf(alert).getMessage().toString();
	}

	static PopupWindow popUp(Activity activity) {
		// The screens keep their current popup in the private field popUp, so this returns the one
		// shown most recently.
		return ReflectionHelpers.getField(activity, "popUp");
	}

	static View popUpView(Activity activity) {
		return popUp(activity).getContentView();
	}
}
