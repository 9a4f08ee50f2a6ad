/*
 * Lets the user walk the external storage folder tree in a list, tick files, and hand the ticked
 * files to the host activity for scanning. A FileBrowserAdapter rooted at external storage holds
 * the current listing and the selection. Tapping a folder that has files descends into it, and the
 * up button climbs one level. Climbing above the storage root calls the host's onFinish instead.
 * The up button's text shows the current folder path. After layout, a spacer footer the height of
 * the scan button is added once, so the last rows can scroll clear of the button.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.adaptor.FileBrowserAdapter;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.io.File;
import java.util.Collection;

public class FileBrowserFragment extends BaseFragment {
    /**
     * Read in onViewCreated. goUpInHierarchy compares against this folder's parent to decide when
     * to leave the browser.
     */
    private File storageRoot;
    private Button upButton;
    /**
     * The FileBrowserAdapter itself, unwrapped from the HeaderViewListAdapter that the ListView
     * reports once a footer exists.
     */
    private FileBrowserAdapter adapter;
    private Callback callback;

    /**
     * The current folder is taken from the first listed item; an empty list is the root, as only
     * folders with contents are entered. With root /storage/emulated/0, an item in Download steps
     * up to the root, but an item directly in the root reaches /storage/emulated, and that calls
     * onFinish.
     */
    public void goUpInHierarchy() {
        File currentFile = adapter.isEmpty() ? storageRoot : adapter.getItem(0).getParentFile();
        currentFile = currentFile.getParentFile();
        if (currentFile.equals(storageRoot.getParentFile())) {
            callback.onFinish();
        } else {
            upButton.setText(currentFile.getAbsolutePath());
            adapter.goUp();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callback)) {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }
        this.callback = (Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_browser, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        storageRoot = Environment.getExternalStorageDirectory();
        final ListView listView = (ListView) view.findViewById(R.id.file_browser_list);
        upButton = (Button) view.findViewById(R.id.file_browser_up_button);
        final Button scanButton = (Button) view.findViewById(R.id.file_browser_scan_button);
        listView.setEmptyView(view.findViewById(R.id.empty_list_view));
        // A new adapter rooted at storage is created only when the ListView has none yet.
        if (listView.getAdapter() == null) {
            listView.setAdapter(new FileBrowserAdapter(storageRoot));
            upButton.setText(storageRoot.getAbsolutePath());
        }

        // This listener fires on every global layout. The footer-count check means the spacer is
        // added at most once, and only after the scan button has a measured height.
        scanButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (listView.getFooterViewsCount() == 0) {
                    if (scanButton.getHeight() > 0) {
                        View spacer = new View(getActivity()); // spacer so the last items are not hidden behind the scan button
                        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, scanButton.getHeight()));
                        listView.addFooterView(spacer, null, false);
                        // Setting the adapter again makes the ListView wrap it with the new
                        // footer, so the spacer appears.
                        listView.setAdapter(listView.getAdapter());
                    }
                }
            }
        });
        upButton.setText(storageRoot.getAbsolutePath());
        ListAdapter listAdapter = listView.getAdapter();
        // Once a footer has been added, getAdapter returns a HeaderViewListAdapter, so the
        // FileBrowserAdapter is taken from inside it.
        if (listAdapter instanceof HeaderViewListAdapter) {
            this.adapter = (FileBrowserAdapter) ((HeaderViewListAdapter)listAdapter).getWrappedAdapter();
        } else {
            this.adapter = (FileBrowserAdapter) listAdapter;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final File selectedItem = adapter.getItem(position);
                // Tapping a file toggles the checkbox in that row.
                if (selectedItem.isFile()) {
                    ((CheckBox) view.findViewById(R.id.selected_filed_folder)).toggle();
                }
                // Only folders for which Helper.hasFiles holds are entered, and the up-button text
                // then follows the new folder.
                if (selectedItem != null && Helper.hasFiles(selectedItem)) {
                    adapter.changeParent(selectedItem);
                    upButton.setText(selectedItem.getAbsolutePath()); //set a text on up button
                } else {
                    // The empty-folder toast appears only for rows whose checkbox is hidden. Rows
                    // with a visible checkbox only toggle.
                    if (view.findViewById(R.id.selected_filed_folder).getVisibility() == View.GONE) {
                        Toast.makeText(getActivity(), R.string.empty_file_list_message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // This replaces the earlier up-button text with the parent folder of the first listed
        // item, if there is one.
        if (!adapter.isEmpty()) {
            upButton.setText(adapter.getItem(0).getParent());
        }

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUpInHierarchy();
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the adapter's selected files to the host. With nothing selected, the tap
                // does nothing.
                final Collection<File> files = adapter.getSelectedFiles();
                if (!files.isEmpty()) {
                    callback.onSubmit(files);
                }
            }
        });
     }

    /**
     * onSubmit receives the files to scan. onFinish is called when the user goes up past the
     * storage root.
     */
    public static interface Callback {
        void onSubmit(Collection<File> files);
        void onFinish();
    }
}
