/*
 * Implements a file browser screen over device storage: it lists the current folder with folders
 * ahead of files and lets the user move by tap, up button, back key and a favorites list. Popup
 * menus offer open, copy, cut, paste, delete, rename, compress, extract and send. Navigation goes
 * through showCurrentDirectory, which rebuilds the adapter data, records history and restores
 * scroll; callers run savePosition first so the outgoing folder's scroll is stored under its own
 * path. The current folder, history, scroll map and clipboard are static, so they outlive one
 * activity instance in the same process. Long file work runs on a plain thread behind a
 * non-cancelable spinner and posts the refresh back to the UI thread.
 */
package com.quavino.andutilities.file_manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;
import com.quavino.andutilities.misc.Miscfuns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

public class FileManagerActivity extends Activity {

    ImageView imageViewBack;
    /**
     * Static, so the folder being shown survives the screen being closed and reopened in the same
     * process; it starts at the external storage root and each navigation path reassigns it before
     * calling showCurrentDirectory.
     */
    static File fileCurrentDirectory = Environment.getExternalStorageDirectory();
    TextView emptyListText;
    Button buttonUpLevel;
    ImageView imageViewMenu,imageViewStar;
    ListView listView;
    /**
     * Keyed by the path string from getPath; savePosition writes the entry for the folder being
     * left and restorePosition reads the one for the folder being entered, so the order of those
     * calls around a change of fileCurrentDirectory matters.
     */
    static Map<String, ListViewPosition> mapSavedPosition = new HashMap<String, ListViewPosition>(); // To save different position for different listviews
    /**
     * Holds the rows for the folder shown; every menu action reads its filteredData, so selection
     * counts and bulk operations act on that list.
     */
    ListAdapter listAdapter;
    /**
     * Request code used when opening a file in another app; onActivityResult checks it to refresh
     * the listing when that app returns, since the file may have changed meanwhile.
     */
    public static int REQUEST_CODE_OPENFILE = 1;
    /**
     * The clipboard is static so a copy or cut can be pasted after navigating elsewhere or
     * reopening the screen.
     */
    static CopyCutSource copyCutSource = new CopyCutSource();
    TextView textViewPath;
    /**
     * Analytics tracker taken from the application object in onCreate; onResume sends a screen
     * view on every return to the foreground.
     */
    Tracker mTracker;
    /**
     * Favorite folders, filled from private storage in onCreate and written back in onPause;
     * entries are matched by exact path string.
     */
    List<FavoriteItem> listFavorites = new ArrayList<>();


    /**
     * Reads the serialized favorites list from the app's private file. On a first run the file
     * does not exist, the open throws, the trace is printed and the list stays empty; a read or
     * cast failure is handled the same way.
     */
    void loadFavorites(){
        try {
            FileInputStream fis = openFileInput("fileman_favorites.objs");
            ObjectInputStream ois = new ObjectInputStream(fis);
            listFavorites = (List<FavoriteItem>)ois.readObject();
            ois.close();
            fis.close();
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole list to the same private file, replacing its content because
     * MODE_PRIVATE does not append. FavoriteItem has to stay serializable, or writeObject throws
     * and the failure is only printed.
     */
    void saveFavorites(){
        try {
            FileOutputStream fos = openFileOutput("fileman_favorites.objs", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(listFavorites);
            oos.close();
            fos.close();
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan with case-sensitive string equality, so "/sdcard/Music" and "/sdcard/music"
     * count as different favorites.
     */
    boolean folderInFavorites(String filePath){
        for (FavoriteItem fi: listFavorites){
            if (fi.filePath.equals(filePath)) return true;
        }
        return false;
    }
    void removeFromFavorites(String filePath){
        // Iterates over a snapshot so that removing from listFavorites inside the loop cannot
        // raise ConcurrentModificationException; every entry with a matching path is removed, so
        // duplicates go together.
        List<FavoriteItem> copiedList = new ArrayList<>(listFavorites);
        for (FavoriteItem fi: copiedList){
            if (fi.filePath.equals(filePath)) listFavorites.remove(fi);            
        }
    }

    /**
     * Appends without a duplicate check; the main menu offers add only when folderInFavorites is
     * false, and the star click checks before adding.
     */
    void addToFavorites(String filePath){
        FavoriteItem fi = new FavoriteItem();
        fi.filePath = filePath;
        listFavorites.add(fi);
    }

    /**
     * Stores the scroll state of the folder currently shown, so it must run before
     * fileCurrentDirectory changes. Example: with row 12 first visible and its top 30 pixels above
     * the list's top padding, the entry stores index 12 and top -30, which setSelectionFromTop
     * later reproduces.
     */
    void savePosition() {
        try {
            // save index and top position
            int index = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            // With no row laid out, as in an empty folder, the offset falls back to 0.
            int topOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());

            // Save
            ListViewPosition lvp = new ListViewPosition();
            lvp.index = index;
            lvp.top = topOffset;

            mapSavedPosition.put(fileCurrentDirectory.getPath(), lvp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the folder now being shown and, when an entry exists, scrolls so the saved row sits
     * at its saved offset; a folder with no entry is not scrolled by this method.
     */
    void restorePosition() {
        try {
            // Restore
            ListViewPosition posSaved = mapSavedPosition.get(fileCurrentDirectory.getPath());

            if (posSaved != null) {
                listView.setSelectionFromTop(posSaved.index, posSaved.top);
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the listing for fileCurrentDirectory and refreshes what depends on it: path label,
     * star icon, history, scroll and up button. A failure while listing leaves the row list empty
     * rather than aborting, so the label, history and scroll still update.
     */
    void showCurrentDirectory() {
        List<ItemObject> itemObjects = new ArrayList<ItemObject>();
        try {
            // If current directory deleted,then reset to storage directory
            if (!fileCurrentDirectory.exists())
                 fileCurrentDirectory = Environment.getExternalStorageDirectory();

            // When the folder cannot be read, listFiles yields null, sorting it throws, the catch
            // below prints it and the screen falls back to the empty view.
            if (fileCurrentDirectory != null && fileCurrentDirectory.isDirectory()) {
                // Get list of files by Array
                File[] files = fileCurrentDirectory.listFiles();

                // Sort
                Arrays.sort(files, new FileComparator());

                // Load directory and files into listview (Directory first)
                for (File child : files) {
                    // Two passes over the same sorted array put every folder before every file
                    // while keeping the comparator's order inside each group. Each row starts
                    // unchecked, so selections never carry over from an earlier listing.
                    if (child.isDirectory()) {
                        ItemObject io = new ItemObject();
                        io.file = child;
                        io.checked = false;
                        itemObjects.add(io);
                    }
                }

                // Then Load files
                for (File child : files) {
                    if (!child.isDirectory()) {
                        ItemObject io = new ItemObject();
                        io.file = child;
                        io.checked = false;
                        itemObjects.add(io);
                    }
                }

            }
        }catch (Throwable e) {
            e.printStackTrace();
        }

        // Show path
        try {
            // The label is rebuilt on every call, so it always names the folder whose rows are
            // shown.
            String displayText=  getString(R.string.current_location) + " " + fileCurrentDirectory.getPath();
            textViewPath.setText(displayText);
            // The star reflects whether this exact path is a favorite; since favorite toggles also
            // end in this method, the icon is refreshed on every change.
            imageViewStar.setImageResource(folderInFavorites(fileCurrentDirectory.getPath()) ? R.drawable.favorited:R.drawable.not_favorited);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Set list to adapter
        listAdapter.originalData = itemObjects; // to be used later on
        // Both fields point at one list instance, so checking a row through filteredData also
        // marks it in originalData.
        listAdapter.filteredData = itemObjects;

        // The adapter has to be notified after its lists are swapped, or the ListView keeps
        // drawing the old rows.
        listAdapter.notifyDataSetChanged();


        // Manage history
        boolean addToHistory = true;
        // A path is appended unless it equals the last entry ignoring case, so a refresh does not
        // stack duplicates. Example: history [/a, /a/b] and a refresh of /a/b leaves it unchanged,
        // while going up to /a gives [/a, /a/b, /a].
        if (listHistory.size() > 0) {
            String endElement = listHistory.get(listHistory.size() - 1);
            if (endElement.toLowerCase().equals(fileCurrentDirectory.getPath().toLowerCase()))
                addToHistory = false;
        }

        if (addToHistory)
            listHistory.add(fileCurrentDirectory.getPath());

        // Restore scroll
        restorePosition();

        // The up button hides at the filesystem root, where getParentFile returns null.
        buttonUpLevel.setVisibility((fileCurrentDirectory.getParentFile() == null) ? View.GONE : View.VISIBLE);
    }

    /**
     * Stack of visited folder paths whose last entry is the folder shown; static like the current
     * folder, so back navigation spans reopened instances in the same process. onBackPressed pops
     * from it and showCurrentDirectory pushes.
     */
    static List<String> listHistory = new ArrayList<String>();

    /**
     * Lists each favorite path as a menu item; the click handler rebuilds a File from the item's
     * title, so the title must stay exactly the stored path. With no favorites a toast is shown
     * instead of an empty menu.
     */
    void popupFavoritesMenu(View v) {
        if (listFavorites.size() ==0){
            Toast.makeText(this, R.string.no_items_in_favorites, Toast.LENGTH_LONG).show();
        }else {
            PopupMenu popupMenu = new PopupMenu(this, v);
            for (FavoriteItem fi: listFavorites){
                popupMenu.getMenu().add(fi.filePath);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    savePosition();
                    fileCurrentDirectory = new File(item.toString());
                    showCurrentDirectory();
                    return true;
                }
            });

            popupMenu.show();
        }
    }

    /**
     * Builds the overflow menu from current state: counts of checked and total rows decide which
     * bulk items appear and their labels, for example "Copy (3)" with three rows checked. Item ids
     * are plain integers shared with the click handler below, so an id has to match in both
     * places.
     */
    void popupMainMenu(View v) {

        // count selected items
        int cntSelected = 0;
        int cntTotal = 0;
        // Counts over filteredData, the same list the bulk actions later walk.
        for (ItemObject item: listAdapter.filteredData){
             if (item.checked) cntSelected++;
             cntTotal++;
        }

        PopupMenu popupMenu = new PopupMenu(this, v);
        // The mode is persisted in onPause and restored in onCreate.
        popupMenu.getMenu().add(0, 1, 0 , R.string.single_choice_mode).setCheckable(true).setChecked(listAdapter.getModeChoice() == ListAdapter.MODE_SingleChoice);
        popupMenu.getMenu().add(0, 2, 0 , R.string.multi_choice_mode).setCheckable(true).setChecked(listAdapter.getModeChoice() == ListAdapter.MODE_MultiChoice);

        // Storage root, the favorites list and one of the two favorite toggles are always present;
        // ids 15 and 16 exclude each other, chosen by whether the current path is a favorite.
        popupMenu.getMenu().add(0, 14, 0 , R.string.go_to_storage_directory);
        if (folderInFavorites(fileCurrentDirectory.getPath())) {
            popupMenu.getMenu().add(0, 15, 0 , R.string.remove_from_favorites);
        }else {
            popupMenu.getMenu().add(0, 16, 0 , R.string.add_to_favorites);
        }
        popupMenu.getMenu().add(0, 17, 0 , R.string.favorites);

        // Copy, cut, compress and delete need multi-choice mode and at least one checked row.
        if (listAdapter.getModeChoice() == ListAdapter.MODE_MultiChoice && cntSelected > 0) popupMenu.getMenu().add(0, 9, 0 , getString(R.string.copy) + " (" + cntSelected + ")");
        if (listAdapter.getModeChoice() == ListAdapter.MODE_MultiChoice && cntSelected > 0) popupMenu.getMenu().add(0, 10, 0 , getString(R.string.cut)  + " (" + cntSelected + ")");

        // Paste and cancel appear whenever the static clipboard holds files, whichever folder is
        // shown, which is how items picked in one folder get pasted into another; the cancel label
        // follows the clipboard's type.
        if (copyCutSource.files.size() > 0) {
            popupMenu.getMenu().add(0, 3, 0 , getString(R.string.paste) + " (" + copyCutSource.files.size() + ")");
            popupMenu.getMenu().add(0, 4, 0 , copyCutSource.type == CopyCutSource.TYPE_COPY ? getString(R.string.cancel_copy) : getString(R.string.cancel_cut));
        }

        if (listAdapter.getModeChoice() == ListAdapter.MODE_MultiChoice && cntTotal > 0) popupMenu.getMenu().add(0, 7, 0 , getString(R.string.select_all) + " (" + cntTotal + ")");     // multi select only
        if (listAdapter.getModeChoice() == ListAdapter.MODE_MultiChoice && cntSelected > 0) popupMenu.getMenu().add(0, 8, 0 , getString(R.string.deselect_all) + " (" + cntSelected + ")");

        if (listAdapter.getModeChoice() == ListAdapter.MODE_MultiChoice && cntSelected > 0) popupMenu.getMenu().add(0, 11, 0 , getString(R.string.compress) + " (" + cntSelected + ")");
        if (listAdapter.getModeChoice() == ListAdapter.MODE_MultiChoice && cntSelected > 0) popupMenu.getMenu().add(0, 12, 0 , getString(R.string.delete) + " (" + cntSelected + ")");

        popupMenu.getMenu().add(0, 6, 0 , R.string.new_folder);
        popupMenu.getMenu().add(0, 5, 0 , R.string.refresh);
        popupMenu.getMenu().add(0, 13, 0 , R.string.exit);

        // Each branch is a separate if on the id; the ids are distinct, so one branch runs per
        // click.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
        {
            if (item.getItemId() == 1) listAdapter.setModeChoice(ListAdapter.MODE_SingleChoice);
            if (item.getItemId() == 2) listAdapter.setModeChoice(ListAdapter.MODE_MultiChoice);

            if (item.getItemId() == 3){
                ProcessCopyAndCut();
            }

            // Cancelling only empties the clipboard; nothing on disk has changed yet, because a
            // cut moves nothing until paste.
            if (item.getItemId() == 4){
                copyCutSource.files.clear();
            }

            // Refresh saves the scroll first so the same folder comes back at the same row.
            if (item.getItemId() == 5) {
                savePosition();
                showCurrentDirectory();
            }

            if (item.getItemId() == 6){
                AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
                builder.setTitle("");
                final EditText input = new EditText(FileManagerActivity.this);
                input.setHint(R.string.enter_folder_name);
                builder.setView(input);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String name = input.getText().toString();
                            // Throwing is used as a jump to the failure toast: an empty name, or
                            // mkdirs returning false, which it does when the folder already exists
                            // or cannot be created.
                            if (name.length() == 0) throw new Throwable("");
                            File newFolder = new File(fileCurrentDirectory, name);
                            if (!newFolder.mkdirs()) throw new Throwable("");
                            savePosition();
                            showCurrentDirectory();
                            Toast.makeText(FileManagerActivity.this,  R.string.folder_created, Toast.LENGTH_LONG).show();
                        }catch (Throwable e) {
                            Toast.makeText(FileManagerActivity.this,  R.string.failed_to_create_new_folder, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }

            // Select all and deselect all set the flag on every row of filteredData, then notify
            // the adapter so the rows redraw.
            if (item.getItemId() == 7){
                for (ItemObject io: listAdapter.filteredData){
                    io.checked = true;
                }
                listAdapter.notifyDataSetChanged();
            }

            if (item.getItemId() == 8){
                for (ItemObject io: listAdapter.filteredData){
                    io.checked = false;
                }
                listAdapter.notifyDataSetChanged();
            }


            // Copy and cut replace any earlier clipboard content with the checked rows; only the
            // type differs, and nothing on disk changes until paste.
            if (item.getItemId() == 9){
                copyCutSource.files.clear();
                for (ItemObject io: listAdapter.filteredData){
                    if (io.checked) copyCutSource.files.add(io.file);
                }
                copyCutSource.type = CopyCutSource.TYPE_COPY;
            }

            if (item.getItemId() == 10){
                copyCutSource.files.clear();
                for (ItemObject io: listAdapter.filteredData){
                    if (io.checked) copyCutSource.files.add(io.file);
                }
                copyCutSource.type = CopyCutSource.TYPE_CUT;
            }

            if (item.getItemId() == 11){
                AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
                builder.setTitle("");
                final EditText input = new EditText(FileManagerActivity.this);
                input.setHint(R.string.enter_your_zip_name);
                builder.setView(input);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The spinner cannot be cancelled, so the user stays on it while the zip
                        // thread runs; the finally block below is what dismisses it.
                        final ProgressDialog pd = new ProgressDialog(FileManagerActivity.this);
                        pd.setMessage(getString(R.string.working));
                        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pd.setCancelable(false);
                        pd.setCanceledOnTouchOutside(false);
                        pd.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Read on the worker thread; a blank name throws so the
                                    // failure toast shows. The suffix test ignores case: "Photos"
                                    // becomes "Photos.zip" while "Backup.ZIP" is kept as typed.
                                    String name = input.getText().toString();
                                    if (name.length() == 0) throw new Throwable("");
                                    if (!name.toLowerCase().endsWith(".zip")) name = name + ".zip";

                                    // The archive is written into the folder being shown, and
                                    // FileOutputStream replaces any file with that name.
                                    // The zip stream, declared last, is closed before its underlying
                                    // file stream, so the archive's trailing directory is written first.
                                    try (FileOutputStream fos = new FileOutputStream(new File(fileCurrentDirectory, name));
                                         ZipOutputStream zos = new ZipOutputStream(fos)) {

                                        // Every checked row, folder or file, goes through the same
                                        // call into one archive.
                                        for (ItemObject item: listAdapter.filteredData){
                                            if (item.checked){
                                                ZipManager.addDirToZipArchive(zos, item.file, null);
                                            }
                                        }

                                        zos.flush();
                                        fos.flush();
                                    }

                                    // The code block will run on UI thread
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The refresh runs on the UI thread because it touches
                                            // views; the new archive then appears in the listing.
                                            savePosition();
                                            showCurrentDirectory();
                                            Toast.makeText(FileManagerActivity.this,  R.string.task_completed, Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }catch (Throwable e) {
                                    // The failure toast is posted before the dismissal in finally,
                                    // and runnables posted this way run in order on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FileManagerActivity.this,  R.string.failed_to_compress_file, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }finally {
                                    // Dismissal sits in finally so the spinner goes away on
                                    // success and on failure.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pd.dismiss();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }

            // Delete asks for confirmation, then removes every checked row on a worker thread;
            // refresh and dismissal are posted together once the loop ends.
            if (item.getItemId() == 12){
                new AlertDialog.Builder(FileManagerActivity.this)
                        .setMessage(R.string.are_you_sure_you_want_to_delete)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final ProgressDialog pd = new ProgressDialog(FileManagerActivity.this);
                                pd.setMessage(getString(R.string.wait_while_remove_files));
                                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                pd.setCancelable(false);
                                pd.setCanceledOnTouchOutside(false);
                                pd.show();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Walks filteredData from the worker thread; the modal
                                        // spinner keeps the menus closed meanwhile, so the rows
                                        // are not changed by the user during the loop.
                                        for (ItemObject item: listAdapter.filteredData){
                                            if (item.checked){
                                                Miscfuns.DeleteFileOrDirectory(item.file);
                                            }
                                        }

                                        // The code block will run on UI thread
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                savePosition();
                                                showCurrentDirectory();
                                                pd.dismiss();
                                            }
                                        });
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }

            // Exit saves the scroll so reopening the screen, which keeps the static folder,
            // returns to the same row.
            if (item.getItemId() == 13) {
                savePosition();
                finish();
            }

            // Jumps back to the external storage root; history records it as a new step rather
            // than unwinding.
            if (item.getItemId() == 14) {
                savePosition();
                fileCurrentDirectory = Environment.getExternalStorageDirectory();
                showCurrentDirectory();
            }

            // Favorite toggles end in showCurrentDirectory to refresh the star icon; the rows do
            // not change. Favorites reach disk only in onPause.
            if (item.getItemId() == 15) {
                removeFromFavorites(fileCurrentDirectory.getPath());
                savePosition();
                showCurrentDirectory();
                Toast.makeText(FileManagerActivity.this, R.string.removed_from_favorites, Toast.LENGTH_LONG).show();
            }

            if (item.getItemId() == 16) {
                addToFavorites(fileCurrentDirectory.getPath());
                savePosition();
                showCurrentDirectory();
                Toast.makeText(FileManagerActivity.this, R.string.added_to_favorites, Toast.LENGTH_LONG).show();
            }

            // The favorites popup is anchored to the path label, the same view whose tap opens it
            // directly.
            if (item.getItemId() == 17){
                popupFavoritesMenu(textViewPath);
            }

            return true;
        }
    });

        popupMenu.show();

    }

    /**
     * Long-press menu for one row, built around the ItemObject at that position; it is captured as
     * final so the handlers act on that row even after the list refreshes. Extract appears only
     * for names ending in .zip, ignoring case.
     */
    void popupSingleFileMenu(int position, View v){

        final ItemObject itemObject = listAdapter.getItem(position);

        PopupMenu popupMenu = new PopupMenu(this, v);

        popupMenu.getMenu().add(0, 1, 0 , R.string.open);
        popupMenu.getMenu().add(0, 2, 0 , R.string.delete);
        popupMenu.getMenu().add(0, 3, 0 , R.string.cut);
        popupMenu.getMenu().add(0, 4, 0 , R.string.copy);

        // Paste from this menu targets the current folder, not the pressed row.
        if (copyCutSource.files.size() > 0){
            popupMenu.getMenu().add(0, 5, 0 , getString(R.string.paste) + " (" + copyCutSource.files.size() + ")");
        }

        popupMenu.getMenu().add(0, 6, 0 , R.string.send);
        popupMenu.getMenu().add(0, 7, 0 , R.string.compress);

        if (itemObject.file.getName().toLowerCase().endsWith(".zip")){
            popupMenu.getMenu().add(0, 10, 0 , R.string.extract);
        }

        popupMenu.getMenu().add(0, 9, 0 , R.string.rename);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Open enters folders as a tap does; for files it asks another app to view it,
                // with a MIME type looked up from the extension, which can be null for unknown
                // extensions. An exception, such as no app able to handle the intent, ends in the
                // failure toast.
                if (item.getItemId() == 1) {
                    if (itemObject.file.isDirectory()){
                        savePosition();
                        fileCurrentDirectory = itemObject.file;
                        showCurrentDirectory();
                    }else {

                        try{
                            Intent myIntent = new Intent(Intent.ACTION_VIEW);
                            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(itemObject.file).toString());
                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            myIntent.setDataAndType(Uri.fromFile(itemObject.file),mimetype);
                            // Started for a result so onActivityResult refreshes the listing when
                            // the viewer returns.
                            startActivityForResult(myIntent, REQUEST_CODE_OPENFILE);
                        }catch (Throwable e){
                            Toast.makeText(FileManagerActivity.this, R.string.failed_to_open_file, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // Single delete follows the bulk delete but targets only the pressed row, whether
                // it is checked or not.
                if (item.getItemId() == 2){
                    new AlertDialog.Builder(FileManagerActivity.this)
                            .setMessage(R.string.are_you_sure_you_want_to_delete)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    final ProgressDialog pd = new ProgressDialog(FileManagerActivity.this);
                                    pd.setMessage(getString(R.string.wait_while_remove_files));
                                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    pd.setCancelable(false);
                                    pd.setCanceledOnTouchOutside(false);
                                    pd.show();

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Miscfuns.DeleteFileOrDirectory(itemObject.file);

                                            // The code block will run on UI thread
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    savePosition();
                                                    showCurrentDirectory();
                                                    pd.dismiss();
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }

                // Cut and copy from this menu put exactly one file on the clipboard, replacing
                // what was there.
                if (item.getItemId() == 3){
                    copyCutSource.files.clear();
                    copyCutSource.files.add(itemObject.file);
                    copyCutSource.type = CopyCutSource.TYPE_CUT;
                }

                if (item.getItemId() == 4){
                    copyCutSource.files.clear();
                    copyCutSource.files.add(itemObject.file);
                    copyCutSource.type = CopyCutSource.TYPE_COPY;
                }

                if (item.getItemId() == 5){
                    ProcessCopyAndCut();
                }

                // Send is limited to files; folders get a hint toast instead.
                if (item.getItemId() == 6){
                    if (!itemObject.file.isDirectory()){

                        try {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);

                            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(itemObject.file).toString());
                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                            // Fallback mime type
                            if (mimetype == null) mimetype = "*/*";

                            intent.setType(mimetype);
                            // The file goes as a file Uri in EXTRA_STREAM, and createChooser lets
                            // the user pick the receiving app each time.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(itemObject.file));

                            startActivity(Intent.createChooser(intent, getString(R.string.send)));

                        }catch (Throwable e) {
                            Toast.makeText(FileManagerActivity.this, R.string.failed_to_send_file, Toast.LENGTH_LONG).show();
                        }

                    }else {
                        Toast.makeText(FileManagerActivity.this, getString(R.string.please_select_a_file_to_send), Toast.LENGTH_LONG).show();
                    }
                }

                // Compress for one row follows the bulk compress flow: name check, .zip suffix,
                // archive in the current folder, then refresh or failure toast, with the spinner
                // dismissed in finally.
                if (item.getItemId() == 7){
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
                    builder.setTitle("");
                    final EditText input = new EditText(FileManagerActivity.this);
                    input.setHint(R.string.enter_your_zip_name);
                    builder.setView(input);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            final ProgressDialog pd = new ProgressDialog(FileManagerActivity.this);
                            pd.setMessage(getString(R.string.working));
                            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pd.setCancelable(false);
                            pd.setCanceledOnTouchOutside(false);
                            pd.show();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        String name = input.getText().toString();
                                        if (name.length() == 0) throw new Throwable("");
                                        if (!name.toLowerCase().endsWith(".zip")) name = name + ".zip";

                                        try (FileOutputStream fos = new FileOutputStream(new File(fileCurrentDirectory, name));
                                             ZipOutputStream zos = new ZipOutputStream(fos)) {
                                            ZipManager.addDirToZipArchive(zos, itemObject.file, null);
                                            zos.flush();
                                            fos.flush();
                                        }

                                        // The code block will run on UI thread
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                savePosition();
                                                showCurrentDirectory();
                                                Toast.makeText(FileManagerActivity.this,  R.string.task_completed, Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }catch (Throwable e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(FileManagerActivity.this,  R.string.failed_to_compress_file, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }finally {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pd.dismiss();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();

                }

                // Rename prefills the current name and builds the target in the folder being
                // shown, which is the row's own folder since rows come from that listing; an empty
                // name or renameTo returning false leads to the failure toast.
                if (item.getItemId() == 9){
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
                    builder.setTitle("");
                    final EditText input = new EditText(FileManagerActivity.this);
                    input.setText(itemObject.file.getName());
                    input.setHint(R.string.enter_new_file_name);
                    builder.setView(input);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String name = input.getText().toString();
                                if (name.length() == 0) throw new Throwable("");
                                File from = itemObject.file;
                                File to = new File(fileCurrentDirectory, name);

                                if (!from.renameTo(to)) throw new Throwable("");
                                savePosition();
                                showCurrentDirectory();
                                Toast.makeText(FileManagerActivity.this,  R.string.task_completed, Toast.LENGTH_LONG).show();

                            }catch (Throwable e) {
                                Toast.makeText(FileManagerActivity.this,  R.string.failed_to_rename_file, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();

                }


                // Extract runs on a worker thread with the archive's path; an exception gives the
                // unzip failure toast, success refreshes the listing, and finally closes the
                // spinner in both cases.
                if (item.getItemId() == 10) {
                    final ProgressDialog pd = new ProgressDialog(FileManagerActivity.this);
                    pd.setMessage(getString(R.string.working));
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.setCancelable(false);
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                ZipManager.extractFolder(itemObject.file.getPath());
                                // The code block will run on UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        savePosition();
                                        showCurrentDirectory();
                                        Toast.makeText(FileManagerActivity.this,  R.string.task_completed, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }catch (Throwable e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FileManagerActivity.this,  R.string.failed_to_unzip_file, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }finally {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                    }
                                });
                            }


                        }
                    }).start();
                }


                return true;
            }
        });

        popupMenu.show();
    }


    /**
     * Runs on every return to the foreground, so each visit to this screen is reported once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The screen name is set before sending so the hit is attributed to this screen.
        mTracker.setScreenName("FileManagerActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Saving happens on every pause, the only point where favorites reach disk; commit writes the
     * preference before returning.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Stores only whether multi mode is on; onCreate maps it back to the mode.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext()).edit();
        editor.putBoolean("fileManagerActivity_multiMode", listAdapter.getModeChoice() == ListAdapter.MODE_MultiChoice);
        editor.commit();

        saveFavorites();
    }



    /**
     * Back walks history. Example: with [/a, /a/b, /a/b/c] while showing /a/b/c, the first removal
     * drops /a/b/c, the second pops /a/b, and showCurrentDirectory pushes /a/b again, leaving [/a,
     * /a/b]. When only the current folder was recorded, the stack empties and the activity closes
     * normally.
     */
    @Override
    public void onBackPressed() {
        // remove last element (current directory)
        if (listHistory.size() > 0) listHistory.remove(listHistory.size() - 1);

        if (listHistory.size() > 0) {
            String endElement = listHistory.get(listHistory.size() - 1);
            listHistory.remove(listHistory.size() - 1);
            savePosition();
            fileCurrentDirectory = new File(endElement);
            showCurrentDirectory();
        }else {
            savePosition();
            super.onBackPressed();
        }
    }

    /**
     * Wires views and listeners, restores the saved choice mode, loads favorites and shows the
     * folder held in the static field, which is the storage root on first launch or the last
     * folder viewed in this process.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.filemanager_activity);

        MainApp application = (MainApp) getApplication();
        mTracker = application.getDefaultTracker();

        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        listView = (ListView) findViewById(R.id.listView);
        emptyListText = (TextView) findViewById(R.id.emptyElement);
        buttonUpLevel = (Button) findViewById(R.id.button_uplevel);
        textViewPath = (TextView) findViewById(R.id.textViewPath);
        imageViewMenu = (ImageView) findViewById(R.id.imageViewMenu);
        imageViewStar = (ImageView) findViewById(R.id.imageViewStar);

        // The star toggles the current folder's favorite state, the same as menu items 15 and 16.
        imageViewStar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String path = fileCurrentDirectory.getPath();
                if (folderInFavorites(path)) {
                    removeFromFavorites(path);
                    savePosition();
                    showCurrentDirectory();
                    Toast.makeText(FileManagerActivity.this, R.string.removed_from_favorites, Toast.LENGTH_LONG).show();
                } else {
                    addToFavorites(path);
                    savePosition();
                    showCurrentDirectory();
                    Toast.makeText(FileManagerActivity.this, R.string.added_to_favorites, Toast.LENGTH_LONG).show();
                }
            }
        });

        textViewPath.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupFavoritesMenu(view);
            }
        });



        imageViewBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The up button's folder icon is sized to 48 dp: with density 2.0 the bounds are 96 by 96
        // pixels. setCompoundDrawables uses the drawable's own bounds, so setBounds has to come
        // first.
        float density  = getResources().getDisplayMetrics().density;
        Rect bounds = new Rect(0, 0, (int)(48 * density), (int)(48 * density));
        try {
            Drawable drawable = getResources().getDrawable(R.drawable.folder_one);
            if (drawable != null) {
                drawable.setBounds(bounds);
                buttonUpLevel.setCompoundDrawables(drawable, null, null, null);
            }
        }catch (Throwable e){
            Log.e("test","FileManagerAct.OnCreate:" + e.getMessage());
        }

        // Up saves the scroll under the current path before moving to the parent; at the root the
        // button is hidden, and the null check also covers a click before that.
        buttonUpLevel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (fileCurrentDirectory.getParentFile() != null) {
                    savePosition();
                    fileCurrentDirectory = fileCurrentDirectory.getParentFile();
                    showCurrentDirectory();
                }
            }
        });

        listView.setEmptyView(emptyListText);
        // Starts with an empty list; showCurrentDirectory at the end of onCreate fills it.
        listAdapter = new ListAdapter(this, R.layout.list_item_filemanager, new ArrayList<ItemObject>());

        listView.setAdapter(listAdapter);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());
        // The stored flag maps back to a mode: true gives multi-choice, false or missing gives
        // single-choice.
        listAdapter.setModeChoice(sharedPreferences.getBoolean("fileManagerActivity_multiMode", false) ? ListAdapter.MODE_MultiChoice : ListAdapter.MODE_SingleChoice); // default value = single

        // A tap only enters folders; files are handled through the long-press menu.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                ItemObject io = listAdapter.getItem(position);
                if (io.file.isDirectory()) {
                    savePosition();
                    fileCurrentDirectory = io.file;
                    showCurrentDirectory();
                }
            }
        });

        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupMainMenu(view);
            }
        });

        // Returning true consumes the long press, so no tap is delivered after it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                popupSingleFileMenu(position, view);
                return true;
            }
        });

        // Favorites load before the first listing because showCurrentDirectory sets the star icon
        // from them.
        loadFavorites();
        showCurrentDirectory();

    }

    /**
     * Paste copies each clipboard entry into the current folder on a worker thread, then refreshes
     * on the UI thread and closes the spinner. The try covers building and starting the thread.
     */
    void ProcessCopyAndCut(){
        try {

            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.working));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Copy-type clipboards are kept after pasting, so the same files can be pasted
                    // again into another folder.
                    for (File fileSource: copyCutSource.files) {
                        // A name clash gets a number appended after the full name, extension
                        // included: if "a.txt" exists the target tries "a.txt(2)", then
                        // "a.txt(3)", until a free name is found.
                        File fileNew = new File(fileCurrentDirectory, fileSource.getName());
                        if (fileNew.exists()) {
                            int idx = 2;
                            while (true) {
                                String name = fileSource.getName() + "(" + idx + ")";
                                fileNew = new File(fileCurrentDirectory, name);
                                if (!fileNew.exists()) break;
                                idx++;
                            }
                        }
                        // For a cut, the source is deleted only when the copy reports success, so
                        // a failed copy leaves the original in place.
                        boolean success = Miscfuns.copyFileOrDirectory(fileSource, fileNew);
                        if (success && copyCutSource.type == CopyCutSource.TYPE_CUT){
                            Miscfuns.DeleteFileOrDirectory(fileSource);
                        }
                    }
                    // A cut's sources are gone once pasted, so it is not offered again.
                    if (copyCutSource.type == CopyCutSource.TYPE_CUT) copyCutSource.files.clear();

                    // The code block will run on UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            savePosition();
                            showCurrentDirectory();
                            pd.dismiss();
                        }
                    });
                }
            }).start();
        }catch (Throwable e){
            Log.d("test","paste file failed:" + e.getMessage());
        }
    }

    /**
     * Any return from the file viewer refreshes the listing whatever the resultCode, saving scroll
     * first so the list stays in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_OPENFILE) {
            savePosition();
            showCurrentDirectory();
        }
    }
}
