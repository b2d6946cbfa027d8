/*
 * Builds the letters for a friend list's side index from the first character of each user's
 * initial, or of their pinyin when the initial is empty.
 */
package com.selnotro.atwork.modules.friend.util;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FriendLetterUtil {
    public static String[] getLetters(List<User> sourceDateList) {
        // A LinkedHashSet drops duplicates and keeps first-seen order, so the letters follow list
        // order rather than alphabetical order.
        Set<String> letterSet = new LinkedHashSet<>();
        boolean hasOtherLetters = false;
        for (User user : sourceDateList) {
            String name;
            if (!StringUtils.isEmpty(user.mInitial)) {
                name = user.mInitial.subSequence(0, 1).toString();
            } else {
                // This runs only when mInitial is empty, so an empty or null mPinyin here throws.
                name = user.mPinyin.subSequence(0, 1).toString();
            }

            // Letters are upper-cased, for example 'z' becomes "Z"; digits and symbols all
            // collapse into one "#", which is added after every letter.
            if (Character.isLetter(name.charAt(0))) {
                letterSet.add(name.toUpperCase());
            } else {
                hasOtherLetters = true;
            }
        }
        if (hasOtherLetters) {
            letterSet.add("#");
        }
        return letterSet.toArray(new String[0]);
    }
}
