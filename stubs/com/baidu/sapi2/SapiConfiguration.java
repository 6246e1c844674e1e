// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// the settings given to SapiAccountManager.init. The stand-in needs only the context (the
// session is kept in the app's private preferences); the product line, environment, fast login
// and share settings are accepted and not used, since no server is contacted.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;

public class SapiConfiguration {

    final Context context;

    private SapiConfiguration(Builder builder) {
        context = builder.context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            return this;
        }

        public Builder setRuntimeEnvironment(Domain environment) {
            return this;
        }

        public Builder sofireSdkConfig(String appKey, String secretKey, int hostId) {
            return this;
        }

        public Builder fastLoginSupport(FastLoginFeature... features) {
            return this;
        }

        public Builder wxAppID(String wxAppID) {
            return this;
        }

        public Builder initialShareStrategy(LoginShareStrategy strategy) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
