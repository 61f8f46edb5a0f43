/*
 * Shows an inline error or empty-state panel inside a container layout that the caller supplies,
 * and reports retry taps back through a callback. show inflates the error layout, fills in the
 * header and message, picks the image and the retry-button visibility from the type code, wraps
 * the result in a centered full-size layout, appends that to the container and makes the container
 * visible. remove hides the container again. The attendance screen passes its root layout and
 * itself as the callback.
 */
package support;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.omar.R;

public class Warning {
    Activity activity;
    LinearLayout linearLayout;
    callback retry;

    /**
     * Implemented by the screen that owns the panel, and called when the retry text is tapped.
     */
    public interface callback {
        void retry();
    }

    public Warning(Activity activity_init, LinearLayout layout, callback retry_init) {
        activity = activity_init;
        linearLayout = layout;
        retry = retry_init;
    }

    public void show(String header, String message, int type) {
        Log.e("warning", "called");
        LinearLayout newLinear = new LinearLayout(activity);
        newLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        newLinear.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        View v = LayoutInflater.from(activity).inflate(R.layout.error, null);
        TextView header_view = (TextView) v.findViewById(R.id.warning_header);

        ImageView dynamicImageView = (ImageView)v. findViewById(R.id.dynamicImageView);
        header_view.setText(header);
        TextView message_view = (TextView) v.findViewById(R.id.warning_message);
        message_view.setText(message);
        TextView retry_button = (TextView) v.findViewById(R.id.retry);
        // Type 1 is the no-data case: the retry button is hidden and the no-data image is used.
        // Any other value, such as 2 for a network failure, keeps the button and shows the
        // no-network image.
        if (type == 1) {
            //  no result view
            retry_button.setVisibility(View.GONE);
            // Activity.getDrawable(int) needs API 21, so on older devices the image defined in the
            // layout is left as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dynamicImageView.setImageDrawable(activity.getDrawable(R.drawable.nodata));
                dynamicImageView.setMaxHeight(130);
                dynamicImageView.setMaxWidth(130);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dynamicImageView.setImageDrawable(activity.getDrawable(R.drawable.nonetwrk));
                dynamicImageView.setMaxHeight(130);
                dynamicImageView.setMaxWidth(130);
            }
        }
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry.retry();
            }
        });
        newLinear.addView(v);
        // Each call appends a new panel to the container.
        linearLayout.addView(newLinear);
        linearLayout.setVisibility(View.VISIBLE);


    }

    public void remove() {
        // Only the visibility changes; the panels added by show stay in the container.
        linearLayout.setVisibility(View.GONE);
    }

}
