/*
 * Result object that can only be made through Builder, since the constructor is private. build()
 * copies the builder's two strings into a new instance. Only getTicket is exposed.
 */
package com.xiaomi.verificationsdk.internal;

public class VerifyResult {
    private String ticket;
    private String extra;
    private VerifyResult(Builder builder) {
        this.ticket = builder.ticket;
        this.extra = builder.extra;
    }

    public String getTicket() {
        return ticket;
    }

    public static class Builder {
        private String ticket;
        private String extra;

        /**
         * Each setter returns the builder so calls can be chained; a value never set stays null.
         */
        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setTicket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        public VerifyResult build() {
            return new VerifyResult(this);
        }

    }
}
