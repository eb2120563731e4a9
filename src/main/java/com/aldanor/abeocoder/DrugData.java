/*
 * Parses a JSON array of drug usage records into lookup tables for browsing: drug types, drugs per
 * type, indicated usages per drug, and, for each drug and indicated usage pair, a DrugInfo whose
 * usages are grouped by age class. parse fills new local collections and assigns them to the
 * fields only after the loop, so a JSONException partway through leaves the previous tables in
 * place. setSubscribed has to be called before parse, because subscribed decides whether records
 * not marked as free demo are kept. The getters read the tables that parse built.
 */
package com.aldanor.abeocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DrugData 
{
	public boolean subscribed = false;
	/**
	 * The sets are LinkedHashSets, so lists keep the order of first appearance in the JSON.
	 */
	public Set<String> drugTypes = new LinkedHashSet<String>();
	public Map<String, Set<String>> typeDrugs = new HashMap<String, Set<String>>(0);
	public Map<String, Set<String>> drugIndicatedUsages = new HashMap<String, Set<String>>(10);
	/**
	 * Keyed by getDrugIndicatedUsageKey of the drug and its indicated usage.
	 */
	public Map<String, DrugInfo> drugIndicatedUsageUsages = new HashMap<String, DrugInfo>(0);
	
	public void setSubscribed(boolean v) 
	{
		this.subscribed = v;
	}
	
	/**
	 * Built from the first record of each drug and indicated usage pair, so group and delivery
	 * come from that record. Later records for the pair only add usages. ageClases holds the keys
	 * of usages in the order they were first seen.
	 */
	public class DrugInfo 
	{
		public String drug;
		public String type;
		public String indicatedUsage;
		public String group;
		public String delivery;
		public Set<String> ageClases = new LinkedHashSet<String>();
		public Map<String, List<DrugUsageInfo>> usages = new HashMap<String, List<DrugUsageInfo>>(2);
	}
	
	/**
	 * One record's usage details. valuePerUnit stays text, and DrugCalculatorScreen puts it
	 * straight into the dosage field.
	 */
	public class DrugUsageInfo 
	{
		public String usage;
		public String ageClass;
		public String dosageAndAdmin;
		public String unitOfMeasure;
		public String valuePerUnit;
		public boolean calculator;
	}

	public String[] getDrugTypes() 
	{
		return drugTypes.toArray(new String[0]);
	}

	public String[] getDrugs(String drugType) 
	{
		return typeDrugs.get(drugType).toArray(new String[0]);
	}

	public String[] getDrugIndicatedUsages(String drugName) 
	{
		return drugIndicatedUsages.get(drugName).toArray(new String[0]);
	}
	
	public DrugInfo getDrugInfo(String drugName, String drugIndicatedUsage) 
	{
		// Uses the same key that parse stores entries under.
		String key = getDrugIndicatedUsageKey(drugName, drugIndicatedUsage);
		return drugIndicatedUsageUsages.get(key);
	}

	public void parse(String drugsJson) throws JSONException 
	{
		Set<String> drugTypes = new LinkedHashSet<String>();
		Map<String, Set<String>> typeDrugs = new HashMap<String, Set<String>>(10);
		Map<String, Set<String>> drugIndicatedUsages = new HashMap<String, Set<String>>(10);
		Map<String, DrugInfo> drugIndicatedUsageUsages= new HashMap<String, DrugInfo>(10);
        Set<String> drugArray;
        Set<String> indicatedUsageArray;
        DrugInfo drugInfoEntry;
        DrugInfo drugInfoIndicatedUsage;
        DrugUsageInfo drugUsageInfo;
        String drugIndicatedUsageKey;
        List<DrugUsageInfo> usages;
        JSONObject drug;
        
		// The input must be a top-level JSON array of objects, as the casts require.
		JSONArray drugs = (JSONArray)new JSONTokener(drugsJson).nextValue();
		int c = drugs.length();
		for(int i=0;i<c;i++) 
		{
			drug = (JSONObject)drugs.get(i);
			
			// Without a subscription only free demo entries are loaded
			String freeDemo = drug.getString("FreeDemo");
			// Every record needs FreeDemo, because getString throws JSONException for a missing
			// key, which aborts the whole parse. The comparison ignores case.
			if (subscribed || "Y".equalsIgnoreCase(freeDemo)) 
			{
                // Each kept record must carry all the keys read below, for the same reason.
                drugInfoEntry = new DrugInfo();
	            	drugInfoEntry.drug = drug.getString("Drug");
	            	drugInfoEntry.type = drug.getString("Type");
	            	drugInfoEntry.indicatedUsage = drug.getString("IndicatedUsage");
	            	drugInfoEntry.group = drug.getString("Group");
	            	drugInfoEntry.delivery = drug.getString("Delivery");
	            	
                drugUsageInfo = new DrugUsageInfo();
	            	drugUsageInfo.usage = drug.getString("UsageDescription");
	            	drugUsageInfo.ageClass = drug.getString("AdultPediatric");
	            	drugUsageInfo.dosageAndAdmin = drug.getString("DosageandAdministration");
	            	drugUsageInfo.unitOfMeasure = drug.getString("UnitofMeasure");
	            	drugUsageInfo.valuePerUnit = drug.getString("ValueperUnit");
	            	drugUsageInfo.calculator = "Y".equalsIgnoreCase(drug.getString("Calculator"));
	            
	            	// Repeated types, drugs and indicated usages collapse in the sets.
	            	drugTypes.add(drugInfoEntry.type);

	            	drugArray = typeDrugs.get(drugInfoEntry.type);
	            	if (drugArray == null) 
	            	{
	            		drugArray = new LinkedHashSet<String>(25);
	            		typeDrugs.put(drugInfoEntry.type, drugArray);
	            	}
	            	drugArray.add(drugInfoEntry.drug);

	            	indicatedUsageArray = drugIndicatedUsages.get(drugInfoEntry.drug);
	            	if (indicatedUsageArray == null) 
	            	{
	            		indicatedUsageArray = new LinkedHashSet<String>(25);
	            		drugIndicatedUsages.put(drugInfoEntry.drug, indicatedUsageArray);
	            	}
	            	indicatedUsageArray.add(drugInfoEntry.indicatedUsage);

	            	drugIndicatedUsageKey = getDrugIndicatedUsageKey(drugInfoEntry.drug, drugInfoEntry.indicatedUsage);
	            	drugInfoIndicatedUsage = drugIndicatedUsageUsages.get(drugIndicatedUsageKey);
	            	// Example: two records for the same drug and indicated usage with different
	            	// age classes yield one stored DrugInfo with two age classes and one usage in
	            	// each list. The second record's DrugInfo is dropped.
	            	if (drugInfoIndicatedUsage == null) 
	            	{
	            		drugInfoIndicatedUsage = drugInfoEntry;
	            		drugIndicatedUsageUsages.put(drugIndicatedUsageKey, drugInfoIndicatedUsage);
	            	}
	            
	            	usages = drugInfoIndicatedUsage.usages.get(drugUsageInfo.ageClass);
	            	if (usages == null) 
	            	{
	            		usages = new ArrayList<DrugUsageInfo>(10);
	            		drugInfoIndicatedUsage.ageClases.add(drugUsageInfo.ageClass);
	            		drugInfoIndicatedUsage.usages.put(drugUsageInfo.ageClass, usages);
	            	}
	            	// A usage's position in its age class list follows the JSON order, and this is
	            	// the index that DrugCalculatorScreen receives as usageIndex.
	            	usages.add(drugUsageInfo);
			} // End Subscribed Checking
		} // End For
		
		this.drugIndicatedUsageUsages = drugIndicatedUsageUsages;
		this.drugIndicatedUsages = drugIndicatedUsages;
		this.typeDrugs = typeDrugs;
		this.drugTypes = drugTypes;		
	}

	private String getDrugIndicatedUsageKey(String drugName, String drugIndicatedUsage) 
	{
		// Joins the two parts with "^^^" into one map key.
		String key = drugName + "^^^" + drugIndicatedUsage;
		return key;
	}
}
