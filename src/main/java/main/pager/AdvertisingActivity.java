package main.pager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseCallBack;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.utils.TalkingDataUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The daily free VIP: shows one rewarded ad and, when the user watched it to the reward, asks the
 * server for the free VIP time (AdManager.requestFreeVip, /user/AdFreeTime). Extras: "des" and
 * "pos" name the entry for the report, "free" (the first-run entry) opens the main page when done.
 * Finishes with RESULT_OK only after a reward was earned and the request answered.
 */
public class AdvertisingActivity extends AppCompatActivity {

    public RelativeLayout loadingView;

    public boolean rewardEarned = false;

    public boolean free;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewarded_video_ads);
        loadingView = findViewById(R.id.loading);
        free = getIntent().getBooleanExtra("free", false);
        Map<String, Object> params = new HashMap<>();
        params.put("pos", getIntent().getStringExtra("pos"));
        TalkingDataUtils.onEvent("3000", getIntent().getStringExtra("des"), params);
        loadingView.setVisibility(View.VISIBLE);
        AdManager.getInstance().setStartTimeStamp(System.currentTimeMillis());
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                showAd(rewardedAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                finishWith(RESULT_CANCELED);
            }
        });
    }

    private void showAd(RewardedAd rewardedAd) {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (!rewardEarned) {
                    finishWith(RESULT_CANCELED);
                    return;
                }
                AdManager.getInstance().setEndTimeStamp(System.currentTimeMillis());
                AdManager.getInstance().requestFreeVip(new BaseCallBack() {
                    @Override
                    public void onCallBack() {
                        finishWith(RESULT_OK);
                    }
                });
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                finishWith(RESULT_CANCELED);
            }
        });
        rewardedAd.show(this, rewardItem -> rewardEarned = true);
    }

    private void finishWith(int result) {
        loadingView.setVisibility(View.GONE);
        setResult(result);
        if (free) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    // Back is disabled while the ad loads or plays, as on the rewarded ad screen.
    @Override
    public void onBackPressed() {
    }
}
