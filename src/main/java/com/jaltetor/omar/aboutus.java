package com.jaltetor.omar;

import support.AppConstants;

/**
 * The page about the school app, shown from the settings tab like the help pages.
 */
public class aboutus extends help {

    /**
     * Only the title and the loaded page differ from the help screen.
     */
    @Override
    protected int pageTitle() {
        return R.string.about_us;
    }

    @Override
    protected String pageLink() {
        return AppConstants.ABOUT_US;
    }
}
