/*
 * Shows a bottom-aligned dialog that lists apps in pages of ten grid cells inside a ViewPager,
 * with one dot indicator per page. onCreate sizes the window and calls initView. initView binds
 * the views, loads the list in setDatas, builds one GridView per page and adds the dots. Tapping
 * an item reaches onClickItem, which adds the package name to a numbered list kept in the
 * "user_share_app_list" preferences and reports it to the SettingListener. onPageSelected keeps
 * the highlighted dot in step with the visible page.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.applicationinfo.ApplicationAddedListAdapter;
import com.mivivel.voice.business.applicationinfo.ApplicationListItem;
import com.mivivel.voice.business.applicationinfo.ApplicationListPresent;
import com.mivivel.voice.business.applicationinfo.ViewPagerAdapter;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import com.blankj.utilcode.util.ScreenUtils;

public class ShareAppMyVoiceDialog extends LoadingDialog implements
        View.OnClickListener,
        ViewPager.OnPageChangeListener ,
        ApplicationAddedListAdapter.OnApplicationAddedListListener
{

    /**
     * Items per page. For example, 23 items give ceil(23 / 10.0) = 3 pages.
     */
    private  int mPageSize = 10;
    private ViewPager viewPager; // 滑动组件
    private List<View> viewPagerList; // 一组ViewPager界面
    private ImageView[] ivPoints; // 小圆点图片的集合
    private int totalPage; // 总的页数
    private int currentPage; // 当前页


    private ViewGroup points;
    private ArrayList<ApplicationListItem> listDatas;
    /**
     * Static fields, so the values set by the filePath constructor are shared by every instance.
     */
    public static Activity activity;
    public static String audioFilePath;

    /**
     * While this is null, onClickItem saves nothing but still dismisses.
     */
    private SettingListener mSListener = null;
    private int kind = 0;

    public ShareAppMyVoiceDialog(Activity context)
    {
        super(context);
    }

    public ShareAppMyVoiceDialog(Activity context,int kind)
    {
        super(context);
        this.kind = kind;
    }

    public ShareAppMyVoiceDialog(Activity context, String filePath) {
        super(context);
        audioFilePath = filePath;
        activity = context;
    }

    /**
     * The two fixed entries always come first. They are followed by every installed package that
     * is not a system app and is not one of the three skipped names, in the order the
     * PackageManager returns them.
     */
    private void setDatas() throws PackageManager.NameNotFoundException {
        listDatas = new ArrayList<>();
        ApplicationListPresent mApplicationListPresent = new ApplicationListPresent();
        listDatas.add(new ApplicationListItem("com.tencent.mobileqq", "QQ", getContext().getDrawable(R.drawable.share_voice_qq)));
        listDatas.add(new ApplicationListItem("com.tencent.mm", "微信", getContext().getDrawable(R.drawable.share_voice_weixin)));
        List<PackageInfo> packageInfos = new ArrayList<>();
        Context mContext = getContext();
        PackageManager pManager = mContext.getPackageManager();
        packageInfos = pManager.getInstalledPackages(0);
        for (PackageInfo item : packageInfos) {
            if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;
            // The two fixed packages are skipped here so they don't appear twice in the list.
            if (item.packageName.equals("com.tencent.mobileqq") || item.packageName.equals("com.tencent.mm") || item.packageName.equals("com.zalvabex.mvoice"))
                continue;
            listDatas.add(new ApplicationListItem(item.packageName, item.applicationInfo.loadLabel(pManager).toString(), item.applicationInfo.loadIcon(pManager)));
        }
    }

    private void initWidget() {
        viewPager = this.findViewById(R.id.myview_pager);
        points = (ViewGroup)this.findViewById(R.id.mypage_points);
    }

    /**
     * Highlights only the dot at selectItems and resets all the others.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < ivPoints.length; i++) {
            if (i == selectItems) {
                ivPoints[i].setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                ivPoints[i].setBackgroundResource(R.drawable.viewpage_display);
            }
        }
    }

    public void initView() throws PackageManager.NameNotFoundException {

        initWidget();
        setDatas();
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Rounds up so that a partly filled last page still gets its own grid.
        totalPage = (int) Math.ceil(listDatas.size() * 1.0 / mPageSize);
        viewPagerList = new ArrayList<>();
        for (int i = 0; i < totalPage; ++i) {
            GridView myview = (GridView) inflater.inflate(R.layout.dialog_gridview_layout, viewPager, false);
            // Every adapter receives the full list together with its page index and the page size.
            myview.setAdapter(new ApplicationAddedListAdapter(getContext(), listDatas, i, mPageSize, this));
            viewPagerList.add(myview);
        }
        viewPager.setAdapter(new ViewPagerAdapter(viewPagerList));
        // One dot per page. Dot 0 starts highlighted to match the ViewPager's first page.
        ivPoints = new ImageView[totalPage];
        for (int i = 0; i < ivPoints.length; i++) {
            ImageView point = new ImageView(this.getContext());
            if (i == 0) {
                point.setBackgroundResource(R.drawable.viewpage_selected_display); // 默认选中第一张图片
            } else {
                point.setBackgroundResource(R.drawable.viewpage_display);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            ivPoints[i] = point;
            points.addView(point, layoutParams);
        }
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_app_myvoice, null);
        setContentView(inflate);
        // Lets the back key or an outside touch close the dialog.
        setCancelable(true);

        // The width is ScreenUtils.getScreenWidth() minus 20, which leaves room for the 10-pixel margins on each side.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
        lp.width = (ScreenUtils.getScreenWidth() - 20);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        inflate.setLayoutParams(lp);
        // Keeps the dialog at the bottom of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        // If loading fails, the stack trace is printed and the dialog stays open without being
        // filled in.
        try {
            initView();
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setOnSettingListener(SettingListener l){
        this.mSListener = l;
    }

    /**
     * "appsum" holds the list count n, starting at 1, and keys "app1" to "app(n-1)" hold the
     * package names. Starting from appsum 1, adding X writes app1=X, app2="more" and appsum 2.
     * Adding Y then overwrites app2 with Y and writes app3="more" and appsum 3. The search checks
     * only keys below appsum, so the trailing "more" entry is never matched. A package that is
     * already present stops the loop early, so i < listlen and nothing is written.
     */
    @Override
    public void onClickItem(int index, ApplicationListItem item)
    {

        if (mSListener != null){
            int listlen =PreferencesUtil.getPreferences("user_share_app_list","appsum",1);
            Integer i = new Integer(1);
            while(i<listlen){
                if (PreferencesUtil.getPreferences("user_share_app_list","app" + i.toString(),"").equals(item.getPackageName())){
                    ToastUtil.show(R.string.is_added);
                    break;
                }
                ++i;
            }
            if (i >= listlen) {
                PreferencesUtil.setPreferences("user_share_app_list", "app" + Integer.valueOf(listlen).toString(), item.getPackageName());
                ++listlen;
                PreferencesUtil.setPreferences("user_share_app_list", "app" + Integer.valueOf(listlen).toString(), "more");
                PreferencesUtil.setPreferences("user_share_app_list", "appsum", listlen);
                mSListener.onSettingIcon(item.getPackageName(),item.getIcon());
            }

        }
        // Dismisses after every item tap, whether the item was added, was a duplicate or no
        // listener was set.
        dismiss();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setImageBackground(position);
        currentPage = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
