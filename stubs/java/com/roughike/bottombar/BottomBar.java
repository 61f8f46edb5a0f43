// Stand-in for the BottomBar library (com.roughike:bottom-bar), which no registry serves, written
// for this project: a bar of tabs built from an XML resource, one of them current.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A bar of tabs along the bottom of a screen. {@link #setItems(int)} builds the tabs from an XML
 * resource of the form
 * {@code <tabs><tab id="@+id/tab_x" title="@string/y" icon="@drawable/z"/>...</tabs>}; the current
 * tab is drawn in the theme's primary colour, the others in grey, and a tap on a tab makes it
 * current and tells the {@link OnTabSelectListener}.
 */
public class BottomBar extends LinearLayout {

    private static final int DEFAULT_ACTIVE_COLOR = Color.parseColor("#3F51B5");
    private static final int INACTIVE_COLOR = Color.parseColor("#757575");
    private static final int ELEVATION_DP = 8;

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentPosition = -1;
    private OnTabSelectListener onTabSelectListener;
    private final int activeColor;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(ELEVATION_DP * getResources().getDisplayMetrics().density);
        }
        activeColor = resolvePrimaryColor(context);
    }

    /**
     * Replaces the tabs with those of the XML resource {@code xmlRes}, in order, and makes the
     * first one current.
     */
    public void setItems(int xmlRes) {
        removeAllViews();
        tabs.clear();
        currentPosition = -1;
        Resources res = getResources();
        XmlResourceParser parser = res.getXml(xmlRes);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read the tabs resource " + xmlRes, e);
        } finally {
            parser.close();
        }
        if (!tabs.isEmpty()) {
            currentPosition = 0;
        }
        refreshColors();
    }

    private void addTab(XmlResourceParser parser) {
        Context context = getContext();
        int id = parser.getAttributeResourceValue(null, "id", 0);
        if (id == 0) {
            id = View.generateViewId();
        }
        String title;
        int titleRes = parser.getAttributeResourceValue(null, "title", 0);
        if (titleRes != 0) {
            title = context.getString(titleRes);
        } else {
            title = parser.getAttributeValue(null, "title");
        }
        Drawable icon = null;
        int iconRes = parser.getAttributeResourceValue(null, "icon", 0);
        if (iconRes != 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                icon = context.getDrawable(iconRes);
            } else {
                icon = getResources().getDrawable(iconRes);
            }
            if (icon != null) {
                icon = icon.mutate();
            }
        }
        final BottomBarTab tab = new BottomBarTab(context, id, title, icon);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = tabs.indexOf(tab);
                if (position >= 0 && position != currentPosition) {
                    select(position);
                }
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The tab at {@code position}, counting from 0 on the left. */
    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    /** The current tab, or null before any tabs are set. */
    public BottomBarTab getCurrentTab() {
        return currentPosition < 0 ? null : tabs.get(currentPosition);
    }

    /** The tab whose id is {@code id}, or null if there is none. */
    public BottomBarTab getTabWithId(int id) {
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == id) {
                return tab;
            }
        }
        return null;
    }

    /** The id of the current tab, or 0 before any tabs are set. */
    public int getCurrentTabId() {
        BottomBarTab tab = getCurrentTab();
        return tab == null ? 0 : tab.getId();
    }

    /** Makes the tab with id {@code id} current and tells the listener; an unknown id does nothing. */
    public void selectTabWithId(int id) {
        BottomBarTab tab = getTabWithId(id);
        if (tab != null) {
            select(tabs.indexOf(tab));
        }
    }

    /** Sets the listener told of each newly current tab, and tells it the current tab at once. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentPosition >= 0) {
            listener.onTabSelected(getCurrentTabId());
        }
    }

    private void select(int position) {
        currentPosition = position;
        refreshColors();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(getCurrentTabId());
        }
    }

    private void refreshColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).showActive(i == currentPosition, activeColor, INACTIVE_COLOR);
        }
    }

    /**
     * The theme's primary colour (else its accent colour) for the current tab, unless it is too
     * light to show on the bar.
     */
    private static int resolvePrimaryColor(Context context) {
        String[] names = {"colorPrimary", "colorAccent"};
        int[] platformAttrs = Build.VERSION.SDK_INT >= 21
                ? new int[]{android.R.attr.colorPrimary, android.R.attr.colorAccent}
                : new int[]{0, 0};
        for (int i = 0; i < names.length; i++) {
            int appAttr = context.getResources().getIdentifier(names[i], "attr", context.getPackageName());
            Integer color = resolveColor(context, appAttr);
            if (color == null) {
                color = resolveColor(context, platformAttrs[i]);
            }
            if (color != null && !isTooLight(color)) {
                return color;
            }
        }
        return DEFAULT_ACTIVE_COLOR;
    }

    private static Integer resolveColor(Context context, int attr) {
        if (attr == 0) {
            return null;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return null;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            try {
                return context.getResources().getColor(value.resourceId);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean isTooLight(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255.0;
        return luminance > 0.8 || Color.alpha(color) < 0x80;
    }
}
