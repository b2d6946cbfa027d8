/*
 * Opens the cloud disk as the logged-in user's own disk, with two pages in a pager: the user's
 * files and DropboxOrgFragment. Both tab buttons and swipes change the page through the pager. The
 * page-change listener then calls showPage, which updates the current fragment, the tab marks and
 * the title bar.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.dropbox.detail.DropboxFileFragment;
import com.selnotro.atwork.modules.dropbox.detail.DropboxOrgFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud disk opened from the "me" tab: the user's own files on the first page, the
 * organizations' public areas and discussion spaces on the second.
 */
public class DropboxActivity extends DropboxBaseActivity {

    private ViewPager mPager;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, DropboxActivity.class);
        intent.putExtra("KEY_INTENT_TITLE", context.getString(R.string.my_dropbox));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceType = Dropbox.SourceType.User;
        sourceId = AccountManager.getInstance().getLoginUserId(this);
        // A domain id already set by the base activity is kept. Otherwise AppConfig.DOMAIN_ID is
        // used, and the login user's domain only when that is empty too.
        if (TextUtils.isEmpty(domainId)) {
            domainId = TextUtils.isEmpty(AppConfig.DOMAIN_ID) ? AccountManager.getInstance().getLoginUserDomainId(this) : AppConfig.DOMAIN_ID;
        }
        List<Fragment> pages = new ArrayList<>();
        // The file page starts in Normal mode with a null parent id and is built from the ids
        // chosen above, so those must be set first.
        pages.add(DropboxFileFragment.newInstance(domainId, sourceType, sourceId, Mode.Normal, null, false));
        pages.add(new DropboxOrgFragment());
        setPages(pages);

        // showPage casts this pager's adapter to DropboxPagerAdapter and reads the pages from it
        // by position.
        mPager = (ViewPager) fragmentPagerLayout;
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        myFileBtn.setOnClickListener(DropboxClickListener.create(this));
        orgFileBtn.setOnClickListener(DropboxOrgFileClickListener.create(this));
        // The page listener reacts only to changes, so the first tab is marked here for the
        // starting page 0.
        updateTabs(0);
        setMode(Mode.Normal);
    }

    void onMyFileClick(View view) {
        mPager.setCurrentItem(0);
    }

    void onOrgFileClick(View view) {
        mPager.setCurrentItem(1);
    }

    private void showPage(int position) {
        currentFragment = ((com.selnotro.atwork.modules.dropbox.adapter.DropboxPagerAdapter) mPager.getAdapter()).getItem(position);
        updateTabs(position);
        if (0 == position) {
            setTitle("");
            setIconLayoutVisibility(true);
        } else {
            titleName.setText(R.string.org_dropbox);
            iconLayout.setVisibility(View.GONE);
        }
    }
}
