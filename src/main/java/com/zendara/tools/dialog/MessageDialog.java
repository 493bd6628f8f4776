/*
 * Message dialog with a title, a message, a left and a right button and a close view, bound by
 * fixed ids from either the default layout or one the caller passes, and exposed as protected
 * fields for subclasses. Callers set the texts by resource id and attach click listeners to the
 * two buttons, which do not dismiss the dialog by themselves.
 */
package com.zendara.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendara.tools.locker.R;

public class MessageDialog extends Dialog {

    protected View layoutView;
    protected TextView leftButton = null;
    protected TextView rightButton = null;
    protected View closeButton = null;
    protected TextView titleView;
    protected TextView messageView;

    public MessageDialog(Context context){ this(context, R.layout.custom_dialog);}

    public MessageDialog(Context context,int layoutid) {
        super(context, R.style.dialog);
        // A custom layout must contain these ids, because any id it lacks leaves the matching
        // field null. The setters that use that field then throw, except setTitle(int), which
        // skips a missing title.
        setContentView(layoutid);

        layoutView = this.findViewById(R.id.dialog_layout);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        rightButton = (TextView) findViewById(R.id.btn_right);
        leftButton = (TextView) findViewById(R.id.btn_left);
        closeButton = findViewById(R.id.btn_close);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setMessage(int strId) {
        messageView.setText(strId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        if(titleView!=null) {
            titleView.setText(titleId);
        }
    }

    public void setRightButton(int strId, View.OnClickListener onClick) {
        rightButton.setText(strId);
        rightButton.setOnClickListener(onClick);
    }

    public void setLeftButton(int strId, View.OnClickListener onClick) {
        leftButton.setText(strId);
        leftButton.setOnClickListener(onClick);
    }
}
