/*
 * Holds a code with its base units and two averages, and looks up the code's name on the first
 * request from the ASA or CPT entry file. The lookup expands substitution codes and caches the
 * name it finds.
 */
package com.aldanor.abeocoder;

import android.content.Context;

class XWalkEntry extends BaseEntry
{
	private Context context;

	public String baseUnits;
	private String type;
	public String code;
	public String avgMins;
	public String avgTM;

	private String name;

	XWalkEntry(Context context, String code, String baseUnits, String avgMins, String avgTM, String type)
	{
		this.context = context;
		this.type = type;
		
		this.code = code;
		this.baseUnits = baseUnits;

		// null, "0" and "null" in any letter case all become "N/A", so "0" is shown as N/A.
		if ((avgMins == null) || avgMins.equals("0") || avgMins.equalsIgnoreCase("null")) avgMins = "N/A";
		this.avgMins = avgMins;

		if ((avgTM == null) || avgTM.equals("0") || avgTM.equalsIgnoreCase("null")) avgTM = "N/A";
		this.avgTM = avgTM;
		
		name = null;
	}

	public String getName()
	{
		if (name == null)
		{
			// Set to empty before the lookup, so a code missing from the index, an unreadable
			// entry or any other type leaves "" cached and the files are not read again.
			name = "";
			Substitutions subs = Substitutions.getInstance();

			if (type.equals("ASA"))
			{
				EntryIndex entryIndex = ASAEntryIndex.getInstance();
				int location = entryIndex.getLocationForKey(code);
				if (location >= 0)
				{
					String stringEntry = BaseEntry.getEntryFromFile(context, R.raw.asaentries, location, 0);
					if (stringEntry != null)
					{
						String inflated = subs.doSubstitutions(stringEntry);
						ASAEntry asaEntry = new ASAEntry(inflated);
						name = asaEntry.name;
					}
				}
			}
			else if (type.equals("CPT"))
			{
				EntryIndex entryIndex = CPTEntryIndex.getInstance();
				int location = entryIndex.getLocationForKey(code);
				if (location >= 0)
				{
					String stringEntry = BaseEntry.getEntryFromFile(context, R.raw.cptentries, location, 0);
					if (stringEntry != null)
					{
						String inflated = subs.doSubstitutions(stringEntry);
						CPTEntry cptEntry = new CPTEntry(inflated);
						name = cptEntry.name;
					}
				}
			}
		}

		return name;
	}
}
