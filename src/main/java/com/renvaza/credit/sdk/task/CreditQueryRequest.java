/*
 * Queries the user's credit balance and stores it locally. The reply's data may be a JSON array or
 * a single object, and only the first entry is used. When parsing succeeds with error code 0, a
 * non-negative totalCredit is saved through CreditUtil and the account-changed flag is cleared.
 * The full ApiResponse then goes to the subclass's onSuccess. Parse failures and exceptions go to
 * onError.
 */
package com.renvaza.credit.sdk.task;

import android.content.Context;

import com.zendara.sdk.im.request2.ResponseData;
import com.renvaza.credit.sdk.AccountChangeNotifier;
import com.renvaza.credit.sdk.CreditUtil;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.request.BaseRequest;
import com.renvaza.credit.sdk.request.RequestParams;
import com.renvaza.credit.sdk.request.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CreditQueryRequest extends BaseRequest {

	public CreditQueryRequest(Context context) {
		super(context);
	}

	@Override
	public Map<String, String> getBody() throws com.android.volley.AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", "YOUR_APP_ID");
		RequestParams.addCommonParams(context, params);
		// The common params are added before this check, and a missing cid stops getBody with an
		// AuthFailureError.
		if (!hasCid()) {
			throw new com.android.volley.AuthFailureError("Controller precheck error when request to " + getUrl());
		}

		return params;
	}

	@Override
	public void onResponse(ResponseData response) {
		ApiResponse<CreditInfo> responseData = new ApiResponse<CreditInfo>(response.body) {

			@Override
			protected List<CreditInfo> parseData(Object data) throws Exception {
				// A null data field returns null, an array gives one CreditInfo per element, and
				// any other type gives an empty list.
				ArrayList<CreditInfo> list = null;
				if (data != null) {
					list = new ArrayList<CreditInfo>();
					if (data instanceof JSONArray) {
						JSONArray array = (JSONArray) data;
						for (int i = 0; i < array.length(); i++) {
							list.add(CreditInfo.fromJson(array.getJSONObject(i)));
						}
					} else if (data instanceof JSONObject) {
						list.add(CreditInfo.fromJson((JSONObject) data));
					}
				}
				return list;
			}

		};

		boolean ok = false;
		try {
			ok = responseData.parse();
			// A successful parse with a nonzero errorCode skips every local update but still calls
			// onSuccess.
			if (ok && responseData.errorCode == 0) {
				if (responseData.data != null && responseData.data.size() > 0) {
					CreditInfo creditInfo = responseData.data.get(0);
					// For example, totalCredit 0 is stored, while -1 leaves the previously stored
					// credit as it is.
					if (creditInfo.totalCredit >= 0) {
						CreditUtil.setCredit(context, creditInfo.totalCredit);
					}
				}
				// This is cleared even when data is empty and no credit was stored.
				AccountChangeNotifier.clearAccountChanged(context);
			}
		} catch (Exception e) {
			// The return keeps onSuccess or the parse-failure onError from also running after an
			// exception.
			onError(e);
			return;
		}

		if (ok) {
			onSuccess(responseData, response.headers);
		} else {
			onError(new Exception("Parse response failed:" + response.body));
		}
	}

	public abstract void onSuccess(ApiResponse<CreditInfo> responseEntity, Header[] headers);

	@Override
	public String getUrl() {
		return UrlBuilder.buildUrl(context, "/v1/credit/get_credit");
	}
}
