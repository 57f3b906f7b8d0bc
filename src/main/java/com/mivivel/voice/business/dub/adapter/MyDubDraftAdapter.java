/*
 * Shows dubbing drafts as swipeable rows with the draft name and a formatted creation time.
 * Swiping a row reveals edit and delete buttons. The adapter tracks at most one open row in
 * openedLayout: opening or touching another row closes the previous one. Clicks on the edit
 * button, delete button or row content go to the DraftActionListener with the row's position, then
 * close the row.
 */
package com.mivivel.voice.business.dub.adapter;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.lihang.ShadowLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.DubDraftBean;
import com.mivivel.voice.utils.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDubDraftAdapter extends BaseQuickAdapter<DubDraftBean, BaseViewHolder> {

    /**
     * Each callback receives the bound item and holder.getAdapterPosition() read at click time,
     * which can be RecyclerView.NO_POSITION (-1) if the row is no longer in the adapter.
     */
    public static interface DraftActionListener {

        /**
         * edit of draft list item is clicked
         */
        void onEdit(DubDraftBean item, int position);

        /**
         * delete of draft list item is clicked
         */
        void onDelete(DubDraftBean item, int position);

        /**
         * draft item content is clicked
         */
        void onUse(DubDraftBean item, int position);

    }

    public static int ITEM_TYPE_EMPTY = 100002;

    public static int ITEM_TYPE_DRAFT = 100001;

    public int mode = 0;

    public Context context;
    public DraftActionListener listener;

    /**
     * The one row currently swiped open, or null. The swipe callbacks set and clear it, and
     * closeOpenedLayout also clears it.
     */
    public SwipeRevealLayout openedLayout = null;

    /**
     * Computed once in the constructor, so a later locale change does not affect this adapter. It
     * sets both the swipe edge and the order of the time pattern.
     */
    public boolean isRtl;


    public MyDubDraftAdapter(Context context, int mode) {
        super(R.layout.item_my_scripts_list_layout);
        this.mode = mode;
        this.context = context;
        // True when the context's language is "ar".
        this.isRtl = LocaleUtils.isLanguage(context, "ar");
    }

    @Override
    public void convert(BaseViewHolder holder, DubDraftBean item) {
        SwipeRevealLayout swipeLayout = holder.getView(R.id.swipe_layout);
        // Check RTL
        if(isRtl){
            swipeLayout.setDragEdge(SwipeRevealLayout.DRAG_EDGE_LEFT);
        }else{
            swipeLayout.setDragEdge(SwipeRevealLayout.DRAG_EDGE_RIGHT);
        }
        View fillView = holder.getView(R.id.fill_view);
        ShadowLayout editView = holder.getView(R.id.edit_view);
        ShadowLayout deleteView = holder.getView(R.id.delete_view);
        TextView nameTv = holder.getView(R.id.file_name_tv);
        TextView timeTv = holder.getView(R.id.file_time_tv);

        nameTv.setText(item.getDraftName());
        timeTv.setText(formatDraftTime(item.getCreateTime()));

        // Rows are recycled, so each bind replaces the listener set for the previous item.
        swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                                         @Override
                                         public void onSlide(SwipeRevealLayout swipeRevealLayout, float slideOffset) {
                                             return;
                                         }
                                         @Override
                                         public void onOpened(SwipeRevealLayout view) {
                                             // Closes any other open row with animation before
                                             // recording this one, so no more than one row stays
                                             // open.
                                             if (openedLayout != null) {
                                                 if (openedLayout != view) {
                                                     openedLayout.close(true);
                                                 }
                                             }
                                             openedLayout = view;
                                         }

                                         @Override
                                         public void onClosed(SwipeRevealLayout view) {
                                             // Clears the reference only if it points to this row,
                                             // so a row that was already replaced cannot erase the
                                             // newer one.
                                             if (openedLayout == view) {
                                                 openedLayout = null;
                                             }
                                         }
                                     }
        );
        // Touching any row closes a different open row. Returning false lets the swipe layout
        // still handle the gesture itself.
        swipeLayout.setOnTouchListener((v, event) -> onItemTouch(swipeLayout, v, event));
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set the click is ignored and the row stays open.
                if(listener != null){
                    listener.onEdit(item,holder.getAdapterPosition());
                    swipeLayout.close(true);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onDelete(item,holder.getAdapterPosition());
                    swipeLayout.close(true);
                }
            }
        });
        fillView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (null == listener){
                    return;
                }
                listener.onUse(item,holder.getAdapterPosition());

                swipeLayout.close(true);

            }
        });
    }


    /**
     * Date treats draftTime as epoch milliseconds, and formatting uses the device's default time
     * zone with a 24-hour clock. Locale.US keeps the digits Western. The result is the Edit_in
     * string, two spaces, then the date.
     */
    public String formatDraftTime(long draftTime){
        String result;
        Log.e("TimeTest","formatDraftTime: "+ draftTime);
        String pattern = isRtl ? "HH:mm yyyy.MM.dd" : "yyyy.MM.dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        result = sdf.format(new Date(draftTime));
        Log.d("TimeTest","结果："+result);
        return context.getString(R.string.Edit_in)+"  " + result;
    }

    /**
     * Always returns false so touch handling continues normally after an open row elsewhere is
     * closed.
     */
    private boolean onItemTouch(SwipeRevealLayout view, View v, MotionEvent event) {
        if (openedLayout != null) {
            if (openedLayout != view) {
                openedLayout.close(true);
            }
        }
        return false;
    }

    public void setListener(DraftActionListener listener) {
        this.listener = listener;
    }

    /**
     * Lets callers close the open row from outside. It clears the reference right away rather than
     * waiting for onClosed.
     */
    public void closeOpenedLayout() {
        if (openedLayout != null) {
            openedLayout.close(true);
            openedLayout = null;
        }
    }
}
