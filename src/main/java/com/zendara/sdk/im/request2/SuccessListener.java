/*
 * Callback for a successful response of type T, with its extras.
 */
package com.zendara.sdk.im.request2;

import android.os.Bundle;

public interface SuccessListener<T> {
	void onSuccess(T response, Bundle extras);
}
