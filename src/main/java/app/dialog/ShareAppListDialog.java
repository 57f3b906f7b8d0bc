/*
 * Bottom-anchored dialog that shows shareable apps on swipeable pages of ten and records a tapped
 * app in the user_share_app_list preferences. onCreate sizes the window, then setupPages finds the
 * pager and builds the app list. The list holds two fixed entries followed by user-installed apps
 * without the system flag, minus three excluded packages. The list is split into GridView pages
 * with one dot per page, and the highlighted dot follows page changes. onClickItem looks for the
 * tapped package in the stored list, appends it if absent and tells the AppAddListener.
 */
package app.dialog;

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
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtils;

import com.mivivel.voice.business.applicationinfo.ApplicationAddedListAdapter;
import com.mivivel.voice.business.applicationinfo.ApplicationListItem;
import com.mivivel.voice.business.applicationinfo.ApplicationListPresent;
import com.mivivel.voice.business.applicationinfo.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import com.blankj.utilcode.util.ScreenUtils;

public class ShareAppListDialog extends LoadingDialog implements View.OnClickListener,ViewPager.OnPageChangeListener, ApplicationAddedListAdapter.OnApplicationAddedListListener{
    public ViewPager pager; // viewpager
    public List<View> pages; /* 每个页面对应一个View */
    public ViewGroup pointsContainer; // 承载点容器
    public ImageView indicators[]; /* 小圆点容器 */
    public ArrayList<ApplicationListItem> apps; /* 应用信息 */
    /**
     * Items per page; each page's adapter receives it too, so the page count and the grid slices
     * agree.
     */
    public int pageSize = 10; /* 页面大小 */
    /**
     * Set only by onPageSelected; it starts at 0, matching the first page.
     */
    public int currentPage; /* 当前页 */
    public int pageCount; /* 总页数 */
    public int sourceType; /* 数据源类型 */
    public AppAddListener listener = null;

    public ShareAppListDialog(Activity activity, int sourceType) {
        super(activity);
        this.sourceType = sourceType;
    }

    public void setListener(AppAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClickItem(int position, ApplicationListItem data) {
        // Without a listener, the tap only closes the dialog and nothing is stored.
        if (listener == null) {
            dismiss();
            return;
        }

        boolean isAdded = false;
        // Stored packages sit under keys app1 to app(appsum-1), and key app(appsum) holds the
        // placeholder "more". appsum defaults to 1 when nothing has been stored yet.
        int appCount = SessionUtils.getIntPref( "user_share_app_list","appsum",1); /* 添加列表的数量 */
        String appAddName = "user_share_app_list"; /* 添加列表sharepreference名称 */

        // Scans from app1 up to but not including appsum, so the trailing placeholder is never
        // compared.
        for (int i = 1 ; i < appCount ; i++){
            String storedPackage = SessionUtils.getStringPref( appAddName,"app"+Integer.toString(i),"");
            if (storedPackage.equals(data.getPackageName())) {
                isAdded = true;
                break;
            }
        }
        if (isAdded) {
            ToastUtils.showToastRes(R.string.is_added);
        } else {
            // Worked case: with appsum 2 (app1 set, app2 = "more"), the new package overwrites
            // app2, app3 becomes "more" and appsum becomes 3. On first use, appsum 1 gives app1 =
            // package, app2 = "more" and appsum 2.
            SessionUtils.putStringPref( appAddName,"app"+Integer.toString(appCount),data.getPackageName());
            appCount++;
            SessionUtils.putStringPref( appAddName,"app"+Integer.toString(appCount),"more");
            SessionUtils.putIntPref(appAddName,"appsum",appCount);
            listener.onAppAdded(data.getPackageName(), data.getIcon());
        }
        // The duplicate case and the newly added case both close the dialog.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_share_app_myvoice, null);
        setContentView(view);

        setCancelable(true);
        // The params exist here because setContentView has attached the view. The view is set 20
        // px narrower than the screen, with 10 px on each side.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth() - 20;
        params.leftMargin = 10;
        params.rightMargin = 10;
        view.setLayoutParams(params);
        // Anchors the dialog window to the bottom of the screen.
        this.getWindow().setGravity(Gravity.BOTTOM);

        try {
            setupPages();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }

    /**
     * @desc : 设置页面
     */
    public void setupPages() throws PackageManager.NameNotFoundException {
        // 寻找界面元素
        findViews();
        // 加载app
        loadApps();
        // 布局填充器
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // 计算页数
        pageCount = (int)Math.ceil(apps.size()*1.0/pageSize);

        // 生成页面
        pages = new ArrayList<View>();
        View page;
        // The list always holds the two fixed entries, so there is at least one page. For example,
        // 23 apps give ceil(2.3) = 3 pages, the last one holding 3 items.
        for (int i = 0; i < pageCount; i++) {
            // 每个<GridView 代表一个页面
            page = inflater.inflate(R.layout.dialog_gridview_layout, pager, false);
            GridView gridView =(GridView)page;
            // Each page's adapter gets the full list plus its page index and page size, and
            // reports taps back to this dialog's onClickItem.
            gridView.setAdapter(new ApplicationAddedListAdapter(getContext(), apps, i, pageSize, this));
            pages.add(gridView);
        }

        // 设置所有页面
        pager.setAdapter(new ViewPagerAdapter(pages));

        /*生成并添加小圆点容器的子项，并存到数组中*/
        indicators = new ImageView[pageCount];
        for (int i=0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(getContext());
            // The first dot starts highlighted because the pager opens on page 0.
            if (i == 0) {
                // 如果是第一个元素，就设置为选中状态
                imageView.setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                imageView.setBackgroundResource(R.drawable.viewpage_display);
            }
            // 设置每个小圆点左右的间距
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Pixel gap on each side of a dot.
            params.leftMargin = 5;
            params.rightMargin = 5;
            // 将小圆点添加到数组中
            indicators[i] = imageView;
            // 把小圆点添加到它对应的容器中
            pointsContainer.addView(imageView, params);
        }

        // 设置页面监听器
        pager.addOnPageChangeListener(this);
    }

    public final void findViews() {
        // Must run before pager or pointsContainer is used; setupPages calls it first.
        pager = (ViewPager) findViewById(R.id.myview_pager); /* 页面 */
        pointsContainer = (ViewGroup) findViewById((R.id.mypage_points)); /* 小圆点容器 */
    }

    /**
     * @desc : 加载app
     */
    public final void loadApps() throws PackageManager.NameNotFoundException {
        new ApplicationListPresent();
        apps = new ArrayList<ApplicationListItem>();
        apps.add(new ApplicationListItem("com.tencent.mobileqq", "QQ", getContext().getDrawable(R.drawable.share_voice_qq)));
        apps.add(new ApplicationListItem("com.tencent.mm", "微信", getContext().getDrawable(R.drawable.share_voice_weixin)));

        List<PackageInfo> packages = new ArrayList<PackageInfo>();

        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();

        // Flag 0 asks for basic package info only.
        packages = packageManager.getInstalledPackages(0);

        for(PackageInfo packageInfo : packages) {
            // 仅显示用户自己安装的应用程序
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !packageInfo.packageName.equals("com.tencent.mobileqq")
                    && !packageInfo.packageName.equals("com.tencent.mm")
                    && !packageInfo.packageName.equals("com.zalvabex.mvoice")
            ){
                apps.add(new ApplicationListItem(packageInfo.packageName,packageInfo.applicationInfo.loadLabel(packageManager).toString(), packageInfo.applicationInfo.loadIcon(packageManager)));
            }
        }
    }

    /**
     * @desc : 移动圆点
     * @param position 移动到的位置
     */
    public final void updateIndicator(int position) {
        // Expects a valid page index; only the matching dot gets the selected drawable, and every
        // other dot gets the plain one.
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                // 选中时使用第一种背景图，不选中时使用第二种背景图
                indicators[i].setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                indicators[i].setBackgroundResource(R.drawable.viewpage_display);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPage in step with the highlighted dot.
        updateIndicator(position);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
