package com.callalin.core.locale;

/**
 * The locales (languages) and countries the SDK's screens and servers know, by their codes ("ko_KR", "KR").
 */
public class NXLocale {

    public enum LOCALE {
        KO_KR("ko_KR"),
        EN_US("en_US"),
        JA_JP("ja_JP"),
        ZH_CN("zh_CN"),
        ZH_TW("zh_TW"),
        TH_TH("th_TH"),
        DE_DE("de_DE"),
        FR_FR("fr_FR"),
        ES_ES("es_ES"),
        IT_IT("it_IT"),
        PT_BR("pt_BR"),
        RU_RU("ru_RU"),
        TR_TR("tr_TR");

        private final String localeCode;

        LOCALE(String localeCode) {
            this.localeCode = localeCode;
        }

        public String getLocaleCode() {
            return localeCode;
        }
    }

    public enum COUNTRY {
        Korea("KR"),
        UnitedStates("US"),
        Japan("JP"),
        China("CN"),
        Taiwan("TW"),
        Thailand("TH"),
        Germany("DE"),
        France("FR"),
        Spain("ES"),
        Italy("IT"),
        Portugal("PT"),
        Russia("RU"),
        Turkey("TR"),
        Netherlands("NL"),
        Poland("PL");

        private final String countryCode;

        COUNTRY(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }

    /**
     * The locale of a code ("ko_KR", "ko-KR"; a language alone matches its first locale), English if none.
     */
    public static LOCALE getLocaleCode(String localeCode) {
        if (localeCode != null) {
            String code = localeCode.replace('-', '_');
            for (LOCALE locale : LOCALE.values()) {
                if (locale.getLocaleCode().equalsIgnoreCase(code)) {
                    return locale;
                }
            }
            String language = code.split("_")[0];
            for (LOCALE locale : LOCALE.values()) {
                if (locale.getLocaleCode().split("_")[0].equalsIgnoreCase(language)) {
                    return locale;
                }
            }
        }
        return LOCALE.EN_US;
    }

    /**
     * The country of a code ("KR"), the United States if none.
     */
    public static COUNTRY getCountryCode(String countryCode) {
        for (COUNTRY country : COUNTRY.values()) {
            if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                return country;
            }
        }
        return COUNTRY.UnitedStates;
    }
}
