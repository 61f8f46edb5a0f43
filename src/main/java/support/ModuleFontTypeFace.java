/*
 * A second font set of the same form: each getter builds a new Typeface from the held activity's
 * assets on every call, and the subheader and tag getters load the same file.
 */
package support;

import android.app.Activity;
import android.graphics.Typeface;

public class ModuleFontTypeFace {
    Activity activity;
    public ModuleFontTypeFace(Activity current_activity)
    {
        activity = current_activity;
    }
    public Typeface getHeaderTypeface()
    {
        return Typeface.createFromAsset(activity.getAssets(), "fonts/Abel-Regular.ttf");
    }

    public Typeface getSubheaderTypeface()
    {
        return Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.regular.ttf");

    }
    public Typeface getDescriptionTypeface()
    {
    return Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        }
    public Typeface getTagTypeface()
    {
        return Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.regular.ttf");
    }
}
