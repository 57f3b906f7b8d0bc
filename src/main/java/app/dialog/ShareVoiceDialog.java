/*
 * Bottom-anchored dialog that offers apps to send a recorded voice file to, paged ten at a time
 * with one dot indicator per page. The list starts with two fixed entries, followed in reverse
 * order by the apps that ApplicationListPresent returns, with icons looked up by package name.
 * Tapping the entry named "more" opens ApplicationListActivity with the audio path, unless the
 * user is a non-member with a stored list. Any other entry either shows a ShareConfirmDialog or,
 * when notices are turned off, launches the app and starts AutoSendService with the file path.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.applicationinfo.ApplicationListActivity;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.utils.AppLaunchUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtils;

import com.mivivel.voice.business.applicationinfo.ApplicationAddedListAdapter;
import dialog.ShareConfirmDialog;
import com.mivivel.voice.business.applicationinfo.ApplicationListItem;
import com.mivivel.voice.business.applicationinfo.ApplicationListPresent;
import com.mivivel.voice.business.applicationinfo.ViewPagerAdapter;
import membership.MembershipManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import com.blankj.utilcode.util.ScreenUtils;

public class ShareVoiceDialog extends LoadingDialog implements View.OnClickListener,ViewPager.OnPageChangeListener, ApplicationAddedListAdapter.OnApplicationAddedListListener{
    public ViewPager pager; // viewpager
    public List<View> pages; /* 每个页面对应一个View */
    public ViewGroup pointsContainer; // 承载点容器
    public ImageView indicators[]; /* 小圆点容器 */
    public ArrayList<ApplicationListItem> apps; /* 应用信息 */
    public int pageSize = 10; /* 页面大小 */
    public int currentPage; /* 当前页 */
    public int pageCount; /* 总页数 */

    /**
     * Static, so each two-argument construction overwrites these for all instances. The
     * one-argument constructor reuses whatever was set last. The activity is cleared when the
     * dialog that set it stops, and set again if that dialog starts while it is unset.
     */
    public static String audioPath;

    public static Activity activity;

    /**
     * The activity this instance was built with. It is null for the one-argument constructor, so
     * such an instance never sets or clears the shared activity.
     */
    private Activity ownActivity;

    public ShareVoiceDialog(Activity activity, String audioPath) {
        super(activity);
        this.audioPath = audioPath;
        this.activity = activity;
        this.ownActivity = activity;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the shared activity only while it is null, so an activity set by a newer
        // instance is not overwritten.
        if (activity == null && ownActivity != null) {
            activity = ownActivity;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared activity only if it is still this instance's own, leaving one set by
        // another instance in place.
        if (ownActivity != null && activity == ownActivity) {
            activity = null;
        }
    }

    /**
     * Leaves audioPath and activity as the last two-argument construction set them; both are null
     * if there has been none.
     */
    public ShareVoiceDialog(Activity activity) {
        super(activity);

    }
    @Override
    public void onClickItem(int position, ApplicationListItem data) {

        // The add-more entry is recognised by its name, not by its package.
        if(data.getName().equals("more")){ /* 进入app添加界面 */
            new ApplicationListPresent();
            // 非会员只能有一个应用
            if (MembershipManager.getInstance().isNonMember() && !Objects.isNull(ApplicationListPresent.getApplicationList())) {
                ToastUtils.showMessage("\nNon-members can only add one");
            } else {
                // Dismissed first, then the list screen is started with the audio path under the
                // key audioFile.
                dismiss();

                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("audioFile", audioPath);
                intent.putExtras(mBundle);
                intent.setClass(getContext(), ApplicationListActivity.class);
                getContext().startActivity(intent);
            }

        }else{ /* 跳转app发送语音消息 */
            if(!SessionUtils.isNoLongerNotice()){
                // The confirm dialog is shown on the activity that LoadingDialog reports as
                // current, not on this dialog's context, because this dialog is dismissed right
                // after.
                new ShareConfirmDialog(LoadingDialog.getCurrentActivity(), true, data.getPackageName(), audioPath).show();
            }else{
                startAutoSend(data.getPackageName(), audioPath);
            }
            // Runs after either the confirm dialog is shown or the auto-send is started.
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_share_app_voice, null);
        setContentView(view);

        setCancelable(true);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The view is set 20 px narrower than the screen, with 10 px on each side.
        params.width = ScreenUtils.getScreenWidth() - 20;
        params.leftMargin = 10;
        params.rightMargin = 10;
        view.setLayoutParams(params);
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
        // The two fixed entries guarantee at least one page; 12 apps give ceil(1.2) = 2 pages.
        for (int i = 0; i < pageCount; i++) {
            // 每个<GridView 代表一个页面
            page = inflater.inflate(R.layout.dialog_gridview_layout, pager, false);
            GridView gridView =(GridView)page;
            gridView.setAdapter(new ApplicationAddedListAdapter(getContext(), apps, i, pageSize, this));
            pages.add(gridView);
        }

        // 设置所有页面
        pager.setAdapter(new ViewPagerAdapter(pages));

        /*生成并添加小圆点容器的子项，并存到数组中*/
        indicators = new ImageView[pageCount];
        for (int i=0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(getContext());
            if (i == 0) {
                // 如果是第一个元素，就设置为选中状态
                imageView.setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                imageView.setBackgroundResource(R.drawable.viewpage_display);
            }
            // 设置每个小圆点左右的间距
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
        pager = (ViewPager) findViewById(R.id.view_pager); /* 页面 */
        pointsContainer = (ViewGroup) findViewById((R.id.page_points)); /* 小圆点容器 */
    }

    /**
     * @desc : 加载app
     */
    public final void loadApps() throws PackageManager.NameNotFoundException {
        // 添加已经添加分享的app
        new ApplicationListPresent();
        apps = new ArrayList<ApplicationListItem>();
        apps.add(new ApplicationListItem("com.whatsapp", "WhatsApp", getContext().getDrawable(R.drawable.share_voice_whats)));
        apps.add(new ApplicationListItem("org.telegram.messenger", "telegram", getContext().getDrawable(R.drawable.share_voice_telegram)));

        Context context = getContext();
        ArrayList<ApplicationListItem> addapps;
        addapps = new ArrayList<ApplicationListItem>();

        // Replaces the empty list created above. It may be null, and then only the two fixed
        // entries appear.
        addapps = ApplicationListPresent.getApplicationList();

        if (addapps != null) {
            // Walked from last to first, so the stored list's last entry appears first after the
            // fixed entries.
            for (int i = addapps.size() - 1; i >= 0; i--) {
                // 显示图标、添加 apps
                System.out.println(i);
                // The icon is resolved from the package name on every load and set on the item
                // from the stored list before that item is added.
                addapps.get(i).setIcon(ApplicationListPresent.getAppIconByPackageName(context, addapps.get(i).getPackageName()));
                apps.add(addapps.get(i));
            }
        }

    }

    /**
     * @desc : 移动圆点
     * @param position 移动到的位置
     */
    public final void updateIndicator(int position) {
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                // 选中时使用第一种背景图，不选中时使用第二种背景图
                indicators[i].setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                indicators[i].setBackgroundResource(R.drawable.viewpage_display);
            }
        }
    }

    /**
     * Shows a tip toast and launches the target app. It then starts AutoSendService from the
     * application context, passing the file under the key filepath.
     */
    public static void startAutoSend(String packageName, String audiopath) {
        ToastUtils.showToastRes(R.string.turn_up_tip);
        AppLaunchUtils.launchApp(packageName);
        Intent intent = new Intent(MainApplication.getApp().getBaseContext(), AutoSendService.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("filepath", audiopath);
        intent.putExtras(mBundle);
        BaseApplication.getInstance().startService(intent);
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
