package com.melletix.k9;

import android.app.Application;
import android.content.Context;

import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.utils.FilePaths;

import java.util.Map;

/**
 * The mail module's settings and its hold on the app: the application context, the screens of
 * the host app it starts (main screen, gesture lock), where attachments are saved, and the
 * organizations' mail settings.
 */
public class K9 {

    /** The application context, set by {@link #init(Application)}. */
    public static Context context;

    /** Verbose logging of the mail module. */
    public static boolean DEBUG = false;

    public static final String[] ACCEPTABLE_ATTACHMENT_VIEW_TYPES = {"*/*"};
    public static final String[] UNACCEPTABLE_ATTACHMENT_VIEW_TYPES = {};
    public static final String[] ACCEPTABLE_ATTACHMENT_DOWNLOAD_TYPES = {"*/*"};
    public static final String[] UNACCEPTABLE_ATTACHMENT_DOWNLOAD_TYPES = {};

    /** The mail settings of the user's organizations, by organization code. */
    public static Map<String, OrganizationSettings> organizationSettingsMap;

    /** The host app's main screen, its gesture lock screen and its package. */
    public static String mainClassName;
    public static String lockingClassName;
    public static String lockingPackageName;

    private static String attachmentDefaultPath;

    private static boolean contactPictureDisabled = false;

    private static K9 instance;

    private K9() {
    }

    /**
     * Ties the mail module to the application. Calling it again keeps the first instance and only
     * refreshes the context.
     */
    public static synchronized K9 init(Application application) {
        context = application;
        if (instance == null) {
            instance = new K9();
        }
        return instance;
    }

    /**
     * The host app's screens: the main screen, the gesture lock screen and the package they are in.
     */
    public void setHostScreens(String mainClass, String lockingClass, String packageName) {
        mainClassName = mainClass;
        lockingClassName = lockingClass;
        lockingPackageName = packageName;
    }

    /** Where attachments are saved; the path ends with a separator. */
    public static void setAttachmentDefaultPath(String path) {
        attachmentDefaultPath = path;
    }

    public static String getAttachmentDefaultPath() {
        if (attachmentDefaultPath == null) {
            attachmentDefaultPath = FilePaths.getInstance().getEmailPath(context);
        }
        return attachmentDefaultPath;
    }

    public static void setOrganizationSettings(Map<String, OrganizationSettings> settingsMap) {
        organizationSettingsMap = settingsMap;
    }

    public static boolean isContactPictureDisabled() {
        return contactPictureDisabled;
    }

    /**
     * True when the local store of every account has the current database version, so no upgrade
     * has to run before the mail screens open.
     */
    public static boolean areDatabasesUpToDate() {
        if (context == null) {
            return true;
        }
        for (Account account : Preferences.getPreferences(context).getAccounts()) {
            if (account.getDatabaseVersion() < com.melletix.k9.store.ews.LocalStore.DB_VERSION) {
                return false;
            }
        }
        return true;
    }
}
