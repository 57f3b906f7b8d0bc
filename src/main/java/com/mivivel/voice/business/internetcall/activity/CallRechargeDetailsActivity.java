/*
 * Lists the user's call recharge records in a vertical RecyclerView. onCreate builds the list
 * first and then asks CallRechargeDetailsPresent for the records. When that request's callback
 * fires, refreshData runs on the UI thread and hands presenter.getRecords() to the adapter.
 */
package com.mivivel.voice.business.internetcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.internetcall.adapter.CallRechargeDetailsAdapter;
import com.mivivel.voice.business.internetcall.bean.CallRechargeDetailsBean;
import com.mivivel.voice.business.internetcall.model.CallRechargeDetailsPresent;

import java.util.ArrayList;
import java.util.List;

public class CallRechargeDetailsActivity extends BaseActivity {
    private CallRechargeDetailsAdapter adapter;
    private final List<CallRechargeDetailsBean> dataList = new ArrayList<>();
    private CallRechargeDetailsPresent presenter;

    public static void startActivity(Activity activity){
        if(activity==null){
            return;
        }
        Intent intent = new Intent(activity, CallRechargeDetailsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_recharge_details);
        initView();
        presenter = new CallRechargeDetailsPresent();
        // The callback is switched to the UI thread before refreshData touches the adapter.
        presenter.requestNetPhoneRecord(() -> {
            runOnUiThread(() -> refreshData());
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
		View iv_back = findViewById(R.id.iv_back);
		RecyclerView rv_records = findViewById(R.id.rv_records);

		iv_back.setOnClickListener(v -> {
			finish();
		});
		adapter = new CallRechargeDetailsAdapter();
        rv_records.setLayoutManager(new LinearLayoutManager(this));
        rv_records.setAdapter(adapter);
    }

    private void refreshData() {
        // Clearing before adding keeps repeated refreshes from duplicating rows; the same dataList
        // instance is passed to the adapter each time.
        dataList.clear();
        dataList.addAll(presenter.getRecords());
        adapter.setNewData(dataList);
    }
}
