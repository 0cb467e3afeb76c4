/*
 * Shows, edits and stores a user-managed list of file and folder entries. Load reads the saved
 * list from a private app file once, at the end of onCreate, and hands that same list object to a
 * ListAdapter. The add button, the long-press menu and Save all work on the adapter's
 * filteredData, so they all share one list. Save runs on every pause, so each change made here is
 * written back to the same file. A screen-view hit goes to the analytics tracker each time the
 * screen resumes.
 */
package com.quavino.andutilities.custom_files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CustomFilesActivity extends Activity {

    ImageView imageViewBack;
    Button buttonAdd;
    ListView listView;
    TextView emptyListText;
    /**
     * Stays null until Load runs at the end of onCreate; the click handlers and Save reach the
     * list only through it.
     */
    ListAdapter listAdapter;

    /**
     * If the file is missing, unreadable or of the wrong form, the exception is only logged and
     * items stays a new empty list, so an adapter is always built and the screen starts empty.
     */
    void Load(){
        List<CustomFileObject> items=new ArrayList<CustomFileObject>();
        try (FileInputStream fis = openFileInput("cust_files.objs");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            items=(List<CustomFileObject>)ois.readObject();
        }catch(Throwable t){
            t.printStackTrace();
        }

        listAdapter = new ListAdapter(CustomFilesActivity.this, R.layout.list_item_customfiles,items);
        listView.setAdapter(listAdapter);
    }

    /**
     * Writes the adapter's filteredData, the same list Load read, so adds, edits, deletes and
     * moves are all saved. MODE_PRIVATE replaces the old file contents, and a failure is only
     * logged.
     */
    void Save(){
        try (FileOutputStream fos = openFileOutput("cust_files.objs",MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(listAdapter.filteredData);
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Set in onCreate from the application; onResume needs it, and onCreate always runs before the
     * first onResume.
     */
    Tracker mTracker;

    @Override
    protected void onResume() {
        super.onResume();
        // Sends one screen-view hit, tagged with this screen name, each time the activity comes to
        // the foreground.
        mTracker.setScreenName("CustomFilesActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause(){
        // Saving on every pause writes the list whenever the screen leaves the foreground,
        // including when the back arrow calls finish.
        Save();
        super.onPause();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.customfiles_activity);

        MainApp application = (MainApp) getApplication();
        mTracker = application.getDefaultTracker();

        imageViewBack = (ImageView)findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonAdd = (Button)findViewById(R.id.button_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new entry starts as a single file with an empty path, the wildcard "*" and
                // subfolders included; the dialog can change these before OK.
                final AddDialog dialog = new AddDialog(CustomFilesActivity.this);
                dialog.mode = AddDialog.MODE_ADD;
                dialog.customFileObject = new CustomFileObject();
                dialog.customFileObject.type = CustomFileObject.TYPE_FILE;
                dialog.customFileObject.path = "";
                dialog.customFileObject.searchWildcard = "*";
                dialog.customFileObject.includeSubFolder = true;
                dialog.setOnActionListener(new AddDialog.OnActionListener() {
                    @Override
                    public void onOK(CustomFileObject cfo) {
                        // The entry joins the list only on OK; on cancel the new object is dropped
                        // and the list is left unchanged.
                        listAdapter.filteredData.add(cfo);
                        listAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        listView = (ListView)findViewById(R.id.listView);
        emptyListText = (TextView)findViewById(R.id.emptyElement);
        listView.setEmptyView(emptyListText);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The object is captured here, and each menu action finds it again in the list by
                // value instead of reusing this position.
                final CustomFileObject cfo = listAdapter.getItem(position);
                final CharSequence[] menuItems = {
                        getString(R.string.delete),
                        getString(R.string.edit),
                        getString(R.string.move_up),
                        getString(R.string.move_down)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomFilesActivity.this);
                builder.setTitle(getString(R.string.select));
                builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the index into menuItems: 0 delete, 1 edit, 2 move up, 3 move
                        // down.
                        if (which==0){
                            // remove(Object) drops the first element that equals cfo; nothing
                            // happens if there is none.
                            listAdapter.filteredData.remove(cfo);
                            listAdapter.notifyDataSetChanged();
                        }
                        if (which==1){
                            final AddDialog dialog = new AddDialog(CustomFilesActivity.this);
                            dialog.mode = AddDialog.MODE_EDIT;
                            // The dialog gets the list's own object, not a new one. onOK does not
                            // put result into the list; it only redraws the rows, which then show
                            // whatever state cfo has.
                            dialog.customFileObject = cfo;
                            dialog.setOnActionListener(new AddDialog.OnActionListener() {
                                @Override
                                public void onOK(CustomFileObject result) {
                                    listAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        if (which == 2){
                            //move up
                            int currentIdx = listAdapter.filteredData.indexOf(cfo);
                            // Swaps with the entry above. For [A, B, C] with cfo = B, currentIdx
                            // is 1 and the list becomes [B, A, C]. Index 0, the top entry, and -1,
                            // not found, are skipped.
                            if (currentIdx>0 && currentIdx<listAdapter.filteredData.size()){
                                int preIdx = currentIdx-1;
                                CustomFileObject preObj = listAdapter.filteredData.get(preIdx);
                                listAdapter.filteredData.set(currentIdx,preObj);
                                listAdapter.filteredData.set(preIdx,cfo);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                        if (which == 3){
                            //move down
                            int currentIdx = listAdapter.filteredData.indexOf(cfo);
                            // Swaps with the entry below. For [A, B, C] with cfo = B the list
                            // becomes [A, C, B]. The last entry, with index size-1, and -1 are
                            // skipped.
                            if (currentIdx>=0 && currentIdx<listAdapter.filteredData.size()-1){
                                int nextIdx = currentIdx+1;
                                CustomFileObject nextObj = listAdapter.filteredData.get(nextIdx);
                                listAdapter.filteredData.set(currentIdx,nextObj);
                                listAdapter.filteredData.set(nextIdx,cfo);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press, so it is not handled again as a normal
                // item click.
                return true;
            }
        });

        // Load has to come last, because it sets the adapter on listView, which is assigned above.
        Load();
    }
}
