/*
 * Builds the extra-actions panel under the chat input in code as a vertical stack of rows, each
 * holding up to COLUMNS cells. addItems picks the actions and addItem appends one icon-and-label
 * cell, opening a new row when the current one is full, so the order of calls sets each cell's
 * position. setupForBing rebuilds the panel with a shorter set, and setupRedEnvelope appends one
 * more cell at the end. Every tap goes through onItemClick, which routes it to the listener or,
 * for red envelopes, to the stored Runnable.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;

/**
 * The "more" panel under the chat input: pictures, camera, micro video, files, business card, call
 * and cloud disk, four to a row. Each tap goes to the ChatMoreViewListener.
 */
public class ChatMoreView extends LinearLayout {

    private static final int COLUMNS = 4;

    private ChatMoreViewListener chatMoreViewListener;

    /**
     * The row that new cells go into; null means the next addItem starts a fresh row, which
     * setupForBing relies on after removing all views.
     */
    private LinearLayout currentRow;

    private Runnable redEnvelopeAction;

    public ChatMoreView(Context context) {
        super(context);
        init();
    }

    public ChatMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF5F5F5);
        addItems(false);
    }

    public void setChatMoreViewListener(ChatMoreViewListener listener) {
        this.chatMoreViewListener = listener;
    }

    /**
     * A bing reply offers pictures, camera, files and the cloud disk only.
     */
    public void setupForBing() {
        // Clearing the views alone would leave currentRow pointing at a detached row, so it is
        // reset too; a red envelope cell added earlier is dropped, and setupRedEnvelope would have
        // to run again.
        removeAllViews();
        currentRow = null;
        addItems(true);
    }

    /**
     * A 1:1 or group chat offers red envelopes while the domain has the wallet on; the chat says
     * what a tap does.
     */
    public void setupRedEnvelope(Runnable action) {
        redEnvelopeAction = action;
        // The Runnable is stored even when the wallet is off, but then no cell can run it. The new
        // cell goes after those already present: the full set with the cloud disk fills 4 cells in
        // row one and 3 in row two, so it becomes the fourth cell of row two.
        if (AtworkConfig.walletEnabled && AppConfig.getInstance().isWalletEnabled()) {
            addItem(R.mipmap.icon_my_red_envelope, R.string.user_red_envelope, Item.RED_ENVELOPE);
        }
    }

    private void addItems(boolean bing) {
        addItem(R.mipmap.icon_chat_more_image, R.string.label_image_chat_pop, Item.IMAGE);
        addItem(R.mipmap.icon_chat_more_camera, R.string.label_camera_chat_pop, Item.CAMERA);
        if (!bing) {
            addItem(R.mipmap.icon_chat_more_video, R.string.label_video_chat_pop, Item.VIDEO);
        }
        addItem(R.mipmap.icon_chat_more_file, R.string.label_file_chat_pop, Item.FILE);
        if (!bing) {
            addItem(R.mipmap.icon_chat_more_card, R.string.label_card_chat_pop, Item.CONTACT);
            addItem(R.mipmap.icon_chat_more_voip, R.string.label_voip_chat_pop, Item.VOICE_CALL);
        }
        // The cloud disk cell depends on a static switch in both sets; the bing set with it is
        // image, camera, file and cloud disk, exactly one full row.
        if (AppConfig.DROPBOX_ENABLED) {
            addItem(R.mipmap.icon_chat_more_dropbox, R.string.dropbox, Item.DROPBOX);
        }
    }

    private void addItem(int iconRes, int labelRes, final Item item) {
        // After four adds the row has COLUMNS children, so the fifth call starts a new row.
        if (null == currentRow || COLUMNS == currentRow.getChildCount()) {
            currentRow = new LinearLayout(getContext());
            currentRow.setOrientation(HORIZONTAL);
            addView(currentRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(iconRes);
        cell.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView label = new TextView(getContext());
        label.setText(labelRes);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setGravity(Gravity.CENTER);
        cell.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
        // Width 0 with weight 1 splits a row evenly among its cells, so in a row of 3 cells each
        // takes a third of the width, wider than a cell in a full row.
        currentRow.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    void onItemClick(Item item) {
        // Without a listener every tap is ignored, including the red envelope cell, even though
        // that cell's action is a Runnable.
        if (null == chatMoreViewListener) {
            return;
        }
        switch (item) {
            case IMAGE:
                chatMoreViewListener.onImageClick();
                break;
            case CAMERA:
                chatMoreViewListener.onCameraClick();
                break;
            case VIDEO:
                chatMoreViewListener.onVideoClick();
                break;
            case FILE:
                chatMoreViewListener.onFileClick();
                break;
            case CONTACT:
                chatMoreViewListener.onContactClick();
                break;
            case VOICE_CALL:
                chatMoreViewListener.onVoiceCallClick();
                break;
            case DROPBOX:
                chatMoreViewListener.onDropboxClick();
                break;
            case RED_ENVELOPE:
                redEnvelopeAction.run();
                break;
            default:
                break;
        }
    }

    private enum Item {
        IMAGE, CAMERA, VIDEO, FILE, CONTACT, VOICE_CALL, DROPBOX, RED_ENVELOPE
    }

    public interface ChatMoreViewListener {
        void onImageClick();

        void onCameraClick();

        void onFileClick();

        void onContactClick();

        void onLocationClick();

        void onVideoClick();

        void onVoiceCallClick();

        void onDropboxClick();

        void onCollectClick();

        void onSettingsClick();
    }
}
