/*
 * Runs the SMS cleaner against in-memory SMS and contacts providers. Messages are inserted, the
 * activity is opened from the main screen, and each menu selection is checked through the count in
 * the clean button's label. Deletion is tried first as a non-default and then as the default SMS
 * app. PhoneSmsProvider deletes the message whose id ends the uri, and PhoneContactsProvider finds
 * contacts by exact number.
 */
package com.quavino.andutilities.sms_cleaner;

import static com.quavino.andutilities.Background.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import host.PhoneContactsProvider;
import host.PhoneSmsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMSCleanerTest {
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * The authority "sms" is the one PhoneSmsProvider is registered under.
	 */
	Uri sms = Uri.parse("content://sms");

	/**
	 * In the SMS provider, type 1 marks a received message and type 2 a sent one.
	 */
	void message(String address, int type, long date, String body) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("type", type);
		v.put("date", date);
		v.put("body", body);
		app.getContentResolver().insert(sms, v);
	}

	/**
	 * An item of 0 runs no menu action and just reads the label. Otherwise the popup menu is
	 * opened and the action is run first. The label ends with the checked count in parentheses.
	 */
	String checked(SMSCleanerActivity a, int item) {
		if (item != 0) {
			a.findViewById(R.id.button_menu).performClick();
			ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
		}
		return ((Button) a.findViewById(R.id.button_clean_selected)).getText().toString();
	}

	@Test
	public void listsSelectsAndDeletesMessages() throws Exception {
		// Providers must be registered before any insert, and each starts with an empty table.
		Robolectric.setupContentProvider(PhoneSmsProvider.class, "sms");
		Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts");
		ContentValues c = new ContentValues();
		c.put("display_name", "Alice");
		c.put("number", "5551");
		// Alice's number is 5551, so messages from 5551 show her name. 5552 has no contact.
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, c);
		message("5552", 2, 1000, "sent");
		message("5551", 1, 3000, "hello");
		// The rows are listed newest first: hello (3000), offer (2000), sent (1000).
		message("5552", 1, 2000, "offer");

		MainActivity main = Background.startMain();
		main.findViewById(R.id.SMS_cleaner).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final SMSCleanerActivity a = Robolectric.buildActivity(SMSCleanerActivity.class, intent).setup().get();
		final ListView list = a.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
		assertEquals("Alice", name.getText().toString());
		name = list.getAdapter().getView(1, null, list).findViewById(R.id.textView1);
		assertEquals("5552", name.getText().toString());
		String label = a.getString(R.string.clean_selected);
		// Two of the three messages start checked.
		assertEquals(label + " (2)", checked(a, 0));
		// Only row 2, the sent message, is checked. Received-only then gives hello and offer.
		assertEquals(label + " (1)", checked(a, R.id.action_select_sent_only));
		assertTrue(((SmsItem) list.getAdapter().getItem(2)).isChecked());
		assertEquals(label + " (2)", checked(a, R.id.action_select_received_only));
		assertEquals(label + " (3)", checked(a, R.id.action_select_all));
		assertEquals(label + " (0)", checked(a, R.id.action_deselect_all));
		// Both messages from 5552 have no contact, so unknown contacts checks 2.
		assertEquals(label + " (2)", checked(a, R.id.action_select_unknown_contacts));
		// Clicking unchecks offer, which leaves only the sent message.
		list.performItemClick(null, 1, 1);
		assertEquals(label + " (1)", checked(a, 0));

		// A long press on row 0 opens a dialog. Its first item leaves exactly one message checked,
		// row 0, and the sent one is no longer checked.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(label + " (1)", checked(a, 0));
		assertTrue(((SmsItem) list.getAdapter().getItem(0)).isChecked());
		// only the default SMS app may delete: any other is offered the messaging app instead
		a.findViewById(R.id.button_clean_selected).performClick();
		// As a non-default app, the cleaner shows this message and deletes nothing.
		assertEquals(a.getString(R.string.failed_to_delete_sms_kitkat),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(3, list.getAdapter().getCount());
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(a.getPackageName());
		a.findViewById(R.id.button_clean_selected).performClick();
		// The toast reports 1 removed entry. The log entry ends with the clean_sms title followed
		// by that message.
		String message = String.format(a.getString(R.string.entries_have_been_removed), 1);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertTrue(MainApp.getLogger().readLines().get(0).endsWith(a.getString(R.string.clean_sms) + "\n" + message));
		assertEquals(2, list.getAdapter().getCount());
		// The provider itself no longer holds any message from 5551, and 2 rows remain.
		Cursor rows = app.getContentResolver().query(sms, null, "address = ?", new String[] { "5551" }, null);
		assertEquals(0, rows.getCount());
		rows = app.getContentResolver().query(sms, null, null, null, null);
		assertEquals(2, rows.getCount());
	}
}
