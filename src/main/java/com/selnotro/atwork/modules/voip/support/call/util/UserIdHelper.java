package com.selnotro.atwork.modules.voip.support.call.util;

import com.tang.gnettangsdk.IGNetTangUser;

/**
 * The app's user id of a conference user: an app user joins under its user id, a telephone under
 * its number.
 */
public class UserIdHelper {

    public static String getUserId(IGNetTangUser user) {
        return null == user || null == user.getUserName() ? "" : user.getUserName();
    }
}
