package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.Switch;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the sign-in SDK's configuration. No key is checked; the values only shape the
 * sign-in page's address.
 */
public class SapiConfiguration {
    public final Context context;
    public final String tpl;
    public final Domain environment;
    public final List<FastLoginFeature> fastLoginFeatureList;
    public final String wxAppID;
    public String presetPhoneNumber;

    SapiConfiguration(Builder builder) {
        context = builder.context;
        tpl = builder.tpl;
        environment = builder.environment;
        fastLoginFeatureList = builder.fastLoginFeatures;
        wxAppID = builder.wxAppID;
    }

    public static class Builder {
        Context context;
        String tpl;
        Domain environment = Domain.DOMAIN_ONLINE;
        List<FastLoginFeature> fastLoginFeatures = Arrays.asList();
        String wxAppID;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * appId and appSignKey are dropped in this stub, unlike the SDK's builder, which keeps
         * them in the configuration; only tpl is stored.
         */
        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            this.tpl = tpl;
            return this;
        }

        public Builder setRuntimeEnvironment(Domain environment) {
            this.environment = environment;
            return this;
        }

        /**
         * All three arguments are ignored here, while the SDK's builder keeps them.
         */
        public Builder sofireSdkConfig(String appId, String appKey, int hostId) {
            return this;
        }

        public Builder fastLoginSupport(FastLoginFeature... features) {
            fastLoginFeatures = Arrays.asList(features);
            return this;
        }

        public Builder wxAppID(String wxAppID) {
            this.wxAppID = wxAppID;
            return this;
        }

        public Builder smsLoginConfig(SmsLoginConfig config) {
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }

    /** 短信登录页的四个开关（替身不区分） */
    public static class SmsLoginConfig {
        public SmsLoginConfig(Switch first, Switch second, Switch third, Switch fourth) {
        }
    }
}
