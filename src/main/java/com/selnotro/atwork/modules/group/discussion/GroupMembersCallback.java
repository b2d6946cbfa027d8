/*
 * Bridges an untyped ResultCallback to MemberMapFiller. Each result is cast to List and handed to
 * fillMembers together with the map captured by create, so every result is applied to that same
 * map.
 */
package com.selnotro.atwork.modules.group.discussion;

import com.selnotro.atwork.manager.callback.ResultCallback;

import java.util.HashMap;
import java.util.List;

final class GroupMembersCallback implements ResultCallback {
    private final MemberMapFiller memberMapFiller;

    private final HashMap members;

    private GroupMembersCallback(MemberMapFiller memberMapFiller, HashMap members) {
        this.memberMapFiller = memberMapFiller;
        this.members = members;
    }

    public static ResultCallback create(MemberMapFiller memberMapFiller, HashMap members) {
        return new GroupMembersCallback(memberMapFiller, members);
    }

    @Override
    public void onResult(Object object) {
        // A non-null result that is not a List throws ClassCastException here, while a null result
        // passes the cast and reaches fillMembers as null.
        memberMapFiller.fillMembers(members, (List) object);
    }
}
