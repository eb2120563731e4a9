package com.aldanor.abeocoder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Utilities
{
	/**
	 * Shared by the whole process and defaults to ICD-10.
	 */
	private static String codeSetInUse = "ICD10";

	public static void showErrorDialog(Context context, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(context.getString(R.string.OK),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// ICD9 & ICD10 support
	public static void setCodeSetInUse(String value)
	{
		codeSetInUse = value;
	}
	
	public static String getCodeSetInUse()
	{
		return codeSetInUse;
	}
	
	// ICD9 & ICD10 support
	public static ICDEntry getICDEntry(Context context, String codeValue)
	{
		ICDEntry entry = null;

		try
		{
			// Read the entry / check both files
			int loc = 0;
			String stringEntry = null;
			
			// Get the index
			ICDEntryIndex icdIndex = ICDEntryIndex.getInstance();
			ICDEntryIndex icdIndex2 = ICDEntryIndex.getInstance2();

			//
			// Read from the 1st file
			//

			loc = icdIndex.getLocationForKey(codeValue);
			if (loc < 0)
			{
				loc = icdIndex2.getLocationForKey(codeValue);
				stringEntry = BaseEntry.getEntryFromFile(context, R.raw.icdentries2, loc, icdIndex2.firstOffset);
			}
			else
			{
				stringEntry = BaseEntry.getEntryFromFile(context, R.raw.icdentries, loc, 0);
			}

			// Do substitutions
			String inflated = Substitutions.getInstance().doSubstitutions(stringEntry);

			// Get an entry
			entry = new ICDEntry(inflated);
		}
		catch(Exception ex) {}

		return entry;
	}

	/**
	 * Declared as ICDEntry, so ICD10Entry must remain a subtype of ICDEntry. Returns null if any
	 * step throws.
	 */
	public static ICDEntry getICD10Entry(Context context, String codeValue)
	{
		ICD10Entry entry = null;

		try
		{
			// Get the index
			ICDEntryIndex icdIndex = ICDEntryIndex.getICD10Instance();

			// Find the code in the entry file
			int loc = icdIndex.getLocationForKey(codeValue);
			
			String stringEntry = BaseEntry.getEntryFromFile(context, R.raw.icd10entries, loc, 0);
			
			// Do substitutions
			String inflated = Substitutions.getInstance().doSubstitutions(stringEntry);

			// Get an entry
			entry = new ICD10Entry(inflated);
		}
		catch(Exception ex) {}

		return entry;
	}

	public static ASAEntry getASAEntry(Context context, String codeValue)
	{
		ASAEntry entry = null;

		try
		{
			// Get the index
			ASAEntryIndex asaIndex = ASAEntryIndex.getInstance();

			// Find the code in the entry file
			int loc = asaIndex.getLocationForKey(codeValue);
			// A negative location means the code is not indexed, so the entry file is never read.
			if (loc < 0) return null;

			String stringEntry = BaseEntry.getEntryFromFile(context, R.raw.asaentries, loc, 0);
			
			// Do substitutions
			String inflated = Substitutions.getInstance().doSubstitutions(stringEntry);

			// Get an entry
			entry = new ASAEntry(inflated);
		}
		catch(Exception ex) {}

		return entry;
	}

	public static CPTEntry getCPTEntry(Context context, String codeValue)
	{
		CPTEntry entry = null;

		try
		{
			// Get the index
			CPTEntryIndex cptIndex = CPTEntryIndex.getInstance();

			// Find the code in the entry file
			int loc = cptIndex.getLocationForKey(codeValue);
			if (loc < 0) return null;

			String stringEntry = BaseEntry.getEntryFromFile(context, R.raw.cptentries, loc, 0);
			
			// Do substitutions
			String inflated = Substitutions.getInstance().doSubstitutions(stringEntry);

			// Get an entry
			entry = new CPTEntry(inflated);
		}
		catch(Exception ex) {}

		return entry;
	}
}
