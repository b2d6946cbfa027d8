/*
 * Turns a ContactRequest into a display name, either returned at once by resolveName or written
 * into the request's TextView by showName. Both entry points choose a branch the same way: a
 * non-empty org code means an employee lookup, no discussion id means a user lookup, and otherwise
 * the discussion decides. An org discussion copies its org id into the request and switches to the
 * employee path. Lookups fall back from employee to fallback name to user, and from user to
 * fallback name to the raw user id. The show path tags the TextView with a fresh UUID for each
 * request so that late async results for a reused view are dropped.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.velbevan.cache.DiscussionCache;
import com.velbevan.cache.EmployeeCache;
import com.velbevan.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.manager.model.ContactRequest;

import java.util.UUID;

public class DisplayNameUtils {
    public static String resolveName(ContactRequest contactRequest) {

        // The org code is checked first, so a request with both an org code and a discussion id is
        // treated as an employee request and the discussion is never loaded.
        if (!StringUtils.isEmpty(contactRequest.mOrgCode)) {
            return resolveEmployeeName(contactRequest);

        } else if(StringUtils.isEmpty(contactRequest.discussionId)) {
            return resolveUserName(contactRequest);

        } else {
            return resolveDiscussionName(contactRequest);
        }

    }

    private static String resolveDiscussionName(ContactRequest contactRequest) {
        Discussion discussion = DiscussionManager.getInstance().getDiscussion(AtworkApplication.appContext, contactRequest.discussionId);

        if(discussion != null && discussion.isOrgDiscussion()) {
            // Writes the discussion's org id into the request itself, so any later resolveName or
            // showName with this same request object goes straight to the employee branch.
            contactRequest.setOrgCode(discussion.mOrgId);
            return resolveEmployeeName(contactRequest);

        } else {
            // A discussion that is missing or is not an org discussion resolves as a plain user
            // name.
            return resolveUserName(contactRequest);
        }
    }

    private static String resolveEmployeeName(ContactRequest contactRequest) {

        // The order is employee record, then fallback name, then a user lookup with the same user
        // id; the fallback name is returned as is, without the format applied.
        Employee employee = EmployeeManager.getInstance().getEmployee(AtworkApplication.appContext, contactRequest.mUserId, contactRequest.mOrgCode);

        if(employee != null) {
            return formatName(contactRequest.format, employee.getShowName());

        } else if(!StringUtils.isEmpty(contactRequest.fallbackName)) {
            return contactRequest.fallbackName;

        } else {
            return resolveUserName(contactRequest);
        }

    }

    private static String resolveUserName(ContactRequest contactRequest) {
        // Looked up by user id and domain id; if neither a user nor a fallback name is found, the
        // formatted user id is returned, e.g. format "%s" with id "u1" gives "u1".
        User user = UserManager.getInstance().getUserById(AtworkApplication.appContext, contactRequest.mUserId, contactRequest.mDomainId);

        if (user != null) {
            return formatName(contactRequest.format, user.getShowName());

        } else if (!StringUtils.isEmpty(contactRequest.fallbackName))  {
            return contactRequest.fallbackName;

        } else {
            return formatName(contactRequest.format, contactRequest.mUserId);
        }
    }

    public static void showName(ContactRequest contactRequest) {
        // Same branch order as resolveName, but the result lands on the TextView, possibly later,
        // instead of being returned.
        if (!StringUtils.isEmpty(contactRequest.mOrgCode)) {
            showEmployeeName(contactRequest);

        }  else if(StringUtils.isEmpty(contactRequest.discussionId)) {
            showUserName(contactRequest);

        } else {
            showDiscussionName(contactRequest);

        }
    }

    private static void showDiscussionName(ContactRequest contactRequest) {

        String requestId = UUID.randomUUID().toString();
        // The view is tagged before any lookup so the fetch callbacks below can tell whether it
        // has since been bound to another request.
        contactRequest.mTextView.setTag(requestId);

        // The discussion cache is checked synchronously, and only a miss goes to
        // DiscussionManager.fetchDiscussion with a callback.
        Discussion discussion = DiscussionCache.getInstance().getDiscussion(contactRequest.discussionId);

        if(discussion != null) {
            applyDiscussion(contactRequest, discussion);

        } else {
            DiscussionManager.getInstance().fetchDiscussion(contactRequest.mTextView.getContext(), contactRequest.discussionId, new DiscussionApi.DiscussionGetCallback() {
                @Override
                public void onSuccess(@NonNull Discussion discussion) {
                    // The tag may have been replaced by a newer showName on the same view; in that
                    // case this result is ignored.
                    if(requestId.equals(contactRequest.mTextView.getTag())) {
                        applyDiscussion(contactRequest, discussion);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // When ErrorHandler.handleError returns true nothing more is shown; otherwise,
                    // if the view still belongs to this request, the name is shown as a user name.
                    if(!ErrorHandler.handleError(errorCode) && requestId.equals(contactRequest.mTextView.getTag())) {
                        showUserName(contactRequest);
                    }

                }
            });
        }
    }

    /**
     * Shared by the cache-hit and fetch paths, so both choose between employee and user display
     * the same way, including writing the org id into the request.
     */
    private static void applyDiscussion(ContactRequest contactRequest, Discussion discussion) {
        if(discussion.isOrgDiscussion()) {
            contactRequest.setOrgCode(discussion.mOrgId);
            showEmployeeName(contactRequest);

        } else {
            showUserName(contactRequest);
        }
    }

    /**
     * The anonymous AsyncTask keeps the TextView and the request until it finishes, and that is
     * what the StaticFieldLeak lint check reports.
     */
    @SuppressLint("StaticFieldLeak")
    private static void showUserName(ContactRequest contactRequest) {
        // Values are copied into final locals so that the anonymous task uses them as they were at
        // call time.
        final TextView textView = contactRequest.mTextView;
        final String userId = contactRequest.mUserId;
        final String domainId = contactRequest.mDomainId;
        final String format = contactRequest.format;
        final boolean clearWhileLoading = contactRequest.clearWhileLoading;
        final String requestId = UUID.randomUUID().toString();
        final Context context = textView.getContext();

        // Clearing and retagging first keeps stale text from a previous binding of a reused view
        // off screen, and any task still running for that binding will see a different tag and
        // stop.
        textView.setText("");
        textView.setTag(requestId);

        // On a UserCache hit, keyed by user id only, text and font are set synchronously with no
        // background work.
        User user = UserCache.getInstance().getUser(userId);
        if (user != null) {
            textView.setText(formatName(format, user.getShowName()));
            if(contactRequest.isFontEnabled()) {
                FontUtils.applyFont(textView, user.getShowName(), contactRequest.fontType);
            }

        } else {
            if (clearWhileLoading) {
                textView.setText("");
            }

            // A miss loads through UserManager on AsyncTask's shared thread pool, so several
            // lookups can run in parallel; onPostExecute then runs on the main thread, where the
            // view can be touched.
            new AsyncTask<Void, Integer, User>() {
                @Override
                protected User doInBackground(Void... params) {
                    return UserManager.getInstance().getUserById(context, userId, domainId);
                }

                @Override
                protected void onPostExecute(User result) {
                    applyUser(result);
                }

                private void applyUser(User result) {
                    // A null tag also aborts, which covers a view whose tag was cleared elsewhere.
                    if(textView.getTag() == null || !requestId.equals(textView.getTag())) {
                        //abort this behaviour, for reuse view
                        return;
                    }

                    if (result != null) {
                        textView.setText(formatName(format, result.getShowName()));
                        if(contactRequest.isFontEnabled()) {
                            FontUtils.applyFont(textView, result.getShowName(), contactRequest.fontType);
                        }
                        // Caching the loaded user lets the next showUserName for this id take the
                        // synchronous branch.
                        UserCache.getInstance().putUser(result);

                    } else {
                        // If no user was found, the fallback name is shown formatted when one is
                        // set, otherwise the formatted user id.
                        if(!showFallbackName(contactRequest)) {
                            textView.setText(formatName(format, userId));
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static void showEmployeeName(ContactRequest contactRequest) {
        final TextView textView = contactRequest.mTextView;
        final String userId = contactRequest.mUserId;
        final String orgCode = contactRequest.mOrgCode;
        final String domainId = contactRequest.mDomainId;
        final String format = contactRequest.format;
        final boolean clearWhileLoading = contactRequest.clearWhileLoading;
        final String requestId = UUID.randomUUID().toString();
        final Context context = textView.getContext();

        textView.setText("");
        textView.setTag(requestId);

        Employee employee = EmployeeCache.getInstance().getEmployee(userId, orgCode);
        if (employee != null) {
            textView.setText(formatName(format, employee.getShowName()));
            if(contactRequest.isFontEnabled()) {
                FontUtils.applyFont(textView, employee.getShowName(), contactRequest.fontType);
            }

        } else {
            if (clearWhileLoading) {
                textView.setText("");
            }

            new AsyncTask<Void, Integer, Employee>() {
                @Override
                protected Employee doInBackground(Void... params) {
                    return EmployeeManager.getInstance().getEmployee(context, userId, orgCode);
                }

                @Override
                protected void onPostExecute(Employee employee) {
                    applyEmployee(employee);
                }

                private void applyEmployee(Employee employee) {
                    // String.equals returns false for a null tag, so a cleared tag aborts here
                    // just as a replaced one does.
                    if(!requestId.equals(textView.getTag())) {
                        //abort this behaviour, for reuse view
                        return;
                    }

                    if (employee != null) {
                        textView.setText(formatName(format, employee.getShowName()));
                        if(contactRequest.isFontEnabled()) {
                            FontUtils.applyFont(textView, employee.getShowName(), contactRequest.fontType);
                        }

                    } else if(!showFallbackName(contactRequest)) {
                        // With neither an employee nor a fallback name, the user path runs; it
                        // retags the view and starts its own lookup.
                        showUserName(contactRequest);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns true only when a non-empty fallback name was written to the view, which leaves each
     * caller free to pick its own next fallback.
     */
    private static boolean showFallbackName(ContactRequest contactRequest) {
        boolean fallbackNameShow = false;
        if(!StringUtils.isEmpty(contactRequest.fallbackName)) {
            contactRequest.mTextView.setText(formatName(contactRequest.format, contactRequest.fallbackName));
            if(contactRequest.isFontEnabled()) {
                FontUtils.applyFont(contactRequest.mTextView, contactRequest.fallbackName, contactRequest.fontType);
            }
            fallbackNameShow = true;
        }
        return fallbackNameShow;
    }

    private static String formatName(String format, String name) {
        // An empty or null format returns the name unchanged; otherwise the name is the single
        // argument to String.format, e.g. "%s (admin)" with "Lee" gives "Lee (admin)", and a
        // format with more than one specifier would throw.
        String showName = name;

        if(!StringUtils.isEmpty(format)) {
            showName = String.format(format, name);
        }
        return showName;
    }
}
