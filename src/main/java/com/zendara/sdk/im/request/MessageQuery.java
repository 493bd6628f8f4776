/*
 * Validates message ids and id ranges, then queues requests on the shared request queue that mark
 * messages as read or fetch offline messages. Invalid input goes to handler.onError and nothing is
 * queued; valid input reaches the handler only through its success and error listeners.
 * queryMessagesExclusive turns exclusive bounds into inclusive ones and then relies on
 * queryMessages for the checks and the request. A null handler is allowed and means no result or
 * error is reported.
 */
package com.zendara.sdk.im.request;

import android.content.Context;

import com.android.volley.Response;
import com.zendara.sdk.im.RequestQueueHolder;
import com.zendara.sdk.im.handler.result.JsonResponseHandler;
import com.zendara.sdk.im.handler.result.ResultHandler;
import com.zendara.sdk.im.message.MarkMessageRequest;
import com.zendara.sdk.im.message.ReceiveMessageRequest;
import com.zendara.sdk.im.error.InvalidParamException;
import com.zendara.sdk.im.request2.SuccessListener;
import com.zendara.sdk.im.util.NumberUtils;

import java.util.List;

public class MessageQuery {

    private Context context = null;

    public MessageQuery(Context context) {
        this.context = context;
    }

    /**
     * 标记已读
     */
    public void markRead(List<String> messageIdList, JsonResponseHandler handler) {

        // A null or empty list is rejected before any id is checked.
        if (messageIdList == null || messageIdList.size() == 0) {
            if (handler != null) {
                handler.onError(new InvalidParamException(
                        "Invalid params :  no message to mark"));
            }
            return;
        }
        // The first id failing isNumeric aborts the whole call, so no id in the list is marked;
        // e.g. ["12","x","13"] reports "invalid msgid x".
        for (String id : messageIdList) {
            if (!NumberUtils.isNumeric(id)) {
                if (handler != null) {
                    handler.onError(new InvalidParamException(
                            "Invalid params :  invalid msgid " + id));
                }
                return;
            }
        }
        com.zendara.sdk.im.request2.SuccessListener successListener = null;
        if (handler != null) {
            successListener = handler.getSuccessListener();
        }
        Response.ErrorListener errorListener = null;
        if (handler != null) {
            errorListener = handler.getErrorListener();
        }

        // All ids go out in one request.
        MarkMessageRequest markRequest = new MarkMessageRequest(context,
                messageIdList, successListener, errorListener);

        // Add the request to the RequestQueue.
        RequestQueueHolder.getRequestQueue(context).add(markRequest);
    }

    /**
     * 请求离线消息
     *
     * @param minTid 最小的id，可以为null
     * @param maxTid 最大的id，可以为null
     * @param count  结果数量，必须大于0
     */
    public void queryMessages(String minTid, String maxTid, int count,
                              ResultHandler handler) {
        // All three checks run before reporting, and the error message shows all three values;
        // e.g. minTid "abc", maxTid null and count 5 give "Invalid params minMsgId=abc,
        // maxMsgId=null,limit=5".
        boolean ready = true;
        if (minTid != null) {
            if (!NumberUtils.isNumeric(minTid)) {
                ready = false;
            }
        }
        if (maxTid != null) {
            if (!NumberUtils.isNumeric(maxTid)) {
                ready = false;
            }
        }
        // count must be at least 1; no upper limit is checked, nor that minTid is below maxTid.
        if (count <= 0) {
            ready = false;
        }
        if (ready) {
            SuccessListener successListener = null;
            if (handler != null) {
                successListener = handler.getSuccessListener();
            }
            Response.ErrorListener errorListener = null;
            if (handler != null) {
                errorListener = handler.getErrorListener();
            }

            ReceiveMessageRequest receiveMessageRequest = new ReceiveMessageRequest(
                    context, minTid, maxTid, count, successListener,
                    errorListener);

            // Add the request to the RequestQueue.
            RequestQueueHolder.getRequestQueue(context).add(receiveMessageRequest);
        } else {
            if (handler != null) {
                handler.onError(new InvalidParamException(
                        "Invalid params minMsgId=" + minTid + ", maxMsgId="
                                + maxTid + ",limit=" + count));
            }
        }
    }

    /**
     * 其边界值不被包括在内的offline消息查询，其最大最小limit都是指minTid和maxTid被排除在外的
     *
     * @param minTid 取其(minTid+1)作为最小的id
     * @param maxTid 取其(maxTid-1)作为最大的id
     */
    public void queryMessagesExclusive(String minTid, String maxTid, int count,
                                       ResultHandler handler) {
        // e.g. minTid "100" and maxTid "200" become "101" and "199"; adjacent bounds such as "5"
        // and "6" become "6" and "5" and are passed on unchanged.
        if (minTid != null) {
            try {
                long t = Long.parseLong(minTid);
                minTid = String.valueOf(t + 1);
            } catch (Exception e) {
                // A parse failure passes the NumberFormatException itself to the handler, not an
                // InvalidParamException.
                if (handler != null) {
                    handler.onError(e);
                }
                return;
            }
        }
        if (maxTid != null) {
            try {
                // Long arithmetic wraps: a maxTid of "-9223372036854775808" becomes
                // "9223372036854775807".
                long t = Long.parseLong(maxTid);
                maxTid = String.valueOf(t - 1);
            } catch (Exception e) {
                if (handler != null) {
                    handler.onError(e);
                }
                return;
            }
        }
        queryMessages(minTid, maxTid, count, handler);
    }

}
