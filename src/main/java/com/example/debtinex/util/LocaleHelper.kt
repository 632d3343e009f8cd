/*
 * Stores the user's chosen app language in private preferences and turns a language code into a
 * Context whose resources use that locale. getSavedLanguage reads the stored code, falling back to
 * "system". wrapContext applies that code and also sets the JVM default locale. saveLanguage
 * writes the code asynchronously through apply. supportedLanguages lists the codes on offer, each
 * with an English and a native name.
 */
package com.example.debtinex.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

object LocaleHelper {

    private const val PREFS_NAME = "locale_prefs"
    private const val LANGUAGE_KEY = "app_language"

    fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * "system" is returned both when the key is absent and when the stored value is null, so the
     * result can go straight into wrapContext.
     */
    fun getSavedLanguage(context: Context): String =
        getPrefs(context).getString(LANGUAGE_KEY, "system") ?: "system"

    fun saveLanguage(context: Context, code: String) {
        getPrefs(context).edit().putString(LANGUAGE_KEY, code).apply()
    }

    /**
     * For any other code it returns a new configuration context and leaves the given context
     * unchanged; for example, "ru" yields a context whose resource lookups pick Russian strings,
     * and Locale.getDefault() becomes ru.
     */
    fun wrapContext(context: Context, languageCode: String): Context {
        // "system" leaves the context untouched and puts the device locale back as the JVM
        // default, so the device locale keeps applying after another language was chosen.
        if (languageCode == "system") {
            Locale.setDefault(Resources.getSystem().configuration.locales[0])
            return context
        }
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        // Copying keeps every other setting of the current configuration, so only the locale
        // differs.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    data class AppLanguage(
        val code: String,           // locale code for Locale()
        val englishName: String,
        val nativeName: String
    )

    /**
     * The "system" entry matches the sentinel handled in wrapContext and has an empty native name.
     */
    val supportedLanguages = listOf(
        AppLanguage("system", "System Default", ""),
        AppLanguage("en",     "English",        "English"),
        AppLanguage("uz",     "Uzbek",          "O'zbek"),
        AppLanguage("ru",     "Russian",        "\u0420\u0443\u0441\u0441\u043a\u0438\u0439"),
        AppLanguage("ar",     "Arabic",         "\u0627\u0644\u0639\u0631\u0628\u064a\u0629"),
        AppLanguage("tr",     "Turkish",        "T\u00fcrk\u00e7e"),
        AppLanguage("de",     "German",         "Deutsch"),
        AppLanguage("fr",     "French",         "Fran\u00e7ais"),
        AppLanguage("es",     "Spanish",        "Espa\u00f1ol"),
        AppLanguage("zh",     "Chinese",        "\u4e2d\u6587"),
        AppLanguage("ja",     "Japanese",       "\u65e5\u672c\u8a9e"),
        AppLanguage("ko",     "Korean",         "\ud55c\uad6d\uc5b4"),
        AppLanguage("it",     "Italian",        "Italiano"),
        AppLanguage("pt",     "Portuguese",     "Portugu\u00eas"),
        AppLanguage("fa",     "Persian",        "\u0641\u0627\u0631\u0633\u06cc"),
        AppLanguage("hi",     "Hindi",          "\u0939\u093f\u0928\u094d\u0926\u0940")
    )
}
