/*
 * Finds settings content providers among installed packages, keeps them in a map keyed by
 * authority, and hands out accessors that read, write, validate and watch their settings through
 * ContentResolver calls. The constructor starts a background handler thread and fills the map at
 * once; refreshProviders later re-checks the entries already known. getProviderSettingsForCategory
 * wraps one provider in a ProviderSettings accessor, which builds each URI with SettingsUri and
 * turns cursor rows into SettingsItem objects. registerObserver attaches SettingsObserver
 * instances that run on the handler thread and records them per listener, so unregisterObserver
 * can cancel all of a listener's registrations together.
 */
package com.norletor.commonsettings;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import app.settings.Setting;
import app.settings.SettingChangeListener;

import app.settings2.BuiltinSettingsProviders;
import app.settings2.HandlerMapProvider;
import app.settings2.SettingsAccessor;

import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.ExtendedOption;
import com.norletor.settingsprovider.ProviderUtils;
import com.norletor.settingsprovider.ResourceId;
import com.norletor.settingsprovider.SettingField;
import com.norletor.settingsprovider.SettingsUri;

import app.settings.ui.SettingsItem;

import validation.AccessResult;
import flags.ProviderFlags;
import types.ResponseCode;
import flags.SettingFlags;
import attributes.SettingAttribute;
import lockdown.LockdownBehavior;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The providers field is always replaced whole by initProviders or refreshProviders and never
 * edited here, so each lookup runs against whichever map was assigned last.
 */
public class ProviderManager {
    private static final String TAG = "ProviderManager";
    private final Context context;
    private final HandlerMapProvider providerStore;

    /**
     * Starts empty so that lookups made before any scan return null instead of throwing;
     * mergeProviders also treats an empty map as the signal to run a full scan.
     */
    private Map<String, Setting> providers = Collections.emptyMap();

    private final HandlerThread handlerThread = new HandlerThread("Provider notif handler");
    /**
     * Bound to handlerThread's looper and handed to every SettingsObserver, so change callbacks
     * run on that thread rather than the caller's.
     */
    private final Handler handler;

    /**
     * One listener can own several ContentObservers, one per registerObserver call, so a single
     * unregisterObserver call can remove them all.
     */
    private final Map<SettingChangeListener, List<ContentObserver>> observers = new HashMap<>();

    public ProviderManager(final Context context) {
        // Holds the application context, not whatever context the caller passed, because this
        // object outlives any single screen and keeps using the context for queries.
        this.context = context.getApplicationContext();
        providerStore = new BuiltinSettingsProviders(this.context);

        // The thread has to be started before getLooper is called, since HandlerThread.getLooper
        // returns null for a thread that is not alive.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Populate the list of providers right away.
        initProviders();
    }

    /**
     * Attempt to load all possible providers.
     *
     * @return map of available providers by ID.
     */
    private Map<String,Setting> buildProviders() {
        // Starts from the built-in handlers; scanned providers go into this same map, and because
        // of the containsKey check below a built-in entry wins over a scanned one with the same
        // authority.
        final Map<String,Setting> found = providerStore.getHandlers();

        Log.d(TAG, "buildProviders: start");
        long start = System.currentTimeMillis();

        // GET_PROVIDERS is what fills PackageInfo.providers; without it the array would be null
        // and every package would be skipped.
        final List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(
                PackageManager.GET_PROVIDERS);

        for (PackageInfo info : installedPackages) {
            // Check each package for a provider.
            final ProviderInfo[] providerInfos = info.providers;
            // Packages that declare no content providers have a null array here.
            if (providerInfos == null) {
                continue;
            }

            for (ProviderInfo providerInfo : providerInfos) {
                Log.d(TAG, "buildProviders: provider: " + providerInfo);
                // A provider that is not exported, or that has no authority, can't be queried from
                // this app, so it is dropped before any query is made.
                if (providerInfo == null || TextUtils.isEmpty(providerInfo.authority) || !providerInfo.exported) {
                    // This provider isn't usable.
                    Log.d(TAG, "buildProviders: skip broken provider authority: " + providerInfo);
                    continue;
                }

                // A case-sensitive substring test on the two spellings only: an authority such as
                // "a.smart.b" or "a.SMART.b" passes, while "a.Smart.b" is skipped.
                if (!providerInfo.authority.contains("smart") && !providerInfo.authority.contains("SMART")) {
                    // Not a matching settings provider.
                    Log.d(TAG, "buildProviders: skip non-examplecorp authority: " + providerInfo.authority);
                    continue;
                }

                // Skips authorities already present, which also avoids re-querying the built-in
                // ones.
                if (found.containsKey(providerInfo.authority)) {
                    // Already known.
                    continue;
                }

                // loadProvider returns null for any provider that doesn't answer the info query
                // properly, so such providers drop out without an error.
                final Setting loaded = loadProvider(providerInfo.authority);
                if (loaded != null) {
                    Log.d(TAG, "buildProviders: add provider ID: " + loaded.getAuthority());
                    // The key is the Setting's own authority, which getProviderSettings,
                    // getProvider and registerObserver later take as the provider ID.
                    found.put(loaded.getAuthority(), loaded);
                }
            }
        }

        long end = System.currentTimeMillis();
        Log.d(TAG, "buildProviders took: " + (end - start) + " ms");

        return found;
    }

    /**
     * Queries the provider's info URI and builds a Setting from the first row; it returns null on
     * a null or empty cursor, on a missing identifier column, or on any exception, and the cursor
     * is closed on every path.
     */
    private Setting loadProvider(String authority) {
        final Uri uri = Uri.parse("content://" + authority);
        Cursor cursor = null;

        try {
            final Uri infoUri = SettingsUri.buildInfoFieldUri(uri);
            cursor = context.getContentResolver().query(infoUri, null, null, null, null);

            if (cursor == null || cursor.getCount() <= 0) {
                // This provider isn't responding to the settings protocol.
                return null;
            }

            cursor.moveToFirst();

            // Only the presence of the identifier column is checked; its value is never read.
            if (cursor.getColumnIndex("SMARTSettingsProviderIdentifier") < 0) {
                Log.d(TAG, "Provider responded to endpoint, but no ID given.");
                return null;
            }

            // Column names and builder setters don't line up by name: CategoryID feeds the title,
            // CategoryDisplayName the summary, ProviderDescription the label, KnifeSwitchSetting
            // the description and ProviderDisplayFragment the category, so keep both sides in step
            // when changing either.
            final Setting.SettingBuilder setting = new Setting.SettingBuilder(authority);
            int index;
            // Every info column is optional; a missing one leaves the builder's default for that
            // property.
            if ((index = cursor.getColumnIndex("CategoryID")) >= 0) {
                setting.setTitle(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex("CategoryDisplayName")) >= 0) {
                setting.setSummary(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex("PriorityInCategory")) >= 0) {
                setting.setSortOrder(cursor.getInt(index));
            }
            if ((index = cursor.getColumnIndex("ProviderDescription")) >= 0) {
                setting.setLabel(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex("KnifeSwitchSetting")) >= 0) {
                setting.setDescription(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex("ProviderIconResource")) >= 0) {
                setting.setResourceName(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex("ProviderFlags")) >= 0) {
                // The raw integer from the cursor is turned into the flag type by
                // ProviderFlags.fromValue.
                setting.addFlags(ProviderFlags.fromValue(cursor.getInt(index)));
            }
            if ((index = cursor.getColumnIndex("ProviderDisplayFragment")) >= 0) {
                setting.setCategory(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex("ProviderLockdownBehavior")) >= 0) {
                setting.setVisibility(LockdownBehavior.fromValue(cursor.getInt(index)));
            }

            return setting.build();
        } catch (Exception e) {
            Log.e(TAG, "Caught exception: " + uri + ", " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A non-empty map is only re-validated, in its existing order: each authority is looked up
     * among the built-in handlers first and re-queried otherwise, and entries that fail both are
     * dropped; packages are not rescanned, so providers new since the last scan appear only after
     * initProviders.
     */
    private Map<String, Setting> mergeProviders() {
        if (providers.isEmpty()) {
            return buildProviders();
        }

        final Map<String, Setting> foundProviders = providerStore.getHandlers();
        // A LinkedHashMap keeps the previous iteration order, so getProviders lists survivors in
        // the same order as before.
        final Map<String, Setting> updatedProviders = new LinkedHashMap<>(providers.size());

        // First, verify all current providers.
        for (Map.Entry<String, Setting> previousProvider : providers.entrySet()) {
            Setting oldSetting = previousProvider.getValue();

            // A built-in handler is preferred over a fresh query, which saves a cross-process call
            // for providers that have one.
            Setting foundSetting = foundProviders.get(oldSetting.getAuthority());
            if (foundSetting == null) {
                foundSetting = loadProvider(oldSetting.getAuthority());
            }

            if (foundSetting != null) {
                // Still functioning; valid for inclusion.
                updatedProviders.put(foundSetting.getAuthority(), foundSetting);
            }
        }

        return updatedProviders;
    }

    /**
     * Return an interface to settings for a given provider.
     *
     * @param providerId  the ID of the provider whose settings are desired.
     * @return SettingsAccessor used to access this provider's settings.
     */
    public SettingsAccessor getProviderSettings(String providerId) {
        // Passes a null category, which ProviderSettings hands unchanged to every SettingsUri
        // builder it uses.
        return getProviderSettingsForCategory(providerId, null);
    }

    /**
     * Return an interface to settings for a given provider and category.
     *
     * @param providerId  the ID of the provider whose settings are desired.
     * @param category  the ID of the category of interest
     * @return SettingsAccessor used to access this provider's and category's settings.
     */
    public SettingsAccessor getProviderSettingsForCategory(String providerId, String category) {
        // Returns null for an unknown ID, including any ID looked up before a scan has found it,
        // so callers such as getProviderFields must check for null.
        final Setting provider = providers.get(providerId);
        if (provider == null) {
            return null;
        }

        // A new accessor is built on each call, so its column cache is never shared between
        // callers.
        return new ProviderSettings(provider, category);
    }

    /**
     * Binds one provider and an optional category; each operation builds a URI under the
     * provider's base URI and makes one ContentResolver query or update, and the instance also
     * keeps a one-entry cache from an attribute array to its column names.
     */
    private class ProviderSettings extends SettingsAccessor {
        private Setting provider;
        private String categoryId;
        /**
         * attributeColumns and attributes form one cache entry and are only valid together; see
         * columnNamesFor.
         */
        private String [] attributeColumns;
        private SettingAttribute [] attributes;

        ProviderSettings(Setting provider, String categoryId) {
            this.provider = provider;
            this.categoryId = categoryId;
        }

        private Uri getBaseUri() {
            return provider.getUri();
        }

        /**
         * URI of one named setting inside this accessor's category, used for reads, writes, invoke
         * and the listener queries.
         */
        private Uri buildItemUri(String fieldName) {
            return SettingsUri.buildSettingUri(getBaseUri(), categoryId, fieldName);
        }

        private Uri buildListUri() {
            return SettingsUri.buildNestedSettingsUri(getBaseUri(), categoryId);
        }

        /**
         * URI queried by validate, which passes the operation name as the selection and the secret
         * as the only selection argument.
         */
        private Uri buildResponseUri() {
            Build.getSerial();
            return SettingsUri.buildValidateFieldUri(getBaseUri(), categoryId);
        }

        /**
         * Returns null when the provider omits the column, so the prompt texts in an AccessResult
         * may be null.
         */
        private String readStringColumn(Cursor cursor, String columnIdentifier) {
            int index = cursor.getColumnIndex(columnIdentifier);
            if (index < 0) {
                return null;
            }

            return cursor.getString(index);
        }

        /**
         * Maps an attribute to the column that is queried for it; null means there is nothing to
         * query, and the names here must match the ones readAttribute looks up.
         */
        private String attributeToColumn(SettingAttribute attribute) {
            switch (attribute) {
                case Name:
                    return "name";

                case Summary:
                    return "summary";

                case Value:
                    return "value";

                case Options:
                    // No column for this type; the consumer must go find this on their own.
                    return null;

                case Flags:
                    return "flags";

                case Icon:
                    return "iconDrawable";

                case Lockdown:
                    return "lockdownBehavior";

                // Reached only by attribute values that none of the cases above handle; the caller
                // then treats the attribute as having no column.
                default:
                    Log.e(TAG, "Unhandled attribute value: " + attribute + " in getAttributeColumnName");
                    return null;
            }
        }

        /**
         * The cache is keyed by array identity: passing the same array again returns the stored
         * columns, while an equal but different array is mapped afresh; for example {Name,
         * Options, Flags} becomes {"name", "flags"} because Options has no column.
         */
        private String [] columnNamesFor(SettingAttribute [] attributes) {
            if (this.attributes == attributes) {
                // Reuse the cached columns for the same array.
                return attributeColumns;
            }

            List<String> columns = new ArrayList<>(attributes.length);
            for (SettingAttribute one : attributes) {
                String column = attributeToColumn(one);
                if (column != null) {
                    columns.add(column);
                }
            }

            // The key is stored together with the result, so the next call with this same array
            // takes the cached branch above.
            this.attributes = attributes;
            attributeColumns = columns.toArray(new String[0]);
            return attributeColumns;
        }

        /**
         * A missing column leaves the item's current lockdown behavior unchanged.
         */
        private void readLockdownBehavior(Cursor cursor, SettingsItem settingsItem, int index) {
            if (index >= 0) {
                LockdownBehavior lockdown = LockdownBehavior.fromValue(cursor.getInt(index));
                settingsItem.setLockdownBehavior(lockdown);
                Log.d(TAG, "Lockdown Behavior specified: " + lockdown);
            }
        }

        /**
         * Unlike the other readers, this one sets the title even when the column is missing, so
         * the title becomes null.
         */
        private void readName(Cursor cursor, SettingsItem settingsItem, int index) {
            String name = null;
            if (index >= 0) {
                name = cursor.getString(index);
                Log.d(TAG, "Name specified: " + name);
            }

            settingsItem.setTitle(name);
        }

        private void readFlags(Cursor cursor, SettingsItem settingsItem, int index) {
            if (index >= 0) {
                int value = cursor.getInt(index);
                Log.d(TAG, "Flags: " + Integer.toHexString(value));
                settingsItem.setFlags(SettingFlags.fromValue(value));
            }
        }

        private void readSummary(Cursor cursor, SettingsItem settingsItem, int index) {
            if (index >= 0) {
                String summary = cursor.getString(index);
                settingsItem.setSummaryText(summary);
                Log.d(TAG, "Summary specified: " + summary);
            }
        }

        /**
         * A missing column leaves the icon unchanged, while a present but null name clears it;
         * otherwise the named resource is loaded as a drawable through the manager's context.
         */
        private void readIcon(Cursor cursor, SettingsItem settingsItem, int index) {
            if (index >= 0) {
                String iconName = cursor.getString(index);
                if (iconName != null) {
                    ResourceId icon = new ResourceId(iconName);
                    settingsItem.setIcon(icon.loadDrawable(context));
                } else {
                    settingsItem.setIcon(null);
                }
            }
        }

        /**
         * The value is decoded according to the item's own field type and stored as the item's
         * tag.
         */
        private void readValue(Cursor cursor, SettingsItem settingsItem, int index) {
            if (index >= 0) {
                Object value = ProviderUtils.getCursorValue(cursor, settingsItem.getType(), index);
                settingsItem.setTag(value);
            }
        }

        /**
         * Looks columns up by the same names attributeToColumn produces; Options reads nothing
         * because no column exists for it.
         */
        private void readAttribute(Cursor cursor, SettingsItem settingsItem, SettingAttribute attribute) {
            switch (attribute) {
                case Name:
                    readName(cursor, settingsItem, cursor.getColumnIndex("name"));
                    break;

                case Summary:
                    readSummary(cursor, settingsItem, cursor.getColumnIndex("summary"));
                    break;

                case Value:
                    readValue(cursor, settingsItem, cursor.getColumnIndex("value"));
                    break;

                case Options:
                    break;

                case Flags:
                    readFlags(cursor, settingsItem, cursor.getColumnIndex("flags"));
                    break;

                case Icon:
                    readIcon(cursor, settingsItem, cursor.getColumnIndex("iconDrawable"));
                    break;

                case Lockdown:
                    readLockdownBehavior(cursor, settingsItem, cursor.getColumnIndex("lockdownBehavior"));
                    break;

                default:
                    Log.e(TAG, "Unhandled attribute value: " + attribute + " in readAndApplyAttribute");
                    break;
            }
        }

        @Override
        public Object getValue(String setting, SettingField.FieldType type) {
            Cursor cursor = null;
            Uri uri = buildItemUri(setting);

            try {
                cursor = context.getContentResolver().query(
                        uri, new String[] { "value" }, null, null, null);

                if (cursor == null) {
                    return null;
                }

                if (!cursor.moveToFirst()) {
                    // No information.
                    return null;
                }

                // The column is checked again because a provider is free to ignore the projection
                // it was given.
                int index = cursor.getColumnIndex("value");
                if (index < 0) {
                    return null;
                }

                return ProviderUtils.getCursorValue(cursor, type, index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void setRawValue(String setting, SettingField.FieldType type, Object value) {
            final Uri uri = buildItemUri(setting);
            final ContentValues values = new ContentValues();

            if (value == null) {
                values.putNull("value");
            } else {
                // Convert the value according to its field type.
                switch (type) {
                    case Boolean:
                        values.put("value", (Boolean)value);
                        break;

                    case Number:
                        Long rawValue;
                        if (value instanceof Number) {
                            rawValue = ((Number)value).longValue();
                        } else {
                            rawValue = Long.parseLong((String)value);
                        }
                        values.put("value", rawValue);
                        break;

                    default:
                        values.put("value", value.toString());
                        break;
                }
            }

            // A single update on the item URI with no selection; the row count it returns is not
            // used.
            context.getContentResolver().update(uri, values, null, null);
        }

        @Override
        public void registerListener(SettingField field, SettingAttribute attribute) {
            String columnName = attributeToColumn(attribute);
            if (columnName == null) {
                // No concrete data for this item to populate.
                return;
            }

            // The field must be a SettingsItem, otherwise this cast throws ClassCastException.
            final SettingsItem item = (SettingsItem)field;

            final Uri uri = buildItemUri(field.getName());
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        uri,
                        new String[]{columnName},
                        null,
                        null,
                        null);

                // When the query returns no row, the item keeps its current values.
                if (cursor != null && cursor.moveToFirst()) {
                    readAttribute(cursor, item, attribute);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public Collection<SettingField> getAllSettings() {
            List<SettingField> settingsItems = new ArrayList<>();
            final Uri uri = buildListUri();
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);

                if (cursor == null) {
                    return settingsItems;
                }

                final int idIndex = cursor.getColumnIndex("id");
                final int typeIndex = cursor.getColumnIndex("type");
                final int nameIndex = cursor.getColumnIndex("name");
                final int categoryIndex = cursor.getColumnIndex("category");
                final int flagsIndex = cursor.getColumnIndex("flags");
                final int displayTypeIndex = cursor.getColumnIndex("displayType");
                final int iconDrawableIndex = cursor.getColumnIndex("iconDrawable");
                final int summaryIndex = cursor.getColumnIndex("summary");
                final int headerIndex = cursor.getColumnIndex("header");
                final int footerIndex = cursor.getColumnIndex("footer");
                final int lockdownIndex = cursor.getColumnIndex("lockdownBehavior");

                boolean moreData = cursor.moveToFirst();
                while (moreData) {
                    String settingName = cursor.getString(idIndex);
                    SettingField.FieldType settingType = SettingField.FieldType.valueOf(cursor.getString(typeIndex));
                    String title = null;

                    if (nameIndex >= 0) {
                        title = cursor.getString(nameIndex);
                        Log.d(TAG, "Name specified: " + title);
                    }

                    // Flags default to 0 when the column is missing, giving an empty flag set.
                    int flags = 0;
                    if (flagsIndex >= 0) {
                        flags = cursor.getInt(flagsIndex);
                        Log.d(TAG, "Flags: " + Integer.toHexString(flags));
                    }

                    SettingsItem item = new SettingsItem(settingName, settingType, title, SettingFlags.fromValue(flags));

                    if (categoryIndex >= 0) {
                        item.setCategory(cursor.getString(categoryIndex));
                    }

                    if (summaryIndex >= 0) {
                        item.setSummaryText(cursor.getString(summaryIndex));
                    }

                    if (headerIndex >= 0) {
                        item.setHeader(cursor.getString(headerIndex));
                    }

                    // The footer column goes into the item's hint.
                    if (footerIndex >= 0) {
                        item.setHint(cursor.getString(footerIndex));
                    }

                    if (displayTypeIndex >= 0) {
                        item.setDisplayType(cursor.getString(displayTypeIndex));
                    }

                    if (lockdownIndex >= 0) {
                        item.setLockdownBehavior(LockdownBehavior.fromValue(cursor.getInt(lockdownIndex)));
                    }

                    // readIcon is called even when the icon column is missing; a negative index
                    // leaves the icon untouched.
                    readIcon(cursor, item, iconDrawableIndex);

                    // Each Choice row runs its own options query while the list cursor is still
                    // open, building an option-ID-to-value map that keeps the provider's row
                    // order.
                    if (settingType == SettingField.FieldType.Choice) {
                        List<? extends ExtendedOption> response = getOptions(item.getName(), BasicSettingOption.class);
                        AbstractMap<String,Object> options = new LinkedHashMap<>();

                        if(response != null) {
                            // The unchecked cast holds because getOptions instantiates the class
                            // it is given, here BasicSettingOption.
                            for(BasicSettingOption option : (List<? extends BasicSettingOption>)response) {
                                options.put(option.getID(), option.getValue());
                            }
                        }

                        item.setOptions(options);
                    }

                    settingsItems.add(item);

                    moreData = cursor.moveToNext();
                }
            } catch (Exception e) {
                // Any failure ends the loop early, and the list returned below holds the rows read
                // before it.
                Log.d(TAG, "Caught exception reading settings", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return settingsItems;
        }

        @Override
        public List<? extends ExtendedOption> getOptions(String settingName, Class<? extends ExtendedOption> type) {
            Log.d(TAG, "getOptions: " + settingName);
            List<ExtendedOption> results = new ArrayList<>();
            final Uri uri = SettingsUri.buildOptionsUri(getBaseUri(), categoryId, settingName);

            Cursor cursor = null;
            try {
                // The constructor is looked up before the query, so a class without a matching
                // public constructor fails without any cross-process call.
                Constructor<? extends ExtendedOption> constructor = type.getConstructor(String.class, Map.class);

                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    // There are no options to receive.
                    return results;
                }

                final int idIndex = cursor.getColumnIndex("id");
                boolean moreRecords = cursor.moveToFirst();
                String columnNames[] = cursor.getColumnNames();

                Log.d(TAG, "Cursor has " + cursor.getCount() + " rows.");
                Log.d(TAG, "Received names from cursor: " + Arrays.toString(columnNames));

                while (moreRecords) {

                    // idIndex is the same for every row, so a missing id column always returns on
                    // the first row with an empty list.
                    if (idIndex < 0) {
                        // Unable to separate different options; erroneous condition.
                        Log.w(TAG, "Unable to read index from list.");
                        return results;
                    }

                    Map<String, Object> optionContent = new HashMap<>();
                    for (int index = 0; index < cursor.getColumnCount(); index++) {
                        // Every column is read as a string, so numeric columns arrive in the map
                        // as their text, and null values are left out.
                        String value = cursor.getString(index);

                        if (value != null) {
                            optionContent.put(columnNames[index], value);
                        }
                    }
                    results.add(constructor.newInstance(cursor.getString(idIndex), optionContent));

                    moreRecords = cursor.moveToNext();
                }
            } catch (NoSuchMethodException e) {
                Log.d(TAG, "Unable to create class " + type + ", since there is no appropriate constructor.", e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return results;
        }

        @Override
        public void invoke(String name, Object ... args) {
            // Perform operation called for.
            final Uri uri = buildItemUri(name);
            ContentValues values = new ContentValues();

            int index = 0;
            for (Object argument : args) {

                if (argument instanceof ExtendedOption) {
                    for (Map.Entry<?,?> section : ((ExtendedOption)argument).serialize().entrySet()) {
                        Log.d(TAG, "Converting: " + section);
                        Object data = section.getValue();

                        // Null entries are skipped, and the key is cast to String, so a serialized
                        // map with non-String keys throws ClassCastException.
                        if (data == null) {
                            continue;
                        } else if (data instanceof Long) {
                            // Some types need special treatment.
                            values.put((String) section.getKey(), (Long) data);
                        } else if (data instanceof Integer) {
                            values.put((String) section.getKey(), (Integer) data);
                        } else if (data instanceof Boolean) {
                            values.put((String) section.getKey(), (Boolean) data);
                        } else {
                            // Defaulting to string.
                            values.put((String) section.getKey(), data.toString());
                        }
                    }
                } else if (argument instanceof Map) {
                    for (Map.Entry<?,?> section : ((Map<?,?>) argument).entrySet()) {
                        Log.d(TAG, "Converting: " + section);
                        Object data = section.getValue();

                        if (data == null) {
                            continue;
                        }

                        String key = section.getKey().toString();

                        // Long, Integer and Boolean keep their types; everything else is sent as
                        // text, so a Double 1.5 arrives as "1.5".
                        if (data instanceof Long) {
                            // Some types need special treatment.
                            values.put(key, (Long) data);
                        } else if (data instanceof Integer) {
                            values.put(key, (Integer) data);
                        } else if (data instanceof Boolean) {
                            values.put(key, (Boolean) data);
                        } else {
                            // Defaulting to string.
                            values.put(key, data.toString());
                        }
                    }
                } else if (argument != null) {
                    values.put(SettingField.argumentName(index), argument.toString());
                }

                // The position advances for every argument, skipped ones included, so invoke("x",
                // null, "a") stores "a" under argumentName(1).
                index++;
            }

            context.getContentResolver().update(uri, values, null, null);
        }

        @Override
        public void registerListeners(SettingField field, SettingAttribute [] attributes) {
            String [] columns = columnNamesFor(attributes);
            if (columns == null || columns.length == 0) {
                return;
            }

            final SettingsItem item = (SettingsItem)field;

            final Uri uri = buildItemUri(field.getName());
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        uri,
                        columns,
                        null,
                        null,
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    // Iterates the requested attributes rather than the columns, so an attribute
                    // without a column passes through readAttribute and changes nothing.
                    for (SettingAttribute attribute : attributes) {
                        readAttribute(cursor, item, attribute);
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void attachListener(String setting, SettingChangeListener listener) {
            registerObserver(provider.getAuthority(), setting, listener);
        }

        @Override
        public void removeListener(SettingChangeListener settingChangeListener) {
            unregisterObserver(settingChangeListener);
        }

        @Override
        public AccessResult validate(String operation, Object secret) {
            final Uri uri = buildResponseUri();
            Cursor cursor = null;

            String [] secrets = null;
            if (secret != null) {
                secrets = new String[]{secret.toString()};
            }

            try {
                cursor = context.getContentResolver().query(uri, null, operation, secrets, null);

                if (cursor == null) {
                    return new AccessResult(ResponseCode.Allowed);
                }

                if (!cursor.moveToFirst()) {
                    return new AccessResult(ResponseCode.Allowed);
                }

                ResponseCode code = ResponseCode.fromValue(
                        cursor.getInt(cursor.getColumnIndex("Response")));

                // Confirmation prompts carry four texts, error prompts three, and Disallowed
                // carries the rejection reason; every other code, Allowed included, carries none.
                switch (code) {
                    case PromptForConfirmation:
                        return new AccessResult(code,
                                readStringColumn(cursor, "promptTitle"),
                                readStringColumn(cursor, "promptMessage"),
                                readStringColumn(cursor, "promptOK"),
                                readStringColumn(cursor, "promptCancel")
                        );

                    case PromptForError:
                        return new AccessResult(code,
                                readStringColumn(cursor, "promptTitle"),
                                readStringColumn(cursor, "promptMessage"),
                                readStringColumn(cursor, "promptOK")
                        );

                    case Disallowed:
                        return new AccessResult(code,
                                readStringColumn(cursor, "RejectedReason"));

                    default:
                        return new AccessResult(code);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Provide access to all known providers. Call initProviders() or refreshProviders() to update
     * this list.
     *
     * @return settings providers.
     */
    public Collection<Setting> getProviders() {
        // Returns a view of the map that was current at the time of the call; after initProviders
        // or refreshProviders assign a new map, a previously returned collection still shows the
        // old one.
        return providers.values();
    }

    public Setting getProvider(String providerId) {
        return providers.get(providerId);
    }

    /**
     * Return all settings of a given provider, or an empty collection if the provider is unknown.
     */
    Collection<SettingField> getProviderFields(String providerId) {
        // Uses a null category, and an unknown ID yields a new empty list instead of null.
        final SettingsAccessor accessor = getProviderSettings(providerId);
        if (accessor == null) {
            return new ArrayList<>();
        }

        return accessor.getAllSettings();
    }

    /**
     * Initialize the list of valid providers.
     */
    public void initProviders() {
        // Runs the full package scan and queries each matching provider on the calling thread; the
        // constructor calls this, so creating a manager already performs these queries.
        providers = buildProviders();
    }

    /**
     * Refresh the list of known providers, dropping ones which are no longer valid.
     */
    public void refreshProviders() {
        // Keeps only known providers that still answer; see mergeProviders for why new installs
        // are not found here.
        providers = mergeProviders();
    }

    /**
     * Register an observer for change events. When the indicated item changes, the provided
     * callback will be executed.
     *
     * @param providerId  id of the provider of interest.
     * @param key  the key describing the setting to observe. Pass null for all.
     * @param observer  the callback to be executed when the setting or settings changes
     */
    public void registerObserver(String providerId, String key, SettingChangeListener observer) {
        // An ID that isn't in the current map makes this return without registering anything or
        // reporting an error.
        Setting provider = providers.get(providerId);
        if (provider == null) {
            // Unknown provider ID.
            return;
        }

        // A given key watches that setting's URI with a null category; a null key watches the
        // provider's settings root, and with descendants enabled any change beneath it fires.
        final Uri watchUri;
        if (key != null) {
            // Watch individual setting.
            watchUri = SettingsUri.buildSettingUri(provider.getUri(), null, key);
        } else {
            // Watch for any change.
            watchUri = SettingsUri.buildSettingsUri(provider.getUri());
        }

        // The allSettings flag tells onChange to work out which setting changed from the changed
        // URI instead of from the watched one.
        final SettingsObserver observerObject = new SettingsObserver(handler, watchUri, key == null, observer);

        // Register with system.
        context.getContentResolver().registerContentObserver(
                watchUri,
                true, // watch descendants
                observerObject);

        // Remember observer for cancelling, beside any other setting the same callback watches.
        observers.computeIfAbsent(observer, k -> new ArrayList<>()).add(observerObject);
    }

    /**
     * Removes every observer registered for the listener at once; there is no way to cancel a
     * single setting, and an unknown listener is ignored.
     */
    public void unregisterObserver(SettingChangeListener observer) {
        List<ContentObserver> observerObjects = observers.remove(observer);
        if (observerObjects == null) {
            // Not registered
            return;
        }

        for (ContentObserver observerObject : observerObjects) {
            context.getContentResolver().unregisterContentObserver(observerObject);
        }
    }

    /**
     * Turns a change notification into a setting name and an attribute and forwards them to the
     * listener, on the handler thread given at construction.
     */
    private static class SettingsObserver extends ContentObserver {
        private final Uri uri;
        private final SettingChangeListener listener;
        /**
         * True when registered with a null key, meaning this observer watches the whole settings
         * root instead of one setting.
         */
        private final boolean allSettings;

        public SettingsObserver(Handler handler, Uri uri, boolean allSettings, SettingChangeListener listener) {
            super(handler);
            this.uri = uri;
            this.allSettings = allSettings;
            this.listener = listener;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "onChange(): " + uri);
            // Watching all settings, the changed setting's own uri stands for the watched one.
            int depth = this.uri.getPathSegments().size();
            Uri settingUri = allSettings && uri.getPathSegments().size() > depth
                    ? this.uri.buildUpon().appendPath(uri.getPathSegments().get(depth)).build() : this.uri;
            String setting = settingUri.getLastPathSegment();
            SettingAttribute attribute;

            // Equality means the change is at the setting itself, which is reported as a change of
            // its value; a longer URI names one of the setting's fields.
            if (uri.equals(settingUri)) {
                attribute = SettingAttribute.Value;
            } else {
                final String fieldName = uri.getLastPathSegment();
                // The last path segment is treated as an attribute name and converted with
                // SettingAttribute.fromValue.
                attribute = SettingAttribute.fromValue(fieldName);
            }

            Log.d(TAG, "Triggering onChange( " + setting + ", " + attribute);
            // Runs on the manager's handler thread, not the main thread, so listeners that touch
            // UI have to post to the main thread themselves.
            listener.onSettingChanged(setting, attribute);
        }
    }
}
