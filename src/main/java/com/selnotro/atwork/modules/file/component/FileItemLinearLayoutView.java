/*
 * Shows one file as a list row, with a checkbox, a type icon, a name, a size and a date. The
 * constructor inflates item_file_info into this layout and keeps the child views, and setFileData
 * fills them from a FileItem. The checkbox is ticked when the item matches any entry in the
 * selected list: by media id when both sides have one, otherwise by file path, ignoring case.
 * setCheckBoxHidden can hide the checkbox and move the icon to the row's edge. The view needs an
 * Activity, because inflation uses that activity's layout inflater.
 */
package com.selnotro.atwork.modules.file.component;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.TimeUtils;

import java.util.List;

public class FileItemLinearLayoutView extends RelativeLayout {

    private Activity activity;
    private CheckBox checkBox;

    private TextView sizeText,nameText,dateText;
    private ImageView mIcon;

    public FileItemLinearLayoutView(Activity context) {
        super(context);
        this.activity = context;
        this.initView();
    }

    private void initView(){
        // The two-argument inflate with a non-null root attaches the layout to this view, so the
        // later findViewById calls search this row's own children.
        View view = activity.getLayoutInflater().inflate(R.layout.item_file_info, this);
        this.checkBox = (CheckBox) view.findViewById(R.id.item_file_select_checkbox);
        this.mIcon = (ImageView) view.findViewById(R.id.item_file_icon);
        this.nameText = (TextView)view.findViewById(R.id.item_file_name);
        this.sizeText = (TextView)view.findViewById(R.id.item_file_size);
        this.dateText=(TextView)view.findViewById(R.id.send_date);
    }

    public void setSize(long fileSize){
        String text = ChatFileUtils.formatFileSize(fileSize);
        sizeText.setText(text);
    }

    public void setName(String name){
        // The name goes through StringUtils.ellipsize before display, and the numeric arguments
        // are passed to it unchanged.
        nameText.setText(StringUtils.ellipsize(name, 26, 6, 4, 7));
    }

    public void setIcon(FileItem.FileType fileType){
        mIcon.setImageResource(FileIconUtils.getIconForFileType(fileType));
    }

    public void setChecked(boolean checked){
        checkBox.setChecked(checked);
    }

    /**
     * A null item changes nothing, so the row keeps the texts, icon and check state it showed
     * before.
     */
    public void setFileData(FileItem item, List<FileItem> selectedFiles){
        if (item != null) {
            setName(item.title);
            setIcon(item.fileType);
            setSize(item.size);
            setDate(item.date);
            setCheckBoxStatus(item, selectedFiles);
        }

    }

    /**
     * The item must be non-null, because its media id and path are read for each selected entry.
     * This method only ever sets isSelect to true, so when nothing matches, the checkbox shows the
     * flag the item already had. A null or empty list also leaves that flag as it was.
     */
    public void setCheckBoxStatus(FileItem item, List<FileItem> selectedFiles) {
        if (selectedFiles != null) {

            for (FileItem selectedItem : selectedFiles) {
                // 若是媒体文件，需要判断mediaId
                if (!(TextUtils.isEmpty(selectedItem.getMediaId()) || TextUtils.isEmpty(item.getMediaId())) ) {

                    if (selectedItem.getMediaId().equalsIgnoreCase(item.getMediaId())) {
                        item.isSelect = true;
                        break;
                    }

                } else {//如果不是媒体文件，就直接判断路径
                    // Paths are compared without regard to case, so "/A/x.pdf" matches "/a/X.PDF".
                    if (item.filePath.equalsIgnoreCase(selectedItem.filePath)) {
                        item.isSelect = true;
                        break;
                    }
                }
            }
        }

        checkBox.setChecked(item.isSelect);
    }

    public void setDate(long date){
        // A date of 0 hides the date text. The relative time is still computed and set, so the
        // text is in place if the view is shown again.
        if(date==0)
        {
            dateText.setVisibility(GONE);
        }
        else
        {
            dateText.setVisibility(VISIBLE);
        }
        String text = TimeUtils.getSimpleRelativeTime(AtworkApplication.appContext, date);
        dateText.setText(text);
    }
    public void setCheckBoxHidden(boolean hidden){
        if (hidden){
            checkBox.setVisibility(View.GONE);
            LayoutParams params = (LayoutParams) mIcon.getLayoutParams();
            // This changes the icon's existing RelativeLayout params object in place. 10dp is
            // converted to pixels for the current screen density.
            params.leftMargin = DensityUtils.dip2px(getContext(), 10.0F);
        }else{
            checkBox.setVisibility(View.VISIBLE);
            LayoutParams params = (LayoutParams) mIcon.getLayoutParams();
            // With the checkbox visible, the icon's left margin is reset to 0 so it sits right
            // next to the checkbox.
            params.leftMargin = 0;
        }
    }
}
