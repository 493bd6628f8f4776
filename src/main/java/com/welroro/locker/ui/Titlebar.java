/*
 * Title bar view that inflates its own layout and configures the title, background, back button,
 * divider and an optional right-hand button from styled XML attributes. The constructor reads the
 * attributes by position, and the setters let code change each part afterwards. The right button
 * holds text or an image: setRightBtnText and setRightBtnDrawable each reveal the button area,
 * show one child and hide the other.
 */
package com.welroro.locker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.tools.locker.R;
import com.zendara.tools.locker.ResourceIds;

public class Titlebar extends LinearLayout {
    private TextView titleView;
    
    private ImageView backIcon;
    private View backButton;
    
    private LinearLayout titleLayout;
    
    private TextView rightBtnText;
    private ImageView rightBtnImage;
    private ViewGroup rightBtnLayout;
    
    public Titlebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public Titlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Values are read by position in this attribute array: 0 title, 1 title color, 2
        // background color, 3 background drawable, 4 right button drawable or text, 5 back icon, 6
        // back icon tint, 7 hide back button, 8 hide divider.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
            ResourceIds.Styleable.Titlebar, defStyle, 0);
        
        inflate(getContext(), R.layout.title_bar, this);
        
        titleView = (TextView) findViewById(R.id.title);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        backButton = findViewById(R.id.back);
        titleLayout = (LinearLayout) findViewById(R.id.titlebar_layout);
        
        rightBtnText = (TextView) findViewById(R.id.right_btn_textview);
        rightBtnLayout = (ViewGroup) findViewById(R.id.right_btn_layout);
        rightBtnImage = (ImageView) findViewById(R.id.right_btn_imageview);

        final String titleText = typedArray.getString(0);
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        } else {
            // INVISIBLE keeps the title's space in the layout, and setTitle later makes it visible
            // again.
            titleView.setVisibility(View.INVISIBLE);
        }
        
        titleView.setTextColor(typedArray.getColor(1, context.getResources().getColor(R.color.title)));
        titleLayout.setBackgroundColor(typedArray.getColor(2, context.getResources()
            .getColor(R.color.white)));
        
        // A background drawable, when given, replaces the color set just above.
        Drawable bd = typedArray.getDrawable(3);
        if (bd != null) {
            titleLayout.setBackgroundDrawable(bd);
        }
        
        // SRC_ATOP tints only the icon's opaque pixels; the default tint is the purple color.
        backIcon.setColorFilter(typedArray.getColor(6, context.getResources()
            .getColor(R.color.purple)), PorterDuff.Mode.SRC_ATOP);
        
        // When attribute 7 is true the back button is hidden but keeps its space.
        backButton.setVisibility(typedArray.getBoolean(7, false) ? View.INVISIBLE : View.VISIBLE);
        
        boolean hideDivider = typedArray.getBoolean(8, false);
        findViewById(R.id.title_divider).setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        
        // Only a positive resource id replaces the layout's default icon.
        int resId = typedArray.getResourceId(5, 0);
        if (resId > 0) {
            backIcon.setImageResource(resId);
        }
        
        Drawable rightbtnDrawable = null;

        // Any exception from reading attribute 4 as a drawable is ignored, so the value is then
        // tried as text.
        try {
            rightbtnDrawable = typedArray.getDrawable(4);
        } catch (Exception e) {
            
        }

        // A drawable takes precedence, then text; with neither, the button area is made invisible.
        if (rightbtnDrawable == null) {
            final String rightbtnString = typedArray.getString(4);
            if (rightbtnString == null) {
                setRightBtnVisible(false);
            } else {
                setRightBtnText(rightbtnString);
            }
        } else {
            setRightBtnDrawable(rightbtnDrawable);
        }
        
        // Must follow the last typedArray read, since a recycled TypedArray may not be read again.
        typedArray.recycle();
    }
    
    public void setTitleBackgroundDrawable(Drawable d) {
        titleLayout.setBackgroundDrawable(d);
    }
    
    public void setSettingEnable(boolean isEnable) {
        rightBtnLayout.setEnabled(isEnable);
    }
    
    public void setSingleLineFlag(boolean flag) {
        try {
            if (flag && titleView != null) {
                titleView.setSingleLine(true);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
            }
        } catch (Exception e) {
        }
    }
    
    public void setBackIconVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * Always makes the title visible, undoing the INVISIBLE state set when the XML title was
     * empty.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }
    
    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }
    
    public void setTitleVisible(int visibility) {
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
    }
    
    public void setBackIcon(int resId) {
        if (backIcon != null) {
            backIcon.setImageResource(resId);
        }
    }
    
    public void setBackIconColorFilter(int color) {
        if (backIcon != null) {
            // ImageView's single-argument setColorFilter uses SRC_ATOP, matching the tint applied
            // in the constructor.
            backIcon.setColorFilter(color);
        }
    }
    
    @Override
    public void setBackgroundColor(int color) {
        // Overridden so the color goes to the inner title layout rather than to this view itself.
        if (titleLayout != null) {
            titleLayout.setBackgroundColor(color);
        }
    }
    
    public void setRightBtnText(CharSequence text) {
        setRightBtnVisible(true);
        
        rightBtnText.setText(text);
        rightBtnText.setVisibility(View.VISIBLE);
        rightBtnImage.setVisibility(View.GONE);
    }
    
    public void setRightBtnDrawable(Drawable drawable) {
        setRightBtnVisible(true);
        
        rightBtnImage.setImageDrawable(drawable);
        rightBtnText.setVisibility(View.GONE);
        rightBtnImage.setVisibility(View.VISIBLE);
    }
    
    public void setRightBtnVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        rightBtnLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * One color goes to both children, so it holds whichever of text or image is shown later.
     */
    public void setRightBtnBtnColorFilter(int color) {
        rightBtnText.setTextColor(color);
        rightBtnImage.setColorFilter(color);
    }
}
