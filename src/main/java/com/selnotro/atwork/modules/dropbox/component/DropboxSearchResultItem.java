/*
 * Row view for one Dropbox search hit. setFile fills in the icon, name and size from the entry,
 * then highlightKeyword recolors the first occurrence of the search keyword in the name it just
 * wrote. Every constructor runs initView, so the child views exist however the row is created.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.file.util.FileIconUtils;

public class DropboxSearchResultItem extends LinearLayout {

    private TextView fileNameView,fileSizeView;
    private ImageView fileIconView;


    public DropboxSearchResultItem(Context context) {
        super(context);
        initView(context);
    }

    public DropboxSearchResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DropboxSearchResultItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dropbox_search_result,this);
        fileIconView = (ImageView) view.findViewById(R.id.file_icon);
        fileNameView = (TextView) view.findViewById(R.id.file_name);
        fileSizeView = (TextView) view.findViewById(R.id.file_size);
    }

    public void setFile(Dropbox dropbox, String keyword){
        // Folders get the folder icon, and files get the icon FileIconUtils picks for their
        // extension.
        fileIconView.setImageResource(dropbox.mIsDir ? R.mipmap.icon_dropbox_item_dir : FileIconUtils.getDropboxIcon(dropbox.fileExtension));
        StringBuilder sb = new StringBuilder(dropbox.mFileName);
        if(!TextUtils.isEmpty(dropbox.fileExtension)){
            sb.append(".").append(dropbox.fileExtension);
        }
        fileNameView.setText(sb.toString());
        fileSizeView.setText(ChatFileUtils.formatFileSize(dropbox.mFileSize));
        // GONE rather than INVISIBLE, so folder rows give up the size line's space entirely.
        fileSizeView.setVisibility(dropbox.mIsDir ? GONE : VISIBLE);
        // Must run after the name's setText, because highlightKeyword reads the text back from the
        // view.
        highlightKeyword(fileNameView,keyword);
    }

    /**
     * Colors only the first match, and the match is case-sensitive because it uses String.indexOf.
     * For "budget.xlsx" with keyword "get", start is 3 and end is 6, so "get" is colored. With no
     * match the plain text stays. An empty keyword matches at 0 and gives a zero-length span.
     */
    private void highlightKeyword(TextView textView,String keyword){
        int hightColor = getContext().getResources().getColor(R.color.common_message_num_bg);
        String text = textView.getText().toString();
        if(StringUtils.isEmpty(text)){
            return;
        }
        int start = text.indexOf(keyword);
        int end = start+keyword.length();
        if(start!=-1){
            SpannableString ss = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(hightColor);
            ss.setSpan(colorSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
        }
    }
}
