/*
 * A bottom sheet that lists voices. Picking one passes it to the listener and dismisses the sheet.
 * The list and listener arrive only through the two-argument constructor and are held as plain
 * fields. A sheet created through the no-arg constructor, including one the system recreates, has
 * no list, so it dismisses itself as soon as its view is built.
 */
package com.mivivel.voice.business.videochange.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mivivel.voice.R;
import com.mivivel.voice.business.videochange.adapter.VoiceSelectAdapter;
import com.mivivel.voice.net.bean.SoundStyleBean;

import java.util.List;

public class VoiceSelectBottomSheet extends BottomSheetDialogFragment {

    private List<SoundStyleBean> voiceList;
    private VoiceSelectAdapter.OnVoiceSelectedListener listener;

    public VoiceSelectBottomSheet() {
    }

    public VoiceSelectBottomSheet(List<SoundStyleBean> voiceList, VoiceSelectAdapter.OnVoiceSelectedListener listener) {
        this.voiceList = voiceList;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_select_bottom_sheet, container, false);

        if (voiceList == null) {
            // dismiss() is only attempted while a fragment manager is attached; the inflated view
            // is returned either way.
            if (getFragmentManager() != null) {
                dismiss();
            }
            return view;
        }

        RecyclerView recyclerView = view.findViewById(R.id.rv_voice_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        VoiceSelectAdapter adapter = new VoiceSelectAdapter();
        adapter.setData(voiceList);
        // The listener is optional, and the sheet closes after any selection.
        adapter.setOnVoiceSelectedListener(voice -> {
            if (listener != null) {
                listener.onSelected(voice);
            }
            dismiss();
        });

        recyclerView.setAdapter(adapter);

        return view;
    }
}
