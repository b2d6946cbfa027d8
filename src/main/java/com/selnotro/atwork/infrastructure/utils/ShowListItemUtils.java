/*
 * Sorts ShowListItem lists and maps items into ids, UserHandleInfo, BingMember and
 * VoipMeetingMember. The list converters delegate to the single-item converters, which copy id,
 * domain id, participant title and avatar. findFirstVisibleUserHandleInfo chains
 * findFirstVisibleItem with toUserHandleInfo. getReadTime and getUsername read fields only from
 * User and Employee, and sortByReadTime orders by getReadTime.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShowListItemUtils {

    public static void sort(List<? extends ShowListItem> showListItemList) {
        Collections.sort(showListItemList, new Comparator<ShowListItem>() {
            @Override
            public int compare(ShowListItem showListItemA, ShowListItem showListItemB) {
                // Items with a pinyin title come first, ordered by pinyin; items without one, as
                // judged by StringUtils.isEmpty, follow and are ordered by title. For example,
                // pinyin "b", pinyin "a" and an item with no pinyin titled "Z" sort as "a", "b",
                // "Z".
                if (StringUtils.isEmpty(showListItemA.getTitlePinyin()) && StringUtils.isEmpty(showListItemB.getTitlePinyin())) {
                    // Both titles must be non-null here, because String.compareTo throws on a null
                    // receiver or argument.
                    return showListItemA.getTitle().compareTo(showListItemB.getTitle());
                } else if (StringUtils.isEmpty(showListItemA.getTitlePinyin()) && !StringUtils.isEmpty(showListItemB.getTitlePinyin())) {
                    // A has no pinyin but B does, so A sorts after B.
                    return 1;
                } else if (!StringUtils.isEmpty(showListItemA.getTitlePinyin()) && StringUtils.isEmpty(showListItemB.getTitlePinyin())) {
                    return -1;
                } else {
                    return showListItemA.getTitlePinyin().compareTo(showListItemB.getTitlePinyin());
                }
            }
        });
    }

    /**
     * Null entries are skipped, so the result can be shorter than the input.
     */
    public static List<String> toUserIdList(List<? extends ShowListItem> showListItemList) {
        List<String> userIdList = new ArrayList<>();
        for (ShowListItem showListItem: showListItemList) {
            if (null != showListItem) {
                userIdList.add(showListItem.getId());
            }

        }
        return userIdList;
    }

    @NonNull
    public static List<UserHandleInfo> toUserHandleInfoList(List<? extends ShowListItem> showListItemList) {
        List<UserHandleInfo> memberHandleInfoList = new ArrayList<>();
        for (ShowListItem showListItem: showListItemList) {
            memberHandleInfoList.add(toUserHandleInfo(showListItem));
        }
        return memberHandleInfoList;
    }

    @NonNull
    public static List<BingMember> toBingMemberList(List<? extends ShowListItem> showListItemList) {
        List<BingMember> memberHandleInfoList = new ArrayList<>();
        for (ShowListItem showListItem: showListItemList) {
            memberHandleInfoList.add(toBingMember(showListItem));
        }
        return memberHandleInfoList;
    }

    /**
     * The show name comes from the participant title, not the title that sort uses.
     */
    @NonNull
    public static VoipMeetingMember toVoipMeetingMember(ShowListItem showListItem) {
        VoipMeetingMember voipMeetingMember = new VoipMeetingMember();
        voipMeetingMember.mUserId = showListItem.getId();
        voipMeetingMember.mDomainId = showListItem.getDomainId();
        voipMeetingMember.mShowName = showListItem.getParticipantTitle();
        voipMeetingMember.mAvatar = showListItem.getAvatar();

        return voipMeetingMember;
    }

    @NonNull
    public static BingMember toBingMember(ShowListItem showListItem) {
        BingMember bingMember = new BingMember();
        bingMember.mUserId = showListItem.getId();
        bingMember.mDomainId = showListItem.getDomainId();
        bingMember.mDisplayName = showListItem.getParticipantTitle();
        bingMember.mAvatar = showListItem.getAvatar();

        return bingMember;
    }

    @NonNull
    public static UserHandleInfo toUserHandleInfo(ShowListItem showListItem) {
        UserHandleInfo userHandleInfo = new UserHandleInfo();
        userHandleInfo.mUserId = showListItem.getId();
        userHandleInfo.mDomainId = showListItem.getDomainId();
        userHandleInfo.mShowName = showListItem.getParticipantTitle();
        userHandleInfo.mAvatar = showListItem.getAvatar();
        // Status is copied only here; the Bing and VoIP converters leave it out.
        userHandleInfo.mStatus = showListItem.getStatus();
        return userHandleInfo;
    }

    @Nullable
    public static UserHandleInfo findFirstVisibleUserHandleInfo(Context context, ArrayList<ShowListItem> showListItems) {
        ShowListItem firstVisibleItem = findFirstVisibleItem(context, showListItems);

        return null != firstVisibleItem ? toUserHandleInfo(firstVisibleItem) : null;

    }

    @Nullable
    public static ShowListItem findFirstVisibleItem(Context context, ArrayList<ShowListItem> showListItems) {
        ShowListItem showListItem = null;
        for (ShowListItem showListItemT : showListItems) {
            if (User.isVisible(context, showListItemT.getId())) {
                showListItem = showListItemT;
                break;
            }
        }
        return showListItem;
    }

    /**
     * User is tested before Employee. Any other type, and null, since instanceof is false for
     * null, gives -1.
     */
    public static long getReadTime(ShowListItem showListItem) {
        if(showListItem instanceof User) {
            return ((User)showListItem).readTime;
        }

        if(showListItem instanceof Employee){
            return ((Employee)showListItem).mReadTime;
        }

        return -1L;
    }

    /**
     * Null or any type other than User and Employee gives an empty string, not null.
     */
    public static String getUsername(ShowListItem showListItem) {
        if (showListItem instanceof User) {
            return ((User)showListItem).mUsername;
        }

        if(showListItem instanceof Employee){
            return ((Employee)showListItem).username;
        }

        return "";

    }

    /**
     * Orders by read time descending, so the most recent comes first and the -1 of other types
     * lands after every non-negative time. For example, times 5, -1 and 9 sort as 9, 5, -1.
     */
    public static void sortByReadTime(List<? extends ShowListItem> showListItems) {
        Collections.sort(showListItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareReadTime((ShowListItem) o1, (ShowListItem) o2);
            }

            public int compareReadTime(ShowListItem showListItemA, ShowListItem showListItemB) {
                long readTimeA = getReadTime(showListItemA);
                long readTimeB = getReadTime(showListItemB);

                if (readTimeA == readTimeB) {
                    return 0;
                } else if (0L < (readTimeA - readTimeB)) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

}
