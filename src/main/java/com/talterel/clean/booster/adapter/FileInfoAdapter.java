/*
 * Backs a list of files with a type icon, name, size and a checkbox. Selection is kept in
 * isSelected, keyed by row position and filled with false for each file at construction. Each
 * checkbox change writes the map and sends the "com.refresh.deletesize" broadcast, so the screen
 * that owns the adapter can read the current selection through getIsSelected.
 */
package com.talterel.clean.booster.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.model.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class FileInfoAdapter extends BaseAdapter {

    ArrayList<FileInfo> fileInfos;
    Context context;
    /**
     * One entry per index of the list as it was at construction; getView reads it with
     * get(position) and unboxes the result.
     */
    public HashMap<Integer, Boolean> isSelected;

    public FileInfoAdapter(Context mcontext, ArrayList<FileInfo> fileList) {
        this.context = mcontext;
        this.fileInfos = fileList;
        // Every row starts unselected, so the map and the file list begin the same size.
        isSelected = new HashMap<Integer, Boolean>(fileInfos.size());
        for (int i = 0; i < fileList.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return fileInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters here, returns the FileInfo itself.
        return fileInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final HolderView viewHolder;
        if (convertView == null) {
            viewHolder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.file_item, null);
            viewHolder.file_icon = (ImageView) convertView
                    .findViewById(R.id.file_icon);
            viewHolder.file_title = (TextView) convertView
                    .findViewById(R.id.file_title);
            viewHolder.file_size = (TextView) convertView
                    .findViewById(R.id.file_size);
            viewHolder.file_selector = (CheckBox) convertView
                    .findViewById(R.id.file_selector);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HolderView) convertView.getTag();
        }

        viewHolder.file_size.setText(fileInfos.get(position).getFile_size());
        viewHolder.file_title.setText(fileInfos.get(position).getFile_name());
        // lastIndexOf gives -1 when there is no dot, so substring(0) yields the whole name:
        // "report.pdf" gives "pdf", while "README" is checked as a whole and falls through to the
        // generic icon.
        String extension = fileInfos
                .get(position)
                .getFile_name()
                .substring(
                        fileInfos.get(position).getFile_name().lastIndexOf(".") + 1);
        // An extension that is empty, as for a name ending in ".", leaves the icon's background as
        // it was.
        if (!extension.equalsIgnoreCase("")) {
            // Matching ignores case, so "DOC" and "doc" both get the document icon.
            if (extension.equalsIgnoreCase("word")
                    || extension.equalsIgnoreCase("lnk")
                    || extension.equalsIgnoreCase("doc")) {
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_doc);
            } else if (extension.equalsIgnoreCase("txt")) {
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_txt);
            } else if (extension.equalsIgnoreCase("apk")) {
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_app);
            } else if (extension.equalsIgnoreCase("pdf")) {
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_pdf);
            } else if (extension.equalsIgnoreCase("ppt")) {
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_ppt);
            } else if (extension.equalsIgnoreCase("zip")) {
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_zip);
            } else if (extension.equalsIgnoreCase("png")
                    || extension.equalsIgnoreCase("jpg")) {
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_image);
            } else if (extension.equalsIgnoreCase("xlsx")) {
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_xls);
            } else if (extension.equalsIgnoreCase("mp3")
                    || extension.equalsIgnoreCase("wma")
                    || extension.equalsIgnoreCase("ogg")
                    || extension.equalsIgnoreCase("AAC")
                    || extension.equalsIgnoreCase("AMR-NB")
                    || extension.equalsIgnoreCase("WAV")
                    || extension.equalsIgnoreCase("MIDI")) {
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_music);
            } else if (extension.equalsIgnoreCase("mp4")
                    || extension.equalsIgnoreCase("3gp")
                    || extension.equalsIgnoreCase("mov")) {
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_video);
            } else {
                // Any extension not listed above, including whole names without a dot, gets the
                // generic file icon.
                viewHolder.file_icon.setBackgroundResource(R.drawable.icon_other_type);
            }

        }
        // Replaced on each bind so a reused checkbox writes to the position it now shows, not the
        // one it was built for.
        viewHolder.file_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    isSelected.put(position, true);
                } else {
                    isSelected.put(position, false);
                }
                setIsSelected(isSelected);

                // Sent on every check and uncheck, so a receiver of it learns each change in the
                // selection.
                Intent intent = new Intent("com.refresh.deletesize");
                context.sendBroadcast(intent);
            }
        });
        // Runs after the listener is attached, so when a reused box's state differs from this
        // position's stored value, the listener fires, stores that same value and sends the
        // broadcast.
        viewHolder.file_selector.setChecked(isSelected.get(position));
        return convertView;
    }

    /**
     * Tagged onto each row view so reuse skips the four findViewById calls.
     */
    class HolderView {
        ImageView file_icon;
        TextView file_title, file_size;
        CheckBox file_selector;
    }

    /**
     * Returns the live map rather than a copy, so changes made by later checkbox taps show up in
     * it.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

}
