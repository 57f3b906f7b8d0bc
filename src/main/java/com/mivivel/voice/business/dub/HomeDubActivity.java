/*
 * Shows the user's favourite voices in a vertical list that can be reordered by dragging. onCreate
 * inflates the layout and builds the loader. initMyVoiceCollectAdapter then wires the adapter, an
 * empty-state view and a drag helper, and loads the list last. The drag callback reorders
 * voiceList, the same list object the activity passed to setNewData.
 */
package com.mivivel.voice.business.dub;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.adapter.MyVoiceCollectAdapter;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.myvoice.MyVoiceManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class HomeDubActivity extends AppCompatActivity {

    public RecyclerView voiceCollectRecyclerView;

    public MyVoiceCollectAdapter voiceCollectAdapter;
    public List<MyVoiceBean> voiceList;
    public MyVoiceManager voiceLoader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_dub);

        voiceCollectRecyclerView = findViewById(R.id.voice_collect_rv);
        try {
            // The loader must exist before initMyVoiceCollectAdapter runs, because that method
            // reads the favourites from it at its end.
            voiceLoader = new MyVoiceManager(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        initMyVoiceCollectAdapter();
    }

    public final void initMyVoiceCollectAdapter() {
        voiceCollectAdapter = new MyVoiceCollectAdapter(this);
        voiceCollectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        View empty = View.inflate(this, R.layout.item_my_voice_empty, null);
        voiceCollectAdapter.setEmptyView(empty);
        voiceCollectRecyclerView.setAdapter(voiceCollectAdapter);
        // Drag flags allow only up and down moves. Swipe flags are 0, so no swipe gesture is
        // enabled and onSwiped has no work.
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Shifts the dragged entry one slot per swap so the entries between keep their
                // order; dragging from 1 to 3 swaps (1,2) then (2,3), moving the old items 2 and 3
                // to 1 and 2.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(voiceList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(voiceList, i, i - 1);
                    }
                }

                // Only the net move is reported, so the row animates in place; returning true
                // accepts the step so later drag steps keep arriving.
                voiceCollectAdapter.notifyItemMoved(fromPosition, toPosition);

                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        itemTouchHelper.attachToRecyclerView(voiceCollectRecyclerView);
        voiceCollectAdapter.setListener(new MyVoiceCollectAdapter.OnVoiceItemActionListener() {
            @Override
            public void onEdit(MyVoiceBean voiceBean, int position) {

            }

            @Override
            public void onShare(MyVoiceBean voiceBean, int position) {

            }

            @Override
            public void onPlay(MyVoiceBean voiceBean, BaseViewHolder holder) {

            }

            @Override
            public void onDelete(MyVoiceBean voiceBean, int position) {

            }
        });
        // Loaded after the adapter, layout manager and drag helper are in place. The reference is
        // kept in voiceList so onMove reorders the list that was handed to setNewData.
        voiceList = voiceLoader.getFavoriteVoiceBeans();
        voiceCollectAdapter.setNewData(voiceList);
    }
}
