/*
 * Lazily fetches the category list with an authenticated request and caches it in category.
 * getList returns the cached list, or returns null and starts a request when there is no list yet
 * or it is empty. That request's completion then runs onCategoryMissing or onListEmpty. request
 * replaces the cache only with a parsed response that has a list, and it calls its listener on
 * both success and failure.
 */
package voice.pack;

import com.mivivel.voice.business.ixrilio.IxriLioCategoryItem;
import android.content.Context;
import android.util.Log;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.ixrilio.IxriLioCategoryListItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import account.AccountStore;
import com.alibaba.fastjson.JSON;

public class IxmeLinCategories {
    public Context context;
    public IxriLioCategoryListItem category;
    public int page = 0;

    public IxmeLinCategories(Context context) {
        this.context = context;
    }

    public ArrayList<IxriLioCategoryItem> getList(){
        // Callers must handle null, since the data arrives later through the request.
        if(category == null || category.list == null) {
            request(new OnCompleteListener() {       // 请求数据后 自动填充数据
                @Override
                public void onFinish() {
                    onCategoryMissing();
                }
            });
            return null;
        } else if(category.list.size() == 0){
            request(new OnCompleteListener() {       // 请求数据后 自动填充数据
                @Override
                public void onFinish() {
                    onListEmpty();
                }
            });
            return null;
        }
        return category.list;
    }

    public void request(OnCompleteListener listener){

        Map<String, Object> params = new HashMap<>();
        // lid comes from the cached category, or 0 before the first successful response; pi is the
        // page field.
        params.put("lid", category != null?category.lid: 0);
        params.put("pcid", 0);
        params.put("pi",page);
        String url = NetWork.CATEGORY;
        Log.e("TAG", "request: " + url);
        NetWork.requestWithToken(url, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                IxriLioCategoryListItem category = JSON.parseObject(item.getData(),IxriLioCategoryListItem.class);
                Log.e("TAG", "onSuccess: "+ item.getData() );
                // A null parse or a missing list leaves the previous category in place.
                if(category != null  && category.list != null){
                    setCategory(category);
                }
                if(listener != null){
                    listener.onFinish();
                }
            }

            @Override
            public void onFailed(Exception exception) {
                // A failure whose message is exactly 401 logs the account out before the listener
                // runs.
                if(String.valueOf(401).equals(exception.getMessage())){
                    AccountStore.logout(null);
                }

                if(listener != null){
                    listener.onFinish();
                }
            }
        });
    }

    public void setListListener(ListListener listListener) {
    }

    private void setCategory(IxriLioCategoryListItem category){
        this.category = category;
    }

    public static void onListEmpty(){
    }

    public static void onCategoryMissing(){
    }

    public interface ListListener{
    }
}
