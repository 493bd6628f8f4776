/*
 * Inflates the network-error layout into this frame. A tap on its network_error_view child becomes
 * one onRefresh call on the listener given to setRefreshBtnClickListener, and does nothing when no
 * listener is set.
 */
package com.welroro.locker.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zendara.tools.locker.R;

/**
 * 网络异常布局，点击后触发刷新回调
 */
public class NetworkLinkErrorView extends FrameLayout implements View.OnClickListener{
	private OnRefreshClickListener mRefreshListener;
	
	public void setRefreshBtnClickListener(OnRefreshClickListener listener) {
		this.mRefreshListener = listener;
	}
	
	public NetworkLinkErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_HARDWARE, null);
		initView(context,attrs);
	}
	
	protected void initView(Context context,AttributeSet attrs){		
		LayoutInflater
		.from(context)
		.inflate(R.layout.network_link_error, this);

		findViewById(R.id.network_error_view).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(null==v) return;		
		// Only the network_error_view id is handled; clicks from any other view fall through the
		// switch.
		switch(v.getId()){
		case R.id.network_error_view:
			if(mRefreshListener!=null){
				mRefreshListener.onRefresh();
			}
			break;
		}
	}
	
	public interface OnRefreshClickListener {
        void onRefresh();
    }
}
