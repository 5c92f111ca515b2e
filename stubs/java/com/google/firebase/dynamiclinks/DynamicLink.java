// Stand-in for Firebase Dynamic Links' DynamicLink: builds the long link locally and shortens it locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

public class DynamicLink {

    private DynamicLink() {
    }

    public static class Builder {

        private final FirebaseDynamicLinks owner;
        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder(FirebaseDynamicLinks owner) {
            this.owner = owner;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.androidParameters = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            this.iosParameters = parameters;
            return this;
        }

        /** Fails when the link or the domain is missing. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || TextUtils.isEmpty(domain)) {
                return new Task<ShortDynamicLink>(null, new IllegalArgumentException("Missing link or domain"));
            }
            Uri.Builder longLink = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                longLink.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            if (iosParameters != null) {
                longLink.appendQueryParameter("ibi", iosParameters.bundleId);
                if (iosParameters.appStoreId != null) {
                    longLink.appendQueryParameter("isi", iosParameters.appStoreId);
                }
                if (iosParameters.minimumVersion != null) {
                    longLink.appendQueryParameter("imv", iosParameters.minimumVersion);
                }
            }
            final Uri shortLink = owner.shorten(longLink.build(), link);
            return new Task<ShortDynamicLink>(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            }, null);
        }
    }

    public static class AndroidParameters {

        private final int minimumVersion;

        private AndroidParameters(int minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {

            private int minimumVersion;

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }

    public static class IosParameters {

        private final String bundleId;
        private final String appStoreId;
        private final String minimumVersion;

        private IosParameters(String bundleId, String appStoreId, String minimumVersion) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {

            private final String bundleId;
            private String appStoreId;
            private String minimumVersion;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId, minimumVersion);
            }
        }
    }
}
