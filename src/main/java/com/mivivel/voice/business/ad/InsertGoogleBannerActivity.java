/*
 * Full-screen page built from activity_insert_google_banner that keeps a reference to its ad view
 * container. Tapping the close icon dismisses it.
 */
package com.mivivel.voice.business.ad;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivel.voice.R;

public class InsertGoogleBannerActivity extends AppCompatActivity {

    public FrameLayout adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_google_banner);
        adContainer=findViewById(R.id.ad_view_container);
        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without setting a result, so the caller sees the default cancelled
                // outcome.
                finish();
            }
        });
    }
}
