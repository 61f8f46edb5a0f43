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
 * tab is drawn in the app's primary colour (teal), the others in grey, and a tap on a tab makes it
 * current and tells the {@link OnTabSelectListener}.
 */
public class BottomBar extends LinearLayout {

    /**
     * Fixed colours here; the library takes the active colour from the theme's colorPrimary unless
     * the XML sets one per tab.
     */
    private static final int ACTIVE_COLOR = Color.parseColor("#00796B");
    private static final int INACTIVE_COLOR = Color.parseColor("#757575");
    private static final int ELEVATION_DP = 8;

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentPosition = -1;
    private OnTabSelectListener onTabSelectListener;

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
                // A tap on the current tab does nothing here; the library tells its reselect
                // listener, which this stub lacks.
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
            listener.onTabSelected(getCurrentTab().getId());
        }
    }

    private void select(int position) {
        currentPosition = position;
        refreshColors();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(getCurrentTab().getId());
        }
    }

    private void refreshColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).showActive(i == currentPosition, ACTIVE_COLOR, INACTIVE_COLOR);
        }
    }
}
