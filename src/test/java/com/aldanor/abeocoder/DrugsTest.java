/*
 * Tests the drug reference screens and the dosage calculator. It checks which drug types and
 * usages show before and after a subscription, and whether the purchase banner shows. For the
 * calculator it checks unit conversions, the reset after unreadable input and number formats under
 * a decimal-comma locale. calculator reaches the calculator as a user would, through a drug's
 * details and a click on a dosage row.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class DrugsTest extends AbeoTestBase {

	/** Age class headers and usage rows of a drug's dosage list. */
	private static List<String> dosageRows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView header = row.findViewById(R.id.AgeClassText);
			// Whether the row has an AgeClassText view decides which text is read, so headers and
			// usages come out in list order.
			rows.add((header != null ? header : (TextView) row.findViewById(R.id.UsageText)).getText().toString());
		}
		return rows;
	}

	/** Opens the calculator from the given dosage row of a drug's details. */
	private DrugCalculatorScreen calculator(String drug, String usage, int row) throws Exception {
		// DRUG_NAME and DRUG_INDICATED_USAGE choose the drug and usage whose dosage rows the
		// detail screen lists.
		Intent intent = new Intent(app, DrugDetailScreen.class)
				.putExtra(DrugDetailScreen.DRUG_NAME, drug).putExtra(DrugDetailScreen.DRUG_INDICATED_USAGE, usage);
		// The row position counts header rows too. In the lists these tests use, row 1 is the
		// first usage under the first age class.
		clickRow(start(DrugDetailScreen.class, intent).findViewById(R.id.DosageAdminList), row);
		return (DrugCalculatorScreen) follow();
	}

	private static void enter(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	@Test
	public void drugReferenceShowsFreeDemoRowsUntilSubscribed() throws Exception {
		DrugsScreen types = start(DrugsScreen.class);
		ListView list = types.findViewById(R.id.DrugsList);
		// Before subscribing, row 0 is an ad and only the free demo types are listed.
		assertEquals(Arrays.asList("ad", "Opioid analgesic", "Antiemetic"), rowTexts(list, R.id.DrugTypeNameText));
		assertEquals(View.VISIBLE, types.findViewById(R.id.purchaseBanner).getVisibility());

		// Position 2 is Antiemetic. In each following list, position 1 skips the ad row.
		clickRow(list, 2);
		Activity drugs = follow();
		clickRow(drugs.findViewById(R.id.DrugsList), 1);
		Activity usages = follow();
		assertEquals(Arrays.asList("ad", "Nausea after surgery"),
				rowTexts(usages.findViewById(R.id.DrugsList), R.id.DrugTypeNameText));
		clickRow(usages.findViewById(R.id.DrugsList), 1);
		Activity detail = follow();
		assertEquals("5-HT3 antagonist", text(detail, R.id.GroupText));
		assertEquals("IV", text(detail, R.id.DeliveryText));
		// Each age class header is followed by its own usage rows.
		assertEquals(Arrays.asList("Pediatric", "Weight based dose", "Adult", "Fixed dose"),
				dosageRows(detail.findViewById(R.id.DosageAdminList)));

		// The subscription removes the ad row and the banner, and a third drug type appears.
		SettingsManager.getInstance(app).setSubscription(app, true, true, "token");
		types = start(DrugsScreen.class);
		assertEquals(Arrays.asList("Opioid analgesic", "Antiemetic", "General anesthetic"),
				rowTexts(types.findViewById(R.id.DrugsList), R.id.DrugTypeNameText));
		assertEquals(View.GONE, types.findViewById(R.id.purchaseBanner).getVisibility());
		clickRow(types.findViewById(R.id.DrugsList), 1);
		// Position 0 is now a real drug, since no ad row comes before it.
		clickRow(follow().findViewById(R.id.DrugsList), 0);
		assertEquals(Arrays.asList("Nausea after surgery", "Nausea from chemotherapy"),
				rowTexts(follow().findViewById(R.id.DrugsList), R.id.DrugTypeNameText));
	}

	@Test
	public void calculatorConvertsUnitsAndRestoresTheDefaultDosageAfterBadInput() throws Exception {
		// Row 1 is the bolus usage, whose default dose is 1 in the screen's starting unit.
		DrugCalculatorScreen calc = calculator("Fentanyl", "Pain during anesthesia", 1);
		assertEquals("Bolus for pain", text(calc, R.id.UsageText));
		assertEquals("1", text(calc, R.id.DosageAmountText));
		enter(calc, R.id.PatientWeightText, "154");
		calc.findViewById(R.id.PatientWeightLbButton).performClick();
		// The weight is taken as pounds: 154 lb is about 69.85 kg, and at a dose of 1 per kg the
		// total shows 69.85.
		assertEquals("69.85", text(calc, R.id.CalculatedTotalText));
		calc.findViewById(R.id.PatientWeightKgButton).performClick();
		// Switching to kilograms converts the entered weight itself to 69.85.
		assertEquals("69.85", text(calc, R.id.PatientWeightText));
		calc.findViewById(R.id.CalculatedTotalMgButton).performClick();
		// The milligram total is the previous one divided by 1000: 69.85 becomes 0.06985, shown as
		// 0.07.
		assertEquals("0.07", text(calc, R.id.CalculatedTotalText));
		calc.findViewById(R.id.DosageAmountMgButton).performClick();
		// Changing the dose unit converts the dose from 1 to 0.001. The total stays 0.07 because
		// the amount is the same.
		assertEquals("0.001", text(calc, R.id.DosageAmountText));
		assertEquals("0.07", text(calc, R.id.CalculatedTotalText));

		// Unreadable dose text makes the next unit change restore the default dose of 1 and clear
		// both the weight and the total.
		enter(calc, R.id.DosageAmountText, "two");
		calc.findViewById(R.id.DosageAmountMcgButton).performClick();
		assertEquals("1", text(calc, R.id.DosageAmountText));
		assertEquals("", text(calc, R.id.PatientWeightText));
		assertEquals("", text(calc, R.id.CalculatedTotalText));
	}

	@Test
	public void calculatorConvertsTheWeightWhereTheLocaleWritesADecimalComma() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma. The finally block restores the default
		// so later tests in this JVM keep their locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			DrugCalculatorScreen calc = calculator("Fentanyl", "Pain during anesthesia", 1);
			enter(calc, R.id.PatientWeightText, "154");
			calc.findViewById(R.id.PatientWeightLbButton).performClick();
			calc.findViewById(R.id.PatientWeightKgButton).performClick();
			// The test expects the converted weight to be written with a point and the total with
			// the locale's comma.
			assertEquals("69.85", text(calc, R.id.PatientWeightText));
			assertEquals("69,85", text(calc, R.id.CalculatedTotalText));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void calculatorTotalsAMilligramDrugInMilligramsOrMicrograms() throws Exception {
		// Row 1 here is the weight based dose. 20 kg totals 2.00, a dose of 0.1 per kg, and the
		// microgram button multiplies the total by 1000 to give 2000.00.
		DrugCalculatorScreen calc = calculator("Ondansetron", "Nausea after surgery", 1);
		enter(calc, R.id.PatientWeightText, "20");
		calc.findViewById(R.id.PatientWeightKgButton).performClick();
		assertEquals("2.00", text(calc, R.id.CalculatedTotalText));
		calc.findViewById(R.id.CalculatedTotalMcgButton).performClick();
		assertEquals("2000.00", text(calc, R.id.CalculatedTotalText));
	}
}
