package mailbox;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager whose scrolling can be switched off, e.g. while its list is being
 * reloaded. The context may be null: the manager does not use it.
 */
public class customLinear_layout extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public customLinear_layout(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must allow it. Disabling here stops vertical scrolling, while enabling only
        // restores what the base manager permits.
        return isScrollEnabled && super.canScrollVertically();
    }
}
