/*
 * Turns the CustomFileObject list into list rows, each with an icon, a path and a subtitle.
 * Counting and item lookup read filteredData, so the rows always follow the list the activity
 * edits. Each row view keeps a ViewHolder in its tag, so a recycled row is filled in again without
 * new view lookups.
 */
package com.quavino.andutilities.custom_files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.andutilities.R;

import java.util.List;

public class ListAdapter extends ArrayAdapter<CustomFileObject> {
    int resID;

    /**
     * The constructor sets both fields to the same list object, so a change made through one is
     * seen through the other.
     */
    public List<CustomFileObject> originalData;
    public List<CustomFileObject> filteredData;

    public ListAdapter(Context context, int resource, List<CustomFileObject> objects) {
        super(context, resource, objects);
        resID = resource;

        this.originalData = objects;
        this.filteredData = objects;
    }

    /**
     * Overriding count and lookup makes filteredData the source of every row, so the activity's
     * direct list edits show after notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public CustomFileObject getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a move the same id names a different entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CustomFileObject item = getItem(position);
        View rowView = convertView;
        ViewHolder holder;

        // A new row is inflated and its three child views are cached in a holder; a recycled row
        // gives its holder back from the tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(resID, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) rowView.findViewById(R.id.itemicon);
            holder.textView1 = (TextView) rowView.findViewById(R.id.textView1);
            holder.textView2 = (TextView) rowView.findViewById(R.id.textView2);

            rowView.setTag(holder);
        }else{
            holder =(ViewHolder) rowView.getTag();
        }

        // The type picks the icon and subtitle. Single folder and single file show a fixed label.
        // The two list types show two lines, subfolder inclusion and the wildcard.
        if (item.type==CustomFileObject.TYPE_FOLDER){
            holder.imageView.setImageResource(R.drawable.folder_one);
            holder.textView1.setText(item.path);
            holder.textView2.setText(R.string.single_folder);
        }else if (item.type==CustomFileObject.TYPE_FOLDER_LIST){
            holder.imageView.setImageResource(R.drawable.folder_multi);
            holder.textView1.setText(item.path);
            // With includeSubFolder true and searchWildcard "*.jpg", the text is the
            // include_subfolder string, ": ", the yes string, a line break, then the wildcard
            // string followed by ": *.jpg".
            holder.textView2.setText(
                    getContext().getString(R.string.include_subfolder) + ": " + ((item.includeSubFolder) ? getContext().getString(R.string.yes) : getContext().getString(R.string.no)) + "\n" +
                    getContext().getString(R.string.wildcard) + ": " + item.searchWildcard);
        }else if (item.type==CustomFileObject.TYPE_FILE){
            holder.imageView.setImageResource(R.drawable.file_one);
            holder.textView1.setText(item.path);
            holder.textView2.setText(R.string.single_file);
        }else if (item.type==CustomFileObject.TYPE_FILE_LIST){
            holder.imageView.setImageResource(R.drawable.file_multi);
            holder.textView1.setText(item.path);
            holder.textView2.setText(
                    getContext().getString(R.string.include_subfolder) + ": " + ((item.includeSubFolder) ? getContext().getString(R.string.yes) : getContext().getString(R.string.no)) + "\n" +
                            getContext().getString(R.string.wildcard) + ": " + item.searchWildcard);
        }

        return rowView;
    }

    /**
     * Holds a row's three child views so getView looks them up only when the row is first
     * inflated.
     */
    public static class ViewHolder{
        ImageView imageView; TextView textView1; TextView textView2;
    }
}
