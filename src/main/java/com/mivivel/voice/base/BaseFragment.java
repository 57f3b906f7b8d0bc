/*
 * Base fragment whose view is whatever subclasses pass to setContentView during the
 * onCreateView(Bundle) hook. onAttach keeps the activity, onCreate builds a blank View from it as
 * a placeholder, and the final onCreateView calls the hook and then returns the current content
 * view. findViewById and the top bar helpers search that content view, so they are meaningful only
 * after setContentView; clicks on the left and right buttons go to the overridable onLeftClick and
 * onRightClick.
 */
package com.mivivel.voice.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivivel.voice.R;
import util.ResourceUtils;

public class BaseFragment extends Fragment {

    private static final String TAG = "d";
    protected FrameLayout layout;
    private Activity mCurrentActivity;
    private View mContentView; // 视图内容，表示当前显示的总view

    protected boolean isLazyLoad = false;


    public View getContentView() {

        return mContentView;
    }

    public void onLeftClick(View view) {

    }

    public void onRightClick(View view) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Needed in onCreate, which runs after attach, to build the placeholder view.
        mCurrentActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Placeholder so the content view is non-null if a subclass never calls setContentView.
        mContentView = new View(mCurrentActivity);
    }

    public void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {

        onCreateView(savedInstanceState);

        // Reached only if a subclass set a null view; the superclass default is used then.
        if (mContentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return mContentView;
    }

    public <T extends View> T findViewById(int id) {

        // Searches only the current content view's subtree, so ids that exist only in the activity
        // layout are not found here.
        return mContentView.findViewById(id);
    }

    public void setLeftButton(int res) {

        findViewById(R.id.common_left_button).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.common_left_button)).setImageResource(res);
        findViewById(R.id.common_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onLeftClick(view);
            }
        });
    }

    public void setRightButton(int res) {

        findViewById(R.id.common_right_button).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.common_right_button)).setImageResource(res);
        findViewById(R.id.common_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRightClick(view);
            }
        });
    }

    public void setTitle(String title) {


        TextView tvTitle = (TextView) findViewById(R.id.common_title_text_view);
        // Unlike the button helpers, a layout without the title view is skipped quietly.
        if (tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    // 用于把layout的id转换成view
    public void setContentView(int layoutId) {

        // Inflates through ResourceUtils with the host activity and stores the result as the
        // content view.
        setContentView(ResourceUtils.inflate(getActivity(), layoutId));
    }

    public void setContentView(View view) {

        mContentView = view;

    }

}
