/*
 * Shows one full-screen tutorial image chosen by the "position" int in the launching intent. The
 * image sits under a white title bar with black text and a light status bar.
 */
package com.mivivel.voice.business.usingtutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

public class UsingTutorialDetailActivity extends BaseActivity {

    private ImageView ivUsingTutorialDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_using_tutorial_detail);

        updateStatusBarWithLightMode();

        ivUsingTutorialDetail = (ImageView) findViewById(R.id.iv_using_tutorial_detail);

        setLeftButton(R.drawable.payment_back);

        setTopTitle(R.string.use_manual);

        setTopBackground(R.color.colorWhite);

        setTopTitleTextColor(R.color.black);

        // With no extras, no image is set. With extras but no "position" key, getInt returns 0 and
        // the first image shows.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            int position = bundle.getInt("position");
            // Positions do not map to drawables in numeric order: 3 uses image 07, 4 uses 06, 5
            // uses 04 and 6 uses 05. Values outside 0 to 6 leave the view without a background.
            switch (position) {
                case 0:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_01);
                    break;

                case 1:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_02);
                    break;

                case 2:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_03);
                    break;

                case 3:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_07);
                    break;

                case 4:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_06);
                    break;

                case 5:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_04);
                    break;

                case 6:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_05);
                    break;
            }
        }
    }

    /**
     * The back button runs the base handling and then calls dismiss.
     */
    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);

        dismiss();
    }
}
