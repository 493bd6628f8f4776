// Stand-in for the Facebook SDK's login button: a click starts a login (see LoginManager) for the
// fragment and permissions set on it.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private Fragment fragment;
    private List<String> readPermissions = new ArrayList<String>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a()) {
                    a(v);
                }
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public LoginManager getLoginManager() {
        return LoginManager.getInstance();
    }

    /** Whether a click is handled (by a(View)). */
    protected boolean a() {
        return true;
    }

    /** Click handling: logs in through the fragment set with setFragment. */
    protected void a(View v) {
        if (fragment != null) {
            getLoginManager().logInWithReadPermissions(fragment, readPermissions);
        }
    }
}
