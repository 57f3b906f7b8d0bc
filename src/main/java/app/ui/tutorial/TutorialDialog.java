/*
 * Shows a full-screen, bottom-anchored dialog that lists three tutorial steps above an acknowledge
 * button. onCreate inflates the layout, feeds tutorialItems into a TutorialAdapter on a vertical
 * LinearLayoutManager and wires the button to onClick. show then resizes the window. A registered
 * KnowClickListener is told when the button is pressed, and the dialog then closes.
 */
package app.ui.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

import java.util.ArrayList;

public class TutorialDialog extends LoadingDialog implements View.OnClickListener {

    public RecyclerView recyclerView;
    public Button knowButton;
    public KnowClickListener listener;
    /**
     * Filled by an instance initializer of an anonymous subclass, so the strings are resolved when
     * the dialog object is constructed, in the locale active at that moment.
     */
    public ArrayList<TutorialItem> tutorialItems = new ArrayList<TutorialItem>() {{
        add(new TutorialItem(R.drawable.get_tutorial_phone, StringUtils.getString(R.string.dialog_get_tutorial_item_title_02), StringUtils.getString(R.string.dialog_get_tutorial_item_content_02)));
        add(new TutorialItem(R.drawable.get_tutorial_record, StringUtils.getString(R.string.dialog_get_tutorial_item_title_03), StringUtils.getString(R.string.dialog_get_tutorial_item_content_03)));
        add(new TutorialItem(R.drawable.get_tutorial_save, StringUtils.getString(R.string.dialog_get_tutorial_item_title_04), StringUtils.getString(R.string.dialog_get_tutorial_item_content_04)));
    }};
    public TutorialAdapter adapter;

    public TutorialDialog(final Activity context) {
        super(context, R.style.ProgressDialog);
    }

    public void setListener(KnowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View v) {
        // With no listener set, the click is ignored entirely and the dialog stays open.
        if (listener == null) {
            return;
        }

        if (v.getId() == R.id.btn_know) {
            listener.onKnowClick();
        }
        // Once a listener exists, any view routed here dismisses the dialog, but only btn_know
        // triggers the callback.
        dismiss();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_tutorial);

        adapter = new TutorialAdapter(getContext());
        adapter.setData(tutorialItems);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        recyclerView = (RecyclerView) findViewById(R.id.lv_dialog_get_tutorial);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        knowButton = (Button) findViewById(R.id.btn_know);
        knowButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // The layout params are applied once the window is showing; MATCH_PARENT in both
        // directions plus zeroed decor padding makes the dialog fill the screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    public interface KnowClickListener {
        public void onKnowClick();

    }

}
