/*
 * Shows the saved dub drafts held by the DubDraftManager singleton, with delete, rename and use
 * actions on each row. Use posts a NewDubbingEvent over EventBus and closes the box. Rename and
 * delete go through dialogs; on success they reload the list from the manager and hand it to the
 * adapter again, and either way they show a toast for success or failure. Tapping the root layout
 * closes the screen.
 */
package com.mivivel.voice.business.dub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.adapter.MyDubDraftAdapter;
import com.mivivel.voice.business.dub.bean.DubDraftBean;
import com.mivivel.voice.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import dialog.SameDialog;
import dialog.SaveDraftDialog;

import com.mivivel.voice.business.dub.event.NewDubbingEvent;

import app.dub2.DubDraftManager;
import org.greenrobot.eventbus.EventBus;

public class DraftBoxActivity extends AppCompatActivity {

    public RecyclerView draftRv;
    public MyDubDraftAdapter draftAdapter;
    public DubDraftManager draftManager;
    public RelativeLayout rootLayout;
    /**
     * Starts empty and is replaced by loadDrafts, not filled in place.
     */
    public List<DubDraftBean> draftList = new ArrayList<>();

    public static void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, DraftBoxActivity.class);
        activity.startActivity(intent);
    }

    public final void initAdapter() {
        draftAdapter = new MyDubDraftAdapter(this, MyDubDraftAdapter.ITEM_TYPE_EMPTY);
        draftRv.setLayoutManager(new LinearLayoutManager(this));
        draftAdapter.setListener(new MyDubDraftAdapter.DraftActionListener() {
            @Override
            public void onDelete(DubDraftBean bean, int position) {
                showDeleteDialog(bean, position);
            }

            @Override
            public void onUse(DubDraftBean bean, int position) {
                // Posts the draft name with MODE_DRAFT as a NewDubbingEvent, then closes the box.
                EventBus.getDefault().post(new NewDubbingEvent(bean.getDraftName(), CreateDubEditActivity.MODE_DRAFT));
                DraftBoxActivity.this.finish();
            }

            @Override
            public void onEdit(DubDraftBean bean, int position) {
                showRenameDialog(bean, position);
            }
        });
        draftRv.setAdapter(draftAdapter);

        // onCreate calls loadDrafts before this method, so the first drafts are already here when
        // the adapter is attached.
        if (draftList != null) {
            draftAdapter.setNewData(draftList);
        }
    }

    /**
     * 加载数据
     */
    public final void loadDrafts() {
        // Swaps the reference for the manager's list. The adapter does not see the change until
        // setNewData is called with draftList, which is why every caller does that after
        // reloading.
        draftList = draftManager.getDrafts();
    }

    /**
     * 重命名草稿
     */
    public final void showRenameDialog(DubDraftBean bean, int position) {
        // A null row is ignored. The rename dialog opens pre-filled with the current draft name.
        if (bean == null) {
            return;
        }
        String oldName = bean.getDraftName();
        SaveDraftDialog saveDraftDialog = new SaveDraftDialog(this, oldName);
        saveDraftDialog.setListener(new SaveDraftDialog.OnDraftSaveListener() {
            @Override
            public void onSaved(String cache) {
                // Calls the manager through getInstance(), the same singleton stored in
                // draftManager. Only a successful rename reloads the list and refreshes the
                // adapter; a failure only shows a toast.
                if (DubDraftManager.getInstance().renameDraft(bean, cache)) {
                    loadDrafts();
                    draftAdapter.setNewData(draftList);
                    draftAdapter.notifyDataSetChanged();
                    ToastUtils.showMessage(getString(R.string.rename_successful));
                } else {
                    ToastUtils.showMessage(getString(R.string.rename_failed));
                }
            }
        });
        saveDraftDialog.show();
    }

    /**
     * 删除草稿
     */
    public final void showDeleteDialog(DubDraftBean bean, int position) {
        // Asks for confirmation before deleting. Both the bean and its row position are passed to
        // removeDraft.
        String title = getString(R.string.Are_you_sure);
        String content = getString(R.string.revert_it);
        String confirmText = getString(R.string.Delete);
        SameDialog saveDraftDialog = new SameDialog(this, title, content, confirmText);
        saveDraftDialog.setListener(new SameDialog.OnSameListener() {
            @Override
            public void onConfirm() {
                // On success the list is reloaded. The null check keeps the adapter on its old
                // data if the manager returns null, but notifyDataSetChanged still runs.
                if (draftManager.removeDraft(bean, position)) {
                    loadDrafts();
                    if (draftList != null) {
                        draftAdapter.setNewData(draftList);
                    }
                    draftAdapter.notifyDataSetChanged();
                    ToastUtils.showMessage(getString(R.string.Delete_successfully));
                } else {
                    ToastUtils.showMessage(getString(R.string.Failed_to_delete));
                }
            }

            @Override
            public void onCancel() {

            }
        });
        saveDraftDialog.show();
    }

    /**
     * 处理用户操作
     */
    public final void initClick() {
        // A tap on the root layout closes the box, so the area around the list acts as a dismiss
        // target.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraftBoxActivity.this.finish();
            }
        });
    }

    public final void initView() {
        draftRv = findViewById(R.id.my_scripts_rv);
        rootLayout = findViewById(R.id.rootLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        // The manager must be set before loadDrafts. Views are bound before initClick and
        // initAdapter use them, and drafts load before initAdapter so the first list shows without
        // a second refresh.
        draftManager = DubDraftManager.getInstance();
        initView();
        initClick();
        loadDrafts();
        initAdapter();
    }
}
