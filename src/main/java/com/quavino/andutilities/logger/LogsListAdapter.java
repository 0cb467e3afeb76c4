/*
 * ArrayAdapter that shows each log entry string as a row inflated from the layout id the caller
 * passes in, reusing recycled row views through a ViewHolder kept in the view's tag.
 */
package com.quavino.andutilities.logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.andutilities.R;

import java.util.List;

public class LogsListAdapter extends ArrayAdapter<String> {
    int resID;

    public LogsListAdapter(Context context, int textViewResourceId, List<String> objects)
    {
        super(context, textViewResourceId, objects);
        resID = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String item = getItem(position);

        View view;
        ViewHolder holder;

        // Only a freshly inflated row looks up its child views; a recycled row gets them back from
        // its tag.
        if (convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resID, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView)view.findViewById(R.id.app_icon);
            holder.textView1 = (TextView)view.findViewById(R.id.app_name);
            holder.textView2 = (TextView)view.findViewById(R.id.app_size);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Every view is set on each call because a recycled row still shows the previous item's
        // values; the second text view is always blanked.
        holder.imageView.setImageResource(R.drawable.logitem);
        holder.textView1.setText(item);
        holder.textView2.setText("");

        return view;
    }

    class ViewHolder{
        ImageView imageView;
        TextView textView1;
        TextView textView2;
    }
}
