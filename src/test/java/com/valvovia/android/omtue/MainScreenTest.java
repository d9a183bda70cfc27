/*
 * Tests the launch flow and the main screen's information popups: the disclaimer, About with its
 * links, the two web page popups, the other-apps list reachable from both screens, and share
 * emails. Each popup test captures the PopupWindow before clicking Done, because the screen's
 * popUp field is what the helpers read.
 */
package com.valvovia.android.omtue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvovia.android.utility.Utility;

import org.junit.Test;

public class MainScreenTest extends AppRun {

	@Test
	public void startShowsTheDisclaimerAndContinueOpensTheMainScreen() throws Exception {
		Activity disclaimer = launch();
		assertTrue(disclaimer instanceof ShowDisclaimer);
		TextView text = disclaimer.findViewById(R.id.disclaimer_text);
		assertTrue(text.getText().toString().contains("Medical Disclaimer:"));

		click(disclaimer, R.id.disclaimer_continue);
		Intent next = shadowOf(disclaimer).getNextStartedActivity();
		assertEquals(UpperExtremityMainScreen.class.getName(), next.getComponent().getClassName());
		// The extra marks the main screen as opened from the disclaimer, and the disclaimer
		// finishes so that Back does not return to it.
		assertTrue(next.getBooleanExtra("ISFROMSPLASHSCREEN", false));
		assertTrue(disclaimer.isFinishing());
	}

	@Test
	public void aboutShowsTheDisclaimerWithItsLinksAndCloses() throws Exception {
		UpperExtremityMainScreen main = home();
		click(main, R.id.omtUE_logo_btn);
		View about = popUpView(main);
		assertTrue(((TextView) about.findViewById(R.id.about_text)).getText().toString().contains("Medical Disclaimer:"));

		click(about.findViewById(R.id.about_linktext));
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(EvidenceEmailLink.class.getName(), link.getComponent().getClassName());
		// About's own link opens inside the app's EvidenceEmailLink page rather than a browser.
		assertEquals("http://www.maker.example", link.getStringExtra("URL"));
		click(about.findViewById(R.id.about_spine));
		// The other apps open by market: URI at their store listing.
		assertEquals("market://details?id=com.valvovia.android.spine", shadowOf(main).getNextStartedActivity().getDataString());
		click(about.findViewById(R.id.about_le));
		assertEquals("market://details?id=com.valvovia.android.omtle", shadowOf(main).getNextStartedActivity().getDataString());
		assertSharesAndCloses(main, about, R.id.about_share_btn, R.id.about_done_btn);
	}

	@Test
	public void aboutThisAppShowsItsPage() throws Exception {
		assertWebPopUp(R.id.omtUE_aboutThisApp_btn, R.id.aboutThisApp_webview, Utility.aboutThisApp,
				R.id.aboutthisapp_share_btn, R.id.aboutThisApp_done_btn);
	}

	@Test
	public void historyOfOmtShowsItsPage() throws Exception {
		assertWebPopUp(R.id.omtUE_historyOfOMT_btn, R.id.historyOfOmt_webview, Utility.histofOMT,
				R.id.historyoffOMT_share_btn, R.id.historyOfOmt_done_btn);
	}

	private void assertWebPopUp(int button, int webView, String html, int share, int done) throws Exception {
		UpperExtremityMainScreen main = home();
		click(main, button);
		View page = popUpView(main);
		// getLastLoadData holds what was passed to loadData, which must be exactly the Utility
		// HTML string.
		assertEquals(html, shadowOf((WebView) page.findViewById(webView)).getLastLoadData().data);
		assertSharesAndCloses(main, page, share, done);
	}

	/**
	 * Shared check: Share must start an ACTION_SEND, and Done must dismiss the window captured
	 * before the clicks.
	 */
	private void assertSharesAndCloses(Activity activity, View popUp, int share, int done) {
		PopupWindow window = popUp(activity);
		click(popUp.findViewById(share));
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
		click(popUp.findViewById(done));
		assertFalse(window.isShowing());
	}

	@Test
	public void otherOmtAppsOpensFromBothScreensWithAllItsRows() throws Exception {
		UpperExtremityMainScreen main = home();
		click(main, R.id.omtUE_CRT_icon);
		assertOtherOmtApps(main);

		TechniquePage page = technique(main, R.id.omtUE_elbow_btn, 1);
		click(page, R.id.techniquepage_CRT_icon);
		assertOtherOmtApps(page);
	}

	private void assertOtherOmtApps(Activity activity) {
		PopupWindow window = popUp(activity);
		View list = window.getContentView();
		assertTrue(window.isShowing());
		// The popup keeps the fixed Utility.popUp_height.
		assertEquals(Utility.popUp_height, window.getHeight());
		// Measuring at the window's exact width with an unbounded height gives the list's natural
		// height, which must be more than 0 and fit within the window, so every row is reachable.
		list.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(list.getMeasuredHeight() > 0 && list.getMeasuredHeight() <= window.getHeight());

		click(list.findViewById(R.id.otheromt_app_spine_btn));
		assertEquals("market://details?id=com.valvovia.android.spine", shadowOf(activity).getNextStartedActivity().getDataString());
		click(list.findViewById(R.id.otheromt_app_lowerext_btn));
		assertEquals("market://details?id=com.valvovia.android.omtle", shadowOf(activity).getNextStartedActivity().getDataString());
		click(list.findViewById(R.id.otheromt_app_done_btn));
		assertFalse(window.isShowing());
	}

	@Test
	public void shareSendsAnEmailWithSubjectAndText() throws Exception {
		UpperExtremityMainScreen main = home();
		click(main, R.id.omtUE_evidence_btn);
		click(popUpView(main).findViewById(R.id.evidences_share_btn));
		assertShareEmail(shadowOf(main).getNextStartedActivity());

		// The regions popup on shoulder technique 7 has its own Share button, which must send the
		// same email.
		TechniquePage page = technique(main, R.id.omtUE_shoulder_btn, 7);
		click(page, R.id.techniquepage_regions_btn);
		click(popUpView(page).findViewById(R.id.regions_share_btn));
		assertShareEmail(shadowOf(page).getNextStartedActivity());
	}

	private void assertShareEmail(Intent email) {
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertEquals("OMT Medical Application", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("OMT app for the Upper Extremity"));
	}
}
