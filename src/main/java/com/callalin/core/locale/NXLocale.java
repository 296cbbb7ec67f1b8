package com.callalin.core.locale;

/**
 * The locales (languages) and countries the SDK's screens and servers know, by their codes ("ko_KR", "KR").
 */
public class NXLocale {

    /**
     * The locales; the code number is how the engine bridges name a locale.
     */
    public enum LOCALE {
        KO_KR("ko_KR", 1),
        EN_US("en_US", 2),
        JA_JP("ja_JP", 3),
        ZH_CN("zh_CN", 4),
        ZH_TW("zh_TW", 5),
        TH_TH("th_TH", 6),
        DE_DE("de_DE", 7),
        FR_FR("fr_FR", 8),
        ES_ES("es_ES", 9),
        IT_IT("it_IT", 10),
        PT_BR("pt_BR", 11),
        RU_RU("ru_RU", 12),
        TR_TR("tr_TR", 13);

        private final String localeCode;
        private final int localeCodeNumber;

        LOCALE(String localeCode, int localeCodeNumber) {
            this.localeCode = localeCode;
            this.localeCodeNumber = localeCodeNumber;
        }

        public String getLocaleCode() {
            return localeCode;
        }

        public int getLocaleCodeNumber() {
            return localeCodeNumber;
        }
    }

    /**
     * The countries; the code number (ISO 3166 numeric) is how the engine bridges name a country.
     */
    public enum COUNTRY {
        Korea("KR", 410),
        UnitedStatesofAmerica("US", 840),
        Japan("JP", 392),
        China("CN", 156),
        Taiwan("TW", 158),
        Thailand("TH", 764),
        Germany("DE", 276),
        France("FR", 250),
        Spain("ES", 724),
        Italy("IT", 380),
        Portugal("PT", 620),
        Russia("RU", 643),
        Turkey("TR", 792),
        Netherlands("NL", 528),
        Poland("PL", 616),
        Indonesia("ID", 360),
        VietNam("VN", 704),
        HongKong("HK", 344),
        India("IN", 356),
        Malaysia("MY", 458),
        Philippines("PH", 608),
        BruneiDarussalam("BN", 96),
        Cambodia("KH", 116),
        Macao("MO", 446),
        Australia("AU", 36),
        UnitedKingdomofGreatBritainandNorthernIreland("GB", 826),
        Norway("NO", 578),
        Sweden("SE", 752),
        Finland("FI", 246),
        Canada("CA", 124),
        Ireland("IE", 372),
        Ukraine("UA", 804),
        Romania("RO", 642),
        Greece("GR", 300),
        Iran("IR", 364),
        SouthAfrica("ZA", 710),
        SaudiArabia("SA", 682),
        UnitedArabEmirates("AE", 784),
        Venezuela("VE", 862),
        Hungary("HU", 348),
        Belgium("BE", 56),
        NewZealand("NZ", 554),
        Bolivia("BO", 68),
        Egypt("EG", 818),
        Argentina("AR", 32),
        Brazil("BR", 76),
        Colombia("CO", 170),
        Chile("CL", 152),
        DominicanRepublic("DO", 214),
        Peru("PE", 604);

        private final String countryCode;
        private final int countryCodeNumber;

        COUNTRY(String countryCode, int countryCodeNumber) {
            this.countryCode = countryCode;
            this.countryCodeNumber = countryCodeNumber;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public int getCountryCodeNumber() {
            return countryCodeNumber;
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
        return COUNTRY.UnitedStatesofAmerica;
    }

    /**
     * The locale of a code number, English (as for a code) if none.
     */
    public static LOCALE getLocaleFromCodeNumber(int codeNumber) {
        for (LOCALE locale : LOCALE.values()) {
            if (locale.getLocaleCodeNumber() == codeNumber) {
                return locale;
            }
        }
        return LOCALE.EN_US;
    }

    /**
     * The country of a code number, the United States (as for a code) if none.
     */
    public static COUNTRY getCountryFromCodeNumber(int codeNumber) {
        for (COUNTRY country : COUNTRY.values()) {
            if (country.getCountryCodeNumber() == codeNumber) {
                return country;
            }
        }
        return COUNTRY.UnitedStatesofAmerica;
    }
}
