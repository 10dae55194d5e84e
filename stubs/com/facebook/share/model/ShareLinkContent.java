/*
 * Stand-in for the Facebook SDK's ShareLinkContent (share API): a link, with an optional quote.
 */
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;
    private final String quote;

    private ShareLinkContent(Builder builder) {
        this.contentUrl = builder.contentUrl;
        this.quote = builder.quote;
    }

    @Override
    public String validate() {
        if (contentUrl == null || TextUtils.isEmpty(contentUrl.getScheme())) {
            return "The link to share must be an absolute URL";
        }
        return null;
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("link", contentUrl.toString());
        if (!TextUtils.isEmpty(quote)) {
            intent.putExtra("quote", quote);
        }
    }

    public static final class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
