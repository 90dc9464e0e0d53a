/*
 * Reads the reward type, amount and template from the launching Intent, then asks a RewardAdLoader
 * for a GroMore reward video when the network is up. The listener callbacks change the activity's
 * fields. onRewardVerify stores the verified ad id and reward, and onAdClose marks the ad closed.
 * The two flags isRewarded and isClosed let whichever of those two callbacks runs second set the
 * result and finish. With no network, or on a load error, a toast is shown and the activity
 * finishes without calling setResult.
 */
package cn.drabevex.adplus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;

/**
 * Shows one GroMore reward video and returns the reward to the caller. It finishes after the reward
 * is verified and the ad is closed, in either order, or when the ad fails to load.
 */
public class AdPlusActivity extends EasyActivity {

    private RewardAdLoader adLoader;
    private String rewardType;
    private float rewardAmount;
    private String template;
    /**
     * Paired with isRewarded: each callback sets its own flag and checks the other's, so the
     * result is built once, by the later of the two.
     */
    private boolean isClosed;
    private boolean isRewarded;
    /**
     * Holds the ad id from onRewardVerify; an empty or null id makes the result RESULT_CANCELED
     * instead of RESULT_OK.
     */
    private String adBaseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to "no_ad", 100 and an empty template; getFloatExtra's own
        // default is also 100, so a present but non-float extra still gives 100.
        rewardType = getIntent().hasExtra("rewardType") ? getIntent().getStringExtra("rewardType") : "no_ad";
        rewardAmount = getIntent().hasExtra("rewardAmount") ? getIntent().getFloatExtra("rewardAmount", 100) : 100;
        template = getIntent().hasExtra("template") ? getIntent().getStringExtra("template") : "";
    }

    @Override
    public void initData() {
        if (NetworkUtils.isAvailable(this)) {
            adLoader = new RewardAdLoader();
            adLoader.setShowLoading(true).setAdPlatform("GROMORE").loadRewardVideo(this, rewardType, rewardAmount, false, template, new RewardAdLoader.RewardAdListener() {
                @Override
                public void onAdError(String adId, int errorCode, String message) {
                    // The activity finishes with no setResult call, so the caller gets Android's
                    // default RESULT_CANCELED.
                    ToastUtils.show(AdPlusActivity.this, message);
                    finish();
                }

                @Override
                public void onAdLoaded(String adId, View view) {

                }

                @Override
                public void onAdShow(String adId) {

                }

                @Override
                public void onRewardVerify(String adId, String rewardType, float rewardAmount) {
                    // Overwrites the Intent-supplied values with the verified ones, so a later
                    // onAdClose reports what the ad platform granted.
                    adBaseType = adId;
                    AdPlusActivity.this.rewardType = rewardType;
                    AdPlusActivity.this.rewardAmount = rewardAmount;
                    isRewarded = true;
                    // 广告已关闭时才返回结果
                    if (isClosed) {
                        if (!TextUtils.isEmpty(adBaseType)) {
                            setResult(RESULT_OK, new Intent().putExtra("adBaseType", adId).putExtra("rewardType", rewardType).putExtra("rewardAmount", rewardAmount));
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        AdPlusActivity.this.finish(R.anim.easy_hold, R.anim.easy_hold);
                    }
                }

                @Override
                public void onAdClose(String adId) {
                    // If close comes before verification, only the flag is set and the activity
                    // stays open until onRewardVerify runs.
                    isClosed = true;
                    // 已获得奖励时才返回结果
                    if (isRewarded) {
                        if (!TextUtils.isEmpty(adBaseType)) {
                            setResult(RESULT_OK, new Intent().putExtra("adBaseType", adId).putExtra("rewardType", rewardType).putExtra("rewardAmount", rewardAmount));
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        AdPlusActivity.this.finish(R.anim.easy_hold, R.anim.easy_hold);
                    }
                }

                @Override
                public void onAdClick(String adId) {

                }

                @Override
                public void onVideoComplete(String adId) {

                }

                @Override
                public void onSkippedVideo(String adId) {

                }
            });
        } else {
            ToastUtils.show(this, R.string.tips_no_network);
            finish();
        }
    }
}
