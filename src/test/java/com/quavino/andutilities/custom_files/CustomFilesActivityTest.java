/*
 * Drives the custom files list through its dialogs. One entry is added by browsing with the file
 * chooser, and a second is typed in as a folder pattern. The entries are then edited, reordered
 * and deleted through the long-press menu. The activity is destroyed and rebuilt from the same
 * intent, and the remaining entry must still be listed with its edited path and file type.
 */
package com.quavino.andutilities.custom_files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.R;
import com.quavino.andutilities.file_choose_dialog.FileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomFilesActivityTest {

	/**
	 * Opens the long-press menu for a row, passing the position as the id, and clicks item which.
	 * From the checks below, 0 deletes the row, 1 edits it, 2 moves it up and 3 moves it down.
	 */
	static void menu(CustomFilesActivity a, int position, int which) {
		a.listView.getOnItemLongClickListener().onItemLongClick(a.listView, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void addEditMoveDeleteKeptAfterReopening() throws Exception {
		// The parent folder is made first so createNewFile has a place to create the file the
		// chooser must find.
		File log = new File(Environment.getExternalStorageDirectory(), "Sub/junk.log");
		log.getParentFile().mkdirs();
		log.createNewFile();
		MainActivity main = Background.startMain();
		main.findViewById(R.id.btnCustFiles).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<CustomFilesActivity> controller = Robolectric.buildActivity(CustomFilesActivity.class, intent).setup();
		CustomFilesActivity a = controller.get();

		a.buttonAdd.performClick();
		AddDialog add = (AddDialog) ShadowDialog.getLatestDialog();
		// OK with an empty path shows the error toast and keeps the dialog open.
		add.buttonOK.performClick();
		assertEquals("Please enter a valid file path", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		add.b1.performClick();
		FileDialog fd = (FileDialog) ShadowDialog.getLatestDialog();
		ListView lv = (ListView) fd.findViewById(R.id.listView);
		// The first row is tapped, then the radio button in the first row is ticked. The OK that
		// follows must leave junk.log's path in the dialog's path field.
		lv.performItemClick(null, 0, 0);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.radioButton).performClick();
		fd.findViewById(R.id.button_ok).performClick();
		assertFalse(fd.isShowing());
		assertEquals(log.getPath(), add.e1.getText().toString());
		add.buttonOK.performClick();
		assertFalse(add.isShowing());

		a.buttonAdd.performClick();
		add = (AddDialog) ShadowDialog.getLatestDialog();
		// r4 chooses the folder-list type, and e2 holds the name pattern.
		add.r4.performClick();
		add.e1.setText("/x");
		add.e2.setText("c?che");
		add.buttonOK.performClick();
		assertEquals(2, a.listAdapter.getCount());
		assertEquals(CustomFileObject.TYPE_FOLDER_LIST, a.listAdapter.getItem(1).type);

		// Edit opens the same dialog prefilled with the entry's current path.
		menu(a, 0, 1);
		add = (AddDialog) ShadowDialog.getLatestDialog();
		assertEquals(log.getPath(), add.e1.getText().toString());
		add.e1.setText("/y/z.log");
		add.buttonOK.performClick();
		// Moving entry 0 down puts it at 1, and moving it up from 1 brings it back to 0.
		menu(a, 0, 3);
		assertEquals("/y/z.log", a.listAdapter.getItem(1).path);
		menu(a, 1, 2);
		assertEquals("/y/z.log", a.listAdapter.getItem(0).path);
		// Deleting row 1 removes the folder-list entry, so one row is left.
		menu(a, 1, 0);
		assertEquals(1, a.listAdapter.getCount());
		// The second instance is built only after the first is destroyed, so the checks below test
		// that the entry outlives the activity.
		controller.pause().stop().destroy();

		a = Robolectric.buildActivity(CustomFilesActivity.class, intent).setup().get();
		assertEquals(1, a.listAdapter.getCount());
		assertEquals("/y/z.log", a.listAdapter.getItem(0).path);
		assertEquals(CustomFileObject.TYPE_FILE, a.listAdapter.getItem(0).type);
	}
}
