/*
 * Settings dialog that offers seven playback delay choices, 1 to 7, each on its own TextView
 * labelled from the mine_delay_duration format. Every tap first logs the analytics category and
 * action given to the constructor. A choice then saves its value through SessionUtils, confirms it
 * in a toast and copies it into item 1 of the supplied MineListAdapter, so the settings list shows
 * the new value at once. Every click, cancel included, ends by closing the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.mine.MineListAdapter;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtils;

import java.util.Locale;

import util.ResourceUtils;

/**
 * @desc : 延迟播放时长设置弹窗
 */
public class DelayDurationDialog extends LoadingDialog implements View.OnClickListener{

    /**
     * List whose second entry, index 1, shows the current delay as its description;
     * updateDelayText writes into it.
     */
    public MineListAdapter adapter;
    /**
     * Passed unchanged to AnalyticsUtils.logEvent together with statAction on every click.
     */
    public String statCategory;
    public String statAction;

    /**
     * Stored delay values, 1 to 7, one per button. The labels in onCreate show these numbers.
     */
    public final int option1 = 1;
    public final int option2 = 2;
    public final int option3 = 3;
    public final int option4 = 4;
    public final int option5 = 5;
    public final int option6 = 6;
    public final int option7 = 7;

    public DelayDurationDialog(Activity context, MineListAdapter adapter, String statCategory, String statAction) {
        super(context);
        this.adapter = adapter;
        this.statCategory = statCategory;
        this.statAction = statAction;
    }

    /**
     * Shows item 1's description and sets it to the formatted duration; for example, 3 fills
     * float_view_delay_duration with 3. The adapter needs at least two items.
     */
    public void updateDelayText(int duration) {
        // Locale.UK keeps the number format the same on every device locale.
        String value = String.format(Locale.UK, ResourceUtils.getString(R.string.float_view_delay_duration), duration);
        // 如果没选中，则更新选中状态
        if (!adapter.getItem(1).isDescriptionVisible()) {
            adapter.getItem(1).setDescriptionVisible(true);
        }
        adapter.getItem(1).setDescription(value);
        // Without this notify, the list keeps drawing the old description.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Logged before the switch, so a tap on cancel is recorded the same way as a real choice.
        AnalyticsUtils.logEvent(statCategory, statAction);

        switch (id) {
            case R.id.tv_delay_duration_1:
                SessionUtils.setPlayDelayDuration(option1);
                // The toast reads the value back from SessionUtils instead of using option1, so it
                // shows what the store returns after the write.
                ToastUtils.showMessage(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration_toast), SessionUtils.getPlayDelayDuration()));
                // Passes the literal 1, which matches option1. If an option value changes, this
                // argument must change with it, or the list and the saved value stop agreeing.
                updateDelayText(1);
                break;
            case R.id.tv_delay_duration_2:
                SessionUtils.setPlayDelayDuration(option2);
                ToastUtils.showMessage(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration_toast), SessionUtils.getPlayDelayDuration()));
                updateDelayText(2);
                break;
            case R.id.tv_delay_duration_3:
                SessionUtils.setPlayDelayDuration(option3);
                ToastUtils.showMessage(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration_toast), SessionUtils.getPlayDelayDuration()));
                updateDelayText(3);
                break;
            case R.id.tv_delay_duration_4:
                SessionUtils.setPlayDelayDuration(option4);
                ToastUtils.showMessage(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration_toast), SessionUtils.getPlayDelayDuration()));
                updateDelayText(4);
                break;
            case R.id.tv_delay_duration_5:
                SessionUtils.setPlayDelayDuration(option5);
                ToastUtils.showMessage(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration_toast), SessionUtils.getPlayDelayDuration()));
                updateDelayText(5);
                break;
            case R.id.tv_delay_duration_6:
                SessionUtils.setPlayDelayDuration(option6);
                ToastUtils.showMessage(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration_toast), SessionUtils.getPlayDelayDuration()));
                updateDelayText(6);
                break;
            case R.id.tv_delay_duration_7:
                SessionUtils.setPlayDelayDuration(option7);
                ToastUtils.showMessage(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration_toast), SessionUtils.getPlayDelayDuration()));
                updateDelayText(7);
                break;
            // The cancel view lands here: nothing is saved and the list is left as it is.
            default:
                break;
        }
        // Runs after every branch, so a choice and cancel both close the dialog.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mine_set_delay_duration);

        TextView textView1 = findViewById(R.id.tv_delay_duration_1);
        // Labels are built from the same option fields that onClick saves, so the button text and
        // the stored value stay in step.
        textView1.setText(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration), option1));
        textView1.setOnClickListener(this);
        TextView textView2 = findViewById(R.id.tv_delay_duration_2);
        textView2.setText(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration), option2));
        textView2.setOnClickListener(this);
        TextView textView3 = findViewById(R.id.tv_delay_duration_3);
        textView3.setText(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration), option3));
        textView3.setOnClickListener(this);
        TextView textView4 = findViewById(R.id.tv_delay_duration_4);
        textView4.setText(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration), option4));
        textView4.setOnClickListener(this);
        TextView textView5 = findViewById(R.id.tv_delay_duration_5);
        textView5.setText(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration), option5));
        textView5.setOnClickListener(this);
        TextView textView6 = findViewById(R.id.tv_delay_duration_6);
        textView6.setText(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration), option6));
        textView6.setOnClickListener(this);
        TextView textView7 = findViewById(R.id.tv_delay_duration_7);
        textView7.setText(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_delay_duration), option7));
        textView7.setOnClickListener(this);

        // Shares onClick with the choices; its id falls through to the default branch.
        findViewById(R.id.tv_delay_duration_cancel).setOnClickListener(this);
    }
}
