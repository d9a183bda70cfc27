/*
 * Follows a link from the main screen's elbow evidence through EvidenceEmailLink, checking the
 * page's title and loaded URL, the email it sends and its Home button.
 */
package com.valvovia.android.omtue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

public class EvidenceEmailLinkTest extends AppRun {

	@Test
	public void anEvidenceLinkShowsItsPageGoesHomeAndEmailsTheLink() throws Exception {
		UpperExtremityMainScreen main = home();
		click(main, R.id.omtUE_evidence_btn);
		click(popUpView(main).findViewById(R.id.evidences_elbowforearm_text));
		WebView evidence = popUpView(main).findViewById(R.id.evidence_webview);
		String url = "http://evidence.example/elbow#Elbow%20Forearm%20Placeholder%20Reference";
		// Calling the WebView client directly stands in for a tap on the link.
		shadowOf(evidence).getWebViewClient().shouldOverrideUrlLoading(evidence, url);

		EvidenceEmailLink link = (EvidenceEmailLink) next(main);
		// The title comes from the URL's fragment, and the expected text has two spaces where the
		// fragment has each %20.
		assertEquals("Elbow  Forearm  Placeholder  Reference",
				((TextView) link.findViewById(R.id.emaillink_evidence_title_text)).getText().toString());
		assertEquals(url, shadowOf((WebView) link.findViewById(R.id.emaillink_evidence_webview)).getLastLoadedUrl());

		click(link, R.id.emaillink_evidence_email_btn);
		Intent email = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(url));

		click(link, R.id.emaillink_evidence_home_btn);
		// Home only finishes the page; going back to the main screen beneath it is left to the
		// activity stack.
		assertTrue(link.isFinishing());
	}
}
