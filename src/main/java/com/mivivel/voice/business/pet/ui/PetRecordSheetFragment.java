/*
 * Bottom sheet listing the saved voice records as PetRecordManager.list() returns them, or an
 * empty hint when there are none. Tapping a row passes the record to the host activity through
 * RecordsHost and closes the sheet. A long press deletes the record and its audio file through
 * PetVoiceAudioStore and then rebuilds the whole list from a fresh PetRecordManager.list().
 */
package com.mivivel.voice.business.pet.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mivivel.voice.R;
import com.mivivel.voice.business.pet.PetRecordManager;
import com.mivivel.voice.business.pet.PetRoleRepository;
import com.mivivel.voice.business.pet.bean.PetVoiceRecordBean;
import com.mivivel.voice.business.pet.voice.PetVoiceAudioStore;

import java.util.List;

/**
 * 「我的语音」记录底部弹窗：新的在前；点一条回放，长按删除（连同音频文件）。
 */
public class PetRecordSheetFragment extends BottomSheetDialogFragment {

    /**
     * Fragment tag used by show().
     */
    public static final String TAG = "PetRecordSheetFragment";

    /** Host Activity 契约：回放一条记录。 */
    public interface RecordsHost {
        void onVoiceRecordReplayRequested(PetVoiceRecordBean bean);
    }

    private LinearLayout listView;
    private TextView emptyText;

    public static void show(@NonNull FragmentManager fm) {
        new PetRecordSheetFragment().show(fm, TAG);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pet_records, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the container's background behind the inflated layout, so only the layout's own
        // background is visible.
        ViewParent parent = requireView().getParent();
        if (parent instanceof View) {
            ((View) parent).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.pet_records_list);
        emptyText = view.findViewById(R.id.pet_records_empty);
        renderRecords();
    }

    private void renderRecords() {
        // Clearing first lets a re-render after a delete start from an empty list instead of
        // duplicating rows.
        listView.removeAllViews();
        List<PetVoiceRecordBean> records = PetRecordManager.list();
        emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        for (PetVoiceRecordBean record : records) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_pet_record, listView, false);
            // The time uses minute precision on a 24-hour clock, formatted from createdAtMs.
            row.setText(getString(R.string.pet_records_item, roleTitle(record.getVoiceRole()),
                    DateFormat.format("yyyy-MM-dd HH:mm", record.getCreatedAtMs())));
            row.setOnClickListener(v -> {
                // The host activity must implement RecordsHost.
                ((RecordsHost) requireActivity()).onVoiceRecordReplayRequested(record);
                dismissAllowingStateLoss();
            });
            row.setOnLongClickListener(v -> {
                PetVoiceAudioStore.deleteRecordWithFile(record.getId());
                renderRecords();
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            });
            listView.addView(row);
        }
    }

    private String roleTitle(String roleId) {
        // A null role id, or one PetRoleRepository has no title for, falls back to the
        // original-voice label.
        String title = roleId == null ? null : PetRoleRepository.findTitle(roleId);
        return title != null ? title : getString(R.string.pet_records_origin_voice);
    }
}
