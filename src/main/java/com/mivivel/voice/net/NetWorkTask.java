/*
 * Runs one request as a TaskStatus job through NetworkUtils2 and delivers the outcome to
 * handleCallback as a BaseItem. The chosen constructor sets the mode: multipart upload or posting
 * a body string. On success, the response envelope is parsed, its data field is decrypted with the
 * shared key and parsed again into the BaseItem passed on. Failures and decrypt errors become
 * BaseItems with an error code instead of exceptions.
 */
package com.mivivel.voice.net;

import com.alibaba.fastjson.JSON;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.DesCryptoUtils;
import com.mivivel.voice.utils.NetworkUtils2;

import params.MultipartBuilder;

public class NetWorkTask extends TaskStatus {

    /**
     * Set only by the multipart constructor. execute reads it to choose getRequest or postRequest.
     */
    private boolean isUpload;
    private String url;
    /**
     * Authorization value "<type> <token>", or null when NetWork.request sends without a token.
     */
    private String header;
    private String formBody;
    private MultipartBuilder httpParams;

    public NetWorkTask(String fileUrl, String header, MultipartBuilder httpParams) {
        this.url = fileUrl;
        this.httpParams = httpParams;
        this.header = header;
        isUpload = true;
    }

    public NetWorkTask(String url, String header, String data) {
        this.url = url;
        this.formBody = data;
        this.header = header;
    }

    /**
     * On failure, the code goes into error and the message into data, not into message.
     */
    private NetWorkInterface getCallBack() {
        return new NetWorkInterface() {
            @Override
            public void onFailed(int error, String message) {
                BaseItem item = new BaseItem();
                item.setError(error);
                item.setData(message);
                handleCallback(item);
            }

            @Override
            public void onSuccess(String data) {
                // The outer envelope carries the encrypted payload in its data field. If it does
                // not parse, an empty BaseItem is delivered without the -1 marker.
                BaseItem item = JSON.parseObject(data, BaseItem.class);
                if(item == null){
                    handleCallback(new BaseItem());
                    return;
                }
                try {
                    // The decrypted text is parsed as a second BaseItem. A null result or any
                    // decrypt or parse exception becomes error -1 with empty data and the
                    // no_network text.
                    item = JSON.parseObject(
                            DesCryptoUtils.decrypt(item.getData(), DesCryptoUtils.getKey()),
                            BaseItem.class
                    );
                    if(item !=null){
                        handleCallback(item);
                    }else{
                        item = new BaseItem();
                        item.setError(-1);
                        item.setData("");
                        item.setMessage(MainApplication.getInstance().getString(R.string.no_network));
                        handleCallback(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseItem failed = new BaseItem();
                    failed.setError(-1);
                    failed.setData("");
                    failed.setMessage(MainApplication.getInstance().getString(R.string.no_network));
                    handleCallback(failed);
                }
            }
        };
    }

    @Override
    public void execute() throws Exception {
        if (isUpload) {
            NetworkUtils2.getRequest(url, header, httpParams, getCallBack());
        } else {
            NetworkUtils2.postRequest(url, header, formBody, getCallBack());
        }
    }
}
