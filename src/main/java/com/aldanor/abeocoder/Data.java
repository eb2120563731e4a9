package com.aldanor.abeocoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * A singleton that maintains all of the data needed by the app.
 *
 */
public class Data
{

	// A list of all of the code data files which need to be updated.
	private static final String codeFilenames [] =
	{
		"asacats",
		"asaentries",
		"asaindex",
		"cptcats",
		"cptentries",
		"cptindex",
		"icd9cats",
		"icd9entries",
		"icd9index",
		"icd10cats",
		"icd10entries",
		"icd10index",
		"substitutions",
		"disclaimer.txt"
	};

// A list of all of the drug data files which need to be updated.
	private static final String drugFilenames [] =
	{
		"drugs.json"
	};

	/**
	 * Preference key which stores the timestamp for the most recent code data
	 *
	 */
	public static final String codeDataTimestampPref = "codeDataTimestamp";
	
	/**
	 * Preference key which stores the version for the most recent code data
	 */
	public static final String codeDataVersionPref = "codeDataVersion";

	/**
	 * Preference key which stores the timestamp for the most recent drug data
	 */
	public static final String drugDataTimestampPref = "drugDataTimestamp";
	
	/**
	 * Preference key which stores the version for the most recent drug data
	 */
	public static final String drugDataVersionPref = "drugDataVersion";

	/**
	 * Preference key which stores the timestamp for the code data in the pending directory. If
	 * there is no pending code data, this must not be defined.
	 */
	public static final String codeDataTimestampPendingPref = "codeDataPendingTimestamp";

	/**
	 * Preference key which stores the version for the code data in the pending directory. If
	 * there is no pending code data, this must not be defined.
	 */
	public static final String codeDataVersionPendingPref = "codeDataPendingVersion";

	/**
	 * Preference key which stores the timestamp for the drug data in the pending directory. If
	 * there is no pending drug data, this must not be defined.
	 */
	public static final String drugDataTimestampPendingPref = "drugDataPendingTimestamp";

	/**
	 * Preference key which stores the version for the drug data in the pending directory. If
	 * there is no pending drug data, this must not be defined.
	 */
	public static final String drugDataVersionPendingPref = "drugDataPendingVersion";

	/**
	 * Preference key which stores the time (UTC) of the last data update check.
	 */
	public static final String codeDataLastUpdateCheck = "codeDataLastUpdateCheck";

	/**
	 * Preference key which stores the time (UTC) of the last data update check.
	 */
	public static final String drugDataLastUpdateCheck = "drugDataLastUpdateCheck";

	/**
	 * The name of the preferences file where the app stores all of its data preferences
	 */
	public static final String dataPrefs = "dataPrefs";

// Operational URL used for deployment
	private static final String baseCodeUpdateUrl = "https://updates.example/app/data/v2/codes/";

	// Debug URL used for beta and development
	private static final String debugCodeUpdateUrl =
			"https://updates.example/app/data/v2/codes-debug/";

	// Operational URL used for deployment
	private static final String baseDrugUpdateUrl =
			"https://updates.example/app/data/v1/drugs/";

	/**
	 * Measured in seconds, so every comparison against millisecond clocks multiplies by 1000:
	 * 86400 * 7 = 604800 s, which is 604,800,000 ms.
	 */
	private static final  long updateCheckDelay = 86400 * 7; // 7 days (in seconds) between update checks

	/**
	 * The application context.
	 */
	private Context context = null;

	/**
	 * The (one and only) instance of this class
	 */
	public static final Data instance = new Data();

	/**
	 * Indicates whether or not an update is in progress
	 */
	private boolean codeUpdateInProgress = false;

	private boolean drugUpdateInProgress = false;

	/**
	 * A listener executed when pending code data is detected.
	 */
	private Runnable codeUpdatePendingListener = null;

	/**
	 * A listener executed when a pending drug update is detected.
	 */
	private Runnable drugUpdatePendingListener = null;

	/**
	 * A listener that called when a download error occurs during an update.
	 */
	private Runnable updateErrorListener = null;

	/**
	 * The drug data for the app
	 */
	private DrugData drugData = new DrugData();

	/**
	 * Retrieves the (one and only) instance of this class.
	 */
	public static Data getInstance(Context context)
	{
		// Each call replaces the stored context, so background updaters and timer tasks use
		// whichever context was passed most recently.
		instance.setContext(context);
		return instance;
	}

	/**
	 * Declared as private to enforce singleton usage.
	 */
	private Data()
	{
	}

	/**
	 * Set the application context. This context is needed to retrieve drug data and code data,
	 * which are stored in the app resources.
	 *
	 * @param context
	 *            The application context.
	 */
	public void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * Sets the listener that is called when new code data is waiting to be applied.
	 * @param listener The method which will be run after the pending code data status has been
	 *                 verified. Set to <code>null</code> to unset the current listener.
	 */
	public void setOnCodeUpdatePendingListener(Runnable listener)
	{
		codeUpdatePendingListener = listener;
	}

	/**
	 * Sets the listener that is called when a drug data update is waiting to be applied.
	 * @param listener The method which will be run after the pending drug data status has been
	 *                 verified. Set to <code>null</code> to unset the current listener.
	 */
	public void setOnDrugUpdatePendingListener(Runnable listener)
	{
		drugUpdatePendingListener = listener;
	}

	/**
	 * Sets a listener that is called when a download error occurs during an update.
	 *
	 * @param listener The listener. Set to <code>null</code> to unset the current listener.
	 */
	public void setOnUpdateErrorListener(Runnable listener)
	{
		updateErrorListener = listener;
	}

	/**
	 * Opens the code or drug data file for the given resource ID. If the resource has been
	 * updated, the updated version will be returned. Otherwise, the data
	 * bundled with the application will be returned.
	 * @param resourceId The resource ID for a data file.
	 * @return An input stream which can be used to read the data in the resource.
	 */
	public InputStream openResourceStream(int resourceId)
	{
		String resourceFile = null;

		// Code data is the default location; only the drugs resource switches to the drug data
		// directory below.
		String dataPath = getCodeDataPath();

		// If the resource corresponds to one of the data files, map it to an existing
		// update file.
		switch(resourceId)
		{
			case R.raw.asacats : resourceFile = "asacats"; break;
			case R.raw.asaentries : resourceFile = "asaentries"; break;
			case R.raw.asaindex : resourceFile = "asaindex"; break;
			case R.raw.cptcats : resourceFile = "cptcats"; break;
			case R.raw.cptentries : resourceFile = "cptentries"; break;
			case R.raw.cptindex : resourceFile = "cptindex"; break;
			case R.raw.icdcats : resourceFile = "icd9cats"; break;
			case R.raw.icdentries : resourceFile = "icd9entries"; break;
			case R.raw.icdindex : resourceFile = "icd9index"; break;
			// These two names are not in codeFilenames, so CodeUpdater never writes them; the
			// bundled resource is served unless a file with this name already exists.
			case R.raw.icdentries2 : resourceFile = "icd9entries2"; break;
			case R.raw.icdindex2 : resourceFile = "icd9index2"; break;
			case R.raw.icd10cats : resourceFile = "icd10cats"; break;
			case R.raw.icd10entries : resourceFile = "icd10entries"; break;
			case R.raw.icd10index : resourceFile = "icd10index"; break;
			case R.raw.substitutions : resourceFile = "substitutions"; break;
			case R.raw.disclaimer : resourceFile = "disclaimer.txt"; break;
			case R.raw.drugs :
				resourceFile = "drugs.json";
				dataPath = getDrugDataPath();
				break;
		}

		InputStream stream = null;

		// Resource IDs not listed above skip the file lookup and always come from the bundled raw
		// resources.
		if (resourceFile != null)
		{
			try
			{
				// Check to see if an update to this resource currently exists.
				String resourceFilePath = dataPath + File.separator + resourceFile;
				File file = new File(resourceFilePath);
				if (file.exists())
				{
					stream = new FileInputStream(resourceFilePath);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace(System.err);
			}
		}

		// Reached when no updated file exists or opening it threw, so callers always get the
		// bundled copy as a fallback.
		if (stream == null)
		{
			stream = context.getResources().openRawResource(resourceId);
		}

		return stream;
	}

	/**
	 * Returns the drug data.
	 */
	public DrugData getDrugData()
	{
		return drugData;
	}

	/**
	 * Loads the code data.
	 */
	public void loadData()
	{
		// Downloaded code data takes effect here, before any of it is read.
		applyPendingCodeData();

		// Ensure that all indexes are transformed into their in-memory structure so they are
		// ready to go when needed.
		ASAEntryIndex asaIndex = ASAEntryIndex.getInstance();
		asaIndex.loadIndex(context);
		CPTEntryIndex cptIndex = CPTEntryIndex.getInstance();
		cptIndex.loadIndex(context);
		ICDEntryIndex icdIndex = ICDEntryIndex.getInstance();
		icdIndex.loadIndex(context);
		ICDEntryIndex icdIndex2 = ICDEntryIndex.getInstance2();
		icdIndex2.loadIndex(context);
		ICDEntryIndex icd10Index = ICDEntryIndex.getICD10Instance();
		icd10Index.loadIndex(context);

		Substitutions subs = Substitutions.getInstance();
		subs.loadItems(context);

		ASACategories asaCats = ASACategories.getInstance();
		asaCats.loadIndex(context);
		CPTCategories cptCats = CPTCategories.getInstance();
		cptCats.loadIndex(context);
		ICDCategories icdCats = ICDCategories.getInstance();
		icdCats.loadIndex(context);
		ICDCategories icd10Cats = ICDCategories.getICD10Instance();
		icd10Cats.loadIndex(context);

		// Check to see if an update is needed, and begin if so.
		requestUpdateIfNeeded();
	}

	/**
	 * Loads the drug data, after applying any downloaded drug data. Without a subscription only
	 * the free demo entries are loaded.
	 */
	public void loadDrugData()
	{
		applyPendingDrugData();

		try
		{
			InputStream stream = openResourceStream(R.raw.drugs);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte buffer[] = new byte[4096];
			int length;
			while ((length = stream.read(buffer)) > 0)
			{
				outputStream.write(buffer, 0, length);
			}
			stream.close();

			drugData.setSubscribed(SettingsManager.getInstance(context).isSubscribed());
			drugData.parse(new String(outputStream.toByteArray(), "UTF-8"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Deletes/resets all of the code data, drug data, and data update preferences. This
	 * restores the app to its factory data.
	 */
	public void reset()
	{
		// Stop any in-progress updates
		codeUpdateInProgress = false;
		// Running updater threads read these flags at their next check and return. A file transfer
		// already under way still finishes first.
		drugUpdateInProgress = false;

		// Delete any data that might have been downloaded by an in-progress download.
		purgeCodeDataUpdatePath();

		// Pending data is cleared before current data so a pending set cannot be applied over the
		// reset directory.
		resetCodeDataPending();
		resetCodeData();

		purgeDrugDataUpdatePath();
		resetDrugDataPending();
		resetDrugData();
	}

	/**
	 * If there is pending code data, the user will be notified via the
	 * codeUpdatePendingListener and the method will return true. Otherwise, it will
	 * will return false. If no listener has been set, the notification will be ignored.
	 * @return Returns <code>true</code> if there is pending code data; <code>false</code> otherwise.
	 */
	public boolean checkPendingCodeData()
	{
		boolean pending = false;

		File pendingPath = new File(getCodeDataPendingPath());
		// Only the existence of the pending directory is checked; the pending preferences are not
		// consulted.
		if (pendingPath.exists())
		{
			pending = true;
			if (codeUpdatePendingListener != null)
			{
				// The listener runs on the calling thread, which may be the timer or updater
				// thread rather than the main thread.
				codeUpdatePendingListener.run();
			}
		}

		return pending;
	}

	/**
	 * If there is pending code data, it will replace the current code data and purge the
	 * pending data. If there is no pending code data, the method will do nothing.
	 */
	public void applyPendingCodeData()
	{
		File pendingPath = new File(getCodeDataPendingPath());
		if (pendingPath.exists())
		{
			File dataPath = new File(getCodeDataPath());
			// purgePath removes only files directly inside the directory, then the directory
			// itself; a leftover subdirectory keeps dataPath alive.
			purgePath(dataPath);

			// mkdirs returns false if dataPath still exists, for example after a partial purge. In
			// that case nothing is moved and the pending data stays for a later call.
			if (dataPath.mkdirs())
			{
				// The target is the empty directory just created, so the rename replaces it. If
				// the rename fails, the pending directory and its preferences are left as they
				// were.
				if (pendingPath.renameTo(dataPath))
				{
					SharedPreferences prefs = context.getSharedPreferences(dataPrefs, Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = prefs.edit();
					// The defaults 0 and "" apply only if the pending preferences were never
					// written for this directory.
					long pendingTimestamp = prefs.getLong(codeDataTimestampPendingPref, 0);
					String pendingVersion = prefs.getString(codeDataVersionPendingPref, "");
					prefsEditor.remove(codeDataTimestampPendingPref);
					prefsEditor.remove(codeDataVersionPendingPref);
					prefsEditor.putLong(codeDataTimestampPref, pendingTimestamp);
					prefsEditor.putString(codeDataVersionPref, pendingVersion);
					// The weekly check interval restarts from the moment data is applied, not from
					// when it was downloaded.
					prefsEditor.putLong(codeDataLastUpdateCheck, System.currentTimeMillis());
					prefsEditor.commit();
				}
			}
		}
	}

	/**
	 * If there is pending drug data, it will replace the current drug data and purge the
	 * pending data. If there is no pending drug data, the method will do nothing.
	 */
	public void applyPendingDrugData()
	{
		File pendingPath = new File(getDrugDataPendingPath());
		if (pendingPath.exists())
		{
			File dataPath = new File(getDrugDataPath());
			purgePath(dataPath);

			if (dataPath.mkdirs())
			{
				if (pendingPath.renameTo(dataPath))
				{
					SharedPreferences prefs = context.getSharedPreferences(dataPrefs, Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = prefs.edit();
					long pendingTimestamp = prefs.getLong(drugDataTimestampPendingPref, 0);
					String pendingVersion = prefs.getString(drugDataVersionPendingPref, "");
					prefsEditor.remove(drugDataTimestampPendingPref);
					prefsEditor.remove(drugDataVersionPendingPref);
					prefsEditor.putLong(drugDataTimestampPref, pendingTimestamp);
					prefsEditor.putString(drugDataVersionPref, pendingVersion);
					prefsEditor.putLong(drugDataLastUpdateCheck, System.currentTimeMillis());
					prefsEditor.commit();
				}
			}
		}
	}

	/**
	 * Requests an update from the server if it has been at least <code>updateCheckDelay</code> seconds
	 * since last requesting an update. This method will return immediately; the check starts
	 * after a few seconds. The download is done in a background thread so it will not block
	 * the calling thread.
	 */
	public void requestUpdateIfNeeded()
	{
		// We'll start the update check after a few seconds.
		final Timer timer = new Timer();
		// The check runs on the Timer's own thread after 5000 ms, never on the caller's thread.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				SharedPreferences prefs = context.getSharedPreferences(dataPrefs, Context.MODE_PRIVATE);

				// A missing preference defaults to 0, so the first run after install or reset
				// always triggers a check.
				long lastUpdateCheck = prefs.getLong(codeDataLastUpdateCheck, 0);
				long checkDelta = System.currentTimeMillis() - lastUpdateCheck;
				// Example: a last check 8 days ago gives a delta of about 691,200,000 ms, which is
				// greater than 604,800,000 ms, so an update starts.
				if (checkDelta > updateCheckDelay * 1000)
				{
					// The check is recorded whatever it finds, so the next one waits a week.
					prefs.edit().putLong(codeDataLastUpdateCheck, System.currentTimeMillis()).commit();
					updateCodeData();
				}

				lastUpdateCheck = prefs.getLong(drugDataLastUpdateCheck, 0);
				if (System.currentTimeMillis() - lastUpdateCheck > updateCheckDelay * 1000)
				{
					prefs.edit().putLong(drugDataLastUpdateCheck, System.currentTimeMillis()).commit();
					updateDrugData();
				}

				// The one check is done, so the timer's thread can end.
				timer.cancel();
			}
		}, 5000);
	}

	/**
	 * Indicates whether or not an update is in progress
	 * @return <code>true</code> if an update is in progress; <code>false</code> if it is not.
	 */
	public boolean isCodeUpdateInProgress()
	{
		return codeUpdateInProgress;
	}

	/**
	 * Updates to the latest data set by downloading it from the server. The download is done
	 * in a background thread, so this method will return immediately. The app can
	 * detect when new data has been downloaded by querying the value of the preference
	 * {@link #codeDataTimestampPendingPref}.
	 */
	public void updateCodeData()
	{
		// If an update is already in progress or pending data is waiting, just return.
		if (codeUpdateInProgress || checkPendingCodeData())
		{
			return;
		}

		// Run the update in a background thread.
		Thread thread = new Thread(new CodeUpdater());
		thread.start();
	}

	/**
	 * Updates to the latest drug data by downloading it from the server. The download is done
	 * in a background thread, so this method will return immediately.
	 */
	public void updateDrugData()
	{
		// If an update is already in progress, just return.
		if (drugUpdateInProgress)
		{
			return;
		}

		// Run the update in a background thread.
		Thread thread = new Thread(new DrugUpdater());
		thread.start();
	}

	/**
	 * Returns the path to the code data update location in internal app storage.
	 */
	private String getCodeDataUpdatePath()
	{
		File filesDir = context.getFilesDir();
		String path = filesDir.toString() + File.separator + "codeData.update";
		return path;
	}

	/**
	 * Returns the path to the code data pending location in internal app storage.
	 */
	private String getCodeDataPendingPath()
	{
		File filesDir = context.getFilesDir();
		String path = filesDir.toString() + File.separator + "codeData.pending";
		return path;
	}

	/**
	 * Returns the path to the code data location in internal app storage.
	 */
	private String getCodeDataPath()
	{
		File filesDir = context.getFilesDir();
		String path = filesDir.toString() + File.separator + "codeData";
		return path;
	}

	/**
	 * Returns the path to the drug data update location in internal app storage.
	 */
	private String getDrugDataUpdatePath()
	{
		File filesDir = context.getFilesDir();
		String path = filesDir.toString() + File.separator + "drugData.update";
		return path;
	}

	/**
	 * Returns the path to the drug data pending location in internal app storage.
	 */
	private String getDrugDataPendingPath()
	{
		File filesDir = context.getFilesDir();
		String path = filesDir.toString() + File.separator + "drugData.pending";
		return path;
	}

	/**
	 * Returns the path to the drug data location in internal app storage.
	 */
	private String getDrugDataPath()
	{
		File filesDir = context.getFilesDir();
		String path = filesDir.toString() + File.separator + "drugData";
		return path;
	}

	/**
	 * Deletes all of the files located in the given path, then the path itself. This method
	 * does not recursively delete subdirectories. This is currently not
	 * an issue because code data update files are all stored in one location with no subdirectories.
	 * If update paths ever change to something more complex, this method will need to be revised.
	 *
	 * @param path The path to delete
	 */
	private void purgePath(File path)
	{
		try
		{
			// listFiles returns null when the directory does not exist. The resulting exception is
			// caught below, so purging a missing directory does nothing.
			for (File file : path.listFiles())
			{
				file.delete();
			}
			// Fails silently if anything was left inside, such as a subdirectory.
			path.delete();
		}
		catch(Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Purges the update path so a new update can be downloaded. The method ignores
	 * any exceptions since there isn't anything meaningful we can do if the purge fails.
	 */
	private void purgeCodeDataUpdatePath()
	{
		File dir = new File(getCodeDataUpdatePath());
		purgePath(dir);
	}

	/**
	 * Purges the update path so a new update can be downloaded. The method ignores
	 * any exceptions since there isn't anything meaningful we can do if the purge fails.
	 */
	private void purgeDrugDataUpdatePath()
	{
		File dir = new File(getDrugDataUpdatePath());
		purgePath(dir);
	}

	/**
	 * Resets the preferences for pending code data and removes all files from the pending
	 * directory.
	 */
	private void resetCodeDataPending()
	{
		SharedPreferences prefs = context.getSharedPreferences(dataPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove(codeDataTimestampPendingPref);
		prefsEditor.remove(codeDataVersionPendingPref);
		prefsEditor.commit();

		File dir = new File(getCodeDataPendingPath());
		purgePath(dir);
	}

	/**
	 * Resets the preferences for code data and removes all files from the code data
	 * directory. This should only be used to "factory reset" the data.
	 */
	private void resetCodeData()
	{
		SharedPreferences prefs = context.getSharedPreferences(dataPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove(codeDataTimestampPref);
		prefsEditor.remove(codeDataVersionPref);
		prefsEditor.remove(codeDataLastUpdateCheck);
		prefsEditor.commit();

		File dir = new File(getCodeDataPath());
		purgePath(dir);
	}

	/**
	 * Resets the preferences for pending drug data and removes all files from the pending
	 * directory.
	 */
	private void resetDrugDataPending()
	{
		SharedPreferences prefs = context.getSharedPreferences(dataPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove(drugDataTimestampPendingPref);
		prefsEditor.remove(drugDataVersionPendingPref);
		prefsEditor.commit();

		File dir = new File(getDrugDataPendingPath());
		purgePath(dir);
	}

	/**
	 * Resets the preferences for drug data and removes all files from the drug data
	 * directory. This should only be used to "factory reset" the data.
	 */
	private void resetDrugData()
	{
		SharedPreferences prefs = context.getSharedPreferences(dataPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove(drugDataTimestampPref);
		prefsEditor.remove(drugDataVersionPref);
		prefsEditor.remove(drugDataLastUpdateCheck);
		prefsEditor.commit();

		File dir = new File(getDrugDataPath());
		purgePath(dir);
	}

	/**
	 * Downloads updated drug data.
	 */
	private class DrugUpdater implements Runnable
	{
		@Override
		public void run()
		{
			drugUpdateInProgress = true;

			// Wait a little bit before starting the download.
			try
			{
				// An interrupt only shortens the wait. The flag check below is what lets a reset
				// during the wait cancel the download.
				Thread.sleep(5000);
			}
			catch(Exception ex)
			{
			}

			if (!drugUpdateInProgress)
			{
				return;
			}

			// Clear any data that might have been downloaded previously.
			purgeDrugDataUpdatePath();

			File updateDir = new File(getDrugDataUpdatePath());
			updateDir.mkdirs();

			SharedPreferences prefs = context.getSharedPreferences(dataPrefs, Context.MODE_PRIVATE);

// Get the timestamp currently used for drug data.
			long lastUpdateTimestamp = prefs.getLong(drugDataTimestampPref, 0);

			long indexTimestamp = 0;
			String indexVersion = null;

// Create an HTTP client with no connection or socket timeout.
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 0);
			HttpConnectionParams.setSoTimeout(params, 0);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(
					new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(
					new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			SingleClientConnManager mgr =
					new SingleClientConnManager(params, schemeRegistry);
			HttpClient client = new DefaultHttpClient(mgr, params);

			HttpResponse response = null;

			// The download loop checks drugUpdateInProgress before each file. When the value
			// is false, the update has been cancelled and the thread stops.
			try
			{
				// Download the drug data index file, which holds "<timestamp>:<version>".
				String url = baseDrugUpdateUrl + "index";
				HttpGet request = new HttpGet();
				request.setURI(new URI(url));
				response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity entity = response.getEntity();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					entity.writeTo(outputStream);

					byte buffer[] = outputStream.toByteArray();
					String indexContent = new String(buffer, "UTF-8");

					// The drug index is split without line handling, so the body is expected to be
					// a single "<timestamp>:<version>" value.
					String indexFields[] = indexContent.split(":");
					indexTimestamp = Long.parseLong(indexFields[0]);
					indexVersion = indexFields[1];

					// An equal timestamp ends the update without any download, as for code data.
					if (indexTimestamp <= lastUpdateTimestamp)
					{
						// If we don't have any newer data, end the update.
						drugUpdateInProgress = false;
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace(System.err);
				if (updateErrorListener != null)
				{
					updateErrorListener.run();
				}
				drugUpdateInProgress = false;
				mgr.shutdown();

				return;
			}

			for(String drugFilename : drugFilenames)
			{
				if (!drugUpdateInProgress)
				{
					mgr.shutdown();
					return;
				}

				try
				{
					String url = baseDrugUpdateUrl + "content/" + indexVersion +
						"/" + drugFilename;

					HttpGet request = new HttpGet();
					request.setURI(new URI(url));
					response = client.execute(request);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						File drugDataFile = new File(updateDir + File.separator + drugFilename);

						OutputStream outputStream = new FileOutputStream(drugDataFile.toString());
						try
						{
							HttpEntity entity = response.getEntity();
							entity.writeTo(outputStream);
						}
						finally
						{
							outputStream.close();
						}
					}
					else
					{
						// A failed file ends the update, so no incomplete set is staged.
						drugUpdateInProgress = false;
						break;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace(System.err);
					if (updateErrorListener != null)
					{
						updateErrorListener.run();
					}
					drugUpdateInProgress = false;
					break;
				}
			}

			// Move the files into the pending directory so they can be applied.
			if (drugUpdateInProgress)
			{
				resetDrugDataPending();

				File pendingDir = new File(getDrugDataPendingPath());
				pendingDir.mkdirs();

				// The pending preferences are written only when the rename succeeds. Otherwise the
				// update directory is purged below.
				if (updateDir.renameTo(pendingDir))
				{
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putLong(drugDataTimestampPendingPref, indexTimestamp);
					prefsEditor.putString(drugDataVersionPendingPref, indexVersion);
					prefsEditor.commit();

					// Notify the user that data is pending.
					if(drugUpdatePendingListener != null)
					{
						drugUpdatePendingListener.run();
					}
				}
			}

			// Now that the new drug data has been staged into the pending directory, purge
			// the update directory.
			purgeDrugDataUpdatePath();
			mgr.shutdown();

			drugUpdateInProgress = false;
		}
	}

	/**
	 * Downloads updated code data files into a temporary directory. When the download is
	 * complete, the temporary directory is moved to the code data pending path and the app
	 * is notified that data is available.
	 */
	private class CodeUpdater implements Runnable
	{
		@Override
		public void run()
		{
			codeUpdateInProgress = true;

			// Wait a little bit before starting the download.
			try
			{
				// An interrupt only shortens the wait. The flag check below is what lets a reset
				// during the wait cancel the download.
				Thread.sleep(5000);
			}
			catch(Exception ex)
			{
			}

			if (!codeUpdateInProgress)
			{
				return;
			}

			// Clear any data that might have been downloaded previously.
			purgeCodeDataUpdatePath();

			File updateDir = new File(getCodeDataUpdatePath());
			updateDir.mkdirs();

			SharedPreferences prefs = context.getSharedPreferences(dataPrefs, Context.MODE_PRIVATE);

			// Get the timestamp currently used for code data.
			long lastUpdateTimestamp = prefs.getLong(codeDataTimestampPref, 0);

			long indexTimestamp = 0;
			String indexVersion = null;

			// Create an HTTP client with no connection or socket timeout.
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 0);
			HttpConnectionParams.setSoTimeout(params, 0);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(
					new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(
					new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			SingleClientConnManager mgr =
					new SingleClientConnManager(params, schemeRegistry);
			HttpClient client = new DefaultHttpClient(mgr, params);

			HttpResponse response = null;

			// The download loop checks codeUpdateInProgress before each file. When the value
			// is false, the update has been cancelled and the thread stops.
			try
			{
// Download the code data index file. Its first line holds "<timestamp>:<version>".
				String url = baseCodeUpdateUrl + "index";
				// The same debug setting must select both the index URL and the content URLs.
				// Otherwise the version read here would be looked up on the other server.
				SettingsManager settingsManager = SettingsManager.getInstance(context);
				if (settingsManager.useDebugData())
				{
					url = debugCodeUpdateUrl + "index";
				}
				HttpGet request = new HttpGet();
				request.setURI(new URI(url));
				response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity entity = response.getEntity();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					entity.writeTo(outputStream);

					byte buffer[] = outputStream.toByteArray();
					String indexContent = new String(buffer, "UTF-8");
					// Example: "1700:v5\n" splits to the single line "1700:v5" because the
					// trailing empty string is dropped. The length is then 1, so the untrimmed
					// content with its newline is used as is.
					String indexLines[] = indexContent.split("\n");
					if(indexLines.length > 1)
					{
						indexContent = indexLines[0].trim();
					}
					// A missing colon throws ArrayIndexOutOfBoundsException, and a non-numeric
					// timestamp throws NumberFormatException. Both reach the catch block and the
					// error listener.
					String indexFields[] = indexContent.split(":");
					indexTimestamp = Long.parseLong(indexFields[0]);
// If a line feed is present, trim it off
					indexVersion = indexFields[1].trim();

					// An equal timestamp counts as up to date, so re-publishing the same data
					// never triggers a download.
					if (indexTimestamp <= lastUpdateTimestamp)
					{
// If we don't have any newer data, end the update.
						codeUpdateInProgress = false;

//Put up a 'toast' notification...
						Handler handler = new Handler(context.getMainLooper());
						handler.post(new Runnable()
						{
							@Override
							public void run() {
								Toast.makeText(context, R.string.updateCodesUpToDate,
												Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
			catch(Exception ex)
			{
				// Any failure here clears the flag and returns before the update directory is
				// touched again. The next purge at the start of an update removes what remains.
				ex.printStackTrace(System.err);
				if (updateErrorListener != null)
				{
					updateErrorListener.run();
				}
				codeUpdateInProgress = false;
				mgr.shutdown();

				return;
			}

			// Staging below requires that files were written and none of them failed.
			boolean atLeastOneUpdate = false;
			for (String codeFilename : codeFilenames)
			{
				if (!codeUpdateInProgress)
				{
					mgr.shutdown();
					return;
				}

				try
				{
					String url = baseCodeUpdateUrl + "content/" + indexVersion +
							"/" + codeFilename;
					SettingsManager settingsManager = SettingsManager.getInstance(context);
					if (settingsManager.useDebugData())
					{
						url = debugCodeUpdateUrl + "content/" + indexVersion + "/" + codeFilename;
					}
					HttpGet request = new HttpGet();
					request.setURI(new URI(url));
					response = client.execute(request);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						// updateDir was already purged and recreated, so each file is written into
						// an empty directory.
						File codeDataFile = new File(updateDir + File.separator + codeFilename);

						OutputStream outputStream = new FileOutputStream(codeDataFile.toString());
						try
						{
							HttpEntity entity = response.getEntity();
							entity.writeTo(outputStream);
						}
						finally
						{
							outputStream.close();
						}
						atLeastOneUpdate = true;
					}
					else
					{
						//Shouldn't get here unless the app's data file names and the server's
						// data file names don't match. An incomplete set is never staged.
						atLeastOneUpdate = false;
						break;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace(System.err);
					if (updateErrorListener != null)
					{
						updateErrorListener.run();
					}
					atLeastOneUpdate = false;
					break;
				}


			}

			// Move the files into the pending directory so they can be applied.
			if ((codeUpdateInProgress) && (atLeastOneUpdate))
			{
				// Clears old pending files and preferences first, so the pending directory always
				// holds exactly one download set and its matching timestamp and version.
				resetCodeDataPending();

				File pendingDir = new File(getCodeDataPendingPath());
				// Creates an empty target so the rename replaces it, the same as in
				// applyPendingCodeData.
				pendingDir.mkdirs();

				// If the rename fails, no pending preferences are written and the purge below
				// discards the download.
				if (updateDir.renameTo(pendingDir))
				{
					SharedPreferences.Editor prefsEditor = prefs.edit();
					// These values are written only after the files are in place.
					// applyPendingCodeData copies them into the current-data preferences.
					prefsEditor.putLong(codeDataTimestampPendingPref, indexTimestamp);
					prefsEditor.putString(codeDataVersionPendingPref, indexVersion);
					prefsEditor.commit();

					// Notify the user that data is pending.
					if(codeUpdatePendingListener != null)
					{
						codeUpdatePendingListener.run();
					}
					//Updated code files are pending, so clear the account status.
					SettingsManager settingsManager = SettingsManager.getInstance(context);
					// The account status is cleared only when new code data has actually been
					// staged.
					settingsManager.setAccountStatus(context, false);
				}
			}

			// Now that the new code data has been staged into the pending directory, purge
			// the update directory.
			purgeCodeDataUpdatePath();
			mgr.shutdown();

			// Reached on every path that gets past the index download, including cancels that skip
			// staging.
			codeUpdateInProgress = false;
		}
	}



}
