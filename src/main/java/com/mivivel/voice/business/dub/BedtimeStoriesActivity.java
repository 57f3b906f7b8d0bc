/*
 * Lists the story templates for one category, whose id and title come in the launching intent.
 * DubEditPresenter loads them into a TemplateStoriesAdapter. The title bar shows the passed title,
 * and its left button closes the screen. The start button opens CreateDubEditActivity in category
 * mode for the same id and then closes this screen. onResume registers the activity as current
 * with MainApplication.
 */
package com.mivivel.voice.business.dub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.lihang.ShadowLayout;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.dub.adapter.TemplateStoriesAdapter;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;

import app.dub.DubEditPresenter;

import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class BedtimeStoriesActivity extends BaseActivity {

    /**
     * Extra keys written by launchActivity and read back in onCreate.
     */
    public static String INTENT_EXTRA_STORIES_CATEGORIES_CID = "intent_extra_stories_categories_cid";
    public static String INTENT_EXTRA_STORIES_CATEGORIES_TITLE = "intent_extra_stories_categories_title";

    private RecyclerView templateStoriesRv;
    private TemplateStoriesAdapter templateStoriesAdapter;
    private DubEditPresenter mStoriesPresenter;
    private TitleBar actionBarEx;
    private ShadowLayout start_with_template;
    /**
     * -1 means no category was passed; the start button ignores taps while it holds.
     */
    private int mCid = -1;
    private String mTitle = "";
    private List<DubTempDetailBean> dubTempDetailBeanList = new ArrayList<>();


    private void initClick() {
        actionBarEx.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                BedtimeStoriesActivity.this.finish();
            }
        });
        start_with_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a category id there is nothing to open, so the tap does nothing and the
                // screen stays.
                if (mCid != -1) {
                    CreateDubEditActivity.launchWithCategory(BedtimeStoriesActivity.this, mCid, CreateDubEditActivity.MODE_CATEGORY);
                    BedtimeStoriesActivity.this.finish();
                }
            }
        });
    }

    private void initData() {
        // The callback replaces the list with the presenter's result. A null result or a missing
        // adapter skips the update, so the list simply stays as it was.
        mStoriesPresenter.loadSoundModelTemplate(mCid,()->{
            dubTempDetailBeanList = mStoriesPresenter.getDubTempDetails();
            if (dubTempDetailBeanList!=null && templateStoriesAdapter!=null){
                templateStoriesAdapter.setNewData(dubTempDetailBeanList);
            }
        });

    }

    private void initTemplateStoriesAdapter() {
        templateStoriesAdapter = new TemplateStoriesAdapter(this);
        templateStoriesRv.setLayoutManager(new LinearLayoutManager(this));
        templateStoriesRv.setAdapter(templateStoriesAdapter);
    }


    private void initView() {
        templateStoriesRv = findViewById(R.id.template_stories_rv);
        actionBarEx = findViewById(R.id.action_bar_ex);
        start_with_template = findViewById(R.id.start_with_template);
        // mTitle must already be read from the intent, which is why onCreate parses the extras
        // before calling initView.
        actionBarEx.setTitle(mTitle);
    }

    public static void launchActivity(Activity activity, int cid, String title) {
        Intent intent = new Intent(activity, BedtimeStoriesActivity.class);
        intent.putExtra(INTENT_EXTRA_STORIES_CATEGORIES_CID, cid);
        intent.putExtra(INTENT_EXTRA_STORIES_CATEGORIES_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bedtime_stories);
        mStoriesPresenter = new DubEditPresenter(this, new RxPermissions(this));
        // The int extra is boxed as a Serializable Integer when present, so a non-null check tells
        // whether the caller set it at all. If the caller did not, mCid stays -1.
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_STORIES_CATEGORIES_CID) != null) {
            mCid = getIntent().getIntExtra(INTENT_EXTRA_STORIES_CATEGORIES_CID, -1);
        }

        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_STORIES_CATEGORIES_TITLE) != null) {
            mTitle = getIntent().getStringExtra(INTENT_EXTRA_STORIES_CATEGORIES_TITLE);
        }
        // Order matters. Views are bound before the adapter is attached to the RecyclerView, and
        // the adapter exists before initData so the load callback can fill it.
        initView();
        initTemplateStoriesAdapter();
        initData();
        initClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApplication.getInstance().setCurrentActivity(this);
    }
}
