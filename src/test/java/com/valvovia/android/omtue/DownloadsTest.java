/*
 * Tests the video download path end to end: the main screen's download prompt,
 * VideoDownloadService fetching files, resuming an interrupted run, cleanup at shutdown, the
 * progress dialog, and playback from a technique page. Downloads are served by a local HTTP
 * server, reached through the JVM proxy properties. Each test gets fresh served and videos
 * folders, and pointing Utility.directory at videos makes the app read and write there. The server
 * and proxy settings are cleared after each test so that no later test routes through a closed
 * port.
 */
package com.valvovia.android.omtue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvovia.android.utility.Utility;

import host.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

public class DownloadsTest extends AppRun {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * served holds what the local server offers; videos plays the device's video folder.
	 */
	private File served, videos;
	private MediaServer server;

	@Before
	public void folders() throws Exception {
		served = temp.newFolder("served");
		videos = temp.newFolder("videos");
		// Clearing and refilling gives every test the same static list, 38 entries going by the
		// "(15/38)" progress message.
		Utility.FilesToDownload.clear();
		Utility.populateFilesToDownload();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static SharedPreferences preferences() {
		return app().getSharedPreferences("MY_PREFERENCE", 0);
	}

	/** The app's HTTP proxy setting points at port on this machine. */
	private static void proxy(int port) {
		// HttpURLConnection honors these properties, so every plain HTTP request goes to this port
		// whatever host its URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port + "");
	}

	private static File video(File folder, String name, int size) throws Exception {
		File file = new File(folder, name + ".mp4");
		byte[] bytes = new byte[size];
		// Each byte depends on its index and the name's length, so the files differ from one
		// another and a copy off by one byte fails assertArrayEquals. For a nine-letter name,
		// bytes 0 and 1 are 9 and 16.
		for (int i = 0; i < size; i++)
			bytes[i] = (byte) (i * 7 + name.length());
		Files.write(file.toPath(), bytes);
		return file;
	}

	private static void storage(int availableBlocks) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sets total, free and available block counts alike. As the first test shows, 50000 passes
		// the app's space check and 1000 fails it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), availableBlocks, availableBlocks, availableBlocks);
	}

	private static TextView promptMessage() {
		return latestDialog().findViewById(R.id.download_dialog_message);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Tries up to 100 times at 50 ms apart, about 5 s, idling the looper each time so the
		// handler that updates the dialog gets to run; the final assert fails if the condition
		// never held.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the download service as the system would, until its download loop ends. */
	private static VideoDownloadService download() throws Exception {
		// startCommand(0, 1) delivers onStartCommand with flags 0 and startId 1. The join waits up
		// to 20 s on the service's outer_thread, so the asserts see the state its loop ends in.
		VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class).create().startCommand(0, 1).get();
		((Thread) ReflectionHelpers.getField(service, "outer_thread")).join(20000);
		return service;
	}

	@Test
	public void downloadPromptStartsTheServiceOrSaysWhyNot() throws Exception {
		storage(50000);
		UpperExtremityMainScreen main = mainScreen();
		assertTrue(promptMessage().getText().toString().startsWith("The application will now download the videos"));
		assertTrue(Utility.directory.getPath().endsWith("/OMT_UE"));
		click(latestDialog(), R.id.download_dialog_okbtn);
		assertTrue(preferences().getBoolean("VIDEO_DOWNLOAD_STARTED", false));
		assertEquals(VideoDownloadService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		// Clearing the preferences drops VIDEO_DOWNLOAD_STARTED, so the next main screen prompts
		// again.
		preferences().edit().clear().commit();
		offline();
		main = mainScreen();
		click(latestDialog(), R.id.download_dialog_okbtn);
		assertEquals("Network Unavailable, Could not start downloading", message(latestAlert()));
		assertNull(shadowOf(main).getNextStartedService());

		// With too little space, the prompt says so and leaves only OK enabled, which just closes
		// it without starting the service.
		storage(1000);
		main = mainScreen();
		Dialog prompt = latestDialog();
		assertTrue(promptMessage().getText().toString().startsWith("There is insufficient space on external storage"));
		assertFalse(prompt.findViewById(R.id.download_dialog_cancelbtn).isEnabled());
		click(prompt, R.id.download_dialog_okbtn);
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void serviceDownloadsTheServedVideosAndSkipsThoseItHas() throws Exception {
		// Only these two files are served, and elbow_mvm is already in videos at 10 bytes. The
		// service must fetch both served files, leave the present file untouched, and end with
		// DOWNLOADING_FILENAME naming the radiocarpal file.
		File first = video(served, "elbow_flexion_distraction", 20000);
		File last = video(served, "radiocarpal_lateral_transverse_glide", 9000);
		File had = video(videos, "elbow_mvm", 10);
		server = new MediaServer(served, 0);
		proxy(server.port());
		Utility.directory = videos;

		download();
		assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(videos, first.getName()).toPath()));
		assertArrayEquals(Files.readAllBytes(last.toPath()), Files.readAllBytes(new File(videos, last.getName()).toPath()));
		assertEquals(10, had.length());
		assertEquals(2, preferences().getInt("NUM_OF_DOWLOADEDFILES", 0));
		assertEquals(videos.getPath(), preferences().getString("VIDEOS_DIRECTORY", ""));
		assertTrue(preferences().getBoolean("IS_FILEDOWNLOADED", false));
		assertEquals("radiocarpal_lateral_transverse_glide", preferences().getString("DOWNLOADING_FILENAME", ""));
		// Three files: the two fetched plus the one already there; nothing is left behind for
		// entries the server does not have.
		assertEquals(3, videos.list().length);
	}

	@Test
	public void serviceStopsWhenTheServerIsOutOfReachOrATransferIsCutOff() throws Exception {
		// Binding to port 0 and closing again yields a local port that nothing listens on, so
		// connections to it are refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		proxy(closed);
		Utility.directory = videos;
		// The service stops itself when the server cannot be reached, marks the network
		// unavailable and writes no file.
		assertTrue(shadowOf(download()).isStoppedBySelf());
		assertFalse(Utility.isNetworkAvailable);
		assertEquals(0, videos.list().length);

		try (ServerSocket cutOff = new ServerSocket(0)) {
			proxy(cutOff.getLocalPort());
			// The fake server reads the request, promises 50000 bytes, sends only 1000, then
			// closes, cutting the transfer short.
			new Thread(() -> {
				try (Socket client = cutOff.accept(); OutputStream out = client.getOutputStream()) {
					client.getInputStream().read(new byte[8192]);
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 50000\r\n\r\n".getBytes());
					out.write(new byte[1000]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			// The first half left this false; resetting it lets the next assert show that the
			// cut-off sets it again.
			Utility.isNetworkAvailable = true;
			download();
		}
		assertFalse(Utility.isNetworkAvailable);
		// After the cut-off, the partial file is gone, fileBeingDownloaded is cleared and the
		// downloaded count stays at 0.
		assertEquals("", Utility.fileBeingDownloaded);
		assertEquals(0, videos.list().length);
		assertEquals(0, preferences().getInt("NUM_OF_DOWLOADEDFILES", 0));
	}

	@Test
	public void showProgressFollowsTheDownload() throws Exception {
		UpperExtremityMainScreen main = home();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(0).isVisible());

		// Fakes a transfer in progress: file 15, 100 of 400 KB. The dialog must show "(15/38)"
		// with progress 100 of max 400.
		Utility.fileBeingDownloaded = "gh_pa_prone";
		Utility.currentDownloadingFileNum = 15;
		Utility.downloadingFileLengthInKb = 400;
		Utility.filesizeInKb = 100;
		// The menu item with id 1 opens the progress dialog, which keeps refreshing from Utility
		// and the preferences.
		shadowOf(main).clickMenuItem(1);
		ProgressDialog progress = (ProgressDialog) latestDialog();
		await(() -> "Downloading gh_pa_prone.mp4 (15/38)".equals(shadowOf(progress).getMessage().toString()));
		assertEquals(100, progress.getProgress());
		assertEquals(400, progress.getMax());

		// A count of 38, the whole list, switches the dialog to the completion message.
		preferences().edit().putInt("NUM_OF_DOWLOADEDFILES", 38).commit();
		await(() -> "All video files have been downloaded successfully.".equals(shadowOf(progress).getMessage().toString()));
		// Back closes the dialog but leaves the main screen running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(progress.isShowing());
		assertFalse(main.isFinishing());

		menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		// Menu item 0 is hidden once all 38 files are in, and with 5 files and no network it stays
		// hidden.
		assertFalse(menu.getItem(0).isVisible());
		preferences().edit().putInt("NUM_OF_DOWLOADEDFILES", 5).commit();
		offline();
		main.onPrepareOptionsMenu(menu);
		assertFalse(menu.getItem(0).isVisible());
	}

	@Test
	public void aLaterStartResumesTheDownload() throws Exception {
		// A 100-byte leftover named by DOWNLOADING_FILENAME, with IS_FILEDOWNLOADED false and a
		// count of 3, marks an interrupted run. Opening the main screen must delete the leftover,
		// set the current number to 3 + 1 = 4 and restart the service.
		File partial = video(videos, "druj_ap_pa", 100);
		preferences().edit().putBoolean("VIDEO_DOWNLOAD_STARTED", true).putString("VIDEOS_DIRECTORY", videos.getPath())
				.putInt("NUM_OF_DOWLOADEDFILES", 3).putBoolean("IS_FILEDOWNLOADED", false)
				.putString("DOWNLOADING_FILENAME", "druj_ap_pa").commit();
		UpperExtremityMainScreen main = mainScreen();
		assertEquals(videos, Utility.directory);
		assertFalse(partial.exists());
		assertEquals(4, Utility.currentDownloadingFileNum);
		assertEquals(VideoDownloadService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		// At 38 there is nothing left to resume, so no service starts.
		preferences().edit().putInt("NUM_OF_DOWLOADEDFILES", 38).commit();
		main = mainScreen();
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void shutdownDeletesTheFileBeingDownloaded() throws Exception {
		File partial = video(videos, "wrist_flexion", 100);
		Utility.directory = videos;
		Utility.fileBeingDownloaded = "wrist_flexion";
		// The broadcast reaches ShutDownReceiver through the manifest, and idle(0) delivers it.
		app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		idle(0);
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(ShutDown_Service.class.getName(), started.getComponent().getClassName());

		// Runs the service with the very intent the receiver started, as the system would.
		Robolectric.buildService(ShutDown_Service.class, started).create().startCommand(0, 1);
		assertFalse(partial.exists());
		assertEquals("", Utility.fileBeingDownloaded);
	}

	@Test
	public void videoButtonPlaysADownloadedFileOrSaysWhyNot() throws Exception {
		// Elbow technique 2 goes through four cases in turn: no folder set, a folder without the
		// file, the file still being downloaded, and the file ready. Only the last opens
		// VideoPlayer, with the file's path and the technique's title.
		TechniquePage page = technique(home(), R.id.omtUE_elbow_btn, 2);
		click(page, R.id.techniquepage_video_btn);
		assertEquals("Video file not available", message(latestAlert()));

		Utility.directory = videos;
		click(page, R.id.techniquepage_video_btn);
		assertEquals("Video file not available", message(latestAlert()));

		File file = video(videos, "radial_head_anterior_posterior", 100);
		Utility.fileBeingDownloaded = "radial_head_anterior_posterior";
		click(page, R.id.techniquepage_video_btn);
		assertEquals("This video file is being downloaded from server,Please try later", message(latestAlert()));

		Utility.fileBeingDownloaded = "";
		click(page, R.id.techniquepage_video_btn);
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(file.getPath(), play.getStringExtra("VIDEO_URL"));
		assertEquals("Radial Head Anterior Posterior", play.getStringExtra("TITLE"));
	}

	/** The player as the technique page's Video button opens it, once its surface exists. */
	private VideoPlayer player() throws Exception {
		Utility.directory = videos;
		video(videos, "elbow_mvm", 100);
		TechniquePage page = technique(home(), R.id.omtUE_elbow_btn, 6);
		click(page, R.id.techniquepage_video_btn);
		VideoPlayer player = (VideoPlayer) next(page);
		SurfaceView surface = player.findViewById(R.id.surface_view);
		// Robolectric's fake surface never calls its callbacks, so the test calls surfaceCreated
		// itself; the player waits for this before it plays.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		return player;
	}

	@Test
	public void playerPlaysTheFileWithItsControlsUntilClosed() throws Exception {
		// Gives every source a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoPlayer player = player();
		MediaPlayer mp = ReflectionHelpers.getField(player, "mp");
		assertTrue(mp.isPlaying());
		assertEquals(AudioManager.STREAM_MUSIC, shadowOf(mp).getTheAudioStreamType());
		idle(1000);
		PopupWindow title = ReflectionHelpers.getField(player, "Popup");
		assertEquals("Elbow Mvm", ((TextView) title.getContentView().findViewById(R.id.videoflash_title_text)).getText().toString());

		// A touch on the surface brings up the control popup; Pause toggles between pausing and
		// resuming, and Stop closes the player.
		player.findViewById(R.id.surface_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		PopupWindow controls = ReflectionHelpers.getField(player, "Popup_control");
		click(controls.getContentView().findViewById(R.id.pause_btn));
		assertFalse(mp.isPlaying());
		click(controls.getContentView().findViewById(R.id.pause_btn));
		assertTrue(mp.isPlaying());
		click(controls.getContentView().findViewById(R.id.stop_btn));
		assertTrue(player.isFinishing());

		player = player();
		player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(player.isFinishing());
		// Once back has closed the player, the delayed title popup is never created, so the field
		// stays null.
		idle(1000);
		assertNull(ReflectionHelpers.getField(player, "Popup"));

		// A 3000 ms clip: after 3500 ms of looper time, playback has completed and the player
		// closes itself.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		player = player();
		assertFalse(player.isFinishing());
		idle(3500);
		assertTrue(player.isFinishing());
	}

	@Test
	public void playerThatCannotDecodeTheFileCloses() throws Exception {
		// With no media info for any source, the file cannot be prepared, and the player must
		// finish rather than stay open.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		assertTrue(player().isFinishing());
	}
}
