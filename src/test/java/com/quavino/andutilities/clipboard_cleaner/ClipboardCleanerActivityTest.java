/*
 * Runs the clipboard cleaner end to end under Robolectric. It seeds the shared clipboard and opens
 * the screen from the intent that the main screen's button started. It then checks what the screen
 * shows, and what Clean now leaves in the clipboard, the toast and the newest log entry.
 */
package com.quavino.andutilities.clipboard_cleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardCleanerActivityTest {

	@Test
	public void showsAndClearsTheClip() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The spaces around the text check trimming: the screen must show "my secret" under its
		// heading.
		cm.setPrimaryClip(ClipData.newPlainText("", "  my secret  "));
		Activity main = Background.startMain();
		main.findViewById(R.id.button_clearClipboard).performClick();
		// Robolectric only records the started intent, so the cleaner is built from it to get the
		// extras the button supplied.
		Intent started = shadowOf(main).getNextStartedActivity();
		ClipboardCleanerActivity cc = Robolectric.buildActivity(ClipboardCleanerActivity.class, started).setup().get();
		assertEquals("Current clipboard content:\n\nmy secret", cc.textViewClipContent.getText().toString());
		assertEquals(View.VISIBLE, cc.textViewClipContent.getVisibility());
		assertEquals(View.GONE, cc.textViewEmpty.getVisibility());

		cc.btnClearClipNow.performClick();
		// Clearing leaves a clip holding a single space rather than removing the clip.
		assertEquals(" ", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Clipboard cleared", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, cc.textViewEmpty.getVisibility());
		assertEquals("There is no text in the clipboard", cc.textViewEmpty.getText().toString());
		assertEquals(View.GONE, cc.textViewClipContent.getVisibility());
		// Entry 0 is the newest entry, and only the text after its first line break is compared.
		String log = MainApp.getLogger().readLines().get(0);
		assertEquals("Clipboard cleared", log.substring(log.indexOf('\n') + 1));
	}
}
