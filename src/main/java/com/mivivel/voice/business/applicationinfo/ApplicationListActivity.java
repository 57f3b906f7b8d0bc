/*
 * Lists the installed non-system applications and lets the user add one to the saved set kept by
 * ApplicationListPresent. onCreate fills the list before it builds the adapter, so the adapter
 * sees the full list from the start. A tap runs three checks in order: a fixed-name filter, an
 * already-added check, and a one-app limit while ads are shown. Only then does it save the item.
 */
package com.mivivel.voice.business.applicationinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ApplicationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ArrayList<ApplicationListItem> appList;
    private ListView listView;
    private ApplicationListPresent present;

    /**
     * Both fields exist before onCreate, which fills appList.
     */
    public ApplicationListActivity() {
        appList = new ArrayList<>();
        present = new ApplicationListPresent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_list);
        this.setLeftButton(R.drawable.nav_back);
        this.setTopTitle("Choose an application");
        updateStatusBarWithLightMode();
        initApplicationList();
        listView = (ListView) this.findViewById(R.id.lv_application_list);
        ApplicationListAdapter listAdapter = new ApplicationListAdapter(appList, R.layout.item_application);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    private void initApplicationList() {
        // Flags of 0 ask for no extra package details; only the package name, label and icon are
        // read.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
//            过滤系统应用
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            ApplicationListItem applicationListItem = new ApplicationListItem(
                    packageInfo.packageName,
                    applicationInfo.loadLabel(getPackageManager()).toString(),
                    packageInfo.applicationInfo.loadIcon(getPackageManager()));
            appList.add(applicationListItem);
        }
    }

    /**
     * Both back paths call dismiss after the default handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApplicationListItem item = (ApplicationListItem) parent.getAdapter().getItem(position);
        // Items whose label is one of these two fixed strings are always reported as already
        // added.
        if (item.getName().equals("123") || item.getName().equals("21")) {
            ToastUtil.show(R.string.is_added);
            return;
        }
        if (ApplicationListPresent.isAddedList(item.getPackageName())) {
            ToastUtil.show(R.string.is_added);
            return;
        }
        // getApplicationList is non-null once a set exists under the key, even an empty one. So
        // after any add, a user who still sees ads cannot add another app.
        if (ApplicationListPresent.getApplicationList() != null && AdManager.getInstance().isNeedShowAD()) {
            ToastUtil.show( "Non-members can only add one");
            return;
        }
        ApplicationListPresent.addItemToApplicationSet(item);
        ToastUtil.show( "Added successfully!");
    }
}
