/*
 * Displays the page at the URL extra in a WebView under the TITLE extra, with a Home button that
 * finishes and an Email button that shares the title and link. isHomePressed decides in onStop
 * whether the page should end. It is true while the page is in front, so leaving the app closes
 * it. Home and Email clear it first: Home then finishes directly, and Email keeps the page alive
 * behind the mail app. onResume sets it true again when the page returns to the front.
 */
package com.valvovia.android.omtue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows the page behind a link from the About popup or a region's evidence, with the extras URL
 * and TITLE. Home returns to the main screen that opened it; Email sends the link.
 */
public class EvidenceEmailLink extends Activity {

	/**
	 * Read only in onStop: when true, stopping the activity also finishes it.
	 */
	private boolean isHomePressed = true;
	private String url = "";
	private String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.emaillink_evidence);

		// Without extras, url and title keep their initial values.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			url = b.getString("URL");
			title = b.getString("TITLE");
			System.out.println("URL:" + url);
		}

		TextView title_txt = (TextView) findViewById(R.id.emaillink_evidence_title_text);
		title_txt.setText(title);

		WebView wv = (WebView) findViewById(R.id.emaillink_evidence_webview);
		wv.loadUrl(url);

		ImageButton button_home = (ImageButton) findViewById(R.id.emaillink_evidence_home_btn);
		button_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isHomePressed = false;
				finish();
			}
		});

		Button button_email = (Button) findViewById(R.id.emaillink_evidence_email_btn);
		button_email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendEmail();
			}
		});
	}

	private void sendEmail() {
		isHomePressed = false;
		// The title and link go on separate lines of the text; the message/rfc822 type steers the
		// chooser toward email apps.
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, "");
		email.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
		email.putExtra(Intent.EXTRA_SUBJECT, "OMT Medical Application");
		email.setType("message/rfc822");
		startActivity(email);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back on this page after the email: leaving the app closes it again
		isHomePressed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is cleared after finish, so a later onStop does not finish the activity a
		// second time.
		if (isHomePressed) {
			finish();
			isHomePressed = false;
		}
	}
}
