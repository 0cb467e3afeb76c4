/*
 * Binds each AppsListItem to a list row showing its icon, its name and its cache size as a short
 * file size. Rows are recycled: the three child views are looked up only when a row is first
 * inflated, then kept in a ViewHolder stored in the row's tag, so later binds skip the lookups.
 */
package com.quavino.andutilities.cache_cleaner;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.andutilities.R;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppsListItem> {
    /**
     * Layout resource from the constructor, inflated for every new row.
     */
    int resID;
    public AppListAdapter(Context context, int resource, List<AppsListItem> objects) {
        super(context, resource, objects);
        resID = resource;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView1;
        TextView textView2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        AppsListItem item = getItem(position);
        // A null convertView means no recycled row is available. A non-null one was built by this
        // branch earlier and already carries its holder tag, so the cast in the else branch
        // depends on every row being created here.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resID, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.app_icon);
            holder.textView1 = (TextView) view.findViewById(R.id.app_name);
            holder.textView2 = (TextView) view.findViewById(R.id.app_size);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.imageView.setImageDrawable(item.getApplicationIcon());
        holder.textView1.setText(item.getApplicationName());
        // The byte count is shown in a short, locale-aware form rather than as raw bytes.
        holder.textView2.setText( Formatter.formatShortFileSize(getContext(), item.getCacheSize()) );
        return view;
    }

}
