/*
 * Shows the voice entries of one category in a three-column grid. onCreate sets the layout,
 * creates a SoundStyleStore, finds the RecyclerView and then fills the adapter with the entries
 * the store returns for the category id. With no category the grid stays empty.
 */
package com.mivivel.voice.business.solnevia.fragment;

import com.mivivel.voice.business.solnevia.view.GridSpacingItemDecoration;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.solnevia.SoundStyleStore;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.solnevia.adapter.SolneViaAdapter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;

import java.util.ArrayList;
import java.util.List;

import rxpermissions.RxPermissions;
import com.blankj.utilcode.util.SizeUtils;

public class SolneViaPackageFragment extends BaseFragment  {
    private SolneViaAdapter solneViaAdapter;
    private RecyclerView voice_rv;
    private CategoryBean categoryItem;
    private CelebrityAndCloneBean curCelebrityAndCloneBean;

    protected SoundStyleStore solneViaPresenter;

    /**
     * The category may be null, and initSolneViaAdapter then shows an empty list.
     */
    public SolneViaPackageFragment(CategoryBean categoryBean) {
        this.categoryItem = categoryBean;
    }


    private void initSolneViaAdapter() {
        solneViaAdapter = new SolneViaAdapter(getContext());
        voice_rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Must match the 3 passed to GridLayoutManager above, so the decoration and the layout
        // agree on the column count; change both together.
        int spanCount = 3;
        // Sets a spacing of 10 dp, converted to pixels for the current screen density.
        voice_rv.addItemDecoration(new GridSpacingItemDecoration(spanCount, SizeUtils.dp2px(10.0F)));
        voice_rv.setAdapter(solneViaAdapter);
        // Starts as an empty list so setNewData still receives a list when there is no category.
        List<CelebrityAndCloneBean> list = new ArrayList<>();
        if (categoryItem!=null){
            list = solneViaPresenter.getCelebritiesByCategory(categoryItem.getId());
        }

        solneViaAdapter.setNewData(list);

    }

    private void initView() {
        voice_rv = this.findViewById(R.id.voice_rv);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is set before initView because findViewById needs it. The presenter is
        // created before initSolneViaAdapter, which reads from it.
        this.setContentView(R.layout.fragment_magic_voice_package);
        solneViaPresenter = new SoundStyleStore(this.getContext(), new RxPermissions(this));
        this.initView();
        this.initSolneViaAdapter();

    }

}
