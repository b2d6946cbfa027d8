/*
 * Drop-down popup for picking which messages to list: all, sent or received. The view builds its
 * own PopupWindow around itself, and toggleAsDropDown shows or hides it under an anchor. Tapping
 * an item reports the label and an index (0 all, 1 sent, 2 received) to the PopItemClickListener,
 * marks that item and closes the popup. setFilterMode marks an item from a BingFilterMode without
 * reporting it, and notifyDismiss passes a dismissal on to the optional DismissCallback.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.infrastructure.utils.PopupWindowUtils;
import com.selnotro.atwork.modules.bing.model.BingFilterMode;

public class SendOrReceiveFilterPopup extends RelativeLayout {

    private Context mContext;

    /**
     * Created in the constructor after the views are inflated, so the item views exist whenever it
     * is shown.
     */
    private PopupWindow popupWindow;

    private TextView allItemText;
    private ImageView allSelectedIcon;
    private TextView sendItemText;
    private ImageView sendSelectedIcon;
    private TextView receiveItemText;
    private ImageView receiveSelectedIcon;

    /**
     * Must be set before any item is tapped, as the item handlers call it without a null check.
     */
    private PopUpView.PopItemClickListener itemClickListener;

    private View mLayout;
    private View allItemView;
    private View sendItemView;
    private View receiveItemView;

    /**
     * Optional; notifyDismiss skips the call when none is set.
     */
    private DismissCallback dismissCallback;

    public SendOrReceiveFilterPopup(Context context) {
        super(context);
        mContext = context;
        initViews();
        initPopupWindow();
    }

    private void initPopupWindow() {
        // Full width and the height of its content, with this view as the popup's content.
        this.popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background drawable, with outside touch and focus enabled, lets a tap outside
        // the popup or the Back key close it.
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setOnDismissListener(SendOrReceiveFilterDismissListener.create(this));
    }

    void notifyDismiss() {
        if (null != this.dismissCallback) {
            this.dismissCallback.onDismissed();
        }
    }

    /**
     * Gives callers the same window that toggleAsDropDown shows and dismiss closes.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.component_filter_send_or_received_popup, this);
        this.mLayout = root.findViewById(R.id.view_layout);
        // Taps on the surrounding layout, outside the three items, close the popup through
        // onLayoutClick.
        this.mLayout.setOnClickListener(FilterLayoutClickListener.create(this));


        allItemView = this.mLayout.findViewById(R.id.rl_all_item);
        this.allItemText = allItemView.findViewById(R.id.tv_all_item);
        this.allSelectedIcon = allItemView.findViewById(R.id.iv_all_selected_icon);
        sendItemView = this.mLayout.findViewById(R.id.rl_send_item);
        this.sendItemText = sendItemView.findViewById(R.id.tv_send_item);
        this.sendSelectedIcon = sendItemView.findViewById(R.id.iv_send_selected_icon);
        receiveItemView = this.mLayout.findViewById(R.id.rl_receive_item);
        this.receiveItemText = receiveItemView.findViewById(R.id.tv_receive_item);
        this.receiveSelectedIcon = receiveItemView.findViewById(R.id.iv_receive_selected_icon);

        bindItemClicks();

    }

    void onLayoutClick(View v) {
        dismiss();
    }

    public void setPopItemOnClickListener(PopUpView.PopItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Anything other than ALL or SEND, null included, selects the received item; only the marks
     * change and the listener is not called.
     */
    public void setFilterMode(BingFilterMode filterMode) {

        int selectType;

        if (BingFilterMode.ALL == filterMode) {
            selectType = 0;
        } else if (BingFilterMode.SEND == filterMode) {
            selectType = 1;
        } else {
            selectType = 2;
        }
        updateSelection(selectType);
    }

    /**
     * A second call while the popup is showing closes it instead of showing it again.
     */
    public void toggleAsDropDown(View anchor) {
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        } else {
            PopupWindowUtils.showAsDropDown(this.popupWindow, anchor, 0, 0, 0);
        }
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    private void bindItemClicks() {
        this.allItemView.setOnClickListener(FilterAllClickListener.create(this));
        this.sendItemView.setOnClickListener(FilterSendClickListener.create(this));
        this.receiveItemView.setOnClickListener(FilterReceiveClickListener.create(this));
    }

    /**
     * Each item follows the same order: report the label and index, then mark the item, then
     * close. The index matches updateSelection, so 0 here marks the all item.
     */
    void onAllClicked(View view) {
        this.itemClickListener.onItemSelected(this.mContext.getString(R.string.all), 0);
        updateSelection(0);
        dismiss();
    }

    void onSendClicked(View view) {
        this.itemClickListener.onItemSelected(this.mContext.getString(R.string.from_sending), 1);
        updateSelection(1);
        dismiss();
    }

    void onReceiveClicked(View view) {
        this.itemClickListener.onItemSelected(this.mContext.getString(R.string.from_receiving), 2);
        updateSelection(2);
        dismiss();
    }

    /**
     * 0: 全部, 1: 发送, 其他: 接收
     */
    private void updateSelection(int filterMode) {
        // Exactly one row gets the selected colour and its check icon; the other two get the
        // normal colour and hidden icons.
        int colorSelected = ContextCompat.getColor(getContext(), R.color
                .common_blue_bg);
        int colorNormal = ContextCompat.getColor(getContext(), R.color
                .dropbox_common_text_color);

        if (0 == filterMode) {
            this.allItemText.setTextColor(colorSelected);
            this.sendItemText.setTextColor(colorNormal);
            this.receiveItemText.setTextColor(colorNormal);

            this.allSelectedIcon.setVisibility(VISIBLE);
            this.sendSelectedIcon.setVisibility(GONE);
            this.receiveSelectedIcon.setVisibility(GONE);
        } else if (1 == filterMode) {
            this.allItemText.setTextColor(colorNormal);
            this.sendItemText.setTextColor(colorSelected);
            this.receiveItemText.setTextColor(colorNormal);

            this.allSelectedIcon.setVisibility(GONE);
            this.sendSelectedIcon.setVisibility(VISIBLE);
            this.receiveSelectedIcon.setVisibility(GONE);
        } else {
            this.allItemText.setTextColor(colorNormal);
            this.sendItemText.setTextColor(colorNormal);
            this.receiveItemText.setTextColor(colorSelected);

            this.allSelectedIcon.setVisibility(GONE);
            this.sendSelectedIcon.setVisibility(GONE);
            this.receiveSelectedIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces any earlier callback; passing null stops the notifications.
     */
    public void setOnPopupDismissListener(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    public interface DismissCallback {
        void onDismissed();
    }


}
