/*
 * Shows a list of strings, using the given layout resource for each row. The root view of that
 * layout must itself be a TextView, because rows are cast to TextView and filled with the item
 * text.
 */
package com.telvibex.tmt.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TextArrayAdapter extends ArrayAdapter<String> {
    private int resourceId;

    public TextArrayAdapter(Context context, int textViewUserResourceId, List<String> objects) {
        super(context, textViewUserResourceId, objects);
        // Kept separately so getView can inflate the same layout itself.
        resourceId = textViewUserResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView layout;
        if (convertView == null) {
            // Inflating with a null parent means the root's XML layout parameters are not applied.
            layout = (TextView)LayoutInflater.from(getContext()).inflate(resourceId, null);
        } else {
            // A recycled row is reused as is; only its text is replaced below.
            layout = (TextView) convertView;
        }
        layout.setText(getItem(position));
        return layout;
    }
}
