/*
 * Stand-in for the Facebook SDK's SharePhotoContent (share API): the photos of one post.
 */
package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        this.photos = new ArrayList<>(builder.photos);
    }

    @Override
    public String validate() {
        if (photos.isEmpty()) {
            return "Must specify at least one photo";
        }
        for (SharePhoto photo : photos) {
            if (photo == null || photo.getBitmap() == null) {
                return "Each photo must have a bitmap";
            }
        }
        return null;
    }

    @Override
    public void writeTo(Intent intent) {
        ArrayList<android.graphics.Bitmap> bitmaps = new ArrayList<>();
        ArrayList<String> captions = new ArrayList<>();
        for (SharePhoto photo : photos) {
            bitmaps.add(photo.getBitmap());
            captions.add(photo.getCaption() == null ? "" : photo.getCaption());
        }
        intent.putParcelableArrayListExtra("photos", bitmaps);
        intent.putStringArrayListExtra("captions", captions);
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
