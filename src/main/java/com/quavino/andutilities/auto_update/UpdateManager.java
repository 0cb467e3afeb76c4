/*
 * Runs two AsyncTasks in turn: TaskCheckForUpdates reads the update XML on a worker thread and
 * then, back on the main thread, compares its versionCode with the installed one before asking the
 * user. Only a yes starts TaskDownloadApk, which shows a spinner, streams the APK to a file and
 * opens the package installer on it. Both tasks share openUrl and mContext, which shows the
 * dialogs and starts the installer.
 */
package com.quavino.andutilities.auto_update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.quavino.andutilities.Global;
import com.quavino.andutilities.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the update file at the "update_url" setting (default Global.SERVER_UPDATE_URL) in the
 * background. The file looks like
 * <update><versionCode>2</versionCode><versionName>1.1</versionName><url>http://.../x.apk</url></update>.
 * A greater versionCode than the installed one asks whether to upgrade; yes downloads the APK into
 * the app's external files and hands it to the installer. A file that can't be read or parsed is
 * only logged, since the check runs at every start.
 */
public class UpdateManager {
	Context mContext;

	static class UpdateInfo {
		int versionCode;
		String versionName;
		String url;
	}

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void startCheckForUpdates() {
		new TaskCheckForUpdates().execute();
	}

	/**
	 * The 15-second connect and read timeouts make an unreachable host end the check or download
	 * with an exception instead of blocking the worker, and the caller must close the returned
	 * stream.
	 */
	static InputStream openUrl(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn.getInputStream();
	}

	class TaskCheckForUpdates extends AsyncTask<Void, Void, UpdateInfo> {

		@Override
		protected UpdateInfo doInBackground(Void... params) {
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
				// Tests set this preference to a closed local port, so the check never reaches the
				// default host.
				String updateUrl = sp.getString("update_url", Global.SERVER_UPDATE_URL);

				UpdateInfo info = new UpdateInfo();
				String versionCode = null;
				InputStream is = openUrl(updateUrl);
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, null);
					// Only start tags are acted on, and nextText consumes the element's text up to
					// its end tag. Names match at any depth, and a repeated tag overwrites the
					// earlier value.
					while (parser.next() != XmlPullParser.END_DOCUMENT) {
						if (parser.getEventType() != XmlPullParser.START_TAG) continue;
						if (parser.getName().equals("versionCode")) versionCode = parser.nextText().trim();
						else if (parser.getName().equals("versionName")) info.versionName = parser.nextText().trim();
						else if (parser.getName().equals("url")) info.url = parser.nextText().trim();
					}
				} finally {
					is.close();
				}
				// A missing versionCode leaves null here and a non-numeric one fails to parse.
				// Both throw, the catch below logs them, and no dialog appears.
				info.versionCode = Integer.parseInt(versionCode);
				return info;
			} catch (Throwable e) {
				Log.d("UpdateManager", "checkForUpdates:" + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final UpdateInfo info) {
			super.onPostExecute(info);
			if (info == null) return;

			int installedVersionCode;
			try {
				installedVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			} catch (Throwable e) {
				Log.d("UpdateManager", "checkForUpdates:" + e);
				return;
			}
			// Only a strictly higher code prompts: server 2 against installed 1 asks, while 1
			// against 1 does nothing.
			if (info.versionCode <= installedVersionCode) return;

			new AlertDialog.Builder(mContext)
					.setMessage(mContext.getString(R.string.doyouwant_upgrade_now) + " (v" + info.versionName + ")")
					.setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new TaskDownloadApk().execute(info.url);
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		}
	}

	class TaskDownloadApk extends AsyncTask<String, Void, File> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(mContext);
			pd.setMessage(mContext.getString(R.string.downloading_updates_from_server));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The dialog can't be cancelled, so the spinner stays until onPostExecute dismisses
			// it, whichever way the download ends.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected File doInBackground(String... params) {
			try {
				File apkFile = new File(mContext.getExternalFilesDir(null), "au_update.apk");
				InputStream is = openUrl(params[0]);
				FileOutputStream fos = new FileOutputStream(apkFile);
				try {
					byte[] buffer = new byte[8192];
					int len;
					// With an 8192-byte buffer, read blocks for at least one byte, so the loop
					// ends only at end of stream, where read returns -1.
					while ((len = is.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
				} finally {
					fos.close();
					is.close();
				}
				return apkFile;
			} catch (Throwable e) {
				Log.d("UpdateManager", "downloadApk:" + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(File apkFile) {
			super.onPostExecute(apkFile);
			// The spinner is dismissed before the null check, so a failed download still clears
			// it.
			pd.dismiss();
			if (apkFile == null) {
				Toast.makeText(mContext, R.string.failed_to_download_newapk, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// This flag lets the installer start even when mContext is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
