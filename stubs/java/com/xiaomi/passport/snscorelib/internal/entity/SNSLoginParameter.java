// Stand-in for the passport SNS library's SNSLoginParameter (outside SDK, not served by any
// registry): the fields of a social sign-in request.
package com.xiaomi.passport.snscorelib.internal.entity;

public class SNSLoginParameter {
    public final String phones;
    public final String code;
    public final String appId;
    public final String accessToken;
    public final String sid;

    private SNSLoginParameter(Builder builder) {
        phones = builder.phones;
        code = builder.code;
        appId = builder.appId;
        accessToken = builder.accessToken;
        sid = builder.sid;
    }

    public static class Builder {
        private String phones;
        private String code;
        private String appId;
        private String accessToken;
        private String sid;

        /**
         * JSON of the SIM phone numbers sent along.
         */
        public Builder setPhones(String phones) {
            this.phones = phones;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setSid(String sid) {
            this.sid = sid;
            return this;
        }

        public SNSLoginParameter build() {
            return new SNSLoginParameter(this);
        }
    }
}
