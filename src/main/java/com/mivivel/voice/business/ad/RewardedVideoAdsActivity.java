/*
 * Reads an optional result code from the intent, shows a loading view and requests a rewarded ad.
 * When the ad loads, it is shown at once. The activity finishes from the ad callbacks and sets a
 * result code. It returns the intent-supplied code when the reward was earned before dismissal,
 * 50000002 when the ad is dismissed without the reward, and 50000001 when loading or showing
 * fails.
 */
package com.mivivel.voice.business.ad;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mivivel.voice.R;

public class RewardedVideoAdsActivity extends AppCompatActivity {


    public RelativeLayout loadingView;

    public boolean loading;

    public RewardedAd rewardedAd;

    public String tag="test测试";

    /**
     * Defaults to 0 and is handed back only when the reward was earned.
     */
    public int resultCode=0;

    /**
     * Set by the reward listener during playback and read when the ad is dismissed.
     */
    public boolean rewardEarned=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewarded_video_ads);
        loadingView=findViewById(R.id.loading);
        if(getIntent()!=null){
            // An int extra comes back boxed as an Integer, so a non-null value means the caller
            // supplied a code; otherwise resultCode stays 0.
            if(getIntent().getSerializableExtra("THIS_FINISH_SET_RESULT")!=null){
                resultCode=getIntent().getIntExtra("THIS_FINISH_SET_RESULT",0);
            }
        }
        startLoading();
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {

    }

    private void showLoadingOnUiThread(){
        runOnUiThread(() -> showLoadingView());
    }

    private void showLoadingView(){
        loadingView.setVisibility(View.VISIBLE);
        loadAd();
    }

    public final void startLoading(){
        // The worker thread only posts back, so both the view change and the ad request run on the
        // UI thread.
        new Thread(() -> showLoadingOnUiThread()).start();
    }

    public final void loadAd(){
        // While an ad is held, a repeat call does not start a second request.
        if(rewardedAd==null){
            loading=true;

            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    RewardedVideoAdsActivity.this.rewardedAd=rewardedAd;
                    loading=false;
                    // The loading view stays visible underneath until the activity finishes.
                    showAd();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    rewardedAd=null;
                    loading=false;
                    loadingView.setVisibility(View.GONE);
                    // 50000000 + 1 = 50000001 marks a failure, the same code used when showing
                    // fails.
                    setResult(50000000+1);
                    finish();
                }
            });

        }
    }

    public final void showAd(){
        if (rewardedAd == null) {
            return;
        }

        // Registered before show() so that dismissal and show failures reach this callback.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad showed the full screen content.
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad dismissed full screen content.
                rewardedAd=null;
                // If the user closes the ad before the reward fires, the flag is still false and
                // the caller gets 50000000 + 2 = 50000002.
                if(rewardEarned){
                    //用户观看广告结束
                    setResult(resultCode);
                }else {
                    setResult(50000000+2);
                }
                finish();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                rewardedAd=null;
                setResult(50000000+1);
                finish();
            }

        });

        rewardedAd.show(
                RewardedVideoAdsActivity.this,
                new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.e(tag,"The user earned the reward.");
                        // Handle the reward.
                        rewardEarned=true;
                    }
                });
    }



}
