/*
 * Binds each DubTempDetailBean to an editable row whose text field writes typed text back into the
 * bean, with a character counter, a collapsed single-line preview and a swipe-to-reveal delete
 * panel. Each call to convert sizes the row from isExpanded and loads the bean's text with the
 * watcher detached. It stores the new TextWatcher as a view tag so the next bind of the recycled
 * row can remove it, then wires click, swipe, touch and focus listeners. All rows share two
 * adapter fields: currentSwipeLayout, so opening one row closes the one opened before it, and
 * currentEditText, the field that holds focus. User actions go to ItemActionListener with the
 * holder's live adapter position.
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
import com.mivivel.voice.utils.LocaleUtils;

import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class DubEditAdapter extends BaseQuickAdapter<DubTempDetailBean, BaseViewHolder> {
    private static final String TAG = "DubEditAdapter";
    public Context context;
    public ItemActionListener itemListener;
    /**
     * Read once in the constructor; when true every row's swipe edge is mirrored to the left.
     */
    public boolean isArabic;
    /**
     * Set when a row's field gains focus and cleared only when that same field loses it; returned
     * by getCurrentEditText.
     */
    public EditText currentEditText;//当前焦点输入框
    /**
     * The row currently swiped open, or null; written by each row's SwipeListener and by
     * closeCurrentSwipe.
     */
    public SwipeRevealLayout currentSwipeLayout = null;

    public DubEditAdapter(Context context) {
        super(R.layout.item_dub_edit_layout);
        this.context = context;
        // Checked only here, so a language change after construction has no effect on this
        // adapter.
        isArabic = LocaleUtils.isLanguage(context, "ar");
    }

    @Override
    public void convert(BaseViewHolder holder, DubTempDetailBean bean) {
        FrameLayout heightContainer = holder.getView(R.id.height_control_container);
        SwipeRevealLayout swipeLayout = holder.getView(R.id.swipe_layout);
        // Mirrors the swipe for Arabic, so the row is dragged from its left edge instead of the
        // right.
        if (isArabic) {
            swipeLayout.setDragEdge(SwipeRevealLayout.DRAG_EDGE_LEFT);
        } else {
            swipeLayout.setDragEdge(SwipeRevealLayout.DRAG_EDGE_RIGHT);
        }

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
        // Converts dp to px, and the +0.5 rounds before the int cast truncates; at density 2.0
        // this gives (int) 401.5 = 401 px expanded and (int) 203.5 = 203 px collapsed.
        final int expandedHeight = (int) (200.5f * scale + 0.5f);
        final int collapsedHeight = (int) (101.5f * scale + 0.5f);
        // 使用 final 变量保存 position
        final int currentPosition = holder.getAdapterPosition();
        getData().size();

        //设置高度
        ViewGroup.LayoutParams layoutParams = heightContainer.getLayoutParams();
        // The delete panel below reuses this height so the revealed panel matches the row.
        int finalHeight = bean.isExpanded() ?
                expandedHeight : collapsedHeight;
        layoutParams.height = finalHeight;
        heightContainer.setLayoutParams(layoutParams);


        //设置标题
        tvTitle.setText(bean.getTitle());

        // 使用Glide加载圆角头像
        Glide.with(context)
                .load(bean.getAvatar())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
                .into(ivAvatar);

        // 使用独立的TextWatcher响应用户输入
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // 添加日志确认beforeTextChanged被调用
                Log.e("DubEditAdapter", "beforeTextChanged: position=" + holder.getAdapterPosition());
            }

            // Looks the bean up by live position instead of using the bound bean, so text typed
            // after the list shifts goes to whichever bean now sits at this row.
            @Override
            public void afterTextChanged(Editable s) {
                // 使用adapter position而不是currentPosition
                int adapterPosition = holder.getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, seen while a row is being removed; the upper
                // bound covers a list that shrank after binding.
                if (adapterPosition == -1 || adapterPosition >= getData().size()) {
                    return;
                }

                DubTempDetailBean currentBean = getData().get(adapterPosition);
                if (s == null) {
                    return;
                }

                String text = s.toString();
                // Over 300 characters the counter turns red, but input is not cut off here and the
                // bean stores the full text.
                //字数统计显示
                tvTextLength.setTextColor(
                        text.length() > 300 ? Color.parseColor("#FF1E42") : Color.parseColor("#D8D8D8")
                );
                // Locale.UK fixes the number format whatever the device language; the two values
                // are the current length and the 300 cap, for example 42 and 300.
                tvTextLength.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count), text.length(), 300));
                // Same rule as the rebind below: any text gives the plain background, empty text
                // gives the highlighted one.
                if (text.length() > 0) {
                    heightContainer.setBackgroundResource(R.drawable.bg_fffff_12);
                } else {
                    //无内容时显示紫色背景
                    heightContainer.setBackgroundResource(R.drawable.bg_373557_925dff_20);
                }

                // The next bind reads the text back from the bean, so this keeps typed text when
                // the row is recycled; the preview is updated too so collapsing shows the same
                // text.
                currentBean.setContent(text);
                singleLineTv.setText(text);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 添加日志确认onTextChanged被调用
                Log.e("DubEditAdapter", "onTextChanged: position=" + holder.getAdapterPosition());
            }
        };

        // Without removing the previous binding's watcher, each rebind would stack another watcher
        // on the same field and every keystroke would run all of them.
        Object oldWatcher = etContent.getTag(R.id.tag_text_watcher);
        if (oldWatcher instanceof TextWatcher) {
            etContent.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        etContent.addTextChangedListener(textWatcher);
        etContent.setTag(R.id.tag_text_watcher, textWatcher);

        //暂时移除监听，设置内容时不触发回调
        etContent.removeTextChangedListener(textWatcher);
        // The watcher was detached just above, so loading the bean's text here does not run
        // afterTextChanged and write the same text back into the bean.
        etContent.setText(bean.getContent());
        // 光标移到末尾，内容为空时设为0
        if (bean.getContent() != null) {
            // Puts the cursor at the end, for example 5 for "hello"; when the content is null the
            // field is empty and 0 is the only valid offset.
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
        // Same rule as in the watcher, with null content counted as 0, so a row over 300
        // characters comes back red.
        tvTextLength.setTextColor((bean.getContent() == null ? 0 : bean.getContent().length()) > 300 ? Color.parseColor("#FF1E42") : Color.parseColor("#D8D8D8"));

        // 根据展开状态控制显示
        etContent.setVisibility(bean.isExpanded() ? View.VISIBLE : View.GONE);
        // Expanded rows show the editable field, and collapsed rows show the single-line copy in
        // its place.
        singleLineTv.setVisibility(bean.isExpanded() ? View.GONE : View.VISIBLE);
        
        //设置展开/收起图标
        expandedIv.setImageResource(bean.isExpanded() ? R.drawable.ic_arrow_expand : R.drawable.ic_arrow_down_collapse);
        // Set on every bind so a recycled view doesn't keep the background of its last item;
        // TextUtils.isEmpty treats null and "" alike.
        heightContainer.setBackgroundResource(
                TextUtils.isEmpty(bean.getContent())
                        ? R.drawable.bg_373557_925dff_20
                        : R.drawable.bg_fffff_12);

        //设置删除按钮
        ViewGroup.LayoutParams deleteParams = delView.getLayoutParams();
        // 50 dp rounded to px, for example 100 px at density 2.0.
        deleteParams.width = (int) (50 * scale + 0.5f);
        deleteParams.height = finalHeight;
        delView.setLayoutParams(deleteParams);

        //滑动监听：关闭上一个打开的
        swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            // Clears the record only if it is this row, so an older row that finishes closing
            // after another opened does not erase the newer record.
            @Override
            public void onClosed(SwipeRevealLayout view) {
                // 当前条目关闭时，清除记录
                if (currentSwipeLayout == view) {
                    currentSwipeLayout = null;
                }
            }

            // Closes the previously recorded row with animation before recording this one, so
            // opening a second row shuts the first.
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
            // Returns false so the event is not consumed and the swipe layout still handles the
            // drag itself.
            if (currentSwipeLayout != null && currentSwipeLayout != swipeLayout) {
                currentSwipeLayout.close(true);
            }
            return false;
        });

        //展开/收起按钮点击事件
        expandedIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener == null || bean == null) {
                    return;
                }

                // 关闭所有已打开的 item
                closeCurrentSwipe();

                // isExpanded is not changed here; the row's height and visibility change only when
                // the bean is updated and the row is bound again.
                itemListener.onExpandClick(bean,holder.getAdapterPosition());

            }
        });

        // 设置单行显示点击事件
        singleLineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener == null || bean == null) {
                    return;
                }

                closeCurrentSwipe();

                // 添加详细的调试日志
                Log.d("SingleLineClickDebug", "点击single_line_tv - 位置: " + holder.getAdapterPosition());
                // 获取etContent当前状态
                EditText etContent = holder.getView(R.id.et_dub_content);
                Log.d("SingleLineClickDebug", "etContent是否存在: " + (etContent != null));
                Log.d("SingleLineClickDebug", "点击前etContent可见性: " + (etContent.getVisibility() == View.VISIBLE ? "可见" : "不可见"));
                Log.d("SingleLineClickDebug", "点击前etContent是否获取焦点: " + etContent.hasFocus());
                Log.d("SingleLineClickDebug", "点击时间戳: " + System.currentTimeMillis());

                // The holder is passed so the listener can reach this row's views, such as
                // etContent.
                itemListener.onSingleLineClick(bean, holder.getAdapterPosition(), holder);

            }
        });

        // 选择头像按钮点击事件
        selectAvatarView.setOnClickListener(v -> {
            if (itemListener == null) {
                return;
            }
            itemListener.onSelectAvatarClick(bean, holder.getAdapterPosition());
        });

        //监听焦点：更新当前焦点输入框引用
        etContent.setOnFocusChangeListener((View view, boolean hasFocus) -> {
            if (hasFocus) {
                currentEditText = etContent;
                // currentPosition is the position at bind time and is used only in this log.
                Log.d(TAG, "条目" + currentPosition + "成为当前焦点输入框");
            } else {
                // Clears the reference only if it still points at this field, so a blur that
                // arrives after another field took focus leaves the newer reference in place.
                if (currentEditText == etContent) {
                    currentEditText = null;
                    Log.d(TAG, "条目" + currentPosition + "失去当前焦点");
                }
            }
            //通知监听器更新状态
            if (itemListener != null) {
                // Reports the live adapter position at the time focus changes.
                itemListener.onEditFocusChanged(view, hasFocus, holder.getAdapterPosition());
            }
        });

        //点击删除按钮
        delView.setOnClickListener(view -> {
            if (itemListener != null) {
                // The bean captured at bind time goes out together with the live position.
                itemListener.onDeleteClick(bean, holder.getAdapterPosition());
            }
        });
    }

    //供外部获取当前焦点输入框
    public EditText getCurrentEditText() {
        return currentEditText;
    }

    /**
     * Clears the reference at once instead of waiting for onClosed; when no row is open it does
     * nothing.
     */
    public void closeCurrentSwipe() {
        if (currentSwipeLayout != null) {
            currentSwipeLayout.close(true);
            currentSwipeLayout = null;
        }
    }

    /**
     * Handlers read itemListener when they fire, not at bind time, so a listener set after rows
     * are bound still receives their events.
     */
    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }

    //回调接口定义
    public interface ItemActionListener {
        //焦点变化
        void onEditFocusChanged(View editView, boolean hasFocus, int position);

        // 选择头像点击
        void onSelectAvatarClick(DubTempDetailBean bean, int position);

        void onDeleteClick(DubTempDetailBean bean, int position);

        //单行显示点击事件
        void onSingleLineClick(DubTempDetailBean bean, int position, BaseViewHolder holder);

        //展开/收起点击
        void onExpandClick(DubTempDetailBean bean, int position);
    }
}
