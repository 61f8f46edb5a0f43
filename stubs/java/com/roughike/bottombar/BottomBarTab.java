// Stand-in for the BottomBar library (com.roughike:bottom-bar), which no registry serves, written
// for this project: one tab of the bar, an icon above a title.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a {@link BottomBar}: an icon above a title. Its view id is the tab id; the bar it
 * belongs to colours the current tab and makes a tap select it.
 */
public class BottomBarTab extends LinearLayout {

    private static final int ICON_DP = 24;
    private static final int MIN_HEIGHT_DP = 56;
    private static final float ACTIVE_TITLE_SP = 14f;
    private static final float INACTIVE_TITLE_SP = 12f;
    private static final float INACTIVE_ALPHA = 0.6f;

    private final ImageView iconView;
    private final TextView titleView;

    BottomBarTab(Context context, int id, String title, Drawable icon) {
        super(context);
        setId(id);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(MIN_HEIGHT_DP * density));
        int padH = Math.round(4 * density);
        int padV = Math.round(6 * density);
        setPadding(padH, padV, padH, padV);

        TypedValue ripple = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)
                && ripple.resourceId != 0) {
            setBackgroundResource(ripple.resourceId);
        }

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageDrawable(icon);
        int iconPx = Math.round(ICON_DP * density);
        addView(iconView, new LayoutParams(iconPx, iconPx));

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Math.round(2 * density);
        addView(titleView, titleParams);
    }

    /** Sets the text under the icon. */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Colours the tab as the current one or as an inactive one. */
    void showActive(boolean active, int activeColor, int inactiveColor) {
        int color = active ? activeColor : inactiveColor;
        float alpha = active ? 1f : INACTIVE_ALPHA;
        iconView.setColorFilter(color);
        iconView.setAlpha(alpha);
        titleView.setTextColor(ColorStateList.valueOf(color));
        titleView.setAlpha(alpha);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, active ? ACTIVE_TITLE_SP : INACTIVE_TITLE_SP);
        setSelected(active);
    }
}
