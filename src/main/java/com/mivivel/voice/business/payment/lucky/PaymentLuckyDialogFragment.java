/*
 * Shows a full-screen dialog that cannot be cancelled, with one prize amount picked at random, the
 * user's country name and a rain of coin images. onCreateView inflates the layout and
 * onViewCreated wires it up. The coin animations start only once the dialog is shown, and
 * onDismiss cancels them and empties the coin container.
 */
package com.mivivel.voice.business.payment.lucky;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PaymentLuckyDialogFragment extends DialogFragment {


    /**
     * One of these five values is shown, each with equal chance.
     */
    private final int[] numberArray = new int[]{222, 333, 777, 999, 1111};
    private FrameLayout coinsContainer;
    /**
     * Kept so onDismiss can cancel the falls, which repeat without end.
     */
    private List<Animator> coinAnimators = new ArrayList<>();

    private void startCoinsRain() {
        int coinCount = 15; // 可根据需要调整数量
        // 获取屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        if (getActivity() != null) {
            // Fills the display size from the hosting activity. The width limits the horizontal
            // spread and the height sets the fall distance.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        int screenHeight = metrics.heightPixels;
        Random random = new Random();
        for (int i = 0; i < coinCount; i++) {
            final ImageView coin = new ImageView(requireContext());
            coin.setImageResource(R.drawable.earn_gold_rewar_icon);
            // 设置金币初始位置
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(80, 80);
            // Sizes are raw pixels. An 80 px coin gets a left edge in [0, width - 80), so on a
            // 1080 px screen it lands between 0 and 999 and stays inside.
            params.leftMargin = random.nextInt(metrics.widthPixels - 80); // 随机水平位置
            params.topMargin = -100; // 从屏幕顶部外开始
            coin.setLayoutParams(params);

            coinsContainer.addView(coin);

            // 创建垂直下落动画
            ObjectAnimator animator = ObjectAnimator.ofFloat(coin, "translationY", 0f, screenHeight + 200f);
            // The duration of 2000 to 3999 ms and the start delay of 0 to 1499 ms vary per coin,
            // so the coins do not fall in step.
            animator.setDuration(2000 + random.nextInt(2000)); // 随机下落时间
            animator.setInterpolator(new AccelerateInterpolator(1.5f));
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(random.nextInt(1500)); // 随机延迟开始时间
            animator.start();
            coinAnimators.add(animator);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImmersionBar.with(this).init();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Window features have to be requested before the dialog content is set, which is why
            // this runs here rather than after the view is created.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);  //无标题栏
            // A transparent background plus a MATCH_PARENT layout lets the inflated layout fill
            // the whole screen.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Back presses and outside touches no longer dismiss, so the two close views below are the
        // only way out.
        setCancelable(false);
        return inflater.inflate(R.layout.dialog_payment_lucky_prize, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // 停止金币动画
        for (Animator animator : coinAnimators) {
            animator.cancel();
        }
        coinsContainer.removeAllViews();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coinsContainer = view.findViewById(R.id.coins_container);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            dismiss();
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });
        int index = new Random().nextInt(numberArray.length);
        int randomNumber = numberArray[index];
        TextView countText = view.findViewById(R.id.tv_count);
        countText.setText(String.valueOf(randomNumber));

        TextView nation = view.findViewById(R.id.tv_nation);
        // Builds a locale from the country code alone so getDisplayCountry returns the country
        // name in the device language. For example, "JP" becomes "Japan" under English.
        nation.setText(new Locale("", LocaleUtils.getCountryCode()).getDisplayCountry(Locale.getDefault()));
        // Starting in the show listener holds the coins back until the dialog is on screen.
        getDialog().setOnShowListener(dialog -> {
            startCoinsRain();
        });
    }
}
