/*
 * Search-result row for one employee. setData stores the employee and search keyword and calls
 * refresh at once. refresh draws the avatar and name through ContactAvatarHelper and fills a job
 * line and an organization line from the first position. It then colours the first match of the
 * keyword in the name, job and organization text. The job and organization lines, and all
 * highlighting, appear only when AppConfig.showPositions is on and the employee has at least one
 * position.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.contact.util.ContactAvatarHelper;
import com.selnotro.atwork.utils.ViewAnimUtil;

public class EmployeeSearchListItemView extends RelativeLayout {
    private ImageView avatarView;
    private View rootView;
    private TextView infoView;
    private TextView mTitleView;
    private TextView jobView;
    private ImageView selectIcon;
    /**
     * Matched case-sensitively, and only the first occurrence is coloured. setData must receive a
     * non-null keyword, because indexOf is called on it for any non-empty text.
     */
    private String keyword;

    private Employee employee;
    private boolean selectedMode = false;

    public EmployeeSearchListItemView(Context context) {
        super(context);
        initView();
        // Must run after initView, because rootView is only assigned there.
        ViewAnimUtil.scaleHeightDefault(rootView);
    }

    public EmployeeSearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        ViewAnimUtil.scaleHeightDefault(rootView);
    }

    /**
     * 是否多选模式
     * @param selectedMode
     */
    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_list_item, this);
        rootView = view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) view.findViewById(R.id.contact_list_item_title);
        infoView = (TextView)view.findViewById(R.id.contact_list_item_info);
        selectIcon = (ImageView) view.findViewById(R.id.chat_list_select);
        jobView = (TextView) view.findViewById(R.id.contact_list_item_job);
        selectIcon.setVisibility(View.GONE);
    }

    public void refresh() {
        // The avatar and title are drawn first, so the title text exists before highlightKeyword
        // reads it below.
        ContactAvatarHelper.showItemAvatar(avatarView, mTitleView, employee, false, true);

        if (AppConfig.showPositions && !CollectionUtils.isEmpty(employee.positions)) {
            Position position = employee.positions.get(0);
            String jobTitles = position.jobTitle;
            //显示该同事多个职务的title
            if (1 < employee.positions.size()) {
                jobTitles += getContext().getString(R.string.many_job_title);
            }

            // Only the first position's organization is shown, even when other positions belong to
            // other organizations.
            String orgName = position.orgName;

            jobView.setText(jobTitles);
            infoView.setText(orgName);

            // Highlighting runs after setText because it reads each view's current text and
            // replaces it with a span. Since it only happens in this branch, the title gets no
            // highlight when positions are hidden.
            highlightKeyword(mTitleView);
            highlightKeyword(jobView);
            highlightKeyword(infoView);

            jobView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
        } else {
            // The lines are hidden rather than cleared, so text from an earlier employee stays in
            // them but is not shown.
            jobView.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        }
    }

    private void highlightKeyword(TextView tv) {
        int color = getContext().getResources().getColor(R.color.common_message_num_bg);
        String text = tv.getText().toString();
        // Empty text has nothing to match, so the view is left as it is.
        if(StringUtils.isEmpty(text)) {
            return;
        }
        // For example, text "Li Wei" with keyword "Wei" gives start 3 and end 6, so the last three
        // characters are coloured. No match leaves the plain text unchanged.
        int start = text.indexOf(keyword);
        if(start != -1) {
            int end = start + keyword.length();
            Spannable span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(span);
        }
    }

    public void setData(Employee employee, String keyword) {
        this.employee = employee;
        this.keyword = keyword;
        // refresh reads employee, so the employee must be non-null and both fields must be set
        // before the call.
        refresh();
    }
}
