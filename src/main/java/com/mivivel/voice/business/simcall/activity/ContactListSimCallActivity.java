/*
 * Lists all stored contacts in one RecyclerView, grouped under first-letter headers, and shows an
 * empty view when there are none. refreshGroupedList rebuilds the shared groupedList from
 * ContactManager, sorts it and notifies the adapter. It runs on create, after a successful add and
 * whenever the detail screen returns. Tapping a contact opens the detail screen, and the add
 * button opens the add screen.
 */
package com.mivivel.voice.business.simcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.simcall.adapter.ContactAdapter;
import com.mivivel.voice.business.simcall.bean.SimContactBean;
import com.mivivel.voice.business.simcall.util.ContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactListSimCallActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    private LinearLayout llEmpty;
    /**
     * Mixed list in which String entries are section headers and SimContactBean entries are rows.
     * The adapter holds this same instance, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Object> groupedList = new ArrayList<>();

    private final ActivityResultLauncher<Intent> addLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only a RESULT_OK with data triggers the refresh and success toast; a cancelled
                // add changes nothing.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    refreshGroupedList();
                    Toast.makeText(this, R.string.sim_call_label_add_success, Toast.LENGTH_SHORT).show();
                }
            }
    );

    // 专用于处理联系人详情页返回的 Launcher
    private final ActivityResultLauncher<Intent> mDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // 无论在详情页做了修改还是删除了联系人，只要这个界面返回了，直接刷新列表即可
                refreshGroupedList();
            }
    );

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ContactListSimCallActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_contact_list);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        llEmpty = findViewById(R.id.ll_empty);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ContactAdapter(groupedList);
        recyclerView.setAdapter(adapter);

        adapter.setOnContactClickListener(contact -> {
            // A null contact from the adapter only shows a toast and opens nothing.
            if (contact == null) {
                Toast.makeText(this, R.string.sim_call_label_error_data_wait, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, ContactDetailSimCallActivity.class);

            intent.putExtra("extra_contact", contact);

            mDetailLauncher.launch(intent);
        });

        findViewById(R.id.fab_add).setOnClickListener(v -> {
            Intent intent = new Intent(this, ContactAddSimCallActivity.class);
            addLauncher.launch(intent);
        });

        refreshGroupedList();
    }

    private void refreshGroupedList() {
        List<SimContactBean> contacts = ContactManager.getInstance().getContactList();

        // Letters sort by String.compareTo with "#" forced last, so "B", "#", "A" becomes "A",
        // "B", "#".
        Collections.sort(contacts, (c1, c2) -> {
            String l1 = c1.getFirstLetter();
            String l2 = c2.getFirstLetter();
            if ("#".equals(l1) && "#".equals(l2)) return 0;
            if ("#".equals(l1)) return 1;
            if ("#".equals(l2)) return -1;
            return l1.compareTo(l2);
        });

        groupedList.clear();
        // Starting from "" makes the first contact always emit a header.
        String lastLetter = "";

        for (SimContactBean contact : contacts) {
            String letter = contact.getFirstLetter();
            // The list is sorted, so each letter gets one header: Amy, Ann, Bob gives "A", Amy,
            // Ann, "B", Bob.
            if (!letter.equals(lastLetter)) {
                groupedList.add(letter);
                lastLetter = letter;
            }
            groupedList.add(contact);
        }

        // Empty is judged on contacts, not on groupedList, though both are empty together.
        if (contacts.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }

        // A full refresh is used because the whole list was rebuilt.
        adapter.notifyDataSetChanged();
    }
}
