/*
 * Each test builds one of the app's parsing or lookup classes directly and calls it, covering
 * field splitting, word substitution, code recognition, term matching, index and category loading,
 * crosswalk paging, ad placement and drug grouping. The loading tests first write a data file with
 * replaceData, so the loader reads that file rather than the bundled raw resource. Substitutions
 * and SettingsManager are reached through getInstance, so one instance serves every call within a
 * test.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The parsing, matching and paging rules that searches, categories and details rest on. */
public class RulesTest extends AbeoTestBase {

	/** Puts a data file where an applied update would be, so the app reads it instead of its own. */
	private void replaceData(String name, String content) throws Exception {
		// mkdirs changes nothing when the folder already exists, so calling this more than once is
		// harmless.
		File dir = new File(app.getFilesDir(), "codeData");
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, name))) {
			out.write(content);
		}
	}

	@Test
	public void fieldsAreSplitAtTheSeparatorAndQuotedFieldsKeepTheirCommas() {
		// getNextField keeps a read position inside the entry, so successive calls on one line
		// walk its fields: a quoted field keeps its comma, two separators in a row give "", and a
		// call past the last field gives null.
		BaseEntry entry = new BaseEntry();
		String line = "\"a, b\",c,,d";
		assertEquals("a, b", entry.getNextField(line, ','));
		assertEquals("c", entry.getNextField(line, ','));
		assertEquals("", entry.getNextField(line, ','));
		assertEquals("d", entry.getNextField(line, ','));
		assertNull(entry.getNextField(line, ','));
	}

	@Test
	public void substitutionsExpandKnownCodesAndFindCodesForAWord() {
		Substitutions subs = Substitutions.getInstance();
		// A known code such as #dm is replaced by its words; unknown ones like #zz and #z stay as
		// typed.
		assertEquals("x diabetes mellitus #zz y", subs.doSubstitutions("x #dm #zz y"));
		assertEquals("x #z", subs.doSubstitutions("x #z"));
		Vector terms = new Vector();
		// Fills the vector with the codes that belong to the word given; the partial word "laparo"
		// yields only #lp.
		subs.findSearchTerms("laparo", terms);
		assertEquals(Arrays.asList("#lp"), terms);
	}

	@Test
	public void medicalCodesStartWithEVOrADigitFollowedByDigitsAndDots() {
		Substitutions subs = Substitutions.getInstance();
		// A leading e, v or digit followed by digits and dots passes; "e1x" fails on the letter
		// after the digit and "k21" on its first letter.
		assertTrue(new SearchTerm("e11.9", subs).isMedicalCode());
		assertTrue(new SearchTerm("v22", subs).isMedicalCode());
		assertTrue(new SearchTerm("250.00", subs).isMedicalCode());
		assertFalse(new SearchTerm("e1x", subs).isMedicalCode());
		assertFalse(new SearchTerm("k21", subs).isMedicalCode());
	}

	@Test
	public void everyLaterTermMustMatchAndOnlyARepeatedSearchIsTheSame() {
		Substitutions subs = Substitutions.getInstance();
		CPTSearch search = new CPTSearch(new CPTEntryIndex());
		Vector terms = new Vector(Arrays.asList(new SearchTerm("removal", subs), new SearchTerm("laparoscopic", subs)));
		// No terms have been stored yet, so even these terms do not count as the same search.
		assertFalse(search.sameSearch(terms));
		search.searchTerms = terms;
		search.searchResults = new Vector();
		// The terms after the first must all appear in the line; "laparoscopic" is found either as
		// the word or as its code #lp, while "open removal" has neither.
		assertTrue(search.otherTermsFound("#lp removal"));
		assertTrue(search.otherTermsFound("laparoscopic removal"));
		assertFalse(search.otherTermsFound("open removal"));
		// Terms equal to the stored ones make the same search; changing the second term makes a
		// different one.
		assertTrue(search.sameSearch(new Vector(Arrays.asList(new SearchTerm("removal", subs), new SearchTerm("laparoscopic", subs)))));
		assertFalse(search.sameSearch(new Vector(Arrays.asList(new SearchTerm("removal", subs), new SearchTerm("open", subs)))));
	}

	@Test
	public void anIndexLoadsCodeLocationsUpToTheFirstBadLine() throws Exception {
		// Lines are key,location; loading stops at "bad line", so 33333 after it is never indexed.
		replaceData("cptindex", "11111,5\n22222,9\nbad line\n33333,12\n");
		EntryIndex index = new EntryIndex();
		// The 5 returned equals the location on the first line.
		assertEquals(5, index.loadIndex(app, R.raw.cptindex));
		assertEquals(9, index.getLocationForKey("22222"));
		// -1 is the answer for a key the index does not hold.
		assertEquals(-1, index.getLocationForKey("33333"));
	}

	@Test
	public void categoriesReadQuotedNamesAndSubcategoryCodes() throws Exception {
		// A line starting with a space is a subcategory of the last category: " Orphan,1" comes
		// before any category and is dropped, a quoted name keeps its comma, and the fields after
		// a subcategory's name are its codes.
		replaceData("cptcats", " Orphan,1\n\"Heart, lungs\"\n \"Valves, vessels\",33000,33100\n Lungs,32000\n");
		Vector cats = new Vector();
		Category.loadIndex(app, R.raw.cptcats, cats, "CPT");
		assertEquals(1, cats.size());
		Category cat = (Category) cats.elementAt(0);
		assertEquals("Heart, lungs", cat.name);
		Subcategory valves = (Subcategory) cat.subcategories.elementAt(0);
		assertEquals("Valves, vessels", valves.name);
		assertEquals(Arrays.asList("33000", "33100"), valves.codes);
		assertEquals("Lungs", ((Subcategory) cat.subcategories.elementAt(1)).name);
	}

	@Test
	public void crosswalksArePagedWithinTheListAndZeroAveragesShowAsNotAvailable() {
		// The last field lists crosswalks separated by ';', each read here as code, a second
		// value, average minutes and average TM; the page from index 1 is cut at the end of the
		// three, leaving B and C.
		CPTEntry cpt = new CPTEntry("1,s,n,,0,0,0,A:1:0:2;B:2:30:null;C:3:4:5");
		Vector page = cpt.getXWalkEntries(app, 1, 5);
		assertEquals(2, page.size());
		XWalkEntry b = (XWalkEntry) page.elementAt(0);
		assertEquals("B", b.code);
		assertEquals("30", b.avgMins);
		// A "null" average shows as N/A, and so does A's zero minutes on the next line.
		assertEquals("N/A", b.avgTM);
		assertEquals("N/A", ((XWalkEntry) cpt.getXWalkEntries(app, 0, 1).elementAt(0)).avgMins);

		ASAEntry asa = new ASAEntry("9,s,n,4,X:1:0:0;Y:2:3:4");
		// Index 2 is past the ASA entry's two crosswalks, so the page is empty; from index 1 it
		// starts with Y.
		assertEquals(0, asa.getXWalkEntries(app, 2, 3).size());
		assertEquals("Y", ((XWalkEntry) asa.getXWalkEntries(app, 1, 3).elementAt(0)).code);
	}

	@Test
	public void adRowsComeFirstAndThenEveryIntervalOnlyWithoutCodeAccess() {
		String[] items = {"0", "1", "2", "3", "4", "5", "6"};
		// Without code access, ads sit at row 0 and row 7: rows 1 to 6 hold items "0" to "5", row
		// 7 is the second ad and row 8 holds "6", so seven items give nine rows and ad rows return
		// null.
		AdAdapterWrapper ads = new AdAdapterWrapper(app, new ArrayAdapter<String>(app, 0, items), 0, 7,
				SettingsManager.getInstance(app).getAdProvider());
		assertEquals(9, ads.getCount());
		assertNull(ads.getItem(0));
		assertEquals("5", ads.getItem(6));
		assertNull(ads.getItem(7));
		assertEquals("6", ads.getItem(8));

		// A valid account turns the ad rows off, so the wrapper passes the seven items straight
		// through.
		SettingsManager.getInstance(app).setAccountStatus(app, true);
		ads = new AdAdapterWrapper(app, new ArrayAdapter<String>(app, 0, items), 0, 7, new AdProvider());
		assertEquals(7, ads.getCount());
		assertEquals("0", ads.getItem(0));
	}

	@Test
	public void adUnitsAreHandedOutInTurn() {
		AdProvider provider = new AdProvider();
		// An empty provider has no unit to give.
		assertNull(provider.nextAdUnit());
		AdUnit first = new AdUnit("a", 1);
		AdUnit second = new AdUnit("b", 2);
		provider.addAdUnit(first);
		provider.addAdUnit(second);
		// Units come back in the order they were added and start over after the last one.
		assertEquals(Arrays.asList(first, second, first),
				Arrays.asList(provider.nextAdUnit(), provider.nextAdUnit(), provider.nextAdUnit()));
	}

	@Test
	public void drugRowsAreGroupedByTypeDrugUsageAndAgeClass() throws Exception {
		// One drug row in the JSON shape DrugData parses; the four %s slots are the demo flag,
		// drug name, indicated usage and age class.
		String row = "{\"FreeDemo\":\"%s\",\"Drug\":\"%s\",\"Type\":\"T\",\"IndicatedUsage\":\"%s\",\"Group\":\"G\",\"Delivery\":\"IV\","
				+ "\"UsageDescription\":\"U\",\"AdultPediatric\":\"%s\",\"DosageandAdministration\":\"D\",\"UnitofMeasure\":\"mg\","
				+ "\"ValueperUnit\":\"1\",\"Calculator\":\"N\"}";
		String json = "[" + String.format(row, "Y", "A", "Pain", "Adult") + "," + String.format(row, "Y", "A", "Pain", "Pediatric")
				+ "," + String.format(row, "Y", "A", "Pain", "Adult") + "," + String.format(row, "N", "B", "Pain", "Adult") + "]";
		DrugData data = new DrugData();
		data.parse(json);
		// Without a subscription only FreeDemo "Y" rows are kept, so B is absent; age classes are
		// listed once each, while A's two Adult rows both stay under Adult.
		assertEquals(Arrays.asList("A"), Arrays.asList(data.getDrugs("T")));
		DrugData.DrugInfo info = data.getDrugInfo("A", "Pain");
		assertEquals(Arrays.asList("Adult", "Pediatric"), Arrays.asList(info.ageClases.toArray()));
		assertEquals(2, info.usages.get("Adult").size());

		// After setSubscribed(true) a second parse of the same JSON adds B, and A is not listed
		// twice.
		data.setSubscribed(true);
		data.parse(json);
		assertEquals(Arrays.asList("A", "B"), Arrays.asList(data.getDrugs("T")));
	}
}
