/*
 * Shows one treatment technique from the local database and lets the user switch technique, region
 * or favorite through bottom-anchored popup windows that replace one another. onCreate reads the
 * region, region id and technique id from the launching intent and loads that technique's row into
 * the title, instructions, videoLink and region_id fields. It then opens the instructions popup 50
 * ms later. Every popup is held in the single popUp field, so each of the five show methods calls
 * closePopUp before showing its own. List rows carry their technique id as the view id, which the
 * click handlers turn back into a string to reload the page. isHomePressed is set true in onResume
 * and cleared before in-app navigation or an outside intent, and onStop reads it to decide whether
 * to finish the activity.
 */
package com.valvovia.android.omtue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvovia.android.database.DBAdapter;
import com.valvovia.android.utility.Utility;

import java.io.File;
import java.util.ArrayList;

public class TechniquePage extends Activity  {
    
    /**
     * Technique title from column 4 of the technique row; it appears in the page header and the
     * instructions popup, and is passed to the video player as TITLE.
     */
    private String title = "";
	private String region = "";
	/**
	 * Defaults to "1" when the intent has no extras; it is later overwritten by the REGION_ID
	 * extra, by column 1 of the loaded technique row, and by RegionClickHandler. The values "1",
	 * "2" and "3" select the elbow, shoulder and wrist backgrounds of the techniques button.
	 */
	private String region_id = "1";
	/**
	 * Kept as a string because the database calls take string ids; the click handlers rebuild it
	 * from an integer view id, for example 12 becomes "12".
	 */
	private String technique_ID = "";
	private ImageButton button_techniques;
	/**
	 * The one popup currently on screen, or null once closePopUp has dismissed it; every show
	 * method assigns a new window here.
	 */
	private PopupWindow popUp;
	/**
	 * True while leaving this page means leaving the app; code that starts another screen or
	 * outside intent sets it false first so onStop does not finish the page.
	 */
	private boolean isHomePressed=true;
	private String instructions="";
	/**
	 * Base file name of the technique's video; ".mp4" is appended and the file is looked up under
	 * Utility.directory.
	 */
	private String videoLink="";
	/**
	 * Created on the main thread, so the posted runnable runs there and may touch views.
	 */
	private final Handler mHandler = new Handler();
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.technique_page);
                
        // Any extra missing from the bundle replaces the field default with null.
        Bundle b = getIntent().getExtras();                 
        if(b!=null){
        	region_id = b.getString("REGION_ID");
        	region = b.getString("REGION");
        	technique_ID = b.getString("TECHNIQUE_ID");
        	System.out.println("REGION_ID:" +region_id);        	
          } 
    	
        // The icon opens the popup that links to other apps in the series.
        ImageButton button_crticon = (ImageButton)findViewById(R.id.techniquepage_CRT_icon);
		button_crticon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				showOtherOMTPopup();   								
			}
		});
    	
		ImageButton button_home = (ImageButton)findViewById(R.id.techniquepage_home_btn);
		button_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// Cleared so that onStop, which runs as this page is replaced, does not repeat the
				// close and finish done here.
				isHomePressed = false;
				closePopUp();
				Intent mainIntent; 					
				mainIntent = new Intent(TechniquePage.this, UpperExtremityMainScreen.class);
				startActivity(mainIntent);
				finish();								
			}
		});
		
		ImageButton button_addToFavorites = (ImageButton)findViewById(R.id.techniquepage_addtofavorite_btn);
		button_addToFavorites.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){				
				 long id;
	        	 // Opens its own adapter and closes it on both branches before any alert is shown;
	        	 // insertValues returning -1 is treated as a failed insert and only logged.
	        	 DBAdapter db = new DBAdapter(TechniquePage.this);				         	 
	        	 db.open();        	 
	        	 if(!db.isFavoriteExist(technique_ID)){
	        		 id = db.insertValues(technique_ID);
		        	 db.close();		        		          
			         if (id == -1)
			         {
			              System.out.println("Data Could not inserted into database");	              
			         }
			         else
			         {	             
			         	Utility.show_alert(TechniquePage.this,"Technique has been added to favorites.");
			         }
	        	 }
	        	 else{
	        		 db.close();
	        		 Utility.show_alert(TechniquePage.this, "Technique already exists in favorites.");
	        	 }		         	
			}
		});
                
        //Region button click event handling
        ImageButton button_region = (ImageButton)findViewById(R.id.techniquepage_regions_btn);
        // Opens the region chooser popup.
        button_region.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {    				
    			showRegionsPopUp();	    	
    	}          
        });
        
        //Favourites button click event handling
        ImageButton button_favorites = (ImageButton)findViewById(R.id.techniquepage_favourites_btn);
        // Opens the favorites list popup.
        button_favorites.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
	    		showFavoritesList();
		}          
        });
        
        //Techniques button click event handling
        System.out.println("region id="+region_id);	
        button_techniques = (ImageButton)findViewById(R.id.techniquepage_techniques_btn);
        // Opens the list of techniques for the current region_id.
        button_techniques.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
    			showTechniqueList();
    		}          
        });
        
       
        //Video button click event handling
        ImageButton button_video = (ImageButton)findViewById(R.id.techniquepage_video_btn);
        button_video.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {	
    			System.out.println("directory path="+Utility.directory);		
    			// For videoLink "abc" this names the file abc.mp4 inside Utility.directory.
    			File f = new File(Utility.directory, videoLink+".mp4");
    			System.out.println("directory file="+f.exists());
    			System.out.println("directory file length="+f.length());	
    			System.out.println("Utility.fileBeingDownloaded="+Utility.fileBeingDownloaded);
    			// Playback needs a set directory and an existing file, and the file must not be
    			// the one named in Utility.fileBeingDownloaded; a file that exists but is still
    			// downloading falls to the next branch.
    			if(Utility.directory!=null && f.exists() && !Utility.fileBeingDownloaded.equals(videoLink)){	
    				// Cleared so that onStop, which runs when the player covers this page, keeps
    				// the page alive; onResume sets it back to true on return.
    				isHomePressed = false;						
	    			Bundle b = new Bundle();                 
	              	b.putString("VIDEO_URL", Utility.directory.getPath()+"/"+videoLink+".mp4");
	              	b.putString("TITLE", title);
	              	      
	    			Intent intent = new Intent(TechniquePage.this, VideoPlayer.class);	    				    			
	    			intent.putExtras(b);				
	    			startActivity(intent);
    			}       			
    			else if(Utility.fileBeingDownloaded.equals(videoLink)){
    				Utility.show_alert(TechniquePage.this, "This video file is being downloaded from server,Please try later");		   
    			}
	    		else
	    		{
		    		Utility.show_alert(TechniquePage.this, "Video file not available");	    			
	    		}	   	    		
			}          
        });
        
      //Instructions button click event handling
        ImageButton button_instructions = (ImageButton)findViewById(R.id.techniquepage_instructions_btn);
        button_instructions.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {							
			showInstructions();		
    	}
        });
     
      //Evidence button click event handling
        ImageButton button_evidence = (ImageButton)findViewById(R.id.techniquepage_evidence_btn);
        // Returns to the main screen with SHOW_POPUP set to true and finishes this page, so Back
        // from there will not land here.
        button_evidence.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View view) {	
    		isHomePressed = false;						
    		closePopUp();
			Bundle b = new Bundle();                 
          	b.putBoolean("SHOW_POPUP", true);                	     
			Intent intent = new Intent(TechniquePage.this, UpperExtremityMainScreen.class);	    				    			
			intent.putExtras(b);				
			startActivity(intent);
			finish();			    	
    	}          
        });  
      
        
        
        //get technique info from db
        getTechniqueData(technique_ID);
        
        // Runs after getTechniqueData, so the choice follows the region stored on the technique's
        // row rather than only the intent extra; any value other than "1" to "3" leaves the
        // layout's own background.
        if(region_id.equals("1")){
        	button_techniques.setBackgroundResource(R.drawable.elbowtechnique_btn);
        }
        else if(region_id.equals("2")){
        	button_techniques.setBackgroundResource(R.drawable.shouldertechnique_btn);
        }
        else if(region_id.equals("3")){
        	button_techniques.setBackgroundResource(R.drawable.wristtechnique_btn);
        }
        
        
        TextView title_txt = (TextView)findViewById(R.id.techniquepage_title_text);
		title_txt.setText(title);
		
		 // A PopupWindow cannot be shown before the activity window is attached, which has not
		 // happened during onCreate, so the instructions popup is posted to run after onCreate
		 // returns.
		 mHandler.postDelayed(mUpdateUITimerTask, 50);
	
    }      
  
    /**
     * Dismisses and forgets the popup only when it is showing, so repeated calls are harmless; a
     * popup that exists but is not showing stays referenced.
     */
    private void closePopUp(){
    	if (( popUp != null ) && popUp.isShowing()  )
    	{
    		 popUp.dismiss();
        	 popUp = null;
    	}
	}
	    
    /**
     * The message/rfc822 type limits the chooser to email-capable apps; the flag is cleared
     * because the mail app will cover this page.
     */
    private void sendEmail(){		
		isHomePressed= false;
		Intent email = new Intent(Intent.ACTION_SEND);        				
        email.putExtra(Intent.EXTRA_EMAIL, "");      
        email.putExtra(Intent.EXTRA_TEXT, "I've found this clinical OMT app very useful in my practice" +
        		 " and I think you may as well.Check out the OMT app for the Upper Extremity here:" +
        		 "        www.omtapps.example                    (see the link to app on our website for now,but actual link to app will be available very soon with next update)");
        email.putExtra(Intent.EXTRA_SUBJECT, "OMT Medical Application");
        email.setType("message/rfc822");        
                                      
		startActivity(email);        				
	}
	    
	/**
	 * The parameter shadows the field of the same name. The method reads columns 1 to 4 as region
	 * id, instructions HTML, video name and title, trimming all but the instructions. The do-while
	 * reads before it moves, so it relies on the returned cursor already being on its first row;
	 * with several rows the last one wins, and with none every field keeps its previous value.
	 */
	private void getTechniqueData(String technique_ID){
		DBAdapter db = new DBAdapter(this);			         	 
	   	db.open();		
		System.out.println("region_ID:" +region_id);
		//Query to get the technique's region, instructions, video and title
		 
		Cursor cursor_technique= db.getTechniqueData(technique_ID);
		
		if(cursor_technique.getCount()>0){
			do{						
				region_id = cursor_technique.getString(1).trim();
				instructions = cursor_technique.getString(2);
				videoLink = cursor_technique.getString(3).trim();
				title = cursor_technique.getString(4).trim();
				}while(cursor_technique.moveToNext());
		}
		System.out.println("instructions:" +instructions);
		System.out.println("videoLink:" +videoLink);
		// Cursor and adapter are closed in that order before returning, so the fields hold plain
		// strings and no live cursor.
		cursor_technique.close();
		db.close();	
	}
	
	/**
	 * Closes any open popup, then shows the other-apps layout at the bottom. It is created at
	 * 250x200 and then resized by update to the full display width and Utility.popUp_height at x
	 * 0, y 0.
	 */
	private void showOtherOMTPopup(){
		LayoutInflater layoutInflater  = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  	
		  View v = layoutInflater.inflate(R.layout.otheromt_app, null);
		  System.out.println("view created....");
		  
		  closePopUp();
		  popUp = new PopupWindow(v,250,200);
		  // Touches outside the popup are not delivered to it, so the popup stays until Done or
		  // another popup replaces it.
		  popUp.setOutsideTouchable(false);
		  popUp.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		  popUp.update(0,0,((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(),Utility.popUp_height);
		  
		  Button btn = (Button)v.findViewById(R.id.otheromt_app_done_btn);
			btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				closePopUp();					
			}
			});
			TextView spinetxt = (TextView)v.findViewById(R.id.otheromt_app_spine_btn);			
			spinetxt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opening the store page leaves the app, so the flag is cleared to keep this
					// page alive while it is covered.
					isHomePressed = false;
					startActivity(new Intent(Intent.ACTION_VIEW, 
			        Uri.parse("market://details?id=com.valvovia.android.spine"))); 					
				}
 	   		});
			
			TextView letxt = (TextView)v.findViewById(R.id.otheromt_app_lowerext_btn);			
			letxt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isHomePressed = false;
					startActivity(new Intent(Intent.ACTION_VIEW, 
			        Uri.parse("market://details?id=com.valvovia.android.omtle"))); 					
				}
 	   		});
	}
	
		 
	
	/**
	 * Every entry in the region chooser shares RegionClickHandler, which tells them apart by view
	 * id. Share sends the recommendation email, and Done closes the popup.
	 */
	private void showRegionsPopUp(){					
		  closePopUp();		  
		  LayoutInflater layoutInflater  = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  	
		  View v = layoutInflater.inflate(R.layout.regions, null);
		  System.out.println("view created....");
		  
		  TextView elbow = (TextView)v.findViewById(R.id.regions_elbowforearm_text);			
		  elbow.setOnClickListener(new RegionClickHandler());
		 
		  TextView shoulder = (TextView)v.findViewById(R.id.regions_shoulder_text);			
		  shoulder.setOnClickListener(new RegionClickHandler());
		  
		  TextView wrist = (TextView)v.findViewById(R.id.regions_wrist_hand_text);			
		  wrist.setOnClickListener(new RegionClickHandler());
		  
		  TextView myfavorites = (TextView)v.findViewById(R.id.regions_myfavorites_text);			
		  myfavorites.setOnClickListener(new RegionClickHandler());
		  
		  TextView otherbodyregions = (TextView)v.findViewById(R.id.regions_otherbodyregions_text);			
		  otherbodyregions.setOnClickListener(new RegionClickHandler());
		  
		  // Same sizing as the other-apps popup: a placeholder 250x200 that update widens to the
		  // display width at Utility.popUp_height.
		  popUp = new PopupWindow(v,250,200);
		  popUp.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		  popUp.update(0,0,((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(),Utility.popUp_height);
		  
		  Button btn_share = (Button)v.findViewById(R.id.regions_share_btn);
		  btn_share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//send email							
					sendEmail();	    	
						
				}          
			  });
			  
			  			  
			Button btn = (Button)v.findViewById(R.id.regions_done_btn);
			btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				closePopUp();					
			}
			});
	}
		 
	
	
	/**
	 * Posted once from onCreate with a 50 ms delay to open the instructions popup.
	 */
	private final Runnable mUpdateUITimerTask = new Runnable() {
        public void run() {
        	showInstructions();
        }
    };
	
			
	
	/**
	 * Shows the stored instructions HTML in a WebView inside a popup, with title, Done and Share
	 * buttons. It replaces any open popup, and its height is the display height minus 20, so an
	 * 800-pixel display gives 780.
	 */
	private void showInstructions(){
		
		
		closePopUp();
		
		LayoutInflater layoutInflater  = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  	
		 View v = layoutInflater.inflate(R.layout.technique, null);
		         
		WebView wv = (WebView)v.findViewById(R.id.technique_webview);        
        // JavaScript is allowed to run inside the instructions HTML.
        wv.getSettings().setJavaScriptEnabled(true);

        // Link taps are routed to IndicationsWebViewClient instead of being loaded in the WebView.
        wv.setWebViewClient(new IndicationsWebViewClient());
        
        // Renders the instructions string itself as the page content, with no base URL.
        wv.loadData(instructions, "text/html", "UTF-8");
		
        TextView technque_title = (TextView)v.findViewById(R.id.technique_title_text);
        technque_title.setText(title);
		
		Button btn = (Button)v.findViewById(R.id.technique_done_btn);
		btn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			closePopUp();					
		}
		});
		Button btn_share = (Button)v.findViewById(R.id.technique_share_btn);
		  btn_share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//send email							
					sendEmail();	    	
						
				}          
			  });
		 
			  
		  popUp = new PopupWindow(v,250,200);
		  popUp.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		  System.out.println("height=:"+ ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() );
		  popUp.update(0,0,((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(),((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - 20);
	}
	
	/**
	 * Returning true tells the WebView the link was handled, so it never navigates. Every link
	 * opens the same indications dialog whatever its URL.
	 */
	private class IndicationsWebViewClient extends WebViewClient {
        @Override
        //Links show the indications dialog instead of loading
        public boolean shouldOverrideUrlLoading(WebView view, String url) {        	
        	        	
        	System.out.println("URL :"+url);
            
        	Utility.showIndicationsDialog(TechniquePage.this);            
            return true;   // Yes, we used the link
        }
		
	  }  
	
	/**
	 * Builds the favorites popup in two passes: first the technique ids from the favorites table,
	 * then each id's technique row for its title in column 4. Row i takes its text from
	 * favoritesList and its view id from favorites_ID_List, so the two lists line up only while
	 * each favorite id yields exactly one technique row.
	 */
	private void showFavoritesList(){		
			final ArrayList<String> favorites_ID_List = new ArrayList<String>();
			final ArrayList<String> favoritesList = new ArrayList<String>();
			DBAdapter db = new DBAdapter(TechniquePage.this);				         	 
		   	db.open();	
			
			//Query to get the technique ids from favorites table
			 
			Cursor cursor_favorites= db.getFavoritesList();
			 // Like getTechniqueData, this reads before moving and relies on the cursor already
			 // being on its first row.
			 if (cursor_favorites.getCount() > 0)
				{
				   do {
					   System.out.println(" fav cursor count "+cursor_favorites.getCount() );
					   favorites_ID_List.add(cursor_favorites.getString(0));
				     } while (cursor_favorites.moveToNext());
					 	     
				}
			 cursor_favorites.close();	
			 
			 
			 // One query per favorite id, all on the adapter opened above, which is closed only
			 // after the loop.
			 for(int i=0;i<favorites_ID_List.size();i++){
				 //Query to get the all techniques from technique table for the favorites id retrieved earlier
				 
				 Cursor cursor_technique= db.getTechniqueData(favorites_ID_List.get(i));
				 if(cursor_technique.getCount()>0){
					 do{
						 favoritesList.add(cursor_technique.getString(4));//4 is index of technique column
					}while(cursor_technique.moveToNext());
				}
				 cursor_technique.close();
			 }
			 db.close();
			 LayoutInflater layoutInflater  = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  	
			  View v = layoutInflater.inflate(R.layout.favorites_lst, null);
			  System.out.println("view created....");
			  TextView techniqueslst_title = (TextView)v.findViewById(R.id.favorites_lst_title_text);
			  techniqueslst_title.setText("Favorites");
			  
			  
			  closePopUp();
			  // Layout: a white vertical column holding the inflated header, then a ScrollView
			  // wrapping a padded vertical column of rows, so long lists scroll under a fixed
			  // header.
			  LinearLayout layout = new LinearLayout(TechniquePage.this);
			  layout.setBackgroundColor(Color.WHITE);
			  layout.setOrientation(LinearLayout.VERTICAL);
			  
			  LinearLayout layout_btn = new LinearLayout(TechniquePage.this);
			  layout_btn.setPadding(10, 7, 7, 7);
			  layout_btn.setOrientation(LinearLayout.VERTICAL);
			 			  
			  
			  ScrollView scrll_layout = new ScrollView(TechniquePage.this);
			  scrll_layout.setScrollBarStyle(1);
        	  scrll_layout.setVerticalFadingEdgeEnabled(false);
			
			  
			  layout.addView(v);
			  Button btn_edit = (Button)v.findViewById(R.id.favorites_lst_edit_btn);			
			  // The edit button only explains that a long press removes an entry; the removal
			  // itself is done by favoritesOnLongClickHandler.
			  btn_edit.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {	
					Toast.makeText(TechniquePage.this, "Prolonged press on a technique will remove" +
							" it from the Favorites List", Toast.LENGTH_LONG).show();
					}
				});
				
			  
			  TextView[] tech_btn ;                           
			  ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			  
			  System.out.println("fav list size="+favoritesList.size());
			  // Empty case: a single placeholder row whose exact text favoritesClickHandler checks
			  // so that tapping it only closes the popup, and the edit button is disabled.
			  if(favoritesList.size()==0){
				  TextView btnempty;
				  btnempty = new TextView(TechniquePage.this); 
				  btnempty.setOnClickListener(new favoritesClickHandler());
				  btnempty.setText("No favorites to show");
				  btnempty.setClickable(true);
				  btnempty.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
				  btnempty.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				  btnempty.setCursorVisible(false);
				  btnempty.setPadding(5, 0, 0, 0);
				  btnempty.setTextColor(Color.BLACK);        					       					       				   					   
				  btnempty.setBackgroundResource(R.drawable.singleitem_btn);                  					         					         					                  				
				  layout_btn.addView(btnempty,params);	
				  btn_edit.setEnabled(false);
				  btn_edit.setBackgroundResource(R.drawable.edit_disabled);
			  }
			  else{
				  btn_edit.setEnabled(true);
				  btn_edit.setBackgroundResource(R.drawable.edit_btn);
				  
				  // Each row gets its favorite id as the view id through Integer.parseInt, so a
				  // non-numeric id throws NumberFormatException here.
				  tech_btn = new TextView[favoritesList.size()];				
				  for (int v_cnt = 0; v_cnt < favoritesList.size(); v_cnt++) {												   
					  tech_btn[v_cnt] = new TextView(TechniquePage.this); 
					  tech_btn[v_cnt].setOnClickListener(new favoritesClickHandler());
					  tech_btn[v_cnt].setOnLongClickListener(new favoritesOnLongClickHandler());
					  tech_btn[v_cnt].setText(favoritesList.get(v_cnt));
					  tech_btn[v_cnt].setId(Integer.parseInt(favorites_ID_List.get(v_cnt)));
					  tech_btn[v_cnt].setClickable(true);
					  tech_btn[v_cnt].setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
					  tech_btn[v_cnt].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					  tech_btn[v_cnt].setCursorVisible(false);
					  tech_btn[v_cnt].setPadding(5, 0, 0, 0);
					  tech_btn[v_cnt].setTextColor(Color.BLACK);
					                 					 
					  // Names longer than 38 characters are cut to their first 38 and followed by
					  // "...": a 45-character name shows as 41 characters, while a 38-character
					  // name is shown whole.
					  if(favoritesList.get(v_cnt).length()>38){  
				          tech_btn[v_cnt].setText(favoritesList.get(v_cnt).substring(0, 38)+"...");
					  }
					  else{
					       tech_btn[v_cnt].setText(favoritesList.get(v_cnt));
					  }			   
		    	  
					// Row backgrounds depend on position: one row gets singleitem; with three rows
					// they are top, center, bottom; with two, top and bottom.
					if(v_cnt==0 && favoritesList.size()==1){          	  
						  tech_btn[v_cnt].setBackgroundResource(R.drawable.singleitem_btn);                  
					  }
					else if(v_cnt==0){
						  tech_btn[v_cnt].setBackgroundResource(R.drawable.top_btn);                  
					  }
					else if(v_cnt==favoritesList.size()-1){
						  tech_btn[v_cnt].setBackgroundResource(R.drawable.bottom_btn);                  
					  }
					else{
						  tech_btn[v_cnt].setBackgroundResource(R.drawable.center_btn);		          
					  }
		    	  
					layout_btn.addView(tech_btn[v_cnt],params);
				  }
			  }
			  
			  scrll_layout.addView(layout_btn);
			  layout.addView(scrll_layout);	
			  
			  // Full display width and display height minus 20, like the instructions popup.
			  popUp = new PopupWindow(layout,250,200);
			  popUp.showAtLocation(layout, Gravity.BOTTOM, 0, 0);			  
			  popUp.update(0,0,((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(),((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - 20);
			  
			  
			  // Done is wired after the popup is shown; the header view is inside the popup, so
			  // the listener still applies.
			  Button btn = (Button)v.findViewById(R.id.favorites_lst_done_btn);
				btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					closePopUp();					
				}
				});
		}
	 
	
	/**
	 * Lists every technique of the current region_id, using column 0 as the id and the trimmed
	 * column 2 as the name. An empty region gives a popup with only its header and no placeholder
	 * row.
	 */
	private void showTechniqueList(){		
			 final ArrayList<String> technique_ID_List = new ArrayList<String>();
			 ArrayList<String> techniquenamesList = new ArrayList<String>();
					 
			DBAdapter db = new DBAdapter(TechniquePage.this);				         	 
		   	db.open();        	 
					
			//Query to get the all techniques,its id,instructions,videosources corresponding to region id
		 
			Cursor cursor_techniquelst= db.getTechniqueList(region_id);
			if (cursor_techniquelst.getCount() > 0)
			{
				 do {				   
					 technique_ID_List.add(cursor_techniquelst.getString(0));
					 techniquenamesList.add(cursor_techniquelst.getString(2).trim());
					 
			    } while (cursor_techniquelst.moveToNext());	
			    System.out.println("Technique : "+techniquenamesList);        			
			 }	
			cursor_techniquelst.close();
			db.close();	
			  
			LayoutInflater layoutInflater  = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  	
			  View v = layoutInflater.inflate(R.layout.technique_lst, null);
			  TextView techniqueslst_title = (TextView)v.findViewById(R.id.techniquelst_title_text);
			  // For region "Shoulder" the header reads "Shoulder Techniques"; a null region shows
			  // as "null Techniques".
			  techniqueslst_title.setText(region+" Techniques");
			  System.out.println("view created....");
			  
			  closePopUp();
			  LinearLayout layout = new LinearLayout(TechniquePage.this);
			  layout.setBackgroundColor(Color.WHITE);
			  layout.setOrientation(LinearLayout.VERTICAL);
			  
			  LinearLayout layout_btn = new LinearLayout(TechniquePage.this);
			  layout_btn.setPadding(10, 7, 7, 7);
			  layout_btn.setOrientation(LinearLayout.VERTICAL);
			 			  
			  
			  ScrollView scrll_layout = new ScrollView(TechniquePage.this);
			  scrll_layout.setScrollBarStyle(1);
       	      scrll_layout.setVerticalFadingEdgeEnabled(false);
			  
			  layout.addView(v);
			  
			  TextView[] tech_btn = new TextView[techniquenamesList.size()];

			  ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			  for (int v_cnt = 0; v_cnt < techniquenamesList.size(); v_cnt++) {												   
				  tech_btn[v_cnt] = new TextView(TechniquePage.this); 
				  // Tapping a row reloads the page through techniqueClickHandler.
				  tech_btn[v_cnt].setOnClickListener(new techniqueClickHandler());
				  if(techniquenamesList.get(v_cnt).length()>38){  
			          tech_btn[v_cnt].setText(techniquenamesList.get(v_cnt).substring(0, 38)+"...");
				  }
				  else{
				       tech_btn[v_cnt].setText(techniquenamesList.get(v_cnt));
				  }			   
	    	  
		           tech_btn[v_cnt].setClickable(true);
		           // The technique id becomes the view id, from which techniqueClickHandler
		           // rebuilds technique_ID.
		           tech_btn[v_cnt].setId(Integer.parseInt(technique_ID_List.get(v_cnt)));
		           tech_btn[v_cnt].setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		           tech_btn[v_cnt].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		           tech_btn[v_cnt].setCursorVisible(false);
		           tech_btn[v_cnt].setPadding(5, 0, 0, 0);
		           tech_btn[v_cnt].setTextColor(Color.BLACK);	        					       					       				   
	        	  
				  // Same positional backgrounds and 38-character cut as the favorites rows.
				  if(v_cnt==0 && techniquenamesList.size()==1){          	  
		        	  tech_btn[v_cnt].setBackgroundResource(R.drawable.singleitem_btn);                  
		          }
				  else if(v_cnt==0){
		        	  tech_btn[v_cnt].setBackgroundResource(R.drawable.top_btn);                  
		          }
				  else if(v_cnt==techniquenamesList.size()-1){
		        	  tech_btn[v_cnt].setBackgroundResource(R.drawable.bottom_btn);                  
		          }
				  else{
		        	  tech_btn[v_cnt].setBackgroundResource(R.drawable.center_btn);		          
		          }
	        	  
				  layout_btn.addView(tech_btn[v_cnt],params);
			  }
			  scrll_layout.addView(layout_btn);
			  layout.addView(scrll_layout);	
			  
			  popUp = new PopupWindow(layout,250,200);
			  popUp.showAtLocation(layout, Gravity.BOTTOM, 0, 0);			  
			  popUp.update(0,0,((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(),((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - 20);
			  
			  
			  Button btn = (Button)v.findViewById(R.id.techniquelst_done_btn);
				btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					closePopUp();					
				}
				});
		}
	 		
	/**
	 * Rebuilds technique_ID from the tapped row's view id and reloads the fields. It then
	 * refreshes the header title and reopens the instructions popup, which replaces the list.
	 */
	private class techniqueClickHandler implements View.OnClickListener {
		  public void onClick(View view) {
			  closePopUp();
		      TextView b1 = (TextView) view;
		      System.out.println("technique clicked="+b1.getText());
		      technique_ID = b1.getId()+"";
		      getTechniqueData(technique_ID);
		      
		      TextView title_txt = (TextView)findViewById(R.id.techniquepage_title_text);
		      title_txt.setText(title);
		      
		      showInstructions();
		}
	}
	
	/**
	 * Closes the popup first; the placeholder row is recognised only by its exact text. A real
	 * favorite loads like a technique row and also resets the techniques button background, since
	 * the favorite may belong to another region and getTechniqueData has updated region_id.
	 */
	private class favoritesClickHandler implements View.OnClickListener {
		  public void onClick(View view) {
		      TextView b1 = (TextView) view;
		      System.out.println("technique clicked="+b1.getText());
		      closePopUp();
		      if(!b1.getText().toString().equals("No favorites to show")){
			      System.out.println("technique clicked="+b1.getText());
			      System.out.println("technique id clicked="+b1.getId());
			      technique_ID = b1.getId()+"";
			      getTechniqueData(technique_ID);
			      
			      TextView title_txt = (TextView)findViewById(R.id.techniquepage_title_text);
			      title_txt.setText(title);
			      showInstructions();
	              
		          if(region_id.equals("1")){
		        	  button_techniques.setBackgroundResource(R.drawable.elbowtechnique_btn);
		          }
		          else if(region_id.equals("2")){
		        	  button_techniques.setBackgroundResource(R.drawable.shouldertechnique_btn);
		          }
		          else if(region_id.equals("3")){
		        	  button_techniques.setBackgroundResource(R.drawable.wristtechnique_btn);
		          }
	        }
		  }
	}
	
	/**
	 * Returning true consumes the long press, so the row's normal click does not also fire and
	 * load the technique.
	 */
	private class favoritesOnLongClickHandler implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			TextView b1 = (TextView) v;
		    System.out.println("technique long clicked="+b1.getText());
		    showDeleteTechniqueAlert(b1.getId()+"");				
			return true;
		}
		
	}
	
	/**
	 * Each region entry sets the id and display name and changes the techniques button before
	 * opening that region's list. The favorites and other-apps entries reuse those popups. Every
	 * branch's show method closes the region chooser itself.
	 */
	private class RegionClickHandler implements View.OnClickListener {
		  public void onClick(View view) {
		      if(view.getId() == R.id.regions_elbowforearm_text){
		    	  region_id = "1";
		    	  region = "Elbow/Forearm";
		    	  button_techniques.setBackgroundResource(R.drawable.elbowtechnique_btn);
		    	  showTechniqueList();
		      }
		      else if(view.getId() == R.id.regions_shoulder_text){
		    	  region_id = "2";
		    	  region = "Shoulder";
		    	  button_techniques.setBackgroundResource(R.drawable.shouldertechnique_btn);
		    	  showTechniqueList();
		      }
		      else if(view.getId() == R.id.regions_wrist_hand_text){
		    	  region_id = "3";
		    	  region = "Wrist/Hand";
		    	  button_techniques.setBackgroundResource(R.drawable.wristtechnique_btn);
		    	  showTechniqueList();
		          }
		      else if(view.getId() == R.id.regions_myfavorites_text){
		    	  showFavoritesList();
		          }
		      else if(view.getId() == R.id.regions_otherbodyregions_text){
				showOtherOMTPopup();
		          }
		      
		  }
		}
	
	/**
	 * Asks for confirmation before deleting; the dialog cannot be cancelled with Back. After OK, a
	 * count of 0 from deleteFavoriteTechnique means nothing was removed and is only logged. Any
	 * other count rebuilds the favorites popup, which closes the list still showing behind the
	 * dialog.
	 */
	private void showDeleteTechniqueAlert(final String techniqueid){
		new AlertDialog.Builder(this)
	    .setCancelable(false)
		.setTitle("Alert!")
		.setMessage("Are you sure you want to remove this technique from the Favorites List?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {				        	
			   System.out.println("ok");
			   long id;	             
		       DBAdapter db = new DBAdapter(TechniquePage.this);				         	 
		       db.open();
		       id = db.deleteFavoriteTechnique(techniqueid);           	 
		       db.close();	             
		       System.out.println("ret id="+id); 
		       if (id == 0)
		       {
		           System.out.println("Data Could not deleted from database");	              
		       }
		       else
		       {	        	
		    	   showFavoritesList();
		       }	            
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {         
				System.out.println("cancel");
			}
		})
		.show();
	}
	
	/**
	 * Back closes the popup, clears the flag, starts the main screen and finishes this page.
	 * super.onKeyDown is never called, so the activity's default key handling does not run, and
	 * false reports every key as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back returns to the main screen
       switch (keyCode) {
           case KeyEvent.KEYCODE_BACK:
           	closePopUp();
           	isHomePressed = false;
   			Intent i = new Intent(TechniquePage.this, UpperExtremityMainScreen.class);					
   			startActivity(i);
   			finish();                   
               break;
       }
       return false;
    }
     
	/**
	 * Also runs on first start, so the flag is true whenever this page is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Back on this page after a video, email or store page: leaving the app closes it again
		isHomePressed = true;
	}

	/**
	 * Clearing the flag after finish keeps any further onStop before the next onResume from
	 * acting.
	 */
	@Override
	protected void onStop() {		
		super.onStop();	
		// Leaving the app (not navigating within it) closes this page
		if(isHomePressed){						
			closePopUp();
			finish();
			isHomePressed= false;	
		}
	
    }
	/**
	 * Android calls this only for changes the manifest declares it handles; for those the activity
	 * is not recreated, so the fields and any open popup survive.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("onConfigurationChanged");
	}	
	
}
