/*
 * Checks, through Robolectric shadows, that the options menu of every screen starts the screen for
 * each item and that Exit hands control to the search screen so the app can close. The ITEMS table
 * drives checkMenu, which starts one screen with the extras it needs, clicks every item in turn
 * and reads the intent that click started. The test method calls checkMenu once per screen.
 * Started intents are taken one at a time through nextStarted, so each click is checked before the
 * next one is made.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MenuTest extends AbeoTestBase {

	/**
	 * Maps each item id to the screen class its click must start; the LinkedHashMap keeps the
	 * clicks in the order listed.
	 */
	private static final Map<Integer, Class<?>> ITEMS = new LinkedHashMap<Integer, Class<?>>();
	static {
		ITEMS.put(R.id.search_item, SearchScreen.class);
		ITEMS.put(R.id.category_item, CategoryScreen.class);
		ITEMS.put(R.id.favorites_item, FavoritesScreen.class);
		ITEMS.put(R.id.drugs_item, DrugsScreen.class);
		ITEMS.put(R.id.account_item, AccountScreen.class);
		ITEMS.put(R.id.about_item, AboutScreen.class);
		ITEMS.put(R.id.help_item, HelpScreen.class);
		ITEMS.put(R.id.tips_item, TipsScreen.class);
		ITEMS.put(R.id.purchase_item, PurchaseScreen.class);
	}

	/**
	 * Each menu item opens its screen; the screen's own item, and the category item of a category's
	 * lists, keep the screen; Exit returns to search to close the app.
	 */
	private void checkMenu(Class<? extends Activity> screenClass, Intent intent) {
		// setClass fills in the component on the caller's intent, so the extras it already holds
		// travel with it.
		Activity screen = start(screenClass, intent.setClass(app, screenClass));
		// These two screens show a category's lists, so their category item counts as already
		// being there.
		boolean inCategory = screenClass == SubCategoryScreen.class || screenClass == CategoryResultsScreen.class;
		for (Map.Entry<Integer, Class<?>> item : ITEMS.entrySet()) {
			assertTrue(shadowOf(screen).clickMenuItem(item.getKey()));
			// Taken once per click, so each start is matched to its own item; null means the click
			// started nothing.
			Intent opened = nextStarted();
			// PurchaseScreen is left out of the first case: its own item is expected to start it
			// again. Example: on SubCategoryScreen, category_item maps to CategoryScreen, yet no
			// start is expected.
			if ((item.getValue() == screenClass && screenClass != PurchaseScreen.class)
					|| (inCategory && item.getKey() == R.id.category_item)) {
				assertEquals(screenClass.getSimpleName(), null, opened);
			} else {
				assertEquals(screenClass.getSimpleName(), item.getValue().getName(), opened.getComponent().getClassName());
			}
		}
		// Exit on the search screen itself is covered by exitOnSearchClosesTheApp.
		if (screenClass != SearchScreen.class) {
			shadowOf(screen).clickMenuItem(R.id.exit_item);
			assertEquals(SearchScreen.class.getName(), nextStarted().getComponent().getClassName());
			// exitApp is a static flag on SearchScreen; a fresh SearchScreen started while it is
			// set is finishing, as the next line asserts.
			assertTrue(SearchScreen.exitApp);
			assertTrue(start(SearchScreen.class).isFinishing());
		}
	}

	@Test
	public void everyScreensMenuOpensEachScreenAndExitCloses() {
		checkMenu(SearchScreen.class, new Intent());
		checkMenu(CategoryScreen.class, new Intent());
		checkMenu(SubCategoryScreen.class, new Intent().putExtra(SubCategoryScreen.CODE_TYPE, "ICD10"));
		checkMenu(CategoryResultsScreen.class, new Intent().putExtra(CategoryResultsScreen.CODE_TYPE, "ICD10"));
		checkMenu(FavoritesScreen.class, new Intent());
		checkMenu(DetailsScreen.class, new Intent().putExtra(DetailsScreen.CODE_TYPE, "ICD10").putExtra(DetailsScreen.CODE_VALUE, "E11"));
		checkMenu(DrugsScreen.class, new Intent());
		checkMenu(DrugSelectionScreen.class, new Intent().putExtra(DrugSelectionScreen.DRUG_TYPE, "Antiemetic"));
		checkMenu(DrugUsageSelectionScreen.class, new Intent().putExtra(DrugUsageSelectionScreen.DRUG_NAME, "Fentanyl"));
		// The same intent is extended for the calculator, which reads the drug name and usage plus
		// an age class and a usage index.
		Intent drug = new Intent().putExtra(DrugDetailScreen.DRUG_NAME, "Fentanyl")
				.putExtra(DrugDetailScreen.DRUG_INDICATED_USAGE, "Sedation");
		checkMenu(DrugDetailScreen.class, drug);
		checkMenu(DrugCalculatorScreen.class, drug.putExtra(DrugCalculatorScreen.DRUG_USAGE_AGE_CLASS, "Adult")
				.putExtra(DrugCalculatorScreen.DRUG_USAGE_INDEX, 0));
		checkMenu(AccountScreen.class, new Intent());
		checkMenu(AboutScreen.class, new Intent());
		checkMenu(HelpScreen.class, new Intent());
		checkMenu(TipsScreen.class, new Intent());
		checkMenu(PurchaseScreen.class, new Intent());
	}

	@Test
	public void exitOnSearchClosesTheApp() {
		SearchScreen search = start(SearchScreen.class);
		shadowOf(search).clickMenuItem(R.id.exit_item);
		assertTrue(search.isFinishing());
	}
}
