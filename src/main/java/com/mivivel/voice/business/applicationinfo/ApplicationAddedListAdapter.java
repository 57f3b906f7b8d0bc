/*
 * Shows one page of a shared list of added applications, as an adapter for a paged grid or list.
 * The page index and page size pick a slice of the full list: getCount sizes the slice, and every
 * position the view passes in is shifted to an absolute index before lookup. Item clicks report
 * that absolute index together with the item to the listener.
 */
package com.mivivel.voice.business.applicationinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;

import java.util.List;

public class ApplicationAddedListAdapter extends BaseAdapter {

    private Context context; // 运行上下文
    private int mIndex; // 数据集合的页数索引
    private int mPagerSize; // 每页显示的数据大小
    private List<ApplicationListItem> listData; // 数据集合
    private LayoutInflater inflater;
    private OnApplicationAddedListListener listener;

    public ApplicationAddedListAdapter(Context context, List<ApplicationListItem> listData, int mIndex, int mPagerSize, OnApplicationAddedListListener listener) {
        this.context = context;
        this.listData = listData;
        this.mIndex = mIndex;
        this.mPagerSize = mPagerSize;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Example with 10 items and page size 8: page 0 has 10 > 8, so it returns 8; page 1 has 10 >
     * 16 false, so it returns 10 - 8 = 2.
     */
    @Override
    public int getCount() {
        // 当前页面不是最后一页，则返回每页的大小，但如果数据集合不够分配时，则按照剩余数量进行分配
        if (listData.size() > ((mIndex + 1) * mPagerSize)) {
            return mPagerSize;
        } else {
            return (listData.size() - (mIndex * mPagerSize));
        }
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position + (mIndex * mPagerSize)); // 索引按照页数索引进行对应数据绑定
    }

    /**
     * The id is the absolute index in the full list, not the position on the page.
     */
    @Override
    public long getItemId(int position) {
        return position + (mIndex * mPagerSize);
    }

    /**
     * Reuses a recycled row through its tagged ViewHolder, so findViewById runs only when a row is
     * first inflated.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_add_application, parent, false);
            mHolder = new ViewHolder();
            mHolder.proName = (TextView) convertView.findViewById(R.id.tv_added_application_name); // 文本
            mHolder.imgUrl = (ImageView) convertView.findViewById(R.id.iv_added_application_img); // 图片
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final int pos = position + (mIndex * mPagerSize); // 只关注当前页面的实际点击索引
        ApplicationListItem namePic = listData.get(pos);
        mHolder.proName.setText(namePic.getName());
        mHolder.imgUrl.setImageDrawable(namePic.getIcon());

        // The listener is set again on every bind because a recycled row would otherwise keep the
        // index of the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickItem(pos, listData.get(pos));
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's two child views, stored as the row's tag.
     */
    public class ViewHolder {
        private TextView proName;
        private ImageView imgUrl;
    }

    /**
     * Receives the absolute index and the item of a clicked row.
     */
    public interface OnApplicationAddedListListener {

        void onClickItem(int position, ApplicationListItem applicationListItem);

    }
}
