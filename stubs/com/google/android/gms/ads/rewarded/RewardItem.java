// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardItem): callers read none of its members.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
