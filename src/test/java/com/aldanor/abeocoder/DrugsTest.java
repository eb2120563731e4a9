package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class DrugsTest extends AbeoTestBase {

	@Test
	public void drugReferenceShowsFreeDemoRowsUntilSubscribed() throws Exception {
		DrugsScreen types = start(DrugsScreen.class);
		ListView list = types.findViewById(R.id.DrugsList);
		assertEquals(Arrays.asList("ad", "Opioid analgesic", "Antiemetic"), rowTexts(list, R.id.DrugTypeNameText));
		assertEquals(View.VISIBLE, types.findViewById(R.id.purchaseBanner).getVisibility());

		clickRow(list, 2);
		Activity drugs = follow();
		clickRow(drugs.findViewById(R.id.DrugsList), 1);
		Activity usages = follow();
		assertEquals(Arrays.asList("ad", "Nausea after surgery"),
				rowTexts(usages.findViewById(R.id.DrugsList), R.id.DrugTypeNameText));

		SettingsManager.getInstance(app).setSubscription(app, true, true, "token");
		types = start(DrugsScreen.class);
		assertEquals(Arrays.asList("Opioid analgesic", "Antiemetic", "General anesthetic"),
				rowTexts(types.findViewById(R.id.DrugsList), R.id.DrugTypeNameText));
		assertEquals(View.GONE, types.findViewById(R.id.purchaseBanner).getVisibility());
		clickRow(types.findViewById(R.id.DrugsList), 1);
		clickRow(follow().findViewById(R.id.DrugsList), 0);
		assertEquals(Arrays.asList("Nausea after surgery", "Nausea from chemotherapy"),
				rowTexts(follow().findViewById(R.id.DrugsList), R.id.DrugTypeNameText));
	}
}
