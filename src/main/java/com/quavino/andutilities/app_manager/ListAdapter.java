/*
 * Backs the app manager list. It keeps the full package list and a sorted, possibly filtered view
 * of it, builds each row with details and uninstall buttons, and refreshes a row after an outside
 * screen returns. Every change to the visible list, whether from the constructor, a new sort type
 * or a finished text filter, goes through sortByCurrentSortType, which rebuilds filteredData and
 * notifies the list view. Button clicks remember the touched package in pkgInfoCurrentProcess and
 * start a settings or uninstall screen for a result. updateListItemData then uses that remembered
 * package to drop it if it is gone or to refresh its enabled flag. The adapter's context must be
 * an Activity, since the clicks cast it to one to start those screens.
 */
package com.quavino.andutilities.app_manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.andutilities.R;
import com.quavino.andutilities.app_uninstaller.PkgInfo;
import com.quavino.andutilities.misc.Miscfuns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListAdapter extends ArrayAdapter<PkgInfo> implements Filterable {
    /**
     * Request codes passed to startActivityForResult by the details and uninstall buttons, so the
     * host activity can tell the two results apart.
     */
    public static final int GET_PACKAGE_DETAILS = 10625;
    public static final int UNINSTALL_PACKAGE = 10626;
    /**
     * The root check runs once when the class loads and is shared by every adapter; it decides
     * whether system apps get an uninstall button.
     */
    static boolean deviceIsRooted = Miscfuns.isRooted();
    SORT_TYPE currentSortType = SORT_TYPE.SORT_BY_INSTALLTIME;

    int resID;

    /**
     * originalData is the caller's list and the source the filter searches; filteredData is what
     * getCount, getItem and getView show. After the constructor's sort they are separate lists, so
     * a removal has to touch both.
     */
    private List<PkgInfo> originalData = null;
    private List<PkgInfo> filteredData = null;
    ItemFilter mFilter = new ItemFilter();
    /**
     * Formats the first install time shown on each row when sorting by install time, as
     * year-month-day digits.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Package whose details or uninstall screen was last opened from a row; updateListItemData
     * reads it.
     */
    PkgInfo pkgInfoCurrentProcess = null;

    public ListAdapter(Context context, int resource, List<PkgInfo> objects) {
        super(context, resource, objects);
        this.resID = resource;
        this.filteredData = objects;
        this.originalData = objects;
        // Sorting here also replaces filteredData with a new list, detaching it from objects.
        sortByCurrentSortType();
    }

    /**
     * Re-sorts the visible list at once, and because getView picks each row's second text line
     * from the sort type, every row's subtitle changes too.
     */
    public void setCurrentSortType(SORT_TYPE sortType) {
        currentSortType = sortType;
        sortByCurrentSortType();
    }

    public SORT_TYPE getCurrentSortType() {
        return currentSortType;
    }

    /**
     * Insertion sort into a fresh list: each item from filteredData is placed before the first
     * already-placed item it should precede, or at the end. Size sorts largest first, name sorts A
     * to Z ignoring case, and install time sorts newest first. Ties never stop the scan, so equal
     * items keep their incoming order. Example by size with 5, 9, 7: 5 goes in; 9 is larger than 5
     * and lands at index 0; 7 passes 9, beats 5 and lands at index 1, giving 9, 7, 5. Cost grows
     * with the square of the list length.
     */
    public void sortByCurrentSortType() {
        if (filteredData != null) {
            List<PkgInfo> sortedData = new ArrayList<>();

            for (PkgInfo pi : filteredData) {
                int i = 0;
                for (; i < sortedData.size(); i++) {
                    PkgInfo itemInfo = sortedData.get(i);
                    if (currentSortType == SORT_TYPE.SORT_BY_SIZE) {
                        if (pi.getPkgSize() > itemInfo.getPkgSize()) {
                            break;
                        }
                    } else if (currentSortType == SORT_TYPE.SORT_BY_NAME) {
                        if (pi.getAppName().compareToIgnoreCase(itemInfo.getAppName()) < 0) {
                            break;
                        }
                    } else if (currentSortType == SORT_TYPE.SORT_BY_INSTALLTIME) {
                        if (pi.getFirstInstallTime().compareTo(itemInfo.getFirstInstallTime()) > 0)
                            break;
                    }


                }
                // i is the stopping index, or sortedData.size() when no placed item was beaten,
                // which appends.
                sortedData.add(i, pi);
            }
            filteredData = sortedData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public PkgInfo getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a row slot, not a package.
        return position;
    }

    /**
     * Applies the outcome of the last details or uninstall screen to the remembered package. If it
     * is no longer installed, it is dropped from both lists; otherwise its enabled flag is
     * reloaded from the package manager. It does nothing until a row button has set
     * pkgInfoCurrentProcess.
     */
    public void updateListItemData() {
        if (pkgInfoCurrentProcess != null) {
            if (!Miscfuns.isAppPresent(pkgInfoCurrentProcess.getPkgName(), getContext())) {
                filteredData.remove(pkgInfoCurrentProcess);
                originalData.remove(pkgInfoCurrentProcess);
            } else {
                PackageManager pm = getContext().getPackageManager();
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(pkgInfoCurrentProcess.getPkgName(), 0);
                    pkgInfoCurrentProcess.setEnabled(ai.enabled);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PkgInfo item = getItem(position);
        final ViewHolder holder;
        View view = convertView;

        // Listeners are attached only when a row is first inflated. They read the package from the
        // button's tag, which is reset on every bind below, so a recycled row acts on the item it
        // currently shows.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(resID, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.app_icon);
            holder.textView1 = (TextView) view.findViewById(R.id.app_name);
            holder.textView2 = (TextView) view.findViewById(R.id.app_size);
            holder.buttonDetails = (Button) view.findViewById(R.id.button_details);
            holder.buttonUninstall = (Button) view.findViewById(R.id.button_uninstall);
            holder.systemAppFlag = (TextView) view.findViewById(R.id.systemappflag);
            holder.disabledFlag = (TextView) view.findViewById(R.id.disabledflag);
            holder.buttonDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PkgInfo itemInfo = (PkgInfo) v.getTag();
                    if (itemInfo != null) {
                        // Remembered so updateListItemData can refresh this item once the settings
                        // screen closes.
                        pkgInfoCurrentProcess = itemInfo;

                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Opens the system settings page for this one package, named by a package:
                        // URI.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + itemInfo.getPkgName()));

                        ((Activity) getContext()).startActivityForResult(intent, GET_PACKAGE_DETAILS);
                    }
                }
            });

            holder.buttonUninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PkgInfo itemInfo = (PkgInfo) v.getTag();
                    if (itemInfo != null) {
                        pkgInfoCurrentProcess = itemInfo;

                        // Ordinary apps go to the system uninstall screen; system apps go through
                        // a confirmation dialog and a root-based removal by Miscfuns.
                        if (!itemInfo.isSystemApp()) {
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + itemInfo.getPkgName()));
                            ((Activity) getContext()).startActivityForResult(uninstallIntent, UNINSTALL_PACKAGE);
                        } else {
                            new AlertDialog.Builder(getContext())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getContext().getString(R.string.confirm))
                                    .setMessage(getContext().getString(R.string.are_you_sure_want_to_uninstall))
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // delSystemApp takes parallel lists of APK paths and
                                            // package names, here each holding just this one app.
                                            List<String> apkFiles = new ArrayList<>();
                                            List<String> pkgNames = new ArrayList<>();
                                            List<String> appNames = new ArrayList<>();

                                            apkFiles.add(itemInfo.getSourceDir());
                                            pkgNames.add(itemInfo.getPkgName());
                                            appNames.add(itemInfo.getAppName());

                                            boolean success = Miscfuns.delSystemApp(apkFiles, pkgNames);
                                            // On failure the message lists the app names and adds
                                            // the hint about needing root.
                                            if (!success) {
                                                StringBuilder info = new StringBuilder(getContext().getString(R.string.failed_to_uninstall_sysapp));
                                                for (String appName : appNames) {
                                                    info.append("\n").append(appName);
                                                }
                                                Miscfuns.showInfoMessage(getContext(),
                                                        info.toString() + "\n\n" + getContext().getString(R.string.make_sure_rooted),
                                                        getContext().getString(R.string.message),
                                                        getContext().getString(R.string.close));
                                            }

                                            // Runs after both success and failure, so the row is
                                            // dropped if the package is gone and otherwise
                                            // refreshed.
                                            updateListItemData();
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();
                        }
                    }
                }
            });
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.imageView.setImageDrawable(item.getIcon());
        holder.textView1.setText(item.getAppName());

        // The subtitle follows the sort key: package name for name sorting, readable size for size
        // sorting, install date for install-time sorting, and version name for any other value.
        if (currentSortType == SORT_TYPE.SORT_BY_NAME) {
            holder.textView2.setText(item.getPkgName());
        } else if (currentSortType == SORT_TYPE.SORT_BY_SIZE) {
            holder.textView2.setText(Formatter.formatFileSize(getContext(), item.getPkgSize()));
        } else if (currentSortType == SORT_TYPE.SORT_BY_INSTALLTIME) {
            holder.textView2.setText(dateFormat.format(item.getFirstInstallTime()));
        } else {
            holder.textView2.setText(item.getVersionName());
        }
        holder.buttonDetails.setTag(item);
        holder.buttonUninstall.setTag(item);


        // System apps get an uninstall button only on a rooted device; other apps always have one.
        // Visibility is set on every bind because recycled rows keep the last item's state.
        holder.buttonUninstall.setVisibility(item.isSystemApp() ? (deviceIsRooted ? View.VISIBLE : View.GONE) : View.VISIBLE);
        holder.systemAppFlag.setVisibility(item.isSystemApp() ? View.VISIBLE : View.GONE);
        // The disabled tag shows exactly when the app is not enabled.
        holder.disabledFlag.setVisibility(item.isEnabled() ? View.GONE : View.VISIBLE);

        return view;
    }

    enum SORT_TYPE {
        SORT_BY_NAME,
        SORT_BY_SIZE,
        SORT_BY_INSTALLTIME
    }

    public static class ViewHolder {
        ImageView imageView;
        TextView textView1;
        TextView textView2;
        Button buttonDetails;
        Button buttonUninstall;
        TextView systemAppFlag;
        TextView disabledFlag;
    }

    /**
     * Case-insensitive substring filter on app names.
     */
    class ItemFilter extends Filter {
        /**
         * Runs off the main thread, as Filter arranges, and always searches originalData, so
         * narrowing and then widening a query brings hidden items back. An empty query matches
         * every app. Example: the query Cam becomes cam and keeps an app named My Camera.
         */
        protected FilterResults performFiltering(CharSequence strSearch) {
            String filterString = strSearch.toString().toLowerCase();
            List<PkgInfo> list = originalData;

            int count = list.size();
            FilterResults results = new FilterResults();
            final ArrayList<PkgInfo> nlist = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                if (list.get(i).getAppName().toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredData = (ArrayList<PkgInfo>) results.values;
            sortByCurrentSortType();
            notifyDataSetChanged();
        }
    }
}
