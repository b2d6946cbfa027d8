/*
 * Runs the screen for one bing. newIntent stores the bing id under "DATA_BING_ROOM_ID", and
 * onCreate copies it into the static sCurrentBingId. onDestroy clears that field only while it
 * still holds this screen's id. createFragment hands all of the intent's extras to the detail
 * fragment and keeps a reference to it, which the emoji callbacks use to find the fragment's
 * listeners.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * One bing with its replies (BingDetailFragment). It hands the emoji panel's taps to the
 * fragment.
 */
public class BingDetailActivity extends SingleFragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Id of the bing open on screen; null when no detail screen is open. Its notifications are
     * not shown.
     */
    public static String sCurrentBingId = null;

    /**
     * Set only by createFragment; stays null until the base class asks for the fragment.
     */
    private BingDetailFragment bingDetailFragment;

    public static Intent newIntent(Context context, String bingId) {
        Intent intent = new Intent();
        intent.setClass(context, BingDetailActivity.class);
        intent.putExtra("DATA_BING_ROOM_ID", bingId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the id is already in place for anything the base
        // class's creation triggers.
        sCurrentBingId = getIntent().getStringExtra("DATA_BING_ROOM_ID");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a second detail screen. Open bing "x", then bing "y": the field holds
        // "y", and destroying the "x" screen must leave it. The null check comes first because
        // equals is called on the field itself.
        if (null != sCurrentBingId && sCurrentBingId.equals(getIntent().getStringExtra("DATA_BING_ROOM_ID"))) {
            sCurrentBingId = null;
        }
    }

    @Override
    protected Fragment createFragment() {
        bingDetailFragment = new BingDetailFragment();
        // The fragment gets every extra of this intent, the bing id included, as its arguments.
        bingDetailFragment.setArguments(getIntent().getExtras());
        return bingDetailFragment;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Taps that arrive before createFragment has run are dropped, not queued.
        if (null != bingDetailFragment) {
            bingDetailFragment.getEmojiconItemListener().onEmojiconClicked(emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        if (null != bingDetailFragment) {
            bingDetailFragment.getEmojiconBackspaceListener().onEmojiconBackspaceClicked(view);
        }
    }
}
