/*
 * Tests the code details screen for ICD10, CPT and ASA codes, and favorites kept per code set
 * across a reload of the settings. It also follows the path from categories through subcategories
 * and their entries to a code's details. The intents that the list screens start are checked for
 * the same CODE_TYPE and CODE_VALUE extras that details puts in.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class DetailsTest extends AbeoTestBase {

	/**
	 * Starts DetailsScreen with the code set in CODE_TYPE and the code in CODE_VALUE.
	 */
	private DetailsScreen details(String type, String code) {
		return start(DetailsScreen.class, new Intent(app, DetailsScreen.class)
				.putExtra(DetailsScreen.CODE_TYPE, type).putExtra(DetailsScreen.CODE_VALUE, code));
	}

	private static int shown(View view, int id) {
		return view.findViewById(id).getVisibility();
	}

	/**
	 * The crosswalk list is filled in the background. This waits for its adapter, requires exactly
	 * one row and returns that row's view.
	 */
	private static View crosswalkRow(DetailsScreen screen) throws Exception {
		ListView list = screen.findViewById(R.id.XWalkList);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void icd10DetailsShowNamesAndMarks() {
		View screen = details("ICD10", "O24.410").getWindow().getDecorView();
		assertEquals("O24.410", text(screen, R.id.CodeNameText));
		assertEquals("Pregnancy diabetes mellitus", text(screen, R.id.ShortNameText));
		assertEquals("diabetes mellitus first found in pregnancy and controlled by diet", text(screen, R.id.LongNameText));
		// O24.410 is expected to show the female and pregnancy marks and neither the male nor the
		// question mark. Its CodesText line is hidden, while for E11 below the same line reads
		// "Not Billable".
		assertEquals(View.VISIBLE, shown(screen, R.id.venus_image));
		assertEquals(View.VISIBLE, shown(screen, R.id.pregnancy_image));
		assertEquals(View.GONE, shown(screen, R.id.mars_image));
		assertEquals(View.GONE, shown(screen, R.id.question_mark_image));
		assertEquals(View.GONE, shown(screen, R.id.CodesText));

		screen = details("ICD10", "E11").getWindow().getDecorView();
		assertEquals("Not Billable", text(screen, R.id.CodesText));
	}

	@Test
	public void cptDetailsListTheAsaCrosswalk() throws Exception {
		DetailsScreen screen = details("CPT", "55866");
		View view = screen.getWindow().getDecorView();
		assertEquals(View.VISIBLE, shown(view, R.id.mars_image));
		assertEquals(View.VISIBLE, shown(view, R.id.star_mark_image));
		assertEquals("ASA Codes:", text(view, R.id.CodesText));
		View row = crosswalkRow(screen);
		assertEquals("00865", text(row, R.id.XWCodeText));
		// The base unit text shows the number followed by " + TM". The minutes and TM columns are
		// filled for this CPT to ASA row.
		assertEquals("7 + TM", text(row, R.id.XWBaseUnitText));
		assertEquals("180", text(row, R.id.XWMinsText));
		assertEquals("5", text(row, R.id.XWTMText));
		assertEquals("anesthesia for radical removal of the prostate", text(row, R.id.XWDescriptionText));
	}

	@Test
	public void asaDetailsListTheCptCrosswalk() throws Exception {
		DetailsScreen screen = details("ASA", "00700");
		assertEquals("CPT Codes:", text(screen.getWindow().getDecorView(), R.id.CodesText));
		View row = crosswalkRow(screen);
		assertEquals("47562", text(row, R.id.XWCodeText));
		// In an ASA to CPT row the minutes and TM columns have no values and show "N/A".
		assertEquals("N/A", text(row, R.id.XWMinsText));
		assertEquals("N/A", text(row, R.id.XWTMText));
		assertEquals("laparoscopic removal of the gallbladder", text(row, R.id.XWDescriptionText));
	}

	@Test
	public void favoritesAreKeptPerCodeSetAcrossRestarts() throws Exception {
		FavoritesScreen favorites = start(FavoritesScreen.class);
		// The info text shown before any favorite exists confirms the list starts empty.
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.favInfoText).getVisibility());

		TextView button = details("ICD10", "N40.0").findViewById(R.id.FavoriteButton);
		button.performClick();
		assertEquals(app.getString(R.string.remove_from_favorites), button.getText().toString());

		// Dropping the settings held in memory makes the favorites screen read them from storage,
		// as after a restart.
		forgetSettings();
		favorites = start(FavoritesScreen.class);
		ListView list = favorites.findViewById(R.id.FavoriteList);
		// Row 0 is the ad row, so the favorite sits at position 1, which the click below uses.
		assertEquals(Arrays.asList("ad", "N40.0 - Enlarged prostate"), rowTexts(list, R.id.CodeNameText));
		clickRow(list, 1);
		Intent opened = nextStarted();
		assertEquals("ICD10", opened.getStringExtra(DetailsScreen.CODE_TYPE));
		assertEquals("N40.0", opened.getStringExtra(DetailsScreen.CODE_VALUE));
		favorites.findViewById(R.id.favICDButton).performClick();
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.favInfoText).getVisibility());

		// A second click, on a newly started details screen, removes the favorite and leaves the
		// stored ICD10 list empty.
		button = details("ICD10", "N40.0").findViewById(R.id.FavoriteButton);
		button.performClick();
		assertEquals(app.getString(R.string.add_to_favorites), button.getText().toString());
		assertEquals(Collections.emptyList(), SettingsManager.getInstance(app).getICD10Favorites());
	}

	@Test
	public void categoriesLeadThroughSubcategoriesAndTheirEntriesToDetails() throws Exception {
		ListView list = start(CategoryScreen.class).findViewById(R.id.CategoryList);
		assertEquals(Arrays.asList("ad", "Endocrine and metabolic", "Pregnancy", "Genitourinary", "Symptoms, respiratory"),
				rowTexts(list, R.id.CategoryNameText));
		// Position 3 is Genitourinary. follow starts the subcategory screen from the intent that
		// the click sent.
		clickRow(list, 3);
		list = follow().findViewById(R.id.SubCategoryList);
		assertEquals(Arrays.asList("ad", "Male", "Female"), rowTexts(list, R.id.CategoryNameText));
		// Position 2 is Female, whose entry list holds N94.6.
		clickRow(list, 2);
		list = follow().findViewById(R.id.CategoryResultList);
		assertEquals(Arrays.asList("ad", "N94.6 - Painful periods"), rowTexts(list, R.id.CodeNameText));
		clickRow(list, 1);
		Intent opened = nextStarted();
		assertEquals("ICD10", opened.getStringExtra(DetailsScreen.CODE_TYPE));
		assertEquals("N94.6", opened.getStringExtra(DetailsScreen.CODE_VALUE));
	}
}
