/*
 * Requests the user's invite code and stores it locally before handing the parsed list to the
 * subclass. The reply's data field is read only as a single JSON object, giving at most one
 * InviteCode. When parsing succeeds with error code 0 and an entry is present, the first code is
 * saved through InvitationCodeStore under requireAccount. Subclasses implement onSuccess. Parse
 * failures and thrown exceptions go to onError.
 */
package com.renvaza.credit.sdk.invite;

import android.content.Context;

import com.zendara.sdk.im.request2.ResponseData;
import com.renvaza.credit.sdk.InvitationCodeStore;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.InviteCode;
import com.renvaza.credit.sdk.request.BaseRequest;
import com.renvaza.credit.sdk.request.RequestParams;
import com.renvaza.credit.sdk.request.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class InviteCodeRequest extends BaseRequest {

	public InviteCodeRequest(Context context) {
		super(context);
	}

	@Override
	public Map<String, String> getBody() throws com.android.volley.AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", "YOUR_APP_ID");
		RequestParams.addCommonParams(context, params);
		// The check runs after the map is filled, so a missing cid makes getBody throw instead of
		// returning the params; the message includes the URL from getUrl.
		if (!hasCid()) {
			throw new com.android.volley.AuthFailureError("Controller precheck error when request to " + getUrl());
		}

		return params;
	}

	@Override
	public void onResponse(ResponseData response) {
		ApiResponse<InviteCode> responseData = new ApiResponse<InviteCode>(response.body) {

			@Override
			protected List<InviteCode> parseData(Object data) throws Exception {
				// A null data field yields null. Any non-object payload, such as a JSONArray,
				// yields an empty list, which skips the save below.
				ArrayList<InviteCode> list = null;
				if (data != null) {
					list = new ArrayList<InviteCode>();
					if (data instanceof JSONObject) {
						list.add(InviteCode.fromJson((JSONObject) data));
					}
				}
				return list;
			}
		};

		boolean ok = false;
		try {
			ok = responseData.parse();
			// A reply that parses with a nonzero errorCode still reaches onSuccess, but nothing is
			// saved.
			if (ok && responseData.errorCode == 0
					&& responseData.data != null
					&& responseData.data.size() > 0) {
				String inviteCode = responseData.data.get(0).code;
				InvitationCodeStore.saveCode(context, requireAccount, inviteCode);
			}
		} catch (Exception e) {
			onError(e);
			return;
		}

		if (ok) {
			onSuccess(responseData.data, response.headers);
		} else {
			onError(new Exception("Parse response failed:" + response.body));
		}
	}

	public abstract void onSuccess(List<InviteCode> inviteCodeList, Header[] headers);

	@Override
	public String getUrl() {
		return UrlBuilder.buildUrl(context, "/v1/invite/get_code");
	}
}
