/*
 * Plays a local video file, named by an intent extra, full screen on a SurfaceView, with a title
 * popup and a control bar that opens on touch. Surface creation starts playback: surfaceCreated
 * calls playVideo, which builds and prepares the MediaPlayer and then starts it, or ends the
 * activity through onCompletion if that fails. One Handler shows the title popup after one second
 * and closes both popups after five, and each touch that opens the bar pushes that closing back.
 * The flags isPlaying and isHomePressed are shared by the buttons, the back key, completion and
 * onStop.
 */
package com.valvovia.android.omtue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoPlayer extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	/**
	 * Created in playVideo once the surface exists and null before that, which the null checks in
	 * the touch, key and stop handlers cover.
	 */
	private MediaPlayer mp;
	private SurfaceView mPreview;
    private SurfaceHolder holder;
    private Button mStop, mPause;
    private String url = "";
    private PopupWindow Popup = null, Popup_control = null;
    private String title = "";
    /**
     * Becomes true only after prepare and start both succeed; it picks the icon of the pause
     * button and what a press of it does.
     */
    private boolean isPlaying = false;
    private final Handler mHandler = new Handler();
    // Stays true until the player is closed on purpose, so onStop only cleans up when the activity is left otherwise
    private boolean isHomePressed = true;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
            
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.videoplayer);
	        
	        // Without extras, the title and the path keep their initial values.
	        Bundle b = getIntent().getExtras();
	        if (b != null) {
	        	title = b.getString("TITLE");
	        	url = b.getString("VIDEO_URL");
	        	System.out.println("videoLink:" + url);
	        }
	        
	        mPreview = (SurfaceView)findViewById(R.id.surface_view);
	        mPreview.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// While the bar is showing, a touch does nothing here but is still consumed by
					// the return below.
					if (Popup_control == null || !Popup_control.isShowing()) {
				        LayoutInflater inflater = (LayoutInflater) getSystemService(
			                      Context.LAYOUT_INFLATER_SERVICE);
			              
				        View layout = inflater.inflate(R.layout.mediaplayer_controls,null);
					      	    
			            if (Popup_control != null && Popup_control.isShowing()) {
			            
			            	Popup_control.dismiss();
			            	Popup_control = null;
			            }
			            
				        // Created at zero size, then resized by update to the full display width
				        // and 50 pixels high, anchored at the bottom.
				        Popup_control = new PopupWindow(layout,0,0);
				        Popup_control.setOutsideTouchable(false);
				        Popup_control.showAtLocation(layout, Gravity.BOTTOM, 20, 20);
				        Popup_control.update(0, 0, ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(), 50);
				      	      	        
				        
				        mPause = (Button) layout.findViewById(R.id.pause_btn);
				        mStop = (Button) layout.findViewById(R.id.stop_btn);
				        
				        // The bar is inflated again on each opening, so its icon is set here from
				        // the current state.
				        if (isPlaying) {
				        	mPause.setBackgroundResource(R.drawable.pause_btn);
				        } else {
				        	mPause.setBackgroundResource(R.drawable.play_btn);
				        }
				        
				        mPause.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (isPlaying) {
									mPause.setBackgroundResource(R.drawable.play_btn);
									
									if (mp != null) {
										mp.pause();
										isPlaying = false;
									}
									
								} else {
									mPause.setBackgroundResource(R.drawable.pause_btn);
									
									if (mp != null) {
										mp.start();
										isPlaying = true;
									}
								}
							}
						});
				        
				        mStop.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Clearing isHomePressed before finish keeps onStop, which follows
								// as the activity finishes, from stopping and releasing the player
								// a second time.
								if (mp != null) {
									mp.stop();
									mp.release();
									mPause.setBackgroundResource(R.drawable.play_btn);
									isPlaying = false;
									isHomePressed =false;
									
									closePopUps();
									VideoPlayer.this.finish();
								}
								
							}
						});
				      	      	
				        
				        // Every touch that opens the controls moves the dismissal to 5 seconds
				        // later, which closes both the title and the control popups.
				        mHandler.removeCallbacks(mDismissPopup);
				        mHandler.postDelayed(mDismissPopup, 5000);  
					}
				    
					
					return true;
				}
			});
	        // Timers from onCreate: the title appears after 1 second, and both popups close after
	        // 5 seconds unless a touch reschedules the closing.
	        mHandler.postDelayed(mShowPopup, 1000);
	        mHandler.postDelayed(mDismissPopup, 5000);

	        
	        holder = mPreview.getHolder();
	        holder.addCallback(this);
	        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        holder.setFixedSize(mPreview.getWidth(), mPreview.getHeight());
	}

	private final Runnable mShowPopup = new Runnable() {
		@Override
		public void run() {
	    LayoutInflater inflater = (LayoutInflater) getSystemService(
	                      Context.LAYOUT_INFLATER_SERVICE);
	    
	    View layout = inflater.inflate(R.layout.videoflash,null);
	    
	    TextView titletxt = (TextView) layout.findViewById(R.id.videoflash_title_text);
	    titletxt.setText(title);
	    
	    Popup = new PopupWindow(layout,0,0);
	    Popup.setOutsideTouchable(false);
	    Popup.showAtLocation(layout, Gravity.TOP, 20, 20);
	    // Same sizing as the control bar, but placed at the top with a vertical offset of 18.
	    Popup.update(0, 18, ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(), 50);
		}
	};

	private final Runnable mDismissPopup = new Runnable() {
	    @Override
	    public void run() {
	    	VideoPlayer.this.closePopUps();
	    }
	};

	/**
	 * Each path that calls finish calls this first, so no popup is left over the closing window.
	 */
	private void closePopUps() {
		
		// Each popup is nulled after dismissal so later checks treat it as gone. A title popup
		// still waiting for its first second is not shown any more.
		mHandler.removeCallbacks(mShowPopup);
		if (Popup != null && Popup.isShowing()) {
			Popup.dismiss();
			Popup = null;
		}
		
		if (Popup_control != null && Popup_control.isShowing()) {
			Popup_control.dismiss();
			Popup_control = null;
		}
	}
	
	private void playVideo() {
		
		
		// setDisplay needs a live surface holder, which is why playback starts from surfaceCreated
		// and not from onCreate.
		mp = new MediaPlayer();
		mp.setDisplay(holder);
		mp.setOnCompletionListener(this);
		mp.setOnPreparedListener(this);
	    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

	    FileInputStream in = null;
	    try {
			// The extra is opened as a local file path, and its descriptor is handed to the
			// player, which keeps its own copy, so the stream is closed once prepare has run.
			in = new FileInputStream(url);
			mp.setDataSource(in.getFD());
			// prepare is synchronous, so playback can start on the next line and onPrepared only
			// logs.
			mp.prepare();
			mp.start();
			// Any caught exception skips this assignment, leaving isPlaying false for the check
			// after the finally block.
			isPlaying = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    
	    // A file that could not be opened or prepared ends the player as the end of a video does.
	    if (!isPlaying) {
	    	onCompletion(mp);
	    }
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		System.out.println("onCompletion called");
		if (mp != null) {
			mp.release();
		}
		isHomePressed = false;
		closePopUps();
		finish();
	}


	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		System.out.println("onPrepared called");
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		System.out.println("onError called");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		System.out.println("surface created");
		// Each time the surface is created, a new player is built and the video starts again from
		// its beginning.
		playVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		System.out.println("surface changed");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		System.out.println("surface destroyed");


	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back stops and releases the player, clears isHomePressed and finishes; any other key
		// returns false with no action here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isHomePressed = false;
			
			if (mp != null) {
				mp.stop();
				mp.release();
			}
			closePopUps();
			VideoPlayer.this.finish();

	    }

		return false;
	}

	@Override
	protected void onStop(){
		super.onStop();
		
		// Still true only when none of the close paths ran, such as when the activity is left for
		// another app; it then stops and releases the player and finishes itself, and resets the
		// flag so a later onStop does nothing.
		if (isHomePressed) {
			if (mp != null) {
				mp.stop();
				mp.release();
			}
			closePopUps();
			VideoPlayer.this.finish();
			isHomePressed = false;

		}
	}
	

	
}
