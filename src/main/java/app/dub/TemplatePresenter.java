/*
 * Fetches dub template categories through NetWork.requestWithToken and keeps the parsed list in
 * templates, which getTemplates returns. templateCategories parses the response data as JSON,
 * reads its "list" array as DubTempBean items and then calls onFinish. view and errorHandler are
 * set once in the constructor. defaultName is a fixed string that nothing here reads.
 */
package app.dub;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.dub.bean.DubTempBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;

public class TemplatePresenter {

    public RxPermissions view;
    public List<DubTempBean> templates;

    public String defaultName = "测试";

    public RxErrorHandler errorHandler;

    public TemplatePresenter(Context context, RxPermissions solneViaView) {
        this.errorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean networkError = t instanceof UnknownHostException;
                    }
                }).build();
        this.view = solneViaView;
    }

    /**
     * Returns the stored list itself, not a copy, when it has items; null or empty gives a new
     * empty list on each call, which is not stored.
     */
    public List<DubTempBean> getTemplates() {
        if (templates != null && templates.size() > 0) {
            return templates;
        } else {
            return new ArrayList<>();
        }
    }

    public void templateCategories(final OnCompleteListener listener) {
        // Sends an empty body. Null or empty response data leaves templates as it was but still
        // calls onFinish.
        NetWork.requestWithToken(NetWork.TEMPLATE_CATEGORIES, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseBean) {
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getData())) {
                    JSONObject jsonNodes = JSON.parseObject(baseBean.getData());
                    templates = new ArrayList<>();
                    templates = JSON.parseArray(jsonNodes.getString("list"), DubTempBean.class);
                }
                listener.onFinish();
            }

            // Failures leave templates as they were and still call the listener.
            @Override
            public void onFailed(Exception e) {
                listener.onFinish();
            }
        });
    }
}
