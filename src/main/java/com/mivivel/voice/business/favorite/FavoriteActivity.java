/*
 * Shows the favorites screen: a collapsible list of favorite anchors taken from IxmeLinFavorites,
 * a count of favorite voice packs, and a row that opens PackageVoiceActivity. onCreate finds the
 * views, builds the first adapter and registers this activity as the item-click and view-click
 * listener. onResume rebuilds the adapter and reapplies the shared expanded flag, so the screen
 * reflects favorites changed elsewhere and keeps its collapsed or expanded state.
 */
package com.mivivel.voice.business.favorite;

import app.ixrilio.favorite.IxmeLinAnchorAdapter;
import app.ixrilio.favorite.IxmeLinFavorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.favorite.packagevoice.PackageVoiceActivity;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailActivity;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;

/**
 * 我的收藏界面
 */
public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener
        , View.OnClickListener{

    public ListView packageListView; // 收藏的语音包列表
    public IxmeLinAnchorAdapter packageAdapter;
    public TextView countView; // 语音数量统计TextView
    public ImageView expandIcon;
    public RelativeLayout expandableLayout, favoriteVoiceLayout;
    /**
     * Static, so one value is shared by every instance for the life of the process; onResume reads
     * it to restore list, divider and icon state when the screen is shown again.
     */
    public static boolean expanded = true;
    public View divider;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The tapped entry is serialized to JSON and passed under the "item" extra. position
        // indexes packageAdapter.items, which must be the adapter currently attached to the list;
        // onResume swaps in a new one.
        Intent intent = new Intent(this, IxmeLinDetailActivity.class);
        Bundle item = new Bundle();
        String serializedItem = JSON.toJSONString(packageAdapter.items.get(position));
        item.putString("item", serializedItem);
        intent.putExtras(item);
        startActivity(intent);
    }

    public final void updateCount() {
        // A null favorites list counts as zero, so the text reads with 0 instead of failing.
        int count = IxmeLinFavorites.getFavoriteVoicePacks() != null ? IxmeLinFavorites.getFavoriteVoicePacks().size() : 0;
        countView.setText(String.format(StringUtils.getString(R.string.favorite_voice_count), count));
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_expandable:
                // The check reads the old value and the flip comes after it: when expanded is
                // true, the list and divider are hidden and the collapsed icon is set, and
                // expanded then becomes false.
                if (expanded) {
                    packageListView.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    expandIcon.setBackgroundResource(R.drawable.favorite_package_no_expand);
                } else {
                    packageListView.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    expandIcon.setBackgroundResource(R.drawable.favorite_package_expand);
                }
                expanded = !expanded;
                break;
            case R.id.rl_favorite_voice:
                startActivity(new Intent(this, PackageVoiceActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_favorite);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(getString(R.string.collection_title));

        divider = findViewById(R.id.view_divider);
        packageListView = (ListView) findViewById(R.id.lv_favorite_package);
        packageAdapter = new IxmeLinAnchorAdapter(IxmeLinFavorites.getFavoriteAnchors(), R.layout.item_favorite_package);
        packageListView.setAdapter(packageAdapter);
        packageListView.setOnItemClickListener(this);
        // With no favorite anchors the divider would separate nothing, so it starts hidden.
        if (packageAdapter.getCount() == 0) {
            divider.setVisibility(View.GONE);
        }
        countView = (TextView) findViewById(R.id.tv_favorite_detail_size);
        updateCount();
        expandIcon = (ImageView) findViewById(R.id.iv_package_expand);
        expandableLayout = (RelativeLayout) findViewById(R.id.rl_expandable);
        expandableLayout.setOnClickListener(this);
        favoriteVoiceLayout = (RelativeLayout) findViewById(R.id.rl_favorite_voice);
        favoriteVoiceLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCount();
        // A fresh adapter over the current anchors picks up favorites added or removed on other
        // screens since the last visit.
        packageAdapter = new IxmeLinAnchorAdapter(IxmeLinFavorites.getFavoriteAnchors(), R.layout.item_favorite_package);
        packageAdapter.notifyDataSetChanged();
        packageListView.setAdapter(packageAdapter);
        packageListView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // The divider is shown only when the list is expanded and not empty; for example, expanded
        // with 0 anchors gives GONE.
        divider.setVisibility(expanded && packageAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        expandIcon.setBackgroundResource(expanded ? R.drawable.favorite_package_expand : R.drawable.favorite_package_no_expand);
    }
}
