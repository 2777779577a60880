/*
 * Bridges the kony.i18n script namespace to a KonyI18n manager for the stored context. execute
 * maps each api name to one manager call, logs its exit and wraps any result in a one-element
 * array, or returns null when there is none. The device-locale and supported-locale calls build
 * LuaTables with language, country and name keys. The supported list is kept in a static cache
 * shared by every instance. Unknown api names raise LuaError 308.
 */
package app.bridge;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Locale;

public class I18nLibrary extends JSLibrary {
    /**
     * Replaced at the start of every execute call. The private helpers read it, so they only work
     * once execute has set it.
     */
    private KonyI18n localeManager = null;

    private Context context;

    /**
     * Static, so the first supported-locale table built by any instance is reused by all later
     * calls for the life of the process and is never refreshed.
     */
    private static LuaTable localeCache;


    public I18nLibrary(Context context) {
        super();
        this.context = context;
    }

    /*
     * Get the namespace of the library.
     */
    public String getNameSpace() {
        return "kony.i18n";
    }

    /*
     * Execute the native function for the given api
     */
    public Object[] execute(String api_name, Object[] params) {
        // The manager is fetched on every call rather than once in the constructor, so each call
        // uses whatever instance KonyI18n currently hands out for this context.
        localeManager = KonyI18n.createKonyI18n(this.context);
        // Interning lets the chain below compare with == against literal names, which the language
        // interns.
        String api = api_name.intern();

        Object ret = null;
        // For getLocalizedString and getCurrentLocale the value reaches the shared return at the
        // end. A null result therefore reaches the script as no return values rather than as a
        // nil.
        if(api == "getLocalizedString") {
            ret = localeManager.getLocalizedString(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.getLocalizedString");
        } else if(api == "getCurrentLocale") {
            ret = localeManager.getExistingLocale();
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.getCurrentLocale");
        } else if(api == "getCurrentDeviceLocale") {
            LuaTable deviceLocale = getDeviceLocale();
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.getCurrentDeviceLocale");
            return new Object [] { deviceLocale };
        } else if(api == "getSupportedLocales") {
            LuaTable supportedLocales = getSupportedLocales();
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.getSupportedLocales");
            return new Object [] { supportedLocales };
        } else if(api == "isLocaleSupportedByDevice") {
            boolean status = localeManager.isLocaleSupportedByDevice(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.isLocaleSupportedByDevice");
            return new Object [] { new Boolean(status) };
        } else if(api == "setCurrentLocale") {
            int status = localeManager.setCurrentLocale(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.setCurrentLocale");
            // The int status is widened to a Double before it is handed back; for example, status
            // 0 becomes 0.0.
            return new Object[] { new Double(status) };
        } else if(api == "setCurrentLocaleAsync") {
            // The async setters and the resource-bundle calls produce no value, so they fall
            // through to the final return with ret still null.
            localeManager.setCurrentLocaleAsync(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.setCurrentLocaleAsync");
        } else if(api == "setDefaultLocale") {
            localeManager.setDefaultLocale(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.setDefaultLocale");
        } else if(api == "setDefaultLocaleAsync") {
            localeManager.setDefaultLocaleAsync(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.setDefaultLocaleAsync");
        } else if(api == "setResourceBundle") {
            localeManager.setResourceBundle(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.setResourceBundle");
        } else if(api == "updateResourceBundle") {
            localeManager.updateResourceBundle(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.updateResourceBundle");
        } else if(api == "deleteResourceBundle") {
            localeManager.deleteResourceBundle(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.deleteResourceBundle");
        } else if(api == "isResourceBundlePresent") {
            boolean result = localeManager.isResourceBundlePresent(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.isResourceBundlePresent");
            return new Object [] {new Boolean(result)};
        } else if(api == "setLocaleLayoutConfig") {
            localeManager.setLocaleLayoutConfig(params);
            KonyApplication.getKonyLoggerInstance().log(1, "I18nLib",
                    " EXIT kony.i18n.setLocaleLayoutConfig");
        } else {
            throw new LuaError("I18N : No such smethod error",308);
        }

        // Returns null, not an empty array, when the branch produced no value.
        return (ret != null) ? new Object[] {ret} : null;
    }

    /**
     * Method that returns the device locale
     * 
     * @return the device locale
     */
    private LuaTable getDeviceLocale() {
        // Unlike getSupportedLocales, this table is rebuilt on every call and not cached.
        Locale deviceLocale = localeManager.getDeviceLocale();

        // Store the device locale parameters in the table. This table contains the
        // locale's language, country and name.
        LuaTable currentLocale = new LuaTable(0, 3);
        currentLocale.setTable("language", deviceLocale.getLanguage());
        currentLocale.setTable("country", deviceLocale.getCountry());
        // getDisplayName() with no argument renders the name in the default locale; for example,
        // Locale("fr","FR") gives "French (France)" under an English default.
        currentLocale.setTable("name", deviceLocale.getDisplayName());

        return currentLocale;
    }

    /**
     * Method that returns the list of supported locales
     * 
     * @return Table containing the list of supported locales
     */
    private LuaTable getSupportedLocales() {

        // On a cache hit the same table object is returned each time, so a script that modifies it
        // changes what every later caller sees.
        if (localeCache != null) {
            return localeCache;
        }

        ArrayList<Locale> supportedLocales = localeManager.getSupportedLocales();
        // Each locale table is appended in the order the manager returns them. This gives a script
        // array of entries like {language:"en", country:"US", name:"English (United States)"}.
        LuaTable supportedLocaleTable = new LuaTable(1, 0);

        // Create a table for each supported locales
        // This table contains the corresponding locale's respective attributes
        // like language, country and name.
        for (Locale l : supportedLocales) {
            LuaTable tempTable = new LuaTable(0, 3);
            tempTable.setTable("language", l.getLanguage());
            tempTable.setTable("country", l.getCountry());
            tempTable.setTable("name", l.getDisplayName());
            supportedLocaleTable.add(tempTable);
        }

        localeCache = supportedLocaleTable;
        return localeCache;
    }
}
