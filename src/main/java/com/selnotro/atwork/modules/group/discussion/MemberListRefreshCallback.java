/*
 * Adapts UserApi.UserListCallback for the member picker: when users finish loading, the list goes
 * to onMembersFetched, which redraws the member rows. Instances come only from create.
 */
package com.selnotro.atwork.modules.group.discussion;

import com.selnotro.atwork.api.sdk.user.UserApi;

import java.util.List;

final class MemberListRefreshCallback implements UserApi.UserListCallback {

  private final DiscussionMemberSelectFragment fragment;

  private MemberListRefreshCallback(DiscussionMemberSelectFragment fragment) {

    this.fragment = fragment;
  }

  public static UserApi.UserListCallback create(DiscussionMemberSelectFragment fragment) {
    return new MemberListRefreshCallback(fragment);
  }

  @Override
  public void onUsersLoaded(List users) {
    fragment.onMembersFetched(users);
  }
}
