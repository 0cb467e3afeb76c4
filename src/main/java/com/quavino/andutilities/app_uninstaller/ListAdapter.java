/*
 * Row adapter for the uninstaller list, showing each package's icon, name, readable size and a
 * checkbox that mirrors its checked flag. Rows are recycled through a ViewHolder stored as the
 * view's tag. The checkbox is only set from the model on each bind; toggling happens in the
 * dialog's item click handler, which then asks this adapter to redraw.
 */
package com.quavino.andutilities.app_uninstaller;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.andutilities.R;

import java.util.List;

public class ListAdapter extends ArrayAdapter<PkgInfo> {
    int resID;

    public ListAdapter(Context context, int resource, List<PkgInfo> objects) {
        super(context, resource, objects);
        this.resID = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PkgInfo item = getItem(position);
        final ViewHolder holder;
        View view = convertView;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(resID, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.app_icon);
            holder.textView1 = (TextView) view.findViewById(R.id.app_name);
            holder.textView2 = (TextView) view.findViewById(R.id.app_size);
            holder.checkbox = (CheckBox) view.findViewById(R.id.checkBox);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.imageView.setImageDrawable(item.getIcon());
        holder.textView1.setText(item.getAppName());
        holder.textView2.setText(Formatter.formatFileSize(getContext(), item.getPkgSize()));
        // Set on every bind so a recycled row does not keep the previous item's tick.
        holder.checkbox.setChecked(item.isChecked());
        return view;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView1;
        TextView textView2;
        CheckBox checkbox;
    }
}
