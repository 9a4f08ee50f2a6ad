/*
 * Backs a file explorer with checkboxes, keeping the selection per file and folding it up or
 * pushing it down as the user moves between folders. files holds the entries of the folder on
 * screen. selectedFiles holds chosen files or whole folders, and partiallySelectedFiles holds
 * folders of which only some entries are chosen. changeParent moves into a folder and turns a
 * selected folder into a selection of its entries. goUp moves out and turns a fully selected
 * folder back into a single entry for that folder.
 */
package com.melnozo.mymobilesecurity.adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter used for building file list for file explorer
 */
public class FileBrowserAdapter extends BaseAdapter {

    public File[] files;

    public HashSet<File> selectedFiles;

    /**
     * Folders in this set get a yellow row background.
     */
    public HashSet<File> partiallySelectedFiles;

    public FileBrowserAdapter(File rootFile) {
        this.selectedFiles = new HashSet<>();
        this.partiallySelectedFiles = new HashSet<>();
        // listFiles returns null when the path is not a readable directory.
        this.files = rootFile.listFiles();
        // A root that cannot be listed (e.g. storage denied or not mounted) shows as empty.
        if (this.files == null) {
            this.files = new File[0];
        }
    }

    public void changeParent(File file) {
        // The folder is only entered when Helper.hasFiles reports entries; otherwise the current
        // listing stays.
        if (Helper.hasFiles(file)) {
            files = null;
            files = file.listFiles();
            List<File> newFiles = Arrays.asList(files);
            // Pushes a whole-folder selection down: the folder entry is replaced by all of its
            // entries, so each one shows as ticked.
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file);
                selectedFiles.addAll(newFiles);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public File getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public HashSet<File> getSelectedFiles() {
        return selectedFiles;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final FileItemViewHolder holder;

        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof FileItemViewHolder) {
            holder = (FileItemViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_file_browser, parent, false);

            holder = new FileItemViewHolder();
            holder.container = convertView.findViewById(R.id.file_item_container);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selected_filed_folder);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_folder_name);

            convertView.setTag(holder);
        }

        final File file = getItem(position);

        holder.nameView.setText(file.getAbsolutePath());

        if (position % 2 == 0) {
            holder.container.setBackgroundResource(R.color.mms_even_item);
        } else {
            holder.container.setBackgroundResource(R.color.mms_odd_item);
        }

        // Only files and folders with entries get a checkbox; other folders show none.
        if (file.isFile() || Helper.hasFiles(file)) {
            holder.checkBox.setVisibility(View.VISIBLE);

            // The old listener is cleared and a new one bound to this row's file is set, since the
            // recycled view may have shown another file before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Ticking a partially selected folder replaces its individually selected
                        // entries with the folder itself.
                        if (partiallySelectedFiles.contains(file)) {
                            partiallySelectedFiles.remove(file);
                            selectedFiles.removeAll(Arrays.asList(file.listFiles()));
                        }
                        selectedFiles.add(file);
                    } else {
                        selectedFiles.remove(file);
                    }
                }
            });

            // These setChecked calls run the listener just installed, which adds the file to or
            // removes it from selectedFiles.
            if (selectedFiles.contains(file)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            if (partiallySelectedFiles.contains(file)) {
                holder.container.setBackgroundResource(R.color.mms_yellow);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Moves to the parent folder. The parent is marked as selected when all current files are selected, and as
     * partially selected when only some of them are.
     */
    public void goUp() {
        // fetch root file to check all inner files checked
        File root = files[0].getParentFile();

        // check for selected files
        int selectedCounter = 0;
        // The parent folder is taken from the first entry, so the current listing must not be
        // empty. Then it counts how many entries on screen are selected.
        for (File file : files) {
            if (selectedFiles.contains(file)) {
                selectedCounter++;
            }
        }

        // if all inner files checked
        if (selectedCounter == files.length) {
            // Example: 3 entries, all 3 selected — the three are replaced by their folder, which
            // also loses any partial mark; with 1 of 3 selected the folder is marked partial
            // instead.
            List<File> currentFiles = Arrays.asList(files);
            selectedFiles.removeAll(currentFiles);
            selectedFiles.add(root);
            partiallySelectedFiles.remove(root);
        } else if (selectedCounter > 0) {
            // if some files checked
            partiallySelectedFiles.add(root);
        } else if (selectedCounter == 0) {
            // if no files checked, the root is no longer partially selected.
            partiallySelectedFiles.remove(root);
        }
        // Shows the folder's own parent, so the folder appears among its siblings; the listing
        // changes only if Helper.hasFiles accepts that parent.
        changeParent(root.getParentFile());

    }

    public class FileItemViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
        public View container;
    }

}
