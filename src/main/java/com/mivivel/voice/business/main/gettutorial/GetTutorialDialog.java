/*
 * Shows a full-screen dialog with a vertical list of three fixed tutorial steps and one
 * acknowledge button that reports to a listener set by the caller. The step list is built when the
 * dialog object is constructed. onCreate inflates the layout, hands that list to a
 * GetTutorialAdapter and wires the button to this dialog as click handler. show() applies the
 * window gravity, size and padding after the base show, each time the dialog is shown.
 */
package com.mivivel.voice.business.main.gettutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

import java.util.ArrayList;
import com.blankj.utilcode.util.StringUtils;

public class GetTutorialDialog extends LoadingDialog implements View.OnClickListener{

    private onKnowListener listener;

    private GetTutorialAdapter adapter;
    private RecyclerView rlGetTutorial;
    private Button btnKnow;

    /**
     * Filled by an instance initializer of an anonymous ArrayList subclass, so the three entries
     * and their strings are resolved through StringUtils once, when the dialog is constructed, and
     * reused on every later show.
     */
    private ArrayList<GetTutorialItem> getTutorialItems = new ArrayList<GetTutorialItem>(){
        {
            add(new GetTutorialItem(
                    R.drawable.get_tutorial_phone,
                    StringUtils.getString(R.string.dialog_get_tutorial_item_title_02),
                    StringUtils.getString(R.string.dialog_get_tutorial_item_content_02))
            );
            add(new GetTutorialItem(
                    R.drawable.get_tutorial_record,
                    StringUtils.getString(R.string.dialog_get_tutorial_item_title_03),
                    StringUtils.getString(R.string.dialog_get_tutorial_item_content_03))
            );
            add(new GetTutorialItem(
                    R.drawable.get_tutorial_save,
                    StringUtils.getString(R.string.dialog_get_tutorial_item_title_04),
                    StringUtils.getString(R.string.dialog_get_tutorial_item_content_04))
            );
        }
    };

    public GetTutorialDialog(Activity activity) {
        super(activity,R.style.ProgressDialog);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click returns here without dismissing the dialog.
        if(listener == null) {
            return;
        }
        // Only the know button is given this handler in onCreate, and it both notifies the
        // listener and then falls through to dismiss.
        if(v.getId() == R.id.btn_know) {
            listener.onClickKnow();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_tutorial);
        adapter = new GetTutorialAdapter(getContext());
        adapter.setDataList(getTutorialItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The id names a list view, but the result is used as a RecyclerView, which lays out no
        // rows until it has a layout manager.
        rlGetTutorial = findViewById(R.id.lv_dialog_get_tutorial);
        rlGetTutorial.setLayoutManager(linearLayoutManager);
        rlGetTutorial.setAdapter(adapter);

        btnKnow = findViewById(R.id.btn_know);
        btnKnow.setOnClickListener(this);
    }

    public void setOnKnowListener(onKnowListener listener) {
        this.listener = listener;
    }

    public interface onKnowListener {
        void onClickKnow();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() on every show. It anchors the window to the bottom, makes it
        // match the parent in both directions, and writes the edited attributes back with
        // setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // 去除窗口装饰视图的默认内边距
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }
}
