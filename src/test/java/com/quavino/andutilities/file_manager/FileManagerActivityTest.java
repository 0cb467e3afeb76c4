/*
 * Tests the file manager by driving its UI as a user would. Helpers find rows by name, open the
 * toolbar or long-press popup and pick items by title. Others fill and confirm the latest alert
 * dialog and wait for background work by watching the latest dialog close. The activity keeps the
 * current folder, the back history and the copy/cut selection in static fields, so setUp resets
 * them or one test's state would leak into the next. The tests cover browsing with favorites, file
 * operations and how paste names a clash.
 */
package com.quavino.andutilities.file_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
	/**
	 * External storage, under which every test creates its files and where browsing starts.
	 */
	File root;

	@Before
	public void setUp() {
		root = Environment.getExternalStorageDirectory();
		FileManagerActivity.fileCurrentDirectory = root;
		FileManagerActivity.listHistory.clear();
		FileManagerActivity.copyCutSource.files.clear();
	}

	/**
	 * Creates missing parent folders, then writes the text as the whole file content and returns
	 * the file.
	 */
	static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * Row names in adapter order, separated by single spaces; an empty folder gives "". The
	 * expected strings show folders listed before files.
	 */
	static String rows(FileManagerActivity fm) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fm.listAdapter.getCount(); i++) sb.append(fm.listAdapter.getItem(i).file.getName()).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Index of the first row with exactly this name; a missing name fails the test with the name
	 * as message.
	 */
	static int pos(FileManagerActivity fm, String name) {
		for (int i = 0; i < fm.listAdapter.getCount(); i++) if (fm.listAdapter.getItem(i).file.getName().equals(name)) return i;
		throw new AssertionError(name);
	}

	/**
	 * Finds the item of the most recent popup whose title matches exactly and calls the popup's
	 * click listener with it. Counted titles such as "Paste (1)" must therefore match the current
	 * selection size.
	 */
	static void pick(String title) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError(title);
	}

	static void menu(FileManagerActivity fm, String title) {
		fm.imageViewMenu.performClick();
		pick(title);
	}

	static void itemMenu(FileManagerActivity fm, String name, String title) {
		int p = pos(fm, name);
		// Calls the long-press listener directly, with the row index as both position and id.
		fm.listView.getOnItemLongClickListener().onItemLongClick(fm.listView, fm.listView, p, p);
		pick(title);
	}

	static void tap(FileManagerActivity fm, String name) {
		int p = pos(fm, name);
		fm.listView.performItemClick(fm.listView, p, p);
	}

	/** Types into the latest dialog's field, if given, and presses its OK. */
	static void ok(String text) {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) ((EditText) shadowOf(dlg).getView()).setText(text);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main looper, so the effect of OK is visible before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the spinner of the latest background operation. */
	static void waitDone() throws Exception {
		// The dialog is captured when waiting starts, so this must follow right after the step
		// that shows the spinner.
		final android.app.Dialog pd = ShadowDialog.getLatestDialog();
		Background.waitFor(() -> !pd.isShowing());
	}

	/**
	 * Opens the file manager from the main screen's button and returns the set-up controller so a
	 * test can destroy it.
	 */
	static ActivityController<FileManagerActivity> open() {
		Activity main = Background.startMain();
		main.findViewById(R.id.btnFileManager).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(FileManagerActivity.class, started).setup();
	}

	@Test
	public void browsesWithUpBackAndFavorites() throws Exception {
		// Root holds docs, music and notes.txt; docs holds sub and a.txt.
		write(new File(root, "docs/a.txt"), "a");
		new File(root, "docs/sub").mkdirs();
		new File(root, "music").mkdirs();
		write(new File(root, "notes.txt"), "n");
		ActivityController<FileManagerActivity> ctl = open();
		FileManagerActivity fm = ctl.get();
		assertEquals("docs music notes.txt", rows(fm));
		tap(fm, "docs");
		assertEquals("sub a.txt", rows(fm));
		assertEquals("Location: " + root + "/docs", fm.textViewPath.getText().toString());
		// The star saves the current folder, root/docs, as a favorite.
		fm.imageViewStar.performClick();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		fm.buttonUpLevel.performClick();
		assertEquals("docs music notes.txt", rows(fm));
		tap(fm, "music");
		assertEquals("", rows(fm));
		// back retraces root, docs, root
		fm.imageViewBack.performClick();
		assertEquals("docs music notes.txt", rows(fm));
		fm.imageViewBack.performClick();
		assertEquals("sub a.txt", rows(fm));
		fm.imageViewBack.performClick();
		assertEquals("docs music notes.txt", rows(fm));
		assertFalse(fm.isFinishing());
		// Once the history is used up, one more back finishes the activity.
		fm.imageViewBack.performClick();
		assertTrue(fm.isFinishing());

		// the favorite is kept for the next visit and opens its folder
		ctl.pause().stop().destroy();
		FileManagerActivity again = open().get();
		// Tapping the location line lists favorites by full path; picking one browses there and
		// shows the filled star.
		again.textViewPath.performClick();
		pick(root + "/docs");
		assertEquals("sub a.txt", rows(again));
		assertEquals(R.drawable.favorited, shadowOf(again.imageViewStar.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Idles first so rows are laid out. getChildAt counts only on-screen rows, so the index is
	 * offset by the first visible position. The checkbox shows only in multiple selection mode.
	 */
	static void check(FileManagerActivity fm, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		View box = fm.listView.getChildAt(pos(fm, name) - fm.listView.getFirstVisiblePosition()).findViewById(R.id.checkBox);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
	}

	@Test
	public void editsCopiesCutsZipsOpensAndSends() throws Exception {
		write(new File(root, "work/a.txt"), "alpha");
		write(new File(root, "work/d/b.txt"), "beta");
		new File(root, "other").mkdirs();
		FileManagerActivity fm = open().get();
		tap(fm, "work");
		menu(fm, "New folder");
		ok("made");
		assertEquals("Folder created", ShadowToast.getTextOfLatestToast());
		itemMenu(fm, "a.txt", "Rename");
		ok("r.txt");
		assertEquals("d made r.txt", rows(fm));

		itemMenu(fm, "r.txt", "Copy");
		// Pasting from a folder row's menu still pastes into the current folder, so the copy
		// appears in work as r.txt(2).
		itemMenu(fm, "made", "Paste (1)");
		waitDone();
		assertEquals("d made r.txt r.txt(2)", rows(fm));
		assertEquals("alpha", read(new File(root, "work/r.txt(2)")));
		itemMenu(fm, "r.txt(2)", "Cut");
		fm.buttonUpLevel.performClick();
		tap(fm, "other");
		menu(fm, "Paste (1)");
		waitDone();
		assertEquals("r.txt(2)", rows(fm));
		fm.buttonUpLevel.performClick();
		tap(fm, "work");
		assertEquals("d made r.txt", rows(fm));

		itemMenu(fm, "made", "Delete");
		// Delete confirms without a text field, so only OK is pressed.
		ok(null);
		waitDone();
		assertFalse(new File(root, "work/made").exists());
		menu(fm, "Multiple selection");
		check(fm, "d");
		check(fm, "r.txt");
		// The menu counts the two checked rows. The archive name typed gets .zip added and is
		// created in the current folder.
		menu(fm, "Compress (2)");
		ok("pack");
		waitDone();
		assertEquals("Task completed", ShadowToast.getTextOfLatestToast());
		assertEquals("d pack.zip r.txt", rows(fm));
		// Extract unpacks into a folder named after the archive without .zip, keeping the
		// subfolder d.
		itemMenu(fm, "pack.zip", "Extract");
		waitDone();
		tap(fm, "pack");
		assertEquals("d r.txt", rows(fm));
		assertEquals("alpha", read(new File(root, "work/pack/r.txt")));
		assertEquals("beta", read(new File(root, "work/pack/d/b.txt")));

		Uri uri = Uri.fromFile(new File(root, "work/pack/r.txt"));
		itemMenu(fm, "r.txt", "Open");
		Intent view = shadowOf(fm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(uri, view.getData());
		// Send starts an intent whose EXTRA_INTENT holds the ACTION_SEND with the file as its
		// stream.
		itemMenu(fm, "r.txt", "Send");
		Intent send = shadowOf(fm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void pasteNamesAClashWithTheNextFreeCounter() throws Exception {
		write(new File(root, "p/a.txt"), "A");
		write(new File(root, "p/a.txt(2)"), "B");
		write(new File(root, "p/f/x"), "X");
		FileManagerActivity fm = open().get();
		tap(fm, "p");
		menu(fm, "Multiple selection");
		check(fm, "f");
		check(fm, "a.txt");
		menu(fm, "Copy (2)");
		// Pasting into the source folder makes every name clash. a.txt(2) is taken, so the copy of
		// a.txt becomes a.txt(3), while f becomes f(2).
		menu(fm, "Paste (2)");
		waitDone();
		// the counter follows the whole name, and folders are named the same way
		assertEquals("f f(2) a.txt a.txt(2) a.txt(3)", rows(fm));
		assertEquals("A", read(new File(root, "p/a.txt(3)")));
		assertEquals("X", read(new File(root, "p/f(2)/x")));
		// a cut pasted into its own folder moves to the next free name
		itemMenu(fm, "a.txt", "Cut");
		// The name a.txt is taken by the file itself, and (2) and (3) are taken too, so the file
		// moves to a.txt(4).
		menu(fm, "Paste (1)");
		waitDone();
		assertEquals("f f(2) a.txt(2) a.txt(3) a.txt(4)", rows(fm));
		assertEquals("A", read(new File(root, "p/a.txt(4)")));
	}
}
