/*
 * Plain holder for one country entry from the country-list response.
 */
package com.baidu.eap.lib.models;

public class CountryInfo {
        public int id;
        public String countryCh;
        public String countryEn;
        public String iso3166;
        public int countryCode;

        /**
         * Argument order differs from field order: countryCode comes second, before the two names.
         */
        public CountryInfo(int id, int countryCode, String countryCh,
                String countryEn, String iso3166) {
            this.id = id;
            this.countryCode = countryCode;
            this.countryCh = countryCh;
            this.countryEn = countryEn;
            this.iso3166 = iso3166;
        }
    }
