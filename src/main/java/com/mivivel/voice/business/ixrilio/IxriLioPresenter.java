/*
 * Loads the category list used for tab titles and caches it in categoryListItem. getList and
 * getCategoryNameList read that cache and call request when it is missing; request posts lid, pcid
 * and pi to the category endpoint, stores the parsed response only when it has a list, and then
 * runs the caller's callback on success or failure. A failure whose message is 401 resets account
 * data.
 */
package com.mivivel.voice.business.ixrilio;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IxriLioPresenter implements BasePresenter {

    private Context context;
    private int pageIndex = 0;
    private OnGetNameListListener listListener;
    private List<String> categoryTitleList;
    private IxriLioCategoryListItem categoryListItem;

    public IxriLioPresenter(Context context) {
        this.context = context;
    }

    /**
     * Builds the title list only once, and later calls keep it even after categoryListItem is
     * replaced. Nothing is built until a response has set categoryListItem. Null categories are
     * skipped, so a title's index can differ from its category's index.
     */
    public void addItem() {
        if (categoryTitleList == null && categoryListItem != null) {
            categoryTitleList = new ArrayList<>();
            for (int i = 0; i < categoryListItem.list.size(); i++) {
                IxriLioCategoryItem category = categoryListItem.list.get(i);
                if (category != null) categoryTitleList.add(category.title);
            }
        }
    }

    public IxriLioCategoryItem getCategoryItem(int position) {
        return categoryListItem.list.get(position);
    }

    /**
     * With nothing cached, the titles are built by addItem inside request's callback, so this
     * return holds them only if that callback has already run; otherwise it is null and a later
     * call returns the list.
     */
    public List<String> getCategoryNameList() {
        if (categoryListItem == null) {
            request(this::addItem);
        }
        else addItem();
        return categoryTitleList;
    }

    /**
     * Null is returned both when nothing is cached and when the cached list is empty, and each
     * such call starts a new request, so callers keep refetching until a non-empty list is stored.
     */
    public ArrayList<IxriLioCategoryItem> getList() {
        if (categoryListItem == null || categoryListItem.list == null) {
            request(() -> {});
            return null;
        }
        if (categoryListItem.list.size() == 0) {
            request(() -> {});
            return null;
        }

        return categoryListItem.list;
    }

    public void lastPage() {
        pageIndex--;
    }

    public void nextPage() {
        pageIndex++;
    }

    public void request(BasePresenter.OnUpdateDataCallback callBack) {
        Map<String, Object> params = new HashMap<>();
        // lid comes from the last stored response, 0 before any; pcid is fixed at 0 here, while
        // the anchor presenter sends a category id; pi follows lastPage and nextPage.
        params.put("lid", categoryListItem != null ? categoryListItem.lid : 0);
        params.put("pcid", 0);
        params.put("pi", pageIndex);

        String reqUrl = NetWork.CATEGORY;
        Log.e("TAG", "request: " + reqUrl);
        NetWork.requestWithToken(reqUrl, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                IxriLioCategoryListItem item = JSON.parseObject(result.getData(), IxriLioCategoryListItem.class);

                Log.e("TAG", "onSuccess: " + result.getData());
                // A response without a list keeps the previous categoryListItem, yet the callback
                // below still runs, so it does not mean new data arrived.
                if (item != null && item.list != null) {
                    categoryListItem = item;
                }

                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage()))
                    AccountManager.resetAccountData(null);

                if (callBack != null)
                    callBack.onFinish();
            }
        });
    }

    public void setListListener(OnGetNameListListener listListener) {
        this.listListener = listListener;
    }

    public interface OnGetNameListListener {
        void OnGetIt(List<String> list, ArrayList<IxriLioCategoryItem> ixmeLinSceneItems);
    }
}
