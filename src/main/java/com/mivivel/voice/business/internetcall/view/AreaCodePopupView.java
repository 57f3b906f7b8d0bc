/*
 * Shows a list of countries from AreaCodeUtils.getAllCountryList() in a popup that slides up from
 * the bottom, with grey row dividers, and reports the tapped row to the caller. The adapter gets
 * an inner listener that passes each click on to the caller's listener and then dismisses the
 * popup, so every selection closes it. The close icon only dismisses and sends no callback.
 */
package com.mivivel.voice.business.internetcall.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.mivivel.voice.R;
import com.mivivel.voice.business.internetcall.adapter.CallAreaCodeAdapter;
import com.mivivel.voice.business.internetcall.bean.CallAreaCodeBean;
import com.mivivel.voice.business.internetcall.util.AreaCodeUtils;

public class AreaCodePopupView extends BottomPopupView {
    /**
     * May be null. The forwarding callbacks below check for null and still dismiss.
     */
    private OnItemClickListener listener;
    private RecyclerView recyclerView;

    public AreaCodePopupView(Context context, OnItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_call_area_code;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        recyclerView = findViewById(R.id.rv_area_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration deco = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        deco.setDrawable(new ColorDrawable(Color.parseColor("#D8D8D8")));
        recyclerView.addItemDecoration(deco);

        // Any tap on a row closes the popup, even when no outer listener was given.
        CallAreaCodeAdapter adapter = new CallAreaCodeAdapter(AreaCodeUtils.getAllCountryList(), new OnItemClickListener() {
            @Override
            public void onAutoDetectionClick() {
                if (listener!=null){
                    listener.onAutoDetectionClick();
                }
                dismiss();
            }

            @Override
            public void onCountryClick(CallAreaCodeBean country) {
                if (listener!=null){
                    listener.onCountryClick(country);
                }
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter and the caller both use this type. The adapter calls one of the two methods for
     * each tap.
     */
    public interface OnItemClickListener {
        void onAutoDetectionClick();
        void onCountryClick(CallAreaCodeBean country);
    }
}
