/*
 * Shows the current clipboard text and lets the user clear it. Clearing writes a single space to
 * the clipboard, and showCurrentClipContent then trims it away, so the screen switches to the
 * no-text message. The same method runs on create and on restart, so the display picks up changes
 * made while the activity was in the background. Each resume reports a screen view to the
 * analytics tracker fetched in onCreate.
 */
package com.quavino.andutilities.clipboard_cleaner;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import java.util.Date;

public class ClipboardCleanerActivity extends Activity {

	Button btnBack;
	Button btnClearClipNow;
	Tracker mTracker;
	TextView textViewClipContent;
	TextView textViewEmpty;
	
	@Override
	protected void onResume() {
		super.onResume();

		//analytics
		mTracker.setScreenName("ClipboardCleanerActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clipboard_cleaner_activity);

		//analytics
		MainApp application = (MainApp) getApplication();
		mTracker = application.getDefaultTracker();
		
		btnBack = (Button) findViewById(R.id.button_back);
		btnClearClipNow = (Button) findViewById(R.id.button_clear_clipboard);
		textViewClipContent = (TextView) findViewById(R.id.clipcontent);
		textViewEmpty = (TextView) findViewById(R.id.emptyElement);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnClearClipNow.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The ClipData API exists from Honeycomb on; older devices only have the text-only
				// clipboard manager.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
							getSystemService(Context.CLIPBOARD_SERVICE); 
							// A space, not empty text, replaces the clip; trimming in
							// showCurrentClipContent then treats it as no text.
							android.content.ClipData clip = android.content.ClipData.newPlainText("", " "); 
							clipboard.setPrimaryClip(clip); 
				}
				else
				{
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					clipboard.setText(" ");
				}
				
				//notify user
				Toast.makeText(getApplicationContext(), getString(R.string.clipboard_cleared), Toast.LENGTH_SHORT).show();

				//log it
				MainApp.getLogger().writeLine(new Date().toString() + "\n" + getString(R.string.clipboard_cleared));
				
				showCurrentClipContent();
			}
		});
		
		//show the content of the clipboard
		showCurrentClipContent();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Refreshes the display on return from another app, where the clipboard may have changed.
		showCurrentClipContent();
	}
	
	@SuppressWarnings("deprecation")
	void showCurrentClipContent()
	{
		CharSequence currentClipText = "";
		
		// Branches on the same version check as the clear button, so reading uses the same
		// clipboard API as writing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.hasPrimaryClip())
			{
				currentClipText = clipboard.getPrimaryClip().getItemAt(0).getText();
			}
		}
		else
		{
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			
			if (clipboard.hasText())
			{
				currentClipText = clipboard.getText();
			}
		}
		
		//string
		String trimmedClipText = "";
		// A null clip text makes toString() throw here, which leaves trimmedClipText empty so the
		// no-text message shows.
		try
		{
			trimmedClipText = currentClipText.toString().trim(); 
		}catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		// For example, a clip of "  hello " trims to "hello" and is shown under the heading, while
		// a clip of only spaces trims to length 0 and takes the else branch.
		if (trimmedClipText.length() > 0)
		{
			// Both views get text, but only one is made visible, so exactly one of them shows at a
			// time.
			String text = getString(R.string.current_clip_context) + "\n\n" + trimmedClipText;
			textViewClipContent.setText(text);
			textViewClipContent.setVisibility(View.VISIBLE);
			textViewEmpty.setText(text);
			textViewEmpty.setVisibility(View.GONE);
		}
		else
		{
			textViewClipContent.setText(getString(R.string.no_text_in_clip));
			textViewClipContent.setVisibility(View.GONE);
			textViewEmpty.setText(getString(R.string.no_text_in_clip));
			textViewEmpty.setVisibility(View.VISIBLE);
		}
	}
}
