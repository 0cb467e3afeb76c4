/*
 * Checks the logger through the log screen and directly. Entries go to log.txt in the app's files
 * folder, one per line, and read back newest first, the order the log screen lists them in.
 * Clearing deletes the file. The second test appends to the file by hand to see how reading treats
 * blank lines and line breaks.
 */
package com.quavino.andutilities.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoggerActivityTest {

	@Test
	public void showsNewestFirstAndClears() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// These go through the app-wide logger, which the log screen reads.
		MainApp.getLogger().writeLine("older");
		MainApp.getLogger().writeLine("newer\nsecond line");
		Activity main = Background.startMain();
		main.findViewById(R.id.btnLogs).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		LoggerActivity la = Robolectric.buildActivity(LoggerActivity.class, started).setup().get();
		assertEquals(2, la.listView.getCount());
		// Row 0 shows the newest entry with its line break restored.
		View row = la.listView.getChildAt(0);
		assertEquals("newer\nsecond line", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		assertEquals("older", la.listView.getItemAtPosition(1));

		la.buttonClearLogs.performClick();
		assertEquals(0, la.listView.getCount());
		assertEquals(View.VISIBLE, la.emptyListText.getVisibility());
		assertEquals("Logs cleared", ShadowToast.getTextOfLatestToast());
		// Clearing deletes log.txt instead of emptying it.
		assertFalse(new File(app.getFilesDir(), "log.txt").exists());
	}

	@Test
	public void foldsLinesAndReadsNewestFirst() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A separate Logger on the same context writes the same log.txt, as the file checks show.
		Logger logger = new Logger(app);
		File file = new File(app.getFilesDir(), "log.txt");
		logger.writeLine("one");
		logger.writeLine("two\nthree\n");
		// one line per entry in the file, its line breaks kept as <BR>
		assertEquals(Arrays.asList("one", "two<BR>three<BR>"), Files.readAllLines(file.toPath()));
		// Appends a blank line, "four" and two more line breaks. Reading returns "four" first,
		// drops the blank lines and turns <BR> back into line breaks.
		FileWriter fw = new FileWriter(file, true);
		fw.write("\nfour\n\n");
		fw.close();
		// blank lines are skipped
		assertEquals(Arrays.asList("four", "two\nthree\n", "one"), logger.readLines());
		logger.clearLog();
		assertEquals(0, logger.readLines().size());
		// Writing after clearing starts the log again with only the new entry.
		logger.writeLine("five");
		assertEquals(Arrays.asList("five"), logger.readLines());
	}
}
