// Stand-in for Firebase core (com.google.firebase): the app's project settings.
package com.google.firebase;

public class FirebaseOptions {
    String applicationId;
    String apiKey;
    String databaseUrl;
    String gcmSenderId;
    String storageBucket;
    String projectId;

    public static class Builder {
        private final FirebaseOptions options = new FirebaseOptions();

        public Builder setApplicationId(String applicationId) {
            options.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            options.apiKey = apiKey;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            options.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            options.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            options.storageBucket = storageBucket;
            return this;
        }

        public Builder setProjectId(String projectId) {
            options.projectId = projectId;
            return this;
        }

        public FirebaseOptions build() {
            // No check here; the SDK's build fails when the application id is empty, and it
            // returns a new object each time.
            return options;
        }
    }
}
