/*
 * Shows a list of four fixed tutorial entries, each with a title, an image and a content section
 * that a tap expands or collapses. Each entry's open or closed state is kept in its TutorialItem.
 * onItemClick flips that state, shows or hides the row's content, and turns the row's arrow image.
 */
package com.mivivel.voice.business.tutorial;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;


public class TutorialActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private ListView tutorialList;
    private TutorialAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        setLeftButton(R.drawable.nav_back);

        setTopTitle(R.string.mine_tutorial);

        adapter = new TutorialAdapter(R.layout.item_tutorial);
        adapter.add(new TutorialItem(R.string.mine_tutorial_float_permission, R.drawable.mine_tutorial_float_permission, false));
        adapter.add(new TutorialItem(R.string.mine_tutorial_recode, R.drawable.mine_tutorial_recode, false));
        adapter.add(new TutorialItem(R.string.mine_tutorial_float_recode, R.drawable.mine_tutorial_float_recode, false));
        adapter.add(new TutorialItem(R.string.mine_tutorial_recode_send, R.drawable.mine_tutorila_recode_send, false));

        tutorialList = ((ListView)findViewById(R.id.lv_tutorial_list));
        // A divider height of 0 removes the gaps drawn between rows.
        tutorialList.setDividerHeight(0);
        tutorialList.setAdapter(adapter);
        tutorialList.setOnItemClickListener(this);
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);

        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TutorialItem item = adapter.getItem(position);
        float rotation = 0f;
        if (item.isContentShow()) {
            item.setContentShow(false);
            view.findViewById(R.id.ll_item_tutorial_content).setVisibility(View.GONE);
            rotation = 0f;
        } else {
            item.setContentShow(true);
            view.findViewById(R.id.ll_item_tutorial_content).setVisibility(View.VISIBLE);
            rotation = 180f;
        }

        // A new identity matrix on each tap makes the rotation absolute, 180 degrees when open and
        // 0 when closed, instead of adding to the last turn. The turn is made around the image
        // view's own pivot point.
        Matrix matrix = new Matrix();
        ImageView ibOpen = view.findViewById(R.id.ib_item_tutorial_open);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        ibOpen.setScaleType(ImageView.ScaleType.MATRIX);
        matrix.postRotate(rotation,ibOpen.getPivotX(),ibOpen.getPivotY());
        ibOpen.setImageMatrix(matrix);
    }
}
