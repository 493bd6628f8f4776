/*
 * Update prompt that the back key cannot close, with a title, a message, one action button, a
 * close button and an optional image decoded from a file path. The image area stays hidden until
 * setImagePath shows its container and pads the close view. The decoded bitmap is kept in a field
 * so that recycleBitmap can free it once the dialog is done. Because back does not close the
 * dialog, the caller's close and button listeners decide when it goes away.
 */
package com.zendara.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.tools.locker.R;

public class UpdateDialog extends Dialog {

    TextView titleView;
    TextView messageView;
    TextView rightButton = null;
    View closeView = null;
    View closeButton = null;
    ImageView imageView = null;
    Bitmap bitmap = null;

    public UpdateDialog(Context context) {
        super(context, R.style.dialog);
        initViews();
    }

    private final void initViews() {
        setContentView(R.layout.update_dialog);
        titleView = (TextView) findViewById(R.id.update_dialog_title_tv);
        messageView = (TextView) findViewById(R.id.update_dialog_message);
        closeButton = findViewById(R.id.btn_close);
        rightButton = (TextView) findViewById(R.id.btn_right);
        imageView = (ImageView) findViewById(R.id.simple_dialog_imageview);
        closeView = findViewById(R.id.btn_close_view);
        setCancelable(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void setImagePath(String path) {
        // The file is decoded at full size. If decoding fails the bitmap is null, and the
        // container is still shown with no image in it.
        bitmap = BitmapFactory.decodeFile(path);
        findViewById(R.id.update_dialog_imageview_pare).setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
        Resources resources = getContext().getResources();
        final int closeBtnPadding = resources.getDimensionPixelSize(R.dimen.dialog_close_btn_padding);
        closeView.setPadding(0, closeBtnPadding, closeBtnPadding, 0);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setRightButton(int strId, View.OnClickListener onClick) {
        rightButton.setText(strId);
        rightButton.setOnClickListener(onClick);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void recycleBitmap() {
        // Acts only on a bitmap set by setImagePath that is not yet recycled, so repeated calls do
        // nothing.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }
}
