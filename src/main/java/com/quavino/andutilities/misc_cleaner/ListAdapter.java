/*
 * Turns a list of JunkObject scan results into rows for a ListView. The constructor stores the
 * given list in both originalData and filteredData, and getCount and getItem read only
 * filteredData, so the rows follow whatever that list holds when notifyDataSetChanged is next
 * called. getView reuses row views through a ViewHolder kept in the view tag, then fills the icon,
 * two text lines and checkbox according to the item's junkType. The checkbox only mirrors
 * item.checked and is enabled by item.allowChangeCheckbox; toggling is done by
 * MiscCleanerActivity, which edits the item and then notifies the adapter.
 */
package com.quavino.andutilities.misc_cleaner;

import android.content.Context;
import android.provider.CallLog;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.andutilities.R;
import com.quavino.andutilities.misc.Miscfuns;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ListAdapter extends ArrayAdapter<JunkObject>
{
	/**
	 * Starts as the very list passed to the constructor; a caller that removes items here must
	 * also keep filteredData in step, as MiscCleanerActivity does after a clean.
	 */
	public List<JunkObject> originalData;
	/**
	 * The list that getCount, getItem and getView read, so it decides which rows exist and in what
	 * order.
	 */
	public List<JunkObject> filteredData;
	/**
	 * Layout inflated for each new row; it needs views with the ids itemicon, textView1, textView2
	 * and checkBox, or findViewById returns null and the first bind of that field fails.
	 */
	int resID;
	
	public ListAdapter(Context context, int resource, List<JunkObject> objects){
        super(context, resource, objects);
        this.resID = resource;
        this.originalData = objects;
        this.filteredData = objects;
    }
	
	@Override
	public int getCount() {
		// Counts filteredData, so when it is empty the ListView shows its empty view instead of
		// rows.
		return filteredData.size();
	}

	/**
	 * "HH" is the hour of day from 0 to 23. This one instance is shared by all rows.
	 * SimpleDateFormat is not thread-safe, and here it is only used from getView.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.getDefault());
	/**
	 * Caches the four child views found once at inflation, so later binds of a recycled row skip
	 * the findViewById lookups.
	 */
	public static class ViewHolder {
		ImageView imageView;
		TextView textView1, textView2;
		CheckBox checkBox;
	}
	
	@Override
	public JunkObject getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever an earlier item is removed from
		// filteredData.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // position must be below getCount, since filteredData.get throws for an index out of
        // range.
        final JunkObject item = getItem(position);
        // Only a fresh view is inflated and searched; a recycled convertView already carries its
        // holder in the tag set below.
        if(convertView == null){
        	convertView = LayoutInflater.from(getContext()).inflate(resID, null);
            holder = new ViewHolder();
            
            holder.imageView = (ImageView) convertView.findViewById(R.id.itemicon);
            holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
            holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            
        	convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

		// Each junk type has its own if, and at most one can match because junkType holds a single
		// value. An item whose type matches none leaves the row untouched, including any content a
		// recycled view still shows.
		if (item.junkType == JunkObject.JunkType.Downloads_Directory_Item) {
			holder.imageView.setImageResource(R.drawable.files_download);
			holder.textView1.setText(item.file.getName());
			// formatShortFileSize renders the byte count in the device locale's short units, and
			// the localized type label follows after " - ".
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.downloaded_file));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.APK_Cache_File) {
			holder.imageView.setImageResource(R.drawable.applications_icon);
			holder.textView1.setText(item.file.getName());
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.apk_cache_file));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.Bluetooth_Folder_Item) {
			holder.imageView.setImageResource(R.drawable.bluetooth_icon);
			holder.textView1.setText(item.file.getName());
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.bluetooth_file));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}

		if (item.junkType == JunkObject.JunkType.App_Cache_Item) {
			// App cache rows show the app's own icon and label instead of a file name, so
			// item.file is not read here.
			holder.imageView.setImageDrawable(item.appIcon);
			holder.textView1.setText(item.applicationName);
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.app_cache));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}

		if (item.junkType == JunkObject.JunkType.Background_process_item) {
			holder.imageView.setImageDrawable(item.appIcon);
			holder.textView1.setText(item.applicationName);
			// Background processes are sized by usedMemorySize rather than sizeInBytes.
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.usedMemorySize)+" - "+getContext().getString(R.string.back_process));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.Call_Log_item) {
			// Any other call type shows no icon.
			if (item.callType == CallLog.Calls.OUTGOING_TYPE) {
				holder.imageView.setImageResource(R.drawable.outgoingcall);
			} else if (item.callType == CallLog.Calls.INCOMING_TYPE) {
				holder.imageView.setImageResource(R.drawable.incomingcall);
			} else if (item.callType == CallLog.Calls.MISSED_TYPE) {
				holder.imageView.setImageResource(R.drawable.missedcall);
			} else {
				// Clearing the drawable matters because a recycled view may still hold another
				// row's icon.
				holder.imageView.setImageDrawable(null);
			}
			
			// A null callerName falls back to the raw phNumber.
			holder.textView1.setText(item.callerName == null ? item.phNumber : item.callerName);
			// Three lines: call time, duration, and the call log label. The duration is multiplied
			// by 1000L before formatInterval gets it, e.g. 65 becomes 65000, and the long literal
			// keeps the product from overflowing int arithmetic.
			holder.textView2.setText(dateFormat.format(item.callDayTime) + "\n" + 
									 Miscfuns.formatInterval(item.callDuaration * 1000L, false) + "\n" + 
									 getContext().getString(R.string.call_log));

			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.SMS_item) {
			// type is compared as a string: "1" picks the receive icon, "2" the send icon,
			// anything else the generic message icon. A null type throws NullPointerException
			// here.
			if (item.type.equals("1"))
				holder.imageView.setImageResource(R.drawable.receive);
			else if (item.type.equals("2"))
				holder.imageView.setImageResource(R.drawable.send);
			else
				holder.imageView.setImageResource(R.drawable.message);
			
			// A null contactName falls back to the address.
			holder.textView1.setText(item.contactName == null ? item.address : item.contactName);
			// date holds epoch milliseconds as text; Long.parseLong turns it into a number that
			// SimpleDateFormat formats, and non-numeric text throws NumberFormatException. The
			// blank line sets the message body apart from the header lines.
			holder.textView2.setText(dateFormat.format(Long.parseLong(item.date)) + "\n" + 
									 getContext().getString(R.string.short_message) + "\n\n" + 
									 item.body);
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);			
		}
		
		if (item.junkType == JunkObject.JunkType.Clipboard_item) {
			holder.imageView.setImageResource(R.drawable.clipboard_icon);
			// Title is a fixed string resource; the body line is the current clipboard text.
			holder.textView1.setText(R.string.clipboard);
			holder.textView2.setText(item.currentClipboardText);
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.Default_Browser_History_Item) {
			holder.imageView.setImageResource(R.drawable.url_history_icon);
			holder.textView1.setText(item.title);
			holder.textView2.setText(item.url + "\n" + getContext().getString(R.string.browser_history_item));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.Thumbnail_Cache_Item) {
			// A loaded preview bitmap wins; without one the generic camera folder icon is shown.
			if (item.bitmap != null)
				holder.imageView.setImageBitmap(item.bitmap);
			else
				holder.imageView.setImageResource(R.drawable.camera_folder);
			
			holder.textView1.setText(item.file.getName());
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.thumbnail_item));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.Screenshots_Item) {
			// Same preview-or-fallback rule as the thumbnail rows, with a screenshot icon as
			// fallback.
			if (item.bitmap != null)
				holder.imageView.setImageBitmap(item.bitmap);
			else
				holder.imageView.setImageResource(R.drawable.screenshot);
			
			holder.textView1.setText(item.file.getName());
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.screenshot));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.Empty_Folder_Item) {
			holder.imageView.setImageResource(R.drawable.foldericon);
			holder.textView1.setText(item.file.getName());
			// Empty folders show their full path rather than a size, since there is nothing to
			// count.
			holder.textView2.setText(item.file.getPath() + "\n" + getContext().getString(R.string.empty_folder));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}

		if (item.junkType == JunkObject.JunkType.Custom_File_or_Directory_Item) {
			// User-added entries pick a folder or file icon by asking the file system whether the
			// path is a directory.
			if (item.file.isDirectory())
				holder.imageView.setImageResource(R.drawable.folder_one);
			else
				holder.imageView.setImageResource(R.drawable.file_one);
			
			holder.textView1.setText(item.file.getName());
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.custom_file_or_dir));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}		
		
		// The WhatsApp branches differ only in icon and type label; each shows file name and size
		// like the download rows.
		if (item.junkType == JunkObject.JunkType.WhatsApp_Images) {
			holder.imageView.setImageResource(R.drawable.whatsapp_image);
			holder.textView1.setText(item.file.getName());
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.whatsapp_image));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.WhatsApp_Audio) {
			holder.imageView.setImageResource(R.drawable.whatsapp_audio);
			holder.textView1.setText(item.file.getName());
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.whatsapp_sent_audio));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.WhatsApp_Video) {
			holder.imageView.setImageResource(R.drawable.whatsapp_video);
			holder.textView1.setText(item.file.getName());
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.whatsapp_sent_video));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.WhatsApp_Voice) {
			holder.imageView.setImageResource(R.drawable.whatsapp_voice);
			holder.textView1.setText(item.file.getName());
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.whatsapp_voice));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		if (item.junkType == JunkObject.JunkType.WhatsApp_Backup) {
			holder.imageView.setImageResource(R.drawable.whatsapp_backup);
			holder.textView1.setText(item.file.getName());
			holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.sizeInBytes)+" - "+getContext().getString(R.string.whatsapp_backup));
			
			holder.checkBox.setChecked(item.checked);
			holder.checkBox.setEnabled(item.allowChangeCheckbox);
		}
		
		// The returned view keeps its holder tag, so the ListView can hand it back later as
		// convertView.
		return convertView;
	}

}
