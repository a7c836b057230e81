/*
 * Keeps chat rows in memory for a list view and draws them on request. addItem appends a row and
 * tells the list to redraw, and getView fills one row layout with that row's icon, name, message
 * and date. Rows keep the order in which they were added.
 */
package kr.melvizo.chumdansoft.driverhelper2.chat;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.melvizo.chumdansoft.driverhelper2.R;

/**
 * The chat list's adapter: each row shows the author's icon and name, the message and its date.
 */
public class ListViewAdapter extends BaseAdapter {
    private static class Row {
        final Drawable icon;
        final String name;
        final String message;
        final String date;

        Row(Drawable icon, String name, String message, String date) {
            this.icon = icon;
            this.name = name;
            this.message = message;
            this.date = date;
        }
    }

    private final ArrayList<Row> rows = new ArrayList<Row>();

    public void addItem(Drawable icon, String name, String message, String date) {
        rows.add(new Row(icon, name, message, date));
        // Without this call the list keeps its old row count until something else makes it redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows are only ever appended, so a row keeps its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row view is reused as it is, which is why all four fields are set below on
        // every call: no value from the row it showed before can remain.
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_view, parent, false);
        }
        Row row = rows.get(position);
        ((ImageView) v.findViewById(R.id.iconImageView)).setImageDrawable(row.icon);
        ((TextView) v.findViewById(R.id.nameTextView)).setText(row.name);
        ((TextView) v.findViewById(R.id.messageTextView)).setText(row.message);
        ((TextView) v.findViewById(R.id.dateTextView)).setText(row.date);
        return v;
    }
}
