/*
 * Binds DubTempDetailBean rows using the same item layout as DubEditAdapter, with the same watcher
 * handling, counter, expand sizing and single-open swipe tracking. It differs in that the filled
 * background is another drawable, the swipe edge is never mirrored, and there are no expand,
 * avatar or delete click handlers. Tapping the field requests focus. The only callback is
 * EditTextFocusListener, which gets the position captured when the row was bound. currentEditText
 * and currentSwipeLayout are shared across all rows in the same way as in DubEditAdapter.
 */
package com.mivivel.voice.business.dub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;

import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class EditTextAdapter extends BaseQuickAdapter<DubTempDetailBean, BaseViewHolder> {

    public Context context;
    /**
     * Points at the focused row's field and is reset only when that same field loses focus.
     */
    public EditText currentEditText;//当前焦点输入框
    public EditTextFocusListener listener;

    /**
     * The row currently swiped open, or null; opening another row closes it.
     */
    public SwipeRevealLayout currentSwipeLayout = null;

    public EditTextAdapter(Context context) {
        super(R.layout.item_dub_edit_layout);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, DubTempDetailBean bean) {
        FrameLayout heightContainer = holder.getView(R.id.height_control_container);
        SwipeRevealLayout swipeLayout = holder.getView(R.id.swipe_layout);

        EditText etContent = holder.getView(R.id.et_dub_content);
        TextView singleLineTv = holder.getView(R.id.single_line_tv);
        ImageView ivAvatar = holder.getView(R.id.iv_avatar);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvTextLength = holder.getView(R.id.tv_text_length);
        ImageView expandedIv = holder.getView(R.id.expanded_iv);
        RelativeLayout delView = holder.getView(R.id.delete_view);
        LinearLayout selectAvatarView = holder.getView(R.id.select_avatar_view);

        //计算展开/收起高度
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding; at density 3.0 this gives 602 px expanded and 305 px
        // collapsed.
        final int expandedHeight = (int) (200.5f * scale + 0.5f);
        final int collapsedHeight = (int) (101.5f * scale + 0.5f);
        // 使用 final 变量保存 position
        final int currentPosition = holder.getAdapterPosition();
        getData().size();

        //设置高度
        ViewGroup.LayoutParams layoutParams = heightContainer.getLayoutParams();
        // Also used for the delete panel's height further down.
        int finalHeight = bean.isExpanded() ? expandedHeight : collapsedHeight;
        layoutParams.height = finalHeight;
        heightContainer.setLayoutParams(layoutParams);


        //设置标题
        tvTitle.setText(bean.getTitle());

        // 使用Glide加载圆角头像
        Glide.with(context)
                .load(bean.getAvatar())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                .into(ivAvatar);

        // 使用独立的TextWatcher响应用户输入
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // 添加日志确认beforeTextChanged被调用
                Log.e("DubEditAdapter", "beforeTextChanged: position=" + holder.getAdapterPosition());
            }

            // Writes into the bean found at the live position, so a row that moved after binding
            // updates the bean now at that index.
            @Override
            public void afterTextChanged(Editable s) {
                // 使用adapter position而不是currentPosition
                int adapterPosition = holder.getAdapterPosition();
                // Skips writes while the row has no position (-1) or its index is past the end of
                // a shrunk list.
                if (adapterPosition == -1 || adapterPosition >= getData().size()) {
                    return;
                }

                DubTempDetailBean currentBean = getData().get(adapterPosition);
                if (s == null) {
                    return;
                }

                String text = s.toString();
                // Over 300 characters the counter turns red. The text is not cut, and the bean
                // keeps all of it.
                //字数统计显示
                tvTextLength.setTextColor(
                        text.length() > 300 ? Color.parseColor("#FF1E42") : Color.parseColor("#D8D8D8")
                );
                // Shows the current length against the 300 cap, for example 301 and 300 after the
                // counter has turned red.
                tvTextLength.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count), text.length(), 300));
                if (text.length() > 0) {
                    // Filled rows get this darker background instead of the white one
                    // DubEditAdapter uses.
                    heightContainer.setBackgroundResource(R.drawable.bg_373557_20);
                } else {
                    //无内容时显示紫色背景
                    heightContainer.setBackgroundResource(R.drawable.bg_373557_925dff_20);
                }

                // Storing the text in the bean lets a recycled row show it again on the next bind.
                currentBean.setContent(text);
                singleLineTv.setText(text);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 添加日志确认onTextChanged被调用
                Log.e("DubEditAdapter", "onTextChanged: position=" + holder.getAdapterPosition());
            }
        };

        // Removes the watcher left by the previous binding of this recycled view; without it,
        // watchers would pile up and each keystroke would run all of them.
        Object oldWatcher = etContent.getTag(R.id.tag_text_watcher);
        if (oldWatcher instanceof TextWatcher) {
            etContent.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        etContent.addTextChangedListener(textWatcher);
        etContent.setTag(R.id.tag_text_watcher, textWatcher);

        //暂时移除监听，设置内容时不触发回调
        etContent.removeTextChangedListener(textWatcher);
        // The watcher is detached at this point, so loading the bean's text does not run
        // afterTextChanged.
        etContent.setText(bean.getContent());
        // 光标移到末尾，内容为空时设为0
        if (bean.getContent() != null) {
            // Places the cursor after the last character; null content leaves the field empty, so
            // the offset is 0.
            etContent.setSelection(bean.getContent().length());
        } else {
            etContent.setSelection(0);
        }

        //重新添加监听器
        etContent.addTextChangedListener(textWatcher);

        //单行显示
        singleLineTv.setText(bean.getContent());

        //字数统计
        tvTextLength.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count), bean.getContent() == null ? 0 : bean.getContent().length(), 300));
        tvTextLength.setTextColor((bean.getContent() == null ? 0 : bean.getContent().length()) > 300 ? Color.parseColor("#FF1E42") : Color.parseColor("#D8D8D8"));

        // 根据展开状态控制显示
        etContent.setVisibility(bean.isExpanded() ? View.VISIBLE : View.GONE);
        singleLineTv.setVisibility(bean.isExpanded() ? View.GONE : View.VISIBLE);
        // Reset on each bind so a recycled view shows the background for this bean's content, null
        // or "" counting as empty.
        heightContainer.setBackgroundResource(
                TextUtils.isEmpty(bean.getContent())
                        ? R.drawable.bg_373557_925dff_20
                        : R.drawable.bg_373557_20);

        //设置删除按钮
        ViewGroup.LayoutParams deleteParams = delView.getLayoutParams();
        // At density 3.0 this is (int) 150.5 = 150 px wide.
        deleteParams.width = (int) (50 * scale + 0.5f);
        deleteParams.height = finalHeight;
        delView.setLayoutParams(deleteParams);

        //滑动监听：关闭上一个打开的
        swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            // Clears only when the closing row is the one recorded, keeping a newer record intact.
            @Override
            public void onClosed(SwipeRevealLayout view) {
                // 当前条目关闭时，清除记录
                if (currentSwipeLayout == view) {
                    currentSwipeLayout = null;
                }
            }

            // Closes the row opened before, then records this one.
            @Override
            public void onOpened(SwipeRevealLayout view) {
                // 如果已有其他条目打开，关闭那个
                if (currentSwipeLayout != null && currentSwipeLayout != view) {
                    currentSwipeLayout.close(true); // 关闭上一个条目
                }
                // 记录当前打开的条目
                currentSwipeLayout = view;
            }

            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {

            }
        });

        //监听触摸事件：触摸非当前条目时，关闭已打开的条目
        swipeLayout.setOnTouchListener((v, event) -> {
            // Touching any other row closes the open one; returning false leaves the event for the
            // swipe layout.
            if (currentSwipeLayout != null && currentSwipeLayout != swipeLayout) {
                currentSwipeLayout.close(true);
            }
            return false;
        });


        //监听焦点：更新当前焦点输入框引用
        etContent.setOnFocusChangeListener((View view, boolean hasFocus) -> {
            Log.d("EditTextAdapter", "条目" + currentPosition + "焦点变化: " + hasFocus);
            if (hasFocus) {
                currentEditText = etContent;
                Log.d("EditTextAdapter", "条目" + currentPosition + "成为当前焦点输入框");
            } else {
                // Only this field's own blur resets the reference, so it is not cleared after
                // focus has already moved to another row.
                if (currentEditText == etContent) {
                    currentEditText = null;
                    Log.d("EditTextAdapter", "条目" + currentPosition + "失去当前焦点");
                }
            }

            //通知监听器更新状态
            if (listener != null) {
                // currentPosition was captured at bind time and is not refreshed until this row is
                // bound again, so after rows are inserted or removed it can differ from the live
                // adapter position.
                listener.onFocusChanged(view, hasFocus, currentPosition);
            }
        });

        //点击输入框：请求焦点
        etContent.setOnClickListener(v -> {
            Log.d("EditTextAdapter", "条目" + currentPosition + "输入框点击，请求焦点");
            // A tap on the field moves focus to it, which runs the focus listener above.
            etContent.requestFocus();
        });
    }

    //供外部获取当前焦点输入框
    public EditText getCurrentEditText() {
        return currentEditText;
    }

    /**
     * Read when focus changes, so setting the listener after binding still works.
     */
    public void setListener(EditTextFocusListener listener) {
        this.listener = listener;
    }

    //回调接口定义
    public interface EditTextFocusListener {
        void onFocusChanged(View editText, boolean isFocused, int position);
    }
}
