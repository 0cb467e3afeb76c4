/*
 * Tests the call log cleaner against PhoneCallLogProvider and PhoneContactsProvider registered
 * under the "call_log" and "com.android.contacts" authorities. The first test stores one contact
 * and three calls, opens the cleaner from MainActivity, and checks row text, the popup menu's type
 * filter and selection actions, and the count on the clean button. It then deletes the selected
 * calls and checks the toast, the log and the provider's remaining rows. The second test drives
 * ListAdapter directly to check that each list type keeps only its call type.
 */
package com.quavino.andutilities.calllog_cleaner;

import static com.quavino.andutilities.Background.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import host.PhoneCallLogProvider;
import host.PhoneContactsProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallLogCleanerTest {
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * Every call lasts 95 seconds, which the row shows as "00:01:35".
	 */
	void call(String number, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, 95);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/**
	 * Opens the popup menu through its button. An id of 0 only opens it, so the caller can inspect
	 * item states without choosing anything.
	 */
	Menu menu(CallLogCleanerActivity a, int id) {
		a.findViewById(R.id.button_menu).performClick();
		Menu m = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		if (id != 0) {
			m.performIdentifierAction(id, 0);
		}
		return m;
	}

	/**
	 * Reads the first text field of a freshly built row. It shows the contact name when the number
	 * matches a contact, and otherwise the number itself.
	 */
	String name(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void listsFiltersSelectsAndDeletesCalls() throws Exception {
		Robolectric.setupContentProvider(PhoneCallLogProvider.class, "call_log");
		Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts");
		ContentValues c = new ContentValues();
		c.put("display_name", "Alice");
		c.put("number", "5551");
		// Alice is stored with number 5551, so the outgoing call to 5551 is shown under her name.
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, c);
		call("5552", CallLog.Calls.MISSED_TYPE, 1000);
		call("5551", CallLog.Calls.OUTGOING_TYPE, 3000);
		call("5552", CallLog.Calls.INCOMING_TYPE, 2000);

		MainActivity main = Background.startMain();
		main.findViewById(R.id.calllog_cleaner).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final CallLogCleanerActivity a = Robolectric.buildActivity(CallLogCleanerActivity.class, intent).setup().get();
		final ListView list = a.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		Button clean = a.findViewById(R.id.button_clean_selected);
		assertEquals(3, list.getAdapter().getCount());
		// Newest first: the 5551 call at 3000 comes before the 5552 calls at 2000 and 1000.
		assertEquals("Alice", name(list, 0));
		assertEquals("5552", name(list, 1));
		TextView when = list.getAdapter().getView(1, null, list).findViewById(R.id.textView2);
		assertTrue(when.getText().toString().endsWith("\n00:01:35"));
		assertEquals(a.getString(R.string.clean_selected) + " (2)", clean.getText().toString());

		menu(a, R.id.action_showoutgoing);
		// Only the call to 5551 is outgoing, and the chosen filter is shown as checked when the
		// menu is reopened.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alice", name(list, 0));
		assertTrue(menu(a, 0).findItem(R.id.action_showoutgoing).isChecked());
		menu(a, R.id.action_showall);
		menu(a, R.id.action_select_all);
		assertEquals(a.getString(R.string.clean_selected) + " (3)", clean.getText().toString());
		menu(a, R.id.action_deselect_all);
		assertEquals(a.getString(R.string.clean_selected) + " (0)", clean.getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals(a.getString(R.string.clean_selected) + " (1)", clean.getText().toString());

		// Calls the long-click listener directly for position 2 and then picks the first choice in
		// the dialog it opens.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(a.getString(R.string.clean_selected) + " (2)", clean.getText().toString());
		// After the long-click choice the button counts two selected calls. Cleaning deletes two
		// entries and leaves only the call to 5551.
		clean.performClick();
		String message = String.format(a.getString(R.string.entries_have_been_removed), 2);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// The newest log line ends with the clean_call_log title, a newline and the same removal
		// message.
		assertTrue(MainApp.getLogger().readLines().get(0).endsWith(a.getString(R.string.clean_call_log) + "\n" + message));
		assertEquals(1, list.getAdapter().getCount());
		// Queries the provider directly to confirm the rows were deleted from storage and not just
		// hidden in the list.
		Cursor rows = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		assertTrue(rows.moveToFirst());
		assertEquals("5551", rows.getString(rows.getColumnIndex(CallLog.Calls.NUMBER)));
		assertEquals(1, rows.getCount());
	}

	@Test
	public void typeFilterKeepsOnlyTheChosenCallType() {
		List<CallLogItem> items = new ArrayList<>();
		// One item per call type, including voicemail, which none of the type filters below
		// selects.
		for (int type : new int[] { CallLog.Calls.INCOMING_TYPE, CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.VOICEMAIL_TYPE }) {
			CallLogItem cli = new CallLogItem();
			cli.setCallType(type);
			cli.setCallDayTime(new Date());
			items.add(cli);
		}
		ListAdapter adapter = new ListAdapter(app, R.layout.list_item_calllogcleaner, items);
		adapter.setCurrentListType(ListAdapter.TYPE_LIST_ALL);
		assertEquals(4, adapter.getCount());
		int[][] cases = {
				{ ListAdapter.TYPE_LIST_INCOMING, CallLog.Calls.INCOMING_TYPE },
				{ ListAdapter.TYPE_LIST_OUTGOING, CallLog.Calls.OUTGOING_TYPE },
				{ ListAdapter.TYPE_LIST_MISSED, CallLog.Calls.MISSED_TYPE } };
		// Each type filter leaves exactly one item, and it has the matching call type.
		for (int[] c : cases) {
			adapter.setCurrentListType(c[0]);
			assertEquals(1, adapter.getCount());
			assertEquals(c[1], adapter.getItem(0).getCallType());
		}
		adapter.setCurrentListType(ListAdapter.TYPE_LIST_ALL);
		// Back on TYPE_LIST_ALL, all four items return in their original order, so index 3 is the
		// voicemail item again.
		assertEquals(items.get(3), adapter.getItem(3));
	}
}
