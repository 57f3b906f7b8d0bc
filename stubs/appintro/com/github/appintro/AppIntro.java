/*
 * Stand-in for AppIntro (com.github.AppIntro:AppIntro 6.x), which the registry does not serve: an
 * activity that pages through the slide fragments added with addSlide; goToNextSlide moves on and,
 * after the last slide, calls onDonePressed. The bar buttons and indicator of the library are not
 * drawn: the callers turn them off.
 */
package com.github.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager2 pager;
    private FragmentStateAdapter adapter;
    private boolean backButtonLocked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager2(this);
        pager.setId(View.generateViewId());
        adapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return slides.get(position);
            }

            @Override
            public int getItemCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        setContentView(pager);
    }

    protected void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        if (adapter != null) {
            adapter.notifyItemInserted(slides.size() - 1);
        }
    }

    protected void goToNextSlide() {
        int current = pager.getCurrentItem();
        if (current >= slides.size() - 1) {
            onDonePressed(slides.isEmpty() ? null : slides.get(current));
        } else {
            pager.setCurrentItem(current + 1, true);
        }
    }

    protected void onDonePressed(@Nullable Fragment currentFragment) {
    }

    protected void onSkipPressed(@Nullable Fragment currentFragment) {
    }

    protected void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void setImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void setSystemBackButtonLocked(boolean locked) {
        this.backButtonLocked = locked;
    }

    protected void setSwipeLock(boolean lock) {
        pager.setUserInputEnabled(!lock);
    }

    /** Wizard mode only changes the library's bar buttons, which are not drawn here. */
    protected void setWizardMode(boolean wizardMode) {
    }

    /** The page indicator is not drawn here. */
    protected void setIndicatorEnabled(boolean enabled) {
    }

    /** No button vibrates here. */
    protected void setVibrate(boolean vibrate) {
    }

    /** The bar buttons are not drawn here. */
    protected void setButtonsEnabled(boolean enabled) {
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (!backButtonLocked) {
            super.onBackPressed();
        }
    }
}
