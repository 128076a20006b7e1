// A stand-in for the Parse Android SDK (com.parse), called members only: keeps the server
// address and keys that ParseQuery sends. The last initialize wins.
package com.parse;

import android.content.Context;

public class Parse {
    static volatile Configuration configuration;

    public static void initialize(Configuration configuration) {
        Parse.configuration = configuration;
    }

    public static class Configuration {
        final String applicationId;
        final String clientKey;
        final String server;

        Configuration(Builder builder) {
            applicationId = builder.applicationId;
            clientKey = builder.clientKey;
            String s = builder.server;
            server = s != null && !s.endsWith("/") ? s + "/" : s;
        }

        public static class Builder {
            private String applicationId, clientKey, server;

            public Builder(Context context) {
            }

            public Builder applicationId(String applicationId) {
                this.applicationId = applicationId;
                return this;
            }

            public Builder clientKey(String clientKey) {
                this.clientKey = clientKey;
                return this;
            }

            public Builder server(String server) {
                this.server = server;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
