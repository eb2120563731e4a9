/*
 * Shows one usage of a drug, chosen by the drug name, indicated usage, age class and index passed
 * in the starting Intent, and, when that usage has its calculator flag set, multiplies a
 * per-weight dosage by the patient weight. onCreate reads the extras, looks the entry up through
 * Data and DrugData, fills the screen with showResults, then wires the six unit buttons and the
 * two input fields. The fields dosageUnit, weightUnit and totalUnit hold the chosen units and are
 * shared by the click listener, the focus listener and calculateDosage, which recomputes the total
 * after each change. The options menu starts the app's other screens.
 */
package com.aldanor.abeocoder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

public class DrugCalculatorScreen extends AbeoActivity {
	/**
	 * Intent extra keys that the starting screen sets; onCreate reads all five.
	 */
	public static String DRUG_TYPE = "drugType";
	public static String DRUG_NAME = "drugName";
	public static String DRUG_INDICATED_USAGE = "drugIndicatedUsage";
	public static String DRUG_USAGE_AGE_CLASS = "ageClass";
	public static String DRUG_USAGE_INDEX = "usageIndex";
	
	/**
	 * Unit codes: dosageUnit 0 is mcg and 1 is mg, weightUnit 0 is lb and 1 is kg, and -1 means no
	 * unit is chosen, which makes calculateDosage show an empty total. totalUnit is only ever set
	 * to 0 (mcg) or 1 (mg).
	 */
	private int dosageUnit = -1;
	private int weightUnit = -1;
	private int totalUnit = 1;
	
	/**
	 * Used by the listeners and the menu handler to start other screens; it is assigned in
	 * onCreate, before any click can be handled.
	 */
	private DrugCalculatorScreen activityRef;
	private String drugType;
	private String drugName;
	private String drugIndicatedUsage;
	private String drugUsageAgeClass;
	private int drugUsageIndex;
	private DrugData.DrugInfo drugInfo;
	private DrugData.DrugUsageInfo drugUsageInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.drug_calculator);

	    findViewById(R.id.purchaseBanner).setOnClickListener(new View.OnClickListener()  {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(activityRef, PurchaseScreen.class);
			activityRef.startActivity(i);
		}});

	    activityRef = this;
	    
	    Intent intent = getIntent();
	    drugType = intent.getStringExtra(DRUG_TYPE);
	    drugName = intent.getStringExtra(DRUG_NAME);
	    drugIndicatedUsage = intent.getStringExtra(DRUG_INDICATED_USAGE);
	    drugUsageAgeClass = intent.getStringExtra(DRUG_USAGE_AGE_CLASS);
	    // Defaults to -1 when the extra is absent.
	    drugUsageIndex = intent.getIntExtra(DRUG_USAGE_INDEX, -1);
        
	     drugInfo = Data.getInstance(activityRef).getDrugData().getDrugInfo(drugName, drugIndicatedUsage);
	     // The usages map is keyed by age class, and the index selects one entry in that age
	     // class's list, in the order DrugData.parse read them.
	     drugUsageInfo = drugInfo.usages.get(drugUsageAgeClass).get(drugUsageIndex);
	     // Runs before the listeners are attached; it presets dosageUnit and totalUnit from the
	     // drug's unit and puts valuePerUnit in the dosage field.
	     showResults();
	     
	     // One listener instance serves all six unit buttons and tells them apart by view id.
	     CalcOnClickListener calcOnClickListener = new CalcOnClickListener();
		RadioButton button = (RadioButton) findViewById(R.id.DosageAmountMcgButton); 
		button.setOnClickListener(calcOnClickListener);

		button = (RadioButton) findViewById(R.id.DosageAmountMgButton); 
		button.setOnClickListener(calcOnClickListener);
		
		button = (RadioButton) findViewById(R.id.PatientWeightLbButton); 
		button.setOnClickListener(calcOnClickListener);

		button = (RadioButton) findViewById(R.id.PatientWeightKgButton); 
		button.setOnClickListener(calcOnClickListener);

		button = (RadioButton) findViewById(R.id.CalculatedTotalMcgButton); 
		button.setOnClickListener(calcOnClickListener);

		button = (RadioButton) findViewById(R.id.CalculatedTotalMgButton); 
		button.setOnClickListener(calcOnClickListener);
		

		EditOnFocusChangeListener editOnFocusChangeListneer = new EditOnFocusChangeListener();
		EditText text = (EditText) findViewById(R.id.DosageAmountText);
		text.setOnFocusChangeListener(editOnFocusChangeListneer);
		
		text = (EditText) findViewById(R.id.PatientWeightText);
		text.setOnFocusChangeListener(editOnFocusChangeListneer);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (SettingsManager.getInstance(getApplicationContext()).isSubscribed(activityRef))
			findViewById(R.id.purchaseBanner).setVisibility(View.GONE);
	}
	
	/**
	 * Picking a unit converts the number already in the field so it keeps the same quantity, e.g.
	 * 0.5 in mg becomes 500.0 on tapping mcg. When the previous unit is -1, the field was just
	 * typed, so the number is taken as already being in the new unit and left as it is.
	 */
	private class CalcOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			
			try {
			if (vId == R.id.DosageAmountMcgButton) {
				String valueString = ((EditText) findViewById(R.id.DosageAmountText)).getText().toString();
				// Double.valueOf throws on empty or non-numeric text, which sends control to the
				// catch block even on a first unit choice.
				double value = Double.valueOf(valueString);
				if (dosageUnit != -1) {
					if (dosageUnit == 1)
						value = value * 1000;
					((EditText) findViewById(R.id.DosageAmountText)).setText(String.valueOf(value));
				}
				dosageUnit = 0;
			} else if (vId == R.id.DosageAmountMgButton) {
				String valueString = ((EditText) findViewById(R.id.DosageAmountText)).getText().toString();
				double value = Double.valueOf(valueString);
				if (dosageUnit != -1) {
					// mcg to mg divides by 1000, e.g. 250 becomes 0.25; if mg was already chosen
					// the value is written back unchanged.
					if (dosageUnit == 0)
						value = value / 1000;
					((EditText) findViewById(R.id.DosageAmountText)).setText(String.valueOf(value));
				}
				dosageUnit = 1;
			} else if (vId == R.id.PatientWeightLbButton) {
				String valueString = ((EditText) findViewById(R.id.PatientWeightText)).getText().toString();
				double value = Double.valueOf(valueString);
				if (weightUnit != -1) {
					// Converts kg to lb at 2.2046 and shows two decimals, so 70 kg becomes 154.32. The
					// point stays in every locale, so Double.valueOf reads the field back.
					if (weightUnit == 1) // 1 = kg
						value = value * 2.2046;
					((EditText) findViewById(R.id.PatientWeightText)).setText(String.format(Locale.US, "%.2f", value));
				}
				weightUnit = 0;
			} else if (vId == R.id.PatientWeightKgButton) {
				String valueString = ((EditText) findViewById(R.id.PatientWeightText)).getText().toString();
				double value = Double.valueOf(valueString);
				if (weightUnit != -1) {
					// lb to kg divides by 2.2046, so 154.32 lb becomes 70.00.
					if (weightUnit == 0) // 0 = lb
						value = value / 2.2046;
					((EditText) findViewById(R.id.PatientWeightText)).setText(String.format(Locale.US, "%.2f", value));
				}
				weightUnit = 1;
			} else if (vId == R.id.CalculatedTotalMcgButton) {
				// The total buttons convert no field, since calculateDosage below rewrites the
				// total in the new unit.
				totalUnit = 0;
			} else if (vId == R.id.CalculatedTotalMgButton) {
				totalUnit = 1;
			}
			} catch (Exception e) {
				// On any parse failure, all three fields are cleared, both input units drop to -1
				// and the weight buttons are unchecked. showResults then puts valuePerUnit back in
				// the dosage field and restores dosageUnit, totalUnit and their buttons from the
				// drug's unit.
				dosageUnit = -1;
				weightUnit = -1;
				((TextView)findViewById(R.id.DosageAmountText)).setText("");
				((TextView)findViewById(R.id.PatientWeightText)).setText("");
				((TextView)findViewById(R.id.CalculatedTotalText)).setText("");
				
				((RadioGroup) findViewById(R.id.PatientWeightGroup)).clearCheck();
				showResults();
			}

			// Moving focus to the root layout takes it off the edit fields, so
			// EditOnFocusChangeListener hides the soft keyboard.
			findViewById(R.id.root_layout).requestFocus();
			
			// Runs after both the try and the catch paths.
			calculateDosage();
		}
	}
	
	/**
	 * When a field gains focus, it is cleared, its unit buttons are unchecked and its unit is set
	 * to -1. The number the user then types is therefore not converted when a unit is picked
	 * afterwards. When a field loses focus, the keyboard is hidden.
	 */
	private class EditOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			else {
				int vId = v.getId();
				if (vId == R.id.DosageAmountText) {
					dosageUnit = -1;
					((EditText)v).setText("");
					((RadioGroup) findViewById(R.id.DosageAmountGroup)).clearCheck();
				} else if (vId == R.id.PatientWeightText) {
					weightUnit = -1;
					((EditText)v).setText("");
					((RadioGroup) findViewById(R.id.PatientWeightGroup)).clearCheck();
				}
				// With a unit now at -1 this blanks the total.
				calculateDosage();
			}
		}
	}
	
	/**
	 * Brings the dosage to mcg per kg and the weight to kg, converts the dosage to the drug's
	 * unit, multiplies, and then converts to the chosen total unit. Example: 0.1 mg/kg for a drug
	 * measured in mg at 70 kg gives 100 mcg, then 0.1 mg, times 70 is 7.0, shown as "7.00", or
	 * "7000.00" when mcg is chosen for the total.
	 */
	public void calculateDosage() {
		String calculatedTotal = "";

		if (dosageUnit != -1 && weightUnit != -1 && totalUnit != -1) {
			String valueString = ((EditText) findViewById(R.id.DosageAmountText)).getText().toString();
			double dosage = 0.0;
			// Empty or unparseable text leaves the value at 0.0, and a zero dosage or weight
			// leaves the total empty.
			if (valueString.length() > 0) {
				try {
					dosage = Double.valueOf(valueString);
				} catch (Exception e) {
				}
				if (dosageUnit == 1)
					dosage = dosage * 1000;
			}
			
			valueString = ((EditText) findViewById(R.id.PatientWeightText)).getText().toString();
			double weight = 0.0;
			if (valueString.length() > 0) {
				try {
					weight = Double.valueOf(valueString);
				} catch (Exception e) {
				}
				if (weightUnit == 0)
					weight = weight / 2.2046;
			}
			
			if (dosage != 0.0 && weight != 0.0) {
				if ("mg".equalsIgnoreCase(drugUsageInfo.unitOfMeasure))
					dosage = dosage / 1000.0;
				double calculated = dosage * weight;
				if ("mg".equalsIgnoreCase(drugUsageInfo.unitOfMeasure) && totalUnit == 0) // mcg
					calculated = calculated * 1000;
				else if ("mcg".equalsIgnoreCase(drugUsageInfo.unitOfMeasure) && totalUnit == 1) // mg
					calculated = calculated / 1000;
				// Formats the result with two decimals.
				calculatedTotal = String.format("%.2f", calculated);
			}
		}
		((TextView) findViewById(R.id.CalculatedTotalText)).setText(calculatedTotal);
		// Asks for a new layout pass after the total text changes.
		findViewById(R.id.CalculatorLayout).requestLayout();
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
    
	/**
	 * Fills the drug name, usage and dosage text. The calculator is shown only for usages with the
	 * calculator flag, and the dosage field is preset with valuePerUnit.
	 */
	public void showResults() {
		((TextView)findViewById(R.id.DrugNameText)).setText(drugName);
		((TextView)findViewById(R.id.UsageText)).setText(drugUsageInfo.usage);
		((TextView)findViewById(R.id.DosageAndAdminText)).setText(drugUsageInfo.dosageAndAdmin);
		// RadioGroup.check changes the checked button without calling the buttons' click
		// listeners, so dosageUnit and totalUnit are set directly to match.
		if (drugUsageInfo.calculator) {
			findViewById(R.id.CalculatorLayout).setVisibility(View.VISIBLE);
			((EditText)findViewById(R.id.DosageAmountText)).setText(drugUsageInfo.valuePerUnit);
			if ("mcg".equalsIgnoreCase(drugUsageInfo.unitOfMeasure)) {
				dosageUnit = 0;
				totalUnit = 0;
				((RadioGroup) findViewById(R.id.DosageAmountGroup)).check(R.id.DosageAmountMcgButton);
				((RadioGroup) findViewById(R.id.CalculatedTotalGroup)).check(R.id.CalculatedTotalMcgButton);
			} else {
				dosageUnit = 1;
				totalUnit = 1;
				((RadioGroup) findViewById(R.id.DosageAmountGroup)).check(R.id.DosageAmountMgButton);
				((RadioGroup) findViewById(R.id.CalculatedTotalGroup)).check(R.id.CalculatedTotalMgButton);
			}
			findViewById(R.id.CalculatorLayout).requestLayout();
		} else {
			findViewById(R.id.CalculatorLayout).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // true for items handled here; any other item goes to the superclass.
	    boolean response = true;

	    switch (item.getItemId()) {
	          case R.id.search_item:
	              Intent i = new Intent(activityRef, SearchScreen.class);
	          	// SINGLE_TOP with CLEAR_TOP reuses a SearchScreen already in the task and closes
	          	// the activities above it, this one included.
	          	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	              activityRef.startActivity(i);
	              break;
	          case R.id.category_item:
	              i = new Intent(activityRef, CategoryScreen.class);
	              activityRef.startActivity(i);
	              break;
	          case R.id.favorites_item:
	            	i = new Intent(activityRef, FavoritesScreen.class);
	            	activityRef.startActivity(i);
	            	break;
	          case R.id.drugs_item:
	            	i = new Intent(activityRef, DrugsScreen.class);
	           	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	activityRef.startActivity(i);
	            	break;
	          case R.id.account_item:
	            	i = new Intent(activityRef, AccountScreen.class);
	           	activityRef.startActivity(i);
	            	break;
	          case R.id.about_item:
	            	i = new Intent(activityRef, AboutScreen.class);
	            	activityRef.startActivity(i);
	            	break;
	          case R.id.help_item:
	            	i = new Intent(activityRef, HelpScreen.class);
	            	activityRef.startActivity(i);
	            	break;
	          case R.id.tips_item:
	            	i = new Intent(activityRef, TipsScreen.class);
	            	activityRef.startActivity(i);
	            	break;
              case R.id.purchase_item:
                	i = new Intent(activityRef, PurchaseScreen.class);
                	activityRef.startActivity(i);
                	break;
	          case R.id.exit_item:
	        	  	// Sets SearchScreen's static exitApp flag, then brings SearchScreen forward
	        	  	// with the same flags as the search item.
	        	  	SearchScreen.exitApp = true;
	        	  	i = new Intent(activityRef, SearchScreen.class);
	          	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	              activityRef.startActivity(i);   	
	            	break;
	          default:
	              response = super.onOptionsItemSelected(item);
	              break;
	    }
	    return response;
	}
}
