/*
 * Plain data holder for one item found by a scan, with public fields for many kinds of item such
 * as files, apps, processes, calls, messages, clipboard text and browser entries; junkType tells
 * which kind it is.
 */
package com.quavino.andutilities.misc_cleaner;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Date;

public class JunkObject {
    public String packageName;
    public String processName;
    public String applicationName;
    public String title;
    public long cacheSize;
    public long ID;
    public long callDuaration;
    public long sizeInBytes = 0L;
    public long usedMemorySize = 0L;
    public String type;
    public String contactName;
    public String currentClipboardText;
    public String phNumber;
    public String callerName;
    public Date callDayTime;
    public String date_sent;
    public String _id;
    public String address;
    public String body;
    public File file;
    public JunkType junkType;
    public int callType;
    public String subject;
    public String date;
    public Drawable appIcon;
    /**
     * New items start checked and toggleable; the cleaner screen flips checked on a tap only while
     * allowChangeCheckbox is true, and removes only checked items after cleaning.
     */
    public Boolean checked = true;
    public Boolean allowChangeCheckbox = true;
    public Bitmap bitmap;
    public String url;

    public enum JunkType {
        Downloads_Directory_Item,
        APK_Cache_File,
        Bluetooth_Folder_Item,
        Thumbnail_Cache_Item,
        App_Cache_Item,
        Background_process_item,
        Call_Log_item,
        SMS_item,
        Clipboard_item,
        Default_Browser_History_Item,
        Empty_Folder_Item,
        Screenshots_Item,
        Custom_File_or_Directory_Item,
        WhatsApp_Images,
        WhatsApp_Audio,
        WhatsApp_Video,
        WhatsApp_Voice,
        WhatsApp_Backup
    }
}
