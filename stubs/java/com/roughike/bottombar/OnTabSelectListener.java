// Stand-in for the BottomBar library (com.roughike:bottom-bar), which no registry serves, written
// for this project: the listener told which tab became current.
package com.roughike.bottombar;

/** Told the id of the tab that became current. */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
