/*
 * Stand-in for the Baidu account (passport) SDK's SapiConfiguration, which can't be had here: the
 * product line, environment and language the SDK is set up with. Settings that only shape the
 * passport pages or the security SDK are taken and dropped, as nothing here shows those pages.
 */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.BindType;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.Language;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;
import com.baidu.sapi2.utils.enums.Switch;

public class SapiConfiguration {

    public final Context context;
    public final String tpl;
    public final String appId;
    public final Domain environment;
    public final Language language;
    public final boolean debug;

    SapiConfiguration(Builder builder) {
        context = builder.context;
        tpl = builder.tpl;
        appId = builder.appId;
        environment = builder.environment;
        language = builder.language;
        debug = builder.debug;
    }

    public static class SmsLoginConfig {

        public SmsLoginConfig(Switch showLoginLink, Switch showSmsLoginLink, Switch showFastRegLink) {
        }
    }

    public static class Builder {
        private final Context context;
        private String tpl;
        private String appId;
        private Domain environment = Domain.DOMAIN_ONLINE;
        private Language language = Language.CHINESE;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The signKey argument is dropped in this stub, unlike the passport SDK's configuration,
         * which keeps it along with tpl and appId.
         */
        public Builder setProductLineInfo(String tpl, String appId, String signKey) {
            this.tpl = tpl;
            this.appId = appId;
            return this;
        }

        public Builder setRuntimeEnvironment(Domain environment) {
            this.environment = environment;
            return this;
        }

        public Builder setLanguage(Language language) {
            this.language = language;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder sofireSdkConfig(String appKey, String secKey, int hostId) {
            return this;
        }

        public Builder setSocialBindType(BindType socialBindType) {
            return this;
        }

        public Builder initialShareStrategy(LoginShareStrategy shareStrategy) {
            return this;
        }

        public Builder smsLoginConfig(SmsLoginConfig smsLoginConfig) {
            return this;
        }

        public Builder configurableViewLayout(Switch configurableViewLayout) {
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
