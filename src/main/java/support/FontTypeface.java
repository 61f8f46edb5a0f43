/*
 * Loads font files from the app's assets as Typeface objects for one activity, with one getter per
 * text role. Each call reads the asset again through Typeface.createFromAsset rather than caching
 * it, so a caller that needs the same font repeatedly can keep the returned object.
 */
package support;

import android.app.Activity;
import android.graphics.Typeface;

public class FontTypeface {
    /**
     * Only its asset manager is used.
     */
    Activity activity;
    public FontTypeface(Activity current_activity)
    {
        activity = current_activity;
    }
    public Typeface getHeaderTypeface()
    {
        return Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.semibold.ttf");
    }

    public Typeface getSubheaderTypeface()
    {
        return Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.light.ttf");
    }
    public Typeface getDescriptionTypeface()
    {

    return Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
    }
    public Typeface getTagTypeface()
    {

        return Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.regular.ttf");
    }
    public Typeface getItalicTypeface()
    {
        return Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.italic.ttf");
    }
}
