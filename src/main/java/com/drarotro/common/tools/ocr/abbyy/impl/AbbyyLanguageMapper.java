/*
 * Maps ISO 639 language codes to the language names the OCR engine takes, and joins the names for
 * a list of codes into one comma-separated string. The private constructor fills the map once
 * through super.put, since the overridden put, putAll, remove and clear all throw OcrException.
 * The single static instance is reachable only through fromLocals. That method takes its codes
 * from the application configuration when any are set, and otherwise from the caller's locales. It
 * looks each code up in the shared instance and falls back to French when any exception occurs.
 */
package com.drarotro.common.tools.ocr.abbyy.impl;

import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ConfigurationFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class AbbyyLanguageMapper
 */
public final class AbbyyLanguageMapper extends HashMap<String, String> {

    /**
     * Names shared by several keys are held in constants so that each group of codes maps to
     * exactly the same string.
     */
    private static final String DUTCH = "Dutch";

    private static final String THAI = "Thai";

    private static final String FRENCH = "French";

    /**
     * One value may name several engine languages separated by a comma, and it is passed on
     * unsplit, so the codes zh and fr together give ChinesePRC,ChineseTaiwan,French.
     */
    private static final String CHINESE = "ChinesePRC,ChineseTaiwan";

    /**
     * Built eagerly when the class loads, so the table is already full before fromLocals first
     * reads it.
     */
    private static AbbyyLanguageMapper instance = new AbbyyLanguageMapper();

    /**
     * The error msg read only
     */
    private String errorMsg = "This is a read only map";

    /**
     * Private, so the static instance is the only one ever built.
     */
    private AbbyyLanguageMapper() {
        super();
        // Entries go through super.put because this class's own put throws and would reject every
        // entry. A later super.put with the same key would replace the earlier value.
        super.put("sp", "Spanish");
        super.put("osp", "OldSpanish");

        super.put("cmn", CHINESE);
        super.put("gan", CHINESE);
        super.put("zho", CHINESE);
        super.put("chi", CHINESE);
        super.put("zh", CHINESE);

        super.put("nod", THAI);
        super.put("pht", THAI);
        super.put("soa", THAI);
        super.put("sou", THAI);
        super.put("tha", THAI);
        super.put("th", THAI);

        super.put("abk", "Abkhaz");
        super.put("ab", "Abkhaz");
        super.put("ady", "Adyghe");
        super.put("afr", "Afrikaans");
        super.put("af", "Afrikaans");
        super.put("alb", "Albanian");
        super.put("sqi", "Albanian");
        super.put("sq", "Albanian");
        super.put("ara", "Arabic");
        super.put("ar", "Arabic");
        super.put("arm", "Armenian");
        super.put("hye", "Armenian");
        super.put("hy", "Armenian");
        super.put("aym", "Aymara");
        super.put("ay", "Aymara");
        // Codes for languages written in more than one script map to every variant, so the joined
        // result hands all of them to the engine.
        super.put("aze", "AzeriCyrillic,AzeriLatin");
        super.put("az", "AzeriCyrillic,AzeriLatin");
        super.put("bak", "Bashkir");
        super.put("ba", "Bashkir");
        super.put("baq", "Basque");
        super.put("eus", "Basque");
        super.put("eu", "Basque");
        super.put("bel", "Belarusian");
        super.put("be", "Belarusian");
        super.put("bem", "Bemba");
        super.put("bla", "Blackfoot");
        super.put("bre", "Breton");
        super.put("br", "Breton");
        super.put("bul", "Bulgarian");
        super.put("bg", "Bulgarian");
        super.put("bua", "Buryat");
        super.put("cat", "Catalan");
        super.put("ca", "Catalan");
        super.put("cha", "Chamorro");
        super.put("ch", "Chamorro");
        super.put("che", "Chechen");
        super.put("ce", "Chechen");
        super.put("chv", "Chuvash");
        super.put("cv", "Chuvash");
        super.put("cos", "Corsican");
        super.put("co", "Corsican");
        super.put("hrv", "Croatian");
        super.put("hr", "Croatian");
        super.put("cze", "Czech");
        super.put("ces", "Czech");
        super.put("cs", "Czech");
        super.put("dan", "Danish");
        super.put("da", "Danish");
        super.put("dar", "Dargwa");
        super.put("dut", DUTCH);
        super.put("nld", DUTCH);
        super.put("dum", DUTCH);
        super.put("nl", DUTCH);
        super.put("eng", "English");
        super.put("en", "English");
        super.put("epo", "Esperanto");
        super.put("eo", "Esperanto");
        super.put("est", "Estonian");
        super.put("et", "Estonian");
        super.put("fao", "Faeroese");
        super.put("fo", "Faeroese");
        super.put("fij", "Fijian");
        super.put("fj", "Fijian");
        super.put("fin", "Finnish");
        super.put("fi", "Finnish");
        super.put("fre", FRENCH);
        super.put("fra", FRENCH);
        super.put("fr", FRENCH);
        super.put("frm", FRENCH);
        super.put("frs", "Frisian");
        super.put("frr", "Frisian");
        super.put("fry", "Frisian");
        super.put("fur", "Friulian");
        super.put("gla", "GaelicScottish");
        super.put("gd", "GaelicScottish");
        super.put("glg", "Galician");
        super.put("gl", "Galician");
        super.put("lug", "Ganda");
        super.put("lg", "Ganda");
        // ger and deu add the new-spelling variant, but the two-letter de below maps to German
        // alone. The same language therefore gives a different string depending on which code
        // arrives.
        super.put("ger", "German,GermanNewSpelling");
        super.put("deu", "German,GermanNewSpelling");
        super.put("de", "German");
        super.put("ltz", "GermanLuxembourg");
        super.put("lb", "GermanLuxembourg");
        super.put("gre", "Greek");
                super.put("ell", "Greek");
        super.put("el", "Greek");
        super.put("grn", "Guarani");
        super.put("gn", "Guarani");
        super.put("hau", "Hausa");
        super.put("ha", "Hausa");
        super.put("haw", "Hawaiian");
        super.put("heb", "Hebrew");
        super.put("he", "Hebrew");
        super.put("hun", "Hungarian");
        super.put("hu", "Hungarian");
        super.put("ice", "Icelandic");
        super.put("isl", "Icelandic");
        super.put("is", "Icelandic");
        super.put("ido", "Ido");
        super.put("io", "Ido");
        super.put("ind", "Indonesian");
        super.put("id", "Indonesian");
        super.put("inh", "Ingush");
        super.put("ina", "Interlingua");
        super.put("ia", "Interlingua");
        super.put("gle", "Irish");
        super.put("ga", "Irish");
        super.put("ita", "Italian");
        super.put("it", "Italian");
        super.put("jpn", "Japanese");
        super.put("ja", "Japanese");
        super.put("kbd", "Kabardian");
        super.put("xal", "Kalmyk");
        super.put("krc", "KarachayBalkar");
        super.put("kaa", "Karakalpak");
        super.put("kaz", "Kazakh");
        super.put("kk", "Kazakh");
        super.put("kon", "Kongo");
        super.put("kg", "Kongo");
        super.put("kor", "Korean");
        super.put("ko", "Korean");
        super.put("kpe", "Kpelle");
        super.put("kum", "Kumyk");
        super.put("kur", "Kurdish");
        super.put("ku", "Kurdish");
        super.put("lat", "Latin");
        super.put("la", "Latin");
        super.put("lav", "Latvian");
        super.put("lv", "Latvian");
        super.put("lit", "Lithuanian");
        super.put("lt", "Lithuanian");
        super.put("mac", "Macedonian");
        super.put("mkd", "Macedonian");
        super.put("mk", "Macedonian");
        super.put("mlg", "Malagasy");
        super.put("mg", "Malagasy");
        super.put("may", "Malay");
        super.put("msa", "Malay");
        super.put("ms", "Malay");
        super.put("mlt", "Maltese");
        super.put("mt", "Maltese");
        super.put("rar", "Maori");
        super.put("chm", "Mari");
        super.put("myn", "Maya");
        super.put("min", "Minankabaw");
        super.put("moh", "Mohawk");
        super.put("mon", "Mongol");
        super.put("mn", "Mongol");
        super.put("nah", "Nahuatl");
        super.put("nor", "Norwegian");
        super.put("no", "Norwegian");
        super.put("nob", "NorwegianBokmal");
        super.put("nb", "NorwegianBokmal");
        super.put("nno", "NorwegianNynorsk");
        super.put("nn", "NorwegianNynorsk");
        super.put("nya", "Nyanja");
        super.put("ny", "Nyanja");
        super.put("fro", "OldFrench");
        super.put("goh", "OldGerman");
        super.put("oss", "Ossetic");
        super.put("os", "Ossetic");
        super.put("pap", "Papiamento");
        super.put("tpi", "PidginEnglish");
        super.put("pol", "Polish");
        super.put("pl", "Polish");
        // Both Portuguese variants are named, so pt or por always asks the engine for both.
        super.put("por", "PortugueseStandard,PortugueseBrazilian");
        super.put("pt", "PortugueseStandard,PortugueseBrazilian");
        super.put("oci", "Provencal");
        super.put("oc", "Provencal");
        super.put("que", "Quechua");
        super.put("qu", "Quechua");
        super.put("rum", "Romanian,RomanianMoldavia");
        super.put("ron", "Romanian,RomanianMoldavia");
        super.put("ro", "Romanian,RomanianMoldavia");
        super.put("rom", "Romany");
        super.put("run", "Rundi");
        super.put("rn", "Rundi");
        super.put("rus", "Russian");
        super.put("ru", "Russian");
        super.put("smo", "Samoan");
        super.put("sm", "Samoan");
        super.put("sel", "Selkup");
        super.put("srp", "SerbianLatin,SerbianCyrillic");
        super.put("sr", "SerbianLatin,SerbianCyrillic");
        super.put("sna", "Shona");
        super.put("sn", "Shona");
        super.put("sio", "Sioux");
        super.put("slo", "Slovak");
        super.put("slk", "Slovak");
        super.put("sk", "Slovak");
        super.put("slv", "Slovenian");
        super.put("sl", "Slovenian");
        super.put("som", "Somali");
        super.put("so", "Somali");
        super.put("nso", "Sotho");
        super.put("sot", "Sotho");
        super.put("spa", "Spanish");
        super.put("es", "Spanish");
        super.put("sun", "Sunda");
        super.put("su", "Sunda");
        super.put("swa", "Swahili");
        super.put("sw", "Swahili");
        super.put("swe", "Swedish");
        super.put("sv", "Swedish");
        super.put("tgl", "Tagalog");
        super.put("tl", "Tagalog");
        super.put("tah", "Tahitian");
        super.put("ty", "Tahitian");
        super.put("tgk", "Tajik");
        super.put("tg", "Tajik");
        super.put("tat", "Tatar");
        super.put("tt", "Tatar");
        super.put("ton", "Tongan");
        super.put("to", "Tongan");
        super.put("tsn", "Tswana");
        super.put("tn", "Tswana");
        super.put("tur", "Turkish");
        super.put("tr", "Turkish");
        super.put("tuk", "Turkmen");
        super.put("tk", "Turkmen");
        super.put("tyv", "Tuvin");
        super.put("udm", "Udmurt");
        super.put("uig", "UighurLatin,UighurCyrillic");
        super.put("ug", "UighurLatin,UighurCyrillic");
        super.put("ukr", "Ukrainian");
        super.put("uk", "Ukrainian");
        super.put("uzb", "UzbekLatin,UzbekCyrillic");
        super.put("uz", "UzbekLatin,UzbekCyrillic");
        super.put("vie", "Vietnamese");
        super.put("vi", "Vietnamese");
        super.put("wel", "Welsh");
        super.put("cym", "Welsh");
        super.put("cy", "Welsh");
        super.put("wol", "Wolof");
        super.put("wo", "Wolof");
        super.put("xho", "Xhosa");
        super.put("xh", "Xhosa");
        super.put("sah", "Yakut");
        super.put("yid", "Yiddish");
        super.put("yi", "Yiddish");
        super.put("zap", "Zapotec");
        super.put("zul", "Zulu");
        super.put("zu", "Zulu");
    }

    /**
     * Private accessor for the shared instance; fromLocals is its only caller.
     */
    private static AbbyyLanguageMapper getInstance() {
        return instance;
    }

    /*
     *
     * Read only
     * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public String put(String key, String value) {
        // An override cannot declare a checked exception, so OcrException is unchecked here and
        // reaches the caller without a throws clause. All four mutators use the same message.
        throw new OcrException(errorMsg);
    }

    /*
     *
     * Read only
     * @see java.util.HashMap#putAll(java.util.Map)
     */
    @Override
    public void putAll(Map<? extends String, ? extends String> m) {
        // A bulk insert is refused as a whole before any entry is copied.
        throw new OcrException(errorMsg);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.HashMap#remove(java.lang.Object)
     */
    @Override
    public String remove(Object key) {
        // Refused even for a key that is absent, so callers cannot probe the map by removing
        // entries.
        throw new OcrException(errorMsg);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.HashMap#clear()
     */
    @Override
    public void clear() {
        // Refused even though the map is never empty after construction.
        throw new OcrException(errorMsg);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.HashMap#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Defers to HashMap's entry-by-entry comparison, so this map equals any Map holding the
        // same key/value pairs, and errorMsg plays no part.
        return super.equals(o);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.HashMap#hashCode()
     */
    @Override
    public int hashCode() {
        // errorMsg plays no part, as in equals, so a plain map with the same entries gets the same
        // hash code.
        return super.hashCode();
    }


    /**
     * Returns the engine language names for the configured codes, or for the given locales when no
     * codes are configured. Codes missing from the table are left out. The result can hold repeats
     * and multi-name values, and it can be empty.
     */
    public static String fromLocals(List<Locale> locals) {
        final AbbyyLanguageMapper mapper = AbbyyLanguageMapper.getInstance();
        String language;
        try {
            // The configuration is loaded again on every call, inside the try, so any exception
            // from loading it ends in the French fallback rather than reaching the caller.
            Configuration conf = ConfigurationFactory.getInstance().getConfWithEnv(ConfigurationFactory.getInstance().getConfFileInClasspath());
            List<String> abbyylang = new ArrayList<>();
            // Each entry under this key is looked up directly as a map key, so it must match the
            // table exactly, such as fr or fra. A locale tag like fr_FR finds nothing.
            String[] languages = conf.getStringArray("tools.ocr.languages.iso639");
            // A null or empty array means no codes are configured, and only then do the locales
            // decide. When codes are configured, the locales argument is ignored entirely.
            if (languages!=null && languages.length > 0){
                for (String l : languages) {
                    // A code missing from the map gives null, dropped before the join, so
                    // ["fr", "xx"] gives "French".
                    abbyylang.add(mapper.get(l));
                }
            } else {
                // Each locale contributes its three-letter ISO code. For example, the French and
                // German locales give fra and deu, which map to French and
                // German,GermanNewSpelling. A locale with no three-letter code makes
                // getISO3Language throw, which also leads to the French fallback.
                abbyylang = locals.stream().map(local -> mapper.get(local.getISO3Language()))
                        .collect(Collectors.toList());
            }

            // When every code is unknown the list ends up empty and the join below gives an empty
            // string, not French. The fallback covers only exceptions.
            abbyylang.removeIf(l -> l == null);
            // Duplicates are kept, so the codes fr and fra give French,French. A multi-name value
            // adds all of its names in place.
            language = StringUtils.join(abbyylang, ",");

        } catch (Exception e) {
            // Any exception from loading, lookup or joining yields the single name French, and the
            // exception itself is neither logged nor rethrown.
            language = FRENCH;
        }
        return language;
    }
}
