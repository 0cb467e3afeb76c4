/*
 * Scans the user's chosen custom files and folders on a background thread and reports each match
 * as a junk entry with its size. The caller builds the task with a context, sets the listener,
 * then executes it. onPreExecute announces the start. doInBackground reads the saved selection
 * from the app-private file "cust_files.objs" and turns each entry into JunkObjects. onPostExecute
 * hands the finished list to the listener, and any progress text published along the way reaches
 * it through onProgressUpdate. The listener is optional, and every callback checks it for null.
 */
package com.quavino.andutilities.misc_cleaner;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quavino.andutilities.R;
import com.quavino.andutilities.custom_files.CustomFileObject;
import com.quavino.andutilities.misc.Miscfuns;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TaskScanCustomFiles extends AsyncTask<Void, String, List<JunkObject>> {

    /**
     * These callbacks are invoked from onPreExecute, onProgressUpdate and onPostExecute, which
     * AsyncTask runs on the main thread, so implementations may touch the UI.
     */
    public interface OnActionListener{
        void onScanStarted(Context cxt);
        void onScanProgressUpdated(Context cxt, String msg);
        void onScanCompleted(Context cxt,List<JunkObject> junkFiles);
    }

    OnActionListener mOnActionListener;
    Context mContext;
    public TaskScanCustomFiles(Context cxt){
        mContext = cxt;
    }

    /**
     * Set this before execute(); a listener attached afterwards misses onScanStarted and receives
     * only the later callbacks.
     */
    public void setOnActionListener(OnActionListener onActionListener){
        mOnActionListener = onActionListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mOnActionListener!=null){
            mOnActionListener.onScanStarted(mContext);
        }
    }

    @Override
    protected List<JunkObject> doInBackground(Void... params) {

        List<JunkObject> results = new ArrayList<>();

        publishProgress(mContext.getString(R.string.analyze_custom_files_dir));

        //Read selected custom files
        List<CustomFileObject> customFileObjects = new ArrayList<>();
        // If the file is missing, unreadable or not a serialized object, the error is caught and
        // the list stays empty, so the scan completes with no results instead of failing.
        try (FileInputStream fis = mContext.openFileInput("cust_files.objs");
             ObjectInputStream ois = new ObjectInputStream(fis))
        {
            customFileObjects = (List<CustomFileObject>) ois.readObject();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // Each entry is compared against all four types, and an entry of any other type adds
        // nothing. Every branch catches its own errors, so one bad entry does not stop the rest.
        for(CustomFileObject cfoItem : customFileObjects){


            if(cfoItem.type == CustomFileObject.TYPE_FILE){
                try{
                    File file = new File(cfoItem.path);
                    // Paths that no longer exist are skipped silently rather than reported.
                    if(file.exists()) {
                        JunkObject jo = new JunkObject();
                        jo.junkType = JunkObject.JunkType.Custom_File_or_Directory_Item;
                        jo.file = file;
                        jo.sizeInBytes = Miscfuns.getFolderOrFileSize(file);
                        results.add(jo);
                    }
                }catch (Throwable e){
                    Log.e("andu","exception occurred during scan (501).");
                }
            }

            if(cfoItem.type == CustomFileObject.TYPE_FILE_LIST){
                try {
                    List<File> files = new ArrayList<>();
                    File directory = new File(cfoItem.path);
                    // Converts a Windows-style wildcard to a regex. Dots are escaped first so the
                    // dots added by the later replacements stay unescaped. For example, "*.log"
                    // becomes "*\.log" and then ".*\.log", which with CASE_INSENSITIVE also
                    // matches "A.LOG".
                    String windowWildCard = cfoItem.searchWildcard.replace(".", "\\.").replace("*", ".*").replace("?", ".");
                    // The two boolean flags here are the reverse of those in the folder-list
                    // branch below, and the matches are collected into files.
                    Miscfuns.FindFilesWithWildcard(directory, Pattern.compile(windowWildCard, Pattern.CASE_INSENSITIVE), cfoItem.includeSubFolder, true, false, files);
                    for (File fItem : files) {
                        JunkObject jo = new JunkObject();
                        jo.junkType = JunkObject.JunkType.Custom_File_or_Directory_Item;
                        jo.file = fItem;
                        jo.sizeInBytes = Miscfuns.getFolderOrFileSize(fItem);
                        results.add(jo);
                    }

                }catch (Throwable e){
                    Log.e("andu","exception occurred during scan (502).");
                }
            }

            // Handled the same way as a single file, because getFolderOrFileSize measures either a
            // file or a whole folder.
            if(cfoItem.type == CustomFileObject.TYPE_FOLDER){
                try{
                    File file = new File(cfoItem.path);
                    if(file.exists()) {
                        JunkObject jo = new JunkObject();
                        jo.junkType = JunkObject.JunkType.Custom_File_or_Directory_Item;
                        jo.file = file;
                        jo.sizeInBytes = Miscfuns.getFolderOrFileSize(file);
                        results.add(jo);
                    }
                }catch (Throwable e){
                    Log.e("andu","exception occurred during scan (503).");
                }
            }

            if(cfoItem.type == CustomFileObject.TYPE_FOLDER_LIST){
                try {
                    List<File> folders = new ArrayList<>();
                    File directory = new File(cfoItem.path);
                    String windowWildCard = cfoItem.searchWildcard.replace(".", "\\.").replace("*", ".*").replace("?", ".");
                    // The same wildcard search as the file-list branch, with the flag pair
                    // reversed.
                    Miscfuns.FindFilesWithWildcard(directory, Pattern.compile(windowWildCard, Pattern.CASE_INSENSITIVE), cfoItem.includeSubFolder, false, true, folders);
                    for (File fItem : folders) {
                        JunkObject jo = new JunkObject();
                        jo.junkType = JunkObject.JunkType.Custom_File_or_Directory_Item;
                        jo.file = fItem;
                        jo.sizeInBytes = Miscfuns.getFolderOrFileSize(fItem);
                        results.add(jo);
                    }
                }catch (Throwable e){
                    Log.e("andu","exception occurred during scan (504).");
                }
            }

        }

        // No deduplication is done, so a path matched by more than one entry appears more than
        // once. Never null; empty when nothing matched.
        return results;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if(mOnActionListener!=null){
            // Only the first value is forwarded, and this task publishes a single string per call.
            mOnActionListener.onScanProgressUpdated(mContext,values[0]);
        }
    }

    @Override
    protected void onPostExecute(List<JunkObject> results) {
        super.onPostExecute(results);
        if(mOnActionListener!=null){
            // Receives the list built in doInBackground, which is never null.
            mOnActionListener.onScanCompleted(mContext,results);
        }
    }
}
