package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class SearchTest extends AbeoTestBase {

	/** Searches the code set of the given button and waits for the answer. */
	private ListView search(SearchScreen screen, int codeSetButton, String text) throws Exception {
		screen.findViewById(codeSetButton).performClick();
		((EditText) screen.findViewById(R.id.SearchText)).setText(text);
		screen.findViewById(R.id.SearchButton).performClick();
		ListView list = screen.findViewById(R.id.SearchResultsList);
		TextView info = screen.findViewById(R.id.InfoText);
		waitFor(() -> list.getVisibility() == View.VISIBLE || info.getText().toString().equals("No Results Found."));
		return list;
	}

	@Test
	public void icd10CodeSearchFindsEntriesByPrefix() throws Exception {
		ListView list = search(start(SearchScreen.class), R.id.icd10Button, "E11");
		assertEquals(Arrays.asList("ad", "E11 - Type 2 diabetes mellitus", "E11.9 - Type 2 diabetes mellitus"),
				rowTexts(list, R.id.CodeNameText));
	}
}
