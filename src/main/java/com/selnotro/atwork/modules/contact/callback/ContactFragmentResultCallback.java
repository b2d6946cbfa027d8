/*
 * Adapts OrganizationDao.Callback to ContactListFragment by handing the onResult array unchanged
 * to onOrganizationsResult. The fragment stays referenced for as long as the callback lives.
 */
package com.selnotro.atwork.modules.contact.callback;

import com.velbevan.db.service.dao.OrganizationDao;

final class ContactFragmentResultCallback implements OrganizationDao.Callback {

    private final ContactListFragment contactFragment;

    private ContactFragmentResultCallback(ContactListFragment contactFragment) {
        this.contactFragment = contactFragment;
    }

    public static OrganizationDao.Callback create(ContactListFragment contactFragment) {
        return new ContactFragmentResultCallback(contactFragment);
    }

        @Override
        public void onResult(Object[] result) {
            contactFragment.onOrganizationsResult(result);
        }

}
