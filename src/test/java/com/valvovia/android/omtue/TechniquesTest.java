/*
 * Tests how techniques are found, shown and kept as favorites: region lists on the main screen,
 * the favorites list with its editing, evidence summaries and their links, the technique page's
 * popups, and the database rows behind them. List rows take their technique id as their view id,
 * which is why findViewById with a plain number picks a row. Every test starts at home(), so each
 * technique page is reached as a user would reach it.
 */
package com.valvovia.android.omtue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvovia.android.database.DBAdapter;
import com.valvovia.android.utility.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TechniquesTest extends AppRun {

	/** The texts of the rows in a list popup, in order. */
	private static List<String> rows(View popUp) {
		List<String> texts = new ArrayList<>();
		// The popup's second child holds a container whose first child has one TextView per row,
		// in order.
		ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) popUp).getChildAt(1)).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		return texts;
	}

	private static String title(TechniquePage page) {
		return ((TextView) page.findViewById(R.id.techniquepage_title_text)).getText().toString();
	}

	private static int techniquesButtonArt(TechniquePage page) {
		// getCreatedFromResId returns the drawable resource the background came from, which
		// identifies the region's art.
		return shadowOf(page.findViewById(R.id.techniquepage_techniques_btn).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aRegionListsItsTechniquesAndARowOpensOne() throws Exception {
		UpperExtremityMainScreen main = home();
		click(main, R.id.omtUE_shoulder_btn);
		List<String> shoulder = rows(popUpView(main));
		// Shoulder has 16 techniques; its row with id 8 must open technique 8 with REGION_ID 2,
		// and the main screen finishes on opening it.
		assertEquals(16, shoulder.size());
		assertEquals("Acromioclavicular Anterior Posterior", shoulder.get(0));
		assertEquals("Shoulder Techniques",
				((TextView) popUpView(main).findViewById(R.id.techniquelst_title_text)).getText().toString());

		click(popUpView(main).findViewById(8));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("8", open.getStringExtra("TECHNIQUE_ID"));
		assertEquals("2", open.getStringExtra("REGION_ID"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void favoritesListOpensEditsAndDeletes() throws Exception {
		UpperExtremityMainScreen main = home();
		click(main, R.id.omtUE_favourites_btn);
		// An empty favorites list shows one placeholder row and disables Edit.
		assertEquals(List.of("No favorites to show"), rows(popUpView(main)));
		assertFalse(popUpView(main).findViewById(R.id.favorites_lst_edit_btn).isEnabled());

		TechniquePage page = technique(main, R.id.omtUE_elbow_btn, 2);
		click(page, R.id.techniquepage_addtofavorite_btn);
		// Back from the technique page starts a fresh main screen, so the favorites list is read
		// again from the database.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		main = (UpperExtremityMainScreen) next(page);
		click(main, R.id.omtUE_favourites_btn);
		assertEquals(List.of("Radial Head Anterior Posterior"), rows(popUpView(main)));
		click(popUpView(main).findViewById(R.id.favorites_lst_edit_btn));
		assertEquals("Prolonged press on a technique will remove it from the Favorites List", ShadowToast.getTextOfLatestToast());

		// A long press on the row with id 2 asks for confirmation; the positive button removes the
		// favorite and the list redraws with the placeholder.
		popUpView(main).findViewById(2).performLongClick();
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(List.of("No favorites to show"), rows(popUpView(main)));

		click(popUpView(main).findViewById(R.id.favorites_lst_done_btn));
		// Home also returns to the main screen, and the favorite row with id 3 opens technique 3.
		page = technique(main, R.id.omtUE_elbow_btn, 3);
		click(page, R.id.techniquepage_addtofavorite_btn);
		click(page, R.id.techniquepage_home_btn);
		main = (UpperExtremityMainScreen) next(page);
		click(main, R.id.omtUE_favourites_btn);
		click(popUpView(main).findViewById(3));
		assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("TECHNIQUE_ID"));
	}

	@Test
	public void evidenceShowsARegionsSummaryAndItsLinks() throws Exception {
		UpperExtremityMainScreen main = home();
		click(main, R.id.omtUE_evidence_btn);
		assertEquals(Utility.popUp_height, popUp(main).getHeight());
		click(popUpView(main).findViewById(R.id.evidences_wrist_hand_text));
		View evidence = popUpView(main);
		// The expected title includes four leading spaces, matching the view's text exactly.
		assertEquals("    Wrist/Hand Evidence", ((TextView) evidence.findViewById(R.id.evidence_title_text)).getText().toString());
		WebView page = evidence.findViewById(R.id.evidence_webview);
		String html = shadowOf(page).getLastLoadData().data;
		assertTrue(html.contains("Wrist/Hand Evidence"));

		// Takes the first href in the loaded evidence HTML; opening it must pass that URL and a
		// title built from it.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(link.find());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(link.group(1), open.getStringExtra("URL"));
		assertEquals("Wrist  Hand  Placeholder  Reference", open.getStringExtra("TITLE"));

		View bar = evidence.findViewById(R.id.evidence_linearlayout);
		// The bar stays hidden until the WebView is touched.
		assertFalse(bar.isShown());
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(bar.isShown());
		click(evidence.findViewById(R.id.evidence_creicon));
		assertEquals("market://details?id=com.valvovia.android.core", shadowOf(main).getNextStartedActivity().getDataString());

		offline();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
		assertEquals("You lost your Internet connection. Please connect to Internet", message(latestAlert()));
		// No activity starts while offline; getNextStartedActivity returns null here because
		// earlier intents were already taken from the queue.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aTechniquePageShowsItsTechniqueAndReturnsHome() throws Exception {
		// Technique 30 is in the wrist/hand list; its page shows the wrist art and opens the
		// instructions popup with the same title.
		TechniquePage page = technique(home(), R.id.omtUE_wristhand_btn, 30);
		assertEquals("Radial Deviation", title(page));
		assertEquals(R.drawable.wristtechnique_btn, techniquesButtonArt(page));
		assertEquals("Radial Deviation", ((TextView) popUpView(page).findViewById(R.id.technique_title_text)).getText().toString());

		click(page, R.id.techniquepage_home_btn);
		assertEquals(UpperExtremityMainScreen.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		// A second page checks that Back both returns to the main screen and closes the
		// instructions popup.
		page = technique(home(), R.id.omtUE_wristhand_btn, 30);
		PopupWindow instructions = popUp(page);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(UpperExtremityMainScreen.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertFalse(instructions.isShowing());
	}

	@Test
	public void addToFavoritesStoresATechniqueOnce() throws Exception {
		TechniquePage page = technique(home(), R.id.omtUE_elbow_btn, 1);
		click(page, R.id.techniquepage_addtofavorite_btn);
		assertEquals("Technique has been added to favorites.", message(latestAlert()));
		click(page, R.id.techniquepage_addtofavorite_btn);
		assertEquals("Technique already exists in favorites.", message(latestAlert()));

		// A separate adapter on the same database file finds one row, so the second add did not
		// insert again.
		DBAdapter db = new DBAdapter(page).open();
		Cursor favorites = db.getFavoritesList();
		assertEquals(1, favorites.getCount());
		favorites.close();
		db.close();
	}

	@Test
	public void regionsPopUpListsARegionAndTheOtherChoices() throws Exception {
		TechniquePage page = technique(home(), R.id.omtUE_elbow_btn, 1);
		click(page, R.id.techniquepage_regions_btn);
		assertEquals(Utility.popUp_height, popUp(page).getHeight());
		click(popUpView(page).findViewById(R.id.regions_shoulder_text));
		// Choosing shoulder swaps the list and the Techniques button art on the same page, without
		// opening a new activity.
		assertEquals(16, rows(popUpView(page)).size());
		assertEquals(R.drawable.shouldertechnique_btn, techniquesButtonArt(page));

		click(page, R.id.techniquepage_regions_btn);
		click(popUpView(page).findViewById(R.id.regions_myfavorites_text));
		assertEquals("Favorites", ((TextView) popUpView(page).findViewById(R.id.favorites_lst_title_text)).getText().toString());
		assertEquals(List.of("No favorites to show"), rows(popUpView(page)));

		click(page, R.id.techniquepage_regions_btn);
		click(popUpView(page).findViewById(R.id.regions_otherbodyregions_text));
		assertTrue(popUpView(page).findViewById(R.id.otheromt_app_spine_btn).isShown());

		click(page, R.id.techniquepage_regions_btn);
		PopupWindow regions = popUp(page);
		click(popUpView(page).findViewById(R.id.regions_done_btn));
		assertFalse(regions.isShowing());
	}

	@Test
	public void aRowOfTheTechniquesListLoadsThatTechnique() throws Exception {
		TechniquePage page = technique(home(), R.id.omtUE_elbow_btn, 1);
		click(page, R.id.techniquepage_techniques_btn);
		// Elbow has 6 techniques; the row with id 5 reloads the page in place with that
		// technique's title and instructions.
		assertEquals(6, rows(popUpView(page)).size());
		click(popUpView(page).findViewById(5));
		assertEquals("Radial Head Varus Thrust", title(page));
		WebView instructions = popUpView(page).findViewById(R.id.technique_webview);
		assertTrue(shadowOf(instructions).getLastLoadData().data.contains("Radial Head Varus Thrust"));
	}

	@Test
	public void aLinkInTheInstructionsOpensTheIndications() throws Exception {
		TechniquePage page = technique(home(), R.id.omtUE_shoulder_btn, 12);
		WebView instructions = popUpView(page).findViewById(R.id.technique_webview);
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(instructions).getLastLoadData().data);
		assertTrue(link.find());
		shadowOf(instructions).getWebViewClient().shouldOverrideUrlLoading(instructions, link.group(1));

		Dialog indications = latestDialog();
		assertTrue(indications.isShowing());
		// The dialog's message is the first child of the OK button's parent.
		assertEquals(page.getString(R.string.indications_msg), ((TextView) ((ViewGroup) indications.findViewById(R.id.indications_dialog_okbtn).getParent()).getChildAt(0)).getText().toString());
		click(indications, R.id.indications_dialog_okbtn);
		assertFalse(indications.isShowing());
	}

	@Test
	public void evidenceButtonReturnsToTheMainScreensEvidenceList() throws Exception {
		TechniquePage page = technique(home(), R.id.omtUE_elbow_btn, 1);
		click(page, R.id.techniquepage_evidence_btn);
		assertTrue(page.isFinishing());
		UpperExtremityMainScreen main = (UpperExtremityMainScreen) next(page);
		idle(100);
		// After 100 ms, the new main screen shows its evidence list popup.
		assertTrue(popUpView(main).findViewById(R.id.evidences_shoulder_text).isShown());
	}

	@Test
	public void databaseHoldsOneTechniqueForEachVideoInItsRegion() {
		// Reading the regions 1 to 3 in turn, in _id order, must match FilesToDownload entry by
		// entry: index runs from 0 to 37 over 6 + 16 + 16 rows. Technique 39 therefore does not
		// exist.
		Utility.FilesToDownload.clear();
		Utility.populateFilesToDownload();
		DBAdapter db = new DBAdapter(app()).open();
		int[] regionSizes = { 6, 16, 16 };
		int index = 0;
		for (int region = 1; region <= 3; region++) {
			Cursor list = db.getTechniqueList(region + "");
			assertEquals(regionSizes[region - 1], list.getCount());
			// do-while, because first already placed the cursor on row 0; a plain while over
			// moveToNext would skip that row.
			do {
				Cursor technique = db.getTechniqueData(list.getString(0));
				assertEquals(region + "", technique.getString(1));
				assertEquals(Utility.FilesToDownload.get(index++), technique.getString(3));
				technique.close();
			} while (list.moveToNext());
			list.close();
		}
		Cursor none = db.getTechniqueData("39");
		assertEquals(0, none.getCount());
		none.close();
		// Favorite round trip: deleting before any insert removes 0 rows, the insert returns a
		// positive row id, and deleting afterwards removes exactly 1.
		assertEquals(0, db.deleteFavoriteTechnique("5"));
		assertTrue(db.insertValues("5") > 0);
		assertTrue(db.isFavoriteExist("5"));
		assertEquals(1, db.deleteFavoriteTechnique("5"));
		assertFalse(db.isFavoriteExist("5"));
		db.close();
	}
}
