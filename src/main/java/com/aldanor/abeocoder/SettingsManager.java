/*
 * Holds the user's preferences in memory as a single shared instance. Every value is loaded once
 * from two SharedPreferences files when the instance is created. Each setter updates its field and
 * then commits the new value. User, account, subscription and flag values share the user settings
 * file. The four favorite code lists live in the favorites file, each stored as one comma-joined
 * string and split back into an ArrayList on load. The constructor also builds a fixed AdProvider.
 * Code access needs either a subscription or a valid account, and inline ads show only when
 * neither holds.
 */
package com.aldanor.abeocoder;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SettingsManager {
    /**
     * The splash screen compares the stored code set to this value, ignoring case. A match opens
     * the search screen and anything else opens the EULA screen, so changing this value sends
     * every user back through the EULA.
     */
    public static final String CURRENT_CODE_SET = "2017";
    private static final String SENT_INFO_KEY = "sentInfo";
    private static final String DEBUG_DATA = "debugData";
    private static final String CODE_SET_KEY = "codeSet";
    private static final String USERNAME_KEY = "userName";
    private static final String ENTITY_KEY = "legalEntity";

    private static final String ICD_KEY = "icd";
    private static final String ICD10_KEY = "icdten";
    private static final String CPT_KEY = "cpt";
    private static final String ASA_KEY = "asa";
    /**
     * A code that contains a comma would come back as two separate favorites after the next load.
     */
    private static final String FAV_SEP = ",";

    public static final String USER_SETTINGS = "userSettings";
    /**
     * The backup agent registers this file name, so only the favorites file goes through that
     * backup helper.
     */
    public static final String FAVORITES_SETTINGS = "favorites";

    private static final String SUBSCRIPTION_PURCHASED = "subscriptionPurchased";
    private static final String SUBSCRIPTION_SUBSCRIBED = "subscriptionSubscribed";
    private static final String SUBSCRIPTION_ID = "subscriptionId";

    private static final String ACCOUNT_USERNAME_KEY = "accountUsername";
    private static final String ACCOUNT_PASSWORD_KEY = "accountPassword";
    private static final String ACCOUNT_SAVE_PASS_KEY = "accountSavePassword";
    private static final String ACCOUNT_VALID_KEY = "accountValid";




    private static SettingsManager mInstance;

    boolean purchased = false;
    boolean subscribed = false;
    String subscriptionId = "";

    String accountUsername = "";
    String accountPassword = "";
    boolean accountSavePassword = false;
    boolean validAccount = false;

    /**
     * Only the first call's context is used for loading; contexts passed on later calls are
     * ignored.
     */
    public static SettingsManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new SettingsManager(context);

        return mInstance;
    }

    public static boolean postPurchaseSendCheck = false;

    /**
     * Every load runs once here, so values changed in the preference files by other code are not
     * seen until the process creates a new instance.
     */
    private SettingsManager(Context context) {
        // Load the user settings.
        loadUserSettings(context);

        // Load up favorites.
        loadFavorites(context);

        // Load up all the ad units.
        loadAdUnits();

        // Load up any account credentials.
        loadAccount(context);

        // Load any subscription info.
        loadSubscription(context);
    }

    private void loadUserSettings(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Absent keys give empty strings and false, so a fresh
        // install has an empty code set and an unsent flag.
        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        mCodeSet = settings.getString(CODE_SET_KEY, "");
        mUsername = settings.getString(USERNAME_KEY, "");
        mSentInfo = settings.getBoolean(SENT_INFO_KEY, false);
        mEntity = settings.getString(ENTITY_KEY, "");
    }

    private void loadFavorites(Context context) {
        // Get the saved favorites strings.
        SharedPreferences settings = context.getSharedPreferences(FAVORITES_SETTINGS, 0);

        // Retrieve the string versions of the favorites.
        String icd10 = settings.getString(ICD10_KEY, "");
        String icd = settings.getString(ICD_KEY, "");
        String cpt = settings.getString(CPT_KEY, "");
        String asa = settings.getString(ASA_KEY, "");

        // Split them apart and store.
        mICD10Favorites = new ArrayList<String>();
        // The guard is needed because "".split(",") returns one empty string, which would
        // otherwise become a blank favorite.
        if(icd10.length() > 0)
        {
            // For example, "A,B" gives ["A","B"]. String.split drops trailing empty pieces, so
            // "A,," gives only ["A"].
            String[] icdArray = icd10.split(FAV_SEP);

            for(int i=0; i<icdArray.length; i++)
                mICD10Favorites.add(icdArray[i]);
        }

        mICDFavorites = new ArrayList<String>();
        if(icd.length() > 0)
        {
            String[] icdArray = icd.split(FAV_SEP);

            for(int i=0; i<icdArray.length; i++)
                mICDFavorites.add(icdArray[i]);
        }

        mCPTFavorites = new ArrayList<String>();
        if(cpt.length() > 0)
        {
            String[] cptArray = cpt.split(FAV_SEP);

            for(int i=0; i<cptArray.length; i++)
                mCPTFavorites.add(cptArray[i]);
        }

        mASAFavorites = new ArrayList<String>();
        if(asa.length() > 0)
        {
            String[] asaArray = asa.split(FAV_SEP);

            for(int i=0; i<asaArray.length; i++)
                mASAFavorites.add(asaArray[i]);
        }
    }

    /**
     * The same three ad units, each a link paired with a drawable, are added every time the
     * instance is created. Nothing is read from preferences.
     */
    private void loadAdUnits() {
        adProvider = new AdProvider();

        adProvider.addAdUnit(new AdUnit("http://ads.example/compliance-reality-check/", R.drawable.ad_v1));

        adProvider.addAdUnit(new AdUnit("http://ads.example/managed-care-contracting/", R.drawable.ad_v2));

        adProvider.addAdUnit(new AdUnit("http://ads.example/anesthesia-practice-assessment/", R.drawable.ad_v3));
    }

    private void loadSubscription(Context context) {
        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        // Grab the values here.
        purchased = settings.getBoolean(SUBSCRIPTION_PURCHASED, false);
        subscribed = settings.getBoolean(SUBSCRIPTION_SUBSCRIBED, false);
        subscriptionId = settings.getString(SUBSCRIPTION_ID, "");
    }

    /**
     * The fields and the preference file are updated before loadDrugData runs, so that reload
     * happens after the new subscription state has been committed.
     */
    public void setSubscription(Context context, boolean purchased, boolean subscribed, String subscriptionId) {
        // Set the values here.
        this.purchased = purchased;
        this.subscribed = subscribed;
        this.subscriptionId = subscriptionId;

        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SUBSCRIPTION_PURCHASED, purchased);
        editor.putBoolean(SUBSCRIPTION_SUBSCRIBED, subscribed);
        editor.putString(SUBSCRIPTION_ID, subscriptionId);

        // commit writes synchronously and blocks the caller until the file is written.
        editor.commit();

        // Load the data.
        Data.getInstance(context).loadDrugData();
    }

    /**
     * The context argument is not read, and the in-memory value is returned.
     */
    public boolean hasPurchased(Context context) {
        return purchased;
    }

    public boolean isSubscribed(Context context) {
        return subscribed;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * The debug data flag is loaded here as well, from the same file.
     */
    private void loadAccount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        validAccount = settings.getBoolean(ACCOUNT_VALID_KEY, false);
        accountUsername = settings.getString(ACCOUNT_USERNAME_KEY, "");
        accountPassword = settings.getString(ACCOUNT_PASSWORD_KEY, "");
        accountSavePassword = settings.getBoolean(ACCOUNT_SAVE_PASS_KEY, false);

        mDebugData = settings.getBoolean(DEBUG_DATA, false);
    }

    /**
     * The in-memory password is always kept for this process, but it is persisted only when
     * savePassword is true. After a restart without saving, getAccountPassword returns "". Passing
     * a null savePassword throws a NullPointerException when it is unboxed.
     */
    public void setAccountCredentials(Context context, final String username, final String password, Boolean savePassword) {
        accountUsername = username;
        accountPassword = password;
        accountSavePassword = savePassword;

        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(ACCOUNT_USERNAME_KEY, username);
        // The password is stored only when the user chose to save it.
        editor.putString(ACCOUNT_PASSWORD_KEY, savePassword ? password : "");
        editor.putBoolean(ACCOUNT_SAVE_PASS_KEY, savePassword);

        editor.commit();
    }

    /**
     * Only the validity flag is written here; the credentials are left as they are.
     */
    public void setAccountStatus(Context context, boolean validAccount) {
        this.validAccount = validAccount;

        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(ACCOUNT_VALID_KEY, validAccount);

        editor.commit();
    }

    public boolean hasValidAccount() {
        return validAccount;
    }

    public String getAccountUsername() { return accountUsername; }

    public String getAccountPassword() { return accountPassword; }

    public boolean getAccountSavePassword() { return accountSavePassword; }

    /**
     * This is the inverse of allowCodeAccess. For example, a user who is not subscribed but has a
     * valid account gets code access and no inline ads.
     */
    public boolean showInlineAds() { return !allowCodeAccess(); }

    public boolean allowCodeAccess() { return isSubscribed() || hasValidAccount(); }

    /**
     * SendNameOperation reads this flag to decide whether to register, and sets it after an HTTP
     * 200.
     */
    private boolean mSentInfo;
    public boolean hasSentInfo() {
        return mSentInfo;
    }
    public void setSentInfo(Context context, boolean value) {
        mSentInfo = value;

        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SENT_INFO_KEY, mSentInfo);

        editor.commit();
    }

    private boolean mDebugData = false;
    /**
     * This setter commits before updating the field, the reverse of the other setters. On a single
     * thread the visible result is the same.
     */
    public void setUseDebugData(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(DEBUG_DATA, value);

        editor.commit();

        mDebugData = value;
    }
    public boolean useDebugData() {
        return mDebugData;
    }


    /**
     * Loaded as "" when absent, so getCodeSet returns non-null unless setCodeSet stores null.
     */
    private String mCodeSet;
    public String getCodeSet() {
        return mCodeSet;
    }
    public void setCodeSet(Context context, String value) {
        mCodeSet = value;

        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(CODE_SET_KEY, mCodeSet);

        editor.commit();
    }

    private String mUsername;
    public String getUsername() {
        return mUsername;
    }
    public void setUsername(Context context, String value) {
        mUsername = value;

        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(USERNAME_KEY, mUsername);

        editor.commit();
    }

    private String mEntity;
    public String getEntity() {
        return mEntity;
    }
    public void setEntity(Context context, String value) {
        mEntity = value;

        SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, 0);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(ENTITY_KEY, mEntity);

        editor.commit();
    }

    // Method to save a list of favorites.
    private void saveFavorites(Context context, ArrayList<String> theList, String theKey) {
        // Combine the values into a list.
        StringBuilder favBuilder = new StringBuilder();

        // The separator goes only between items. For example, ["A","B"] becomes "A,B", and an
        // empty list becomes "", which loadFavorites turns back into an empty list.
        for(int i=0; i<theList.size(); i++) {
            if(favBuilder.length() > 0)
                favBuilder.append(FAV_SEP);

            favBuilder.append(theList.get(i));
        }

        SharedPreferences settings = context.getSharedPreferences(FAVORITES_SETTINGS, 0);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(theKey, favBuilder.toString());

        editor.commit();
    }

    // Favorite access routines for ASA codes.
    private ArrayList<String> mASAFavorites;
    /**
     * The live list is returned, so changes made directly to it are not saved until the next add
     * or remove of that kind.
     */
    public ArrayList<String> getASAFavorites() {
        return mASAFavorites;
    }
    /**
     * Linear scan with no early exit, using a case-sensitive equals. A null value never matches
     * because fav.equals(null) is false.
     */
    public boolean isASAFavorite(String value) {
        boolean isFavorite = false;

        for(int i=0; i<mASAFavorites.size(); i++) {
            String fav = mASAFavorites.get(i);
            if(fav.equals(value)) {
                isFavorite = true;
            }
        }

        return isFavorite;
    }
    /**
     * Duplicates are skipped, so a favorite added through this method appears once. The whole list
     * is rewritten on each add.
     */
    public void addASAFavorite(Context context, String favorite) {
        if(isASAFavorite(favorite) == false) {
            mASAFavorites.add(favorite);

            // Save the favorite.
            saveFavorites(context, mASAFavorites, ASA_KEY);
        }
    }
    /**
     * Only the first match is removed, and the list is saved even when nothing matched.
     */
    public void removeASAFavorite(Context context, String toRemove) {
        for(int i=0; i<mASAFavorites.size(); i++) {
            String arrayString = mASAFavorites.get(i);
            if(arrayString.equals(toRemove)) {
                mASAFavorites.remove(i);
                break;
            }
        }

        // Save the favorite.
        saveFavorites(context, mASAFavorites, ASA_KEY);
    }

    // Favorite access routines for CPT codes.
    private ArrayList<String> mCPTFavorites;
    /**
     * This is a live list, like the ASA getter.
     */
    public ArrayList<String> getCPTFavorites() {
        return mCPTFavorites;
    }
    /**
     * Same case-sensitive linear scan as isASAFavorite, over the CPT list.
     */
    public boolean isCPTFavorite(String value) {
        boolean isFavorite = false;

        for(int i=0; i<mCPTFavorites.size(); i++) {
            String fav = mCPTFavorites.get(i);
            if(fav.equals(value)) {
                isFavorite = true;
            }
        }

        return isFavorite;
    }
    /**
     * Skips duplicates and saves the whole CPT list under CPT_KEY.
     */
    public void addCPTFavorite(Context context, String favorite) {
        if(isCPTFavorite(favorite) == false) {
            mCPTFavorites.add(favorite);

            // Save the favorite.
            saveFavorites(context, mCPTFavorites, CPT_KEY);
        }
    }
    /**
     * Removes only the first match and saves even when nothing was removed.
     */
    public void removeCPTFavorite(Context context, String toRemove) {
        for(int i=0; i<mCPTFavorites.size(); i++) {
            String arrayString = mCPTFavorites.get(i);
            if(arrayString.equals(toRemove)) {
                mCPTFavorites.remove(i);
                break;
            }
        }

        // Save the favorite.
        saveFavorites(context, mCPTFavorites, CPT_KEY);
    }

    // Favorite access routines for ICD codes.
    private ArrayList<String> mICDFavorites;
    /**
     * This is a live list, like the ASA getter.
     */
    public ArrayList<String> getICDFavorites() {
        return mICDFavorites;
    }
    /**
     * Same scan as isASAFavorite, over the ICD list.
     */
    public boolean isICDFavorite(String value) {
        boolean isFavorite = false;

        for(int i=0; i<mICDFavorites.size(); i++) {
            String fav = mICDFavorites.get(i);
            if(fav.equals(value)) {
                isFavorite = true;
            }
        }

        return isFavorite;
    }
    /**
     * Skips duplicates and saves the whole ICD list under ICD_KEY.
     */
    public void addICDFavorite(Context context, String favorite) {
        if(isICDFavorite(favorite) == false) {
            mICDFavorites.add(favorite);

            // Save the favorite.
            saveFavorites(context, mICDFavorites, ICD_KEY);
        }
    }
    /**
     * Removes only the first match and saves even when nothing was removed.
     */
    public void removeICDFavorite(Context context, String toRemove) {
        for(int i=0; i<mICDFavorites.size(); i++) {
            String arrayString = mICDFavorites.get(i);
            if(arrayString.equals(toRemove)) {
                mICDFavorites.remove(i);
                break;
            }
        }

        // Save the favorite.
        saveFavorites(context, mICDFavorites, ICD_KEY);
    }

    // Favorite access routines for ICD10 codes.
    private ArrayList<String> mICD10Favorites;
    /**
     * This is a live list, like the ASA getter.
     */
    public ArrayList<String> getICD10Favorites() {
        return mICD10Favorites;
    }
    /**
     * Same scan as isASAFavorite, over the ICD10 list.
     */
    public boolean isICD10Favorite(String value) {
        boolean isFavorite = false;

        for(int i=0; i<mICD10Favorites.size(); i++) {
            String fav = mICD10Favorites.get(i);
            if(fav.equals(value)) {
                isFavorite = true;
            }
        }

        return isFavorite;
    }
    /**
     * Skips duplicates and saves the whole ICD10 list under ICD10_KEY.
     */
    public void addICD10Favorite(Context context, String favorite) {
        if(isICD10Favorite(favorite) == false) {
            mICD10Favorites.add(favorite);

            // Save the favorite.
            saveFavorites(context, mICD10Favorites, ICD10_KEY);
        }
    }
    /**
     * Removes only the first match and saves even when nothing was removed.
     */
    public void removeICD10Favorite(Context context, String toRemove) {
        for(int i=0; i<mICD10Favorites.size(); i++) {
            String arrayString = mICD10Favorites.get(i);
            if(arrayString.equals(toRemove)) {
                mICD10Favorites.remove(i);
                break;
            }
        }

        // Save the favorite.
        saveFavorites(context, mICD10Favorites, ICD10_KEY);
    }

    /**
     * Built by loadAdUnits in the constructor, so it is non-null once getInstance returns.
     */
    private AdProvider adProvider;
    public AdProvider getAdProvider() { return adProvider; }
}
