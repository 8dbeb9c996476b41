/*
 * Maps a small set of language indexes to Locales and applies the chosen one to a Resources
 * object. The index constants, the display-name array and the switch in getLocalByLanguageIndex
 * share one numbering, so position n in getLanguageArray names the language for index n. Index 0
 * follows the system locale and falls back to English when the system language is none of the
 * seven supported ones. setAppLocale is the entry point: it resolves the index and writes the
 * result into the Resources configuration.
 */
package com.belrador.letterchat.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.belrador.letterchat.R;

import java.util.Locale;

public class InternationalManager {

    public static final String TAG = InternationalManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static InternationalManager instance = new InternationalManager();

    private InternationalManager(){}

    public static InternationalManager getInstance(){
        return instance;
    }

    /**
     * The switch handles only the values 0 to 7, and getLanguageArray lists its names in exactly
     * this order.
     */
    public static final int INTERNATIONAL_INDEX_DEFAULT =       0;
    public static final int INTERNATIONAL_INDEX_ENGLISH =       1;
    public static final int INTERNATIONAL_INDEX_JAPANESE =      2;
    public static final int INTERNATIONAL_INDEX_FRENCH =        3;
    public static final int INTERNATIONAL_INDEX_GERMAN =        4;
    public static final int INTERNATIONAL_INDEX_ITALIAN =       5;
    public static final int INTERNATIONAL_INDEX_SPANISH =       6;
    public static final int INTERNATIONAL_INDEX_PORTUGUESE =    7;


    /**
     * 根据language index设置app对应的local
     * @param res
     */
    public Locale setAppLocale(Resources res, int index){
        // Resolves first, so the caller gets back the same Locale that was applied; an index
        // outside 0 to 7 yields null here.
        Locale local = getLocalByLanguageIndex(index);
        setAppCurrentLanguage(local, res);
        return local;
    }

    /**
     * 获取app内部显示语言列表
     * @return
     */
    public String[] getLanguageArray(Context context){
        // Entry 0 is a localized "system language" label, and each later entry is that language's
        // own name, matching indexes 1 to 7.
        String[] languages = new String[]{
                context.getString(R.string.system_language),
                "English",
                "日本語",
                "Français",
                "Deutsch",
                "Italiano",
                "Español",
                "Português (Brasil)"
        };

        return languages;
    }

    /**
     * 根据语言索引获取对应的locale
     * @param index
     * @return
     */
    public Locale getLocalByLanguageIndex(int index){
        Locale local = null;
        // Built on every call, so the index cases and the system-locale comparisons below share
        // one instance each.
        Locale localSpanish = new Locale("es", "ES"); //西班牙语言或方言，有待明确。
        Locale localPortuguese = new Locale("pt", "BR"); //葡萄牙语，巴西方言明确。
        switch (index){
            case INTERNATIONAL_INDEX_ENGLISH:
                local = Locale.ENGLISH;
                break;
            case INTERNATIONAL_INDEX_JAPANESE:
                local = Locale.JAPAN;
                break;
            case INTERNATIONAL_INDEX_FRENCH:
                local = Locale.FRANCE;
                break;
            case INTERNATIONAL_INDEX_GERMAN:
                local = Locale.GERMANY;
                break;
            case INTERNATIONAL_INDEX_ITALIAN:
                local = Locale.ITALY;
                break;
            case INTERNATIONAL_INDEX_SPANISH:
                local = localSpanish;
                break;
            case INTERNATIONAL_INDEX_PORTUGUESE:
                local = localPortuguese;
                break;
            case INTERNATIONAL_INDEX_DEFAULT:
                // From Android N the system's first preferred locale is read from LocaleList;
                // older versions expose only Locale.getDefault().
                Locale currentStstemLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        LocaleList.getDefault().get(0) : Locale.getDefault();
                // Only the language part is compared, so a system locale of en_GB maps to
                // Locale.US and pt_PT maps to pt_BR.
                if(currentStstemLocale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
                    local = Locale.US;
                }else if(currentStstemLocale.getLanguage().equals(Locale.JAPAN.getLanguage())){
                    local = Locale.JAPAN;
                }else if(currentStstemLocale.getLanguage().equals(Locale.FRANCE.getLanguage())){
                    local = Locale.FRANCE;
                }else if(currentStstemLocale.getLanguage().equals(Locale.GERMANY.getLanguage())){
                    local = Locale.GERMANY;
                }else if(currentStstemLocale.getLanguage().equals(Locale.ITALY.getLanguage())){
                    local = Locale.ITALY;
                }else if(currentStstemLocale.getLanguage().equals(localSpanish.getLanguage())){
                    local = localSpanish;
                }else if(currentStstemLocale.getLanguage().equals(localPortuguese.getLanguage())){
                    local = localPortuguese;
                }else{
                    // Any other system language, for example Korean, falls back to English with no
                    // country.
                    local = Locale.ENGLISH; //默认使用英文
                }
                break;
            // An unknown index leaves local null, and that null is returned as is.
            default:
                break;
        }

        return local;
    }

    public String getLanguageCode(int index){
        // Throws a NullPointerException for an index outside 0 to 7, because the lookup returns
        // null in that case.
        return getLocalByLanguageIndex(index).getLanguage();
    }


    /**
     * 设置app使用当前语言
     * @param locale
     */
    private void setAppCurrentLanguage(Locale locale, Resources resources) {
        Resources resource = resources;
        // The Configuration is changed in place and then pushed back with updateConfiguration, so
        // strings loaded from these Resources afterwards use the new locale.
        Configuration config = resource.getConfiguration();
        DisplayMetrics dm = resource.getDisplayMetrics();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // A one-entry list makes the chosen locale the only preference, replacing whatever the
            // system list held.
            LocaleList localList = new LocaleList(locale);
            config.setLocales(localList);
        }else{
            config.locale = locale;
        }
        resource.updateConfiguration(config, dm);
    }
}
