/*
 * Stand-in for the Facebook SDK's ShareContent (share API): the base of what a share dialog posts.
 */
package com.facebook.share.model;

import android.content.Intent;

/**
 * The SDK's ShareContent has neither of these abstract methods.
 */
public abstract class ShareContent {

    /** Null when the content can be posted, else why not. */
    public abstract String validate();

    /** Puts the content into the intent handed to the Facebook app. */
    public abstract void writeTo(Intent intent);
}
