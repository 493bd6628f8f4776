/*
 * Base for request controllers: stores the context and, on send, passes itself to NetworkHelper
 * with its URL. The session path is used only while requireAccount is true; when no account exists
 * the flag is cleared and nothing here sets it back.
 */
package com.renvaza.credit.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import com.zendara.sdk.im.api.account.ImLogoutTask;
import com.renvaza.credit.sdk.cid.CidManager;

import java.util.Collections;
import java.util.Map;

public abstract class BaseRequest implements RequestController {
    protected Context context = null;
    protected boolean requireAccount = true;

    public BaseRequest(Context context) {
        this.context = context;
    }

    public boolean hasCid() {
        // Only null counts as missing here, so an empty id passes.
        return CidManager.getCid(this.context) != null;
    }

    @Override
    public Map<String, String> getParams() {
        return Collections.EMPTY_MAP;
    }

    public void send() {
        if (new ImLogoutTask(this.context).getAccount() == null) {
            this.requireAccount = false;
        }
        if (TextUtils.isEmpty(getUrl())) {
            throw new RuntimeException("Request url is empty!");
        }
        NetworkHelper.execute(this.context, this, getUrl(), this.requireAccount);
    }
}
