/*
 * Shows one entry of a DirectoryListing as a list row, in one of two modes. setFileInfo shows a
 * directory with only a folder icon and its name. It shows a file with an ellipsized name, a
 * formatted size, a type icon and an optional checkbox. For files, updateSelection ticks the
 * checkbox when the entry's path matches a FileItem in the selected list, ignoring case. The
 * checkbox is public, so a list click handler can toggle it directly.
 */
package com.selnotro.atwork.modules.file.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.DirectoryListing;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.utils.ChatFileUtils;

import java.util.List;

public class SDCardFileItem extends RelativeLayout {
    private static final String TAG = SDCardFileItem.class.getSimpleName();
    private Context mContext;

    private TextView sizeText,nameText,dirNameText;
    private ImageView iconView,dirIcon;
    public CheckBox checkBox;

    public SDCardFileItem(Context context) {
        super(context);

        // A null context is rejected with IllegalArgumentException before any view is inflated.
        if(context == null)
        {
            throw new IllegalArgumentException("invalid argument on " + TAG);
        }

        this.mContext = context;
        this.initView();
    }


    private void initView()
    {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This attaches the layout to this row. Both the file views and the directory views are
        // present at once, and setFileInfo switches between them.
        View contentView = layoutInflater.inflate(R.layout.item_sdcard_file, this);

        this.sizeText = (TextView)contentView.findViewById(R.id.item_file_size);
        this.nameText = (TextView)contentView.findViewById(R.id.item_file_name);
        this.iconView = (ImageView)contentView.findViewById(R.id.item_file_icon);

        this.dirIcon = (ImageView)contentView.findViewById(R.id.item_dir_icon);
        this.dirNameText = (TextView) contentView.findViewById(R.id.item_dir_name);

        this.checkBox = (CheckBox) contentView.findViewById(R.id.item_file_select_checkbox);
    }

    public void setFileInfo(DirectoryListing.FileEntry fileEntry, List<FileItem> selectedFiles, boolean checkBoxHidden){
        // Each branch sets the visibility of every one of the six child views. A row reused for a
        // file after showing a directory, or the other way round, therefore keeps nothing from its
        // earlier mode.
        if (fileEntry.isDirectory()) {
            sizeText.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);

            dirIcon.setVisibility(View.VISIBLE);
            dirNameText.setVisibility(View.VISIBLE);
            dirNameText.setText(fileEntry.name);
        }else{
            sizeText.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            // For files, whether the checkbox shows is left to the caller's checkBoxHidden flag,
            // while directories never show one.
            setCheckBoxHidden(checkBoxHidden);

            dirIcon.setVisibility(View.GONE);
            dirNameText.setVisibility(View.GONE);
            nameText.setText(StringUtils.ellipsize(fileEntry.name, 26, 8, 4, 7));
            sizeText.setText(ChatFileUtils.formatFileSize(fileEntry.size));
            setFileIcon(fileEntry);
            updateSelection(fileEntry, selectedFiles);
        }
    }

    private void setFileIcon(DirectoryListing.FileEntry fileEntry){
        this.iconView.setImageResource(FileIconUtils.getIconForFileType(fileEntry.fileType));
    }

    /**
     * This method can only set fileEntry.selected to true and never clears it. A flag already set
     * on the entry survives even when no selected item matches. The loop does not stop at the
     * first match, so it checks every item, and a null list just shows the current flag.
     */
    private void updateSelection(DirectoryListing.FileEntry fileEntry, List<FileItem> fileItems) {

        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem.filePath.equalsIgnoreCase(fileEntry.path)) {
                    fileEntry.selected = true;
                }
            }
        }

        checkBox.setChecked(fileEntry.selected);
    }


    /**
     * This only toggles visibility, and unlike the linear row view it does not change any margins.
     */
    public void setCheckBoxHidden(boolean hidden) {
        if (hidden) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }
    }
}
