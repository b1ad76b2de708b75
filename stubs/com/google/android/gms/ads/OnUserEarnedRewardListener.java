/* Stand-in for the Google Mobile Ads OnUserEarnedRewardListener (ads SDK, not served). */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
