/*
 * Full-width popup that shows share targets in a grid backed by a WebShareAdapter, with a cancel
 * text that dismisses it. The constructor inflates the layout and builds the adapter from the
 * context, hosting fragment, groups, this popup and body type. It then gives the adapter the chat
 * message to share. The four lifecycle methods only forward to the adapter, so the host must call
 * them from its own onResume, onPause, onStop and onDestroy.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.modules.app.adapter.WebShareAdapter;

import java.util.List;

public class WebSharePopupWindow extends PopupWindow {

    private GridView gridView;

    private WebShareAdapter adapter;

    private TextView cancelView;

    public WebSharePopupWindow(Context context, Fragment fragment, List<Organization> groups, ChatMessage chatMessage, BusinessCardChatMessage.ChatBodyType type) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the popup itself becomes the container through
        // setContentView.
        View view = mLayoutInflater.inflate(R.layout.web_popupview, null);

        gridView = (GridView) view.findViewById(R.id.web_item_grid_view);
        cancelView = (TextView) view.findViewById(R.id.web_popup_cancel);

        adapter = new WebShareAdapter(context, fragment, groups, this, type);
        // The message is set after construction and before the grid is attached, so the adapter
        // has it before any cell is drawn.
        adapter.setChatMessage(chatMessage);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Being focusable, having a background and allowing outside touches lets a tap outside the
        // popup dismiss it.
        setFocusable(true);
        setContentView(view);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
        setOutsideTouchable(true);

        gridView.setAdapter(adapter);

        /**取消后消失当前弹框**/
        cancelView.setOnClickListener(WebSharePopupCancelListener.create(this));
    }

    void onCancelClick(View v) {
        dismiss();
    }

    public void onResume() {
        adapter.onResume();
    }

    public void onPause() {
        adapter.onPause();
    }

    public void onStop() {
        adapter.onStop();
    }

    public void onDestroy() {
        adapter.onDestroy();
    }
}
