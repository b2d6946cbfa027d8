/*
 * Shows the organization invite share screen and shares a message through a bottom popup.
 * createFragment keeps the OrgInviteShareFragment it builds, because the popup later receives it.
 * onCreate adds a hidden dimming overlay. shareMessage loads the visible organizations, and the
 * result listener then calls showInviteDialog. That method opens the popup over the fragment
 * container and reveals the overlay until the dismiss listener hides it.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WebSharePopupWindow;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage.ChatBodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.modules.aboutatwork.callbacks.OrgInviteShareFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.List;

public class OrgInviteShareActivity extends SingleFragmentActivity {
    private View mLayout;
    private View mTransparentView;

    /**
     * Set in createFragment and passed to the share popup, and null until the base class has
     * called createFragment.
     */
    private OrgInviteShareFragment shareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTransparentView();
    }

    // Semi-transparent overlay that dims the screen while the share popup is shown
    private void initTransparentView() {
        mLayout = findViewById(R.id.fragmentContainer);
        mTransparentView = new View(this);
        mTransparentView.setBackgroundColor(Color.BLACK);
        mTransparentView.setAlpha(0.5f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(mTransparentView, layoutParams);
        // Starts hidden; showInviteDialog makes it visible and hideTransparentView hides it again.
        mTransparentView.setVisibility(View.GONE);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, OrgInviteShareActivity.class);

    }

    @Override
    protected Fragment createFragment() {
        shareFragment = new OrgInviteShareFragment();
        return shareFragment;
    }

    /**
     * Only starts the organization lookup; the popup appears later, when the callback delivers the
     * list.
     */
    public void shareMessage(ChatMessage chatMessage) {
        OrganizationManager.OrganizationListCallback callback = OrgInviteResultListener.create(this, chatMessage);

        OrganizationManager.getInstance().loadVisibleOrganizations(this, callback);
    }

    void showInviteDialog(ChatMessage chat, List organizations) {
        WebSharePopupWindow webSharePopupWindow = new WebSharePopupWindow(this, shareFragment, organizations, chat, ChatBodyType.OrgInviteBody);
        webSharePopupWindow.onDestroy();
        // Anchored to the fragment container at the bottom, centered horizontally, with zero x and
        // y offsets.
        webSharePopupWindow.showAtLocation(mLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mTransparentView.setVisibility(View.VISIBLE);

        webSharePopupWindow.setOnDismissListener(OrgInviteDismissListener.create(this));
    }

    void hideTransparentView() {
        mTransparentView.setVisibility(View.GONE);
    }
}
