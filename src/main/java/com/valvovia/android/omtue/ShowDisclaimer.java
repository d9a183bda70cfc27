/*
 * Shows a title-less disclaimer screen whose HTML text comes from Utility.disclaimer, records a
 * popup height for later screens, and opens UpperExtremityMainScreen when the user taps continue.
 * isHomePressed decides whether onStop closes this activity. The continue handler clears it before
 * calling finish, so onStop does not finish a second time. Any other stop while it is still true,
 * such as leaving the app, finishes the disclaimer.
 */
package com.valvovia.android.omtue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvovia.android.utility.Utility;

public class ShowDisclaimer extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// This must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.disclaimer);

		// The short popups (Other OMT apps, the evidence list, the regions) take two thirds of the display's height
		Utility.popUp_height = getWindowManager().getDefaultDisplay().getHeight() * 2 / 3;
		
		Button continue_btn = (Button)findViewById(R.id.disclaimer_continue);
		continue_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(ShowDisclaimer.this, UpperExtremityMainScreen.class);
				Bundle b = new Bundle();
				b.putBoolean("ISFROMSPLASHSCREEN", true);
				i.putExtras(b);
				startActivity(i);
				isHomePressed = false;
				finish();
			}
		});
		
		TextView disclaimer_txt = (TextView)findViewById(R.id.disclaimer_text);
		disclaimer_txt.setText(Html.fromHtml(Utility.disclaimer));
		
		
	}// end of method onCreate
	
	private boolean isHomePressed = true;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		System.out.println("onConfigurationChanged");
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(isHomePressed) {
			
			finish();
			isHomePressed = false;
		}
	}

}// end of class ShowDisclaimer
