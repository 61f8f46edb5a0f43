/*
 * Turns a list of achievements_model entries into rows by reading their public fields directly.
 * The typefaces are looked up once in the constructor. getView fetches the inflater on first use,
 * reuses recycled rows, and resets every text, visibility and listener, so a recycled row shows
 * only its own item.
 */
package adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.List;

import menu_items.achievements_model;

import support.FontTypeface;

/**
 * Shows one achievement per row: title, date, description and, when the achievement has a
 * document, its title as a link that opens the document's address.
 */
public class achievements_adapter extends BaseAdapter {
    Activity activity;
    List<achievements_model> models;
    LayoutInflater inflater;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface;

    public achievements_adapter(Activity activity, List<achievements_model> models) {
        this.activity = activity;
        this.models = models;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.achievements_item, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        TextView doc_title = (TextView) convertView.findViewById(R.id.doc_title);

        title.setTypeface(headerTypeface);
        date.setTypeface(subheaderTypeface);
        description.setTypeface(descriptionTypeface);
        doc_title.setTypeface(subheaderTypeface);

        // This is final so that the click listener below can capture the item at this position.
        final achievements_model item = models.get(position);
        title.setText(item.title);
        date.setText(item.date);
        description.setText(item.description);

        // Whether the link shows depends only on file_path, not doc_title. Each branch sets both
        // the visibility and the listener because the row may be recycled. For example, a row that
        // last showed a document and is reused for an item with an empty file_path hides the link
        // and drops the old listener.
        if (TextUtils.isEmpty(item.file_path)) {
            doc_title.setVisibility(View.GONE);
            doc_title.setOnClickListener(null);
        } else {
            doc_title.setVisibility(View.VISIBLE);
            // When doc_title is empty, the raw file_path is shown as the link text.
            doc_title.setText(TextUtils.isEmpty(item.doc_title) ? item.file_path : item.doc_title);
            doc_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.file_path)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return convertView;
    }
}
