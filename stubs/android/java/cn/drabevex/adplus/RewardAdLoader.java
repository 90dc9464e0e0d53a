// Stand-in for the ad SDK's reward video loader (cn.drabevex.adplus), which can't be had: there is never an ad, so it reports an error and grants no reward.
package cn.drabevex.adplus;

import android.app.Activity;
import android.view.View;

public class RewardAdLoader {
    public RewardAdLoader setShowLoading(boolean showLoading) {
        return this;
    }

    public RewardAdLoader setAdPlatform(String adPlatform) {
        return this;
    }

    public void loadRewardVideo(Activity activity, String rewardType, float rewardAmount, boolean flag, String template, RewardAdListener listener) {
        listener.onAdError("", -1, "no ad");
    }

    public interface RewardAdListener {
        void onAdError(String adId, int errorCode, String message);

        void onAdLoaded(String adId, View view);

        void onAdShow(String adId);

        void onRewardVerify(String adId, String rewardType, float rewardAmount);

        void onAdClose(String adId);

        void onAdClick(String adId);

        void onVideoComplete(String adId);

        void onSkippedVideo(String adId);
    }
}
