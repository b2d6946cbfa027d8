/*
 * Rebuilds a generic App into the concrete subclass its appModel calls for, then copies the shared
 * fields across. convertApp picks the subclass and hands the relevant bundle to copyLightBundles,
 * copyNativeBundle or copySystemBundle, which fill the subclass-only fields. The common fields are
 * copied afterwards, so they are set whichever branch ran. bindAppCategories separately attaches
 * AppListItem entries to apps by matching appId.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppBundles;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.Settings;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.model.app.enums.AppBundleKind;
import com.selnotro.atwork.infrastructure.model.app.enums.AppModel;

import java.util.List;

public class AppConverter {

    /**
     * 将app复制成其具体实现类
     */
    public static App convertApp(App backupApp) {

        // Stays null when appModel matches no branch, or when a native app has no bundles; the
        // fallback below covers both. A null appModel matches nothing, because each check calls
        // equals on the constant.
        App app = null;

        if (AppModel.LightApp.equals(backupApp.appModel)) {
            app = new LightApp();

            copyLightBundles((LightApp) app, backupApp.bundles);
        } else if (AppModel.ServeNo.equals(backupApp.appModel)) {
            app = new ServiceApp();
        } else if (AppModel.NativeApp.equals(backupApp.appModel)) {
            // Only the first bundle decides between SystemApp and NativeApp; later bundles still
            // reach the new app through the bundles field copied below.
            if (!CollectionUtils.isEmpty(backupApp.bundles)) {
                AppBundles bundles = backupApp.bundles.get(0);

                if (AppBundleKind.System.equals(bundles.bundleType)) {
                    app = new SystemApp();
                    copySystemBundle((SystemApp) app, bundles);
                } else {
                    app = new NativeApp();
                    copyNativeBundle((NativeApp) app, bundles);
                }
            }
        } else if (AppModel.NativeEmail.equals(backupApp.appModel)) {
            app = new LocalApp();
        }

        //保底做法, 防止Bundle为空, 而无法生成App的情况
        if (null == app) {
            // For example, a NativeApp model with an empty bundles list ends up as a LightApp
            // whose light-only fields keep their defaults, since copyLightBundles is not called on
            // this path.
            app = new LightApp();
        }

        // Plain assignments share references, so the new app and the source point at the same
        // bundles list, icons and other objects.
        app.appId = backupApp.appId;
        app.mDomainId = backupApp.mDomainId;
        app.mAppName = backupApp.mAppName;
        app.mAvatar = backupApp.mAvatar;
        app.mOrgId = backupApp.mOrgId;
        app.subtitle = backupApp.subtitle;
        app.description = backupApp.description;
        app.iconUrl = backupApp.iconUrl;
        app.order = backupApp.order;
        app.versionName = backupApp.versionName;
        app.versionCode = backupApp.versionCode;
        app.installed = backupApp.installed;
        app.status = backupApp.status;
        app.appModel = backupApp.appModel;
        app.createdAt = backupApp.createdAt;
        app.updatedAt = backupApp.updatedAt;
        app.homeUrl = backupApp.homeUrl;
        app.bundleParams = backupApp.bundleParams;
        app.extraData = backupApp.extraData;
        app.source = backupApp.source;
        app.ownerId = backupApp.ownerId;
        app.ownerName = backupApp.ownerName;
        app.ownerAvatar = backupApp.ownerAvatar;
        app.bundles = backupApp.bundles;
        app.mTop = backupApp.mTop;
        app.flags = backupApp.flags;
        // What the app tab and the store read too (grouping, type, icons, badge state).
        app.mPinyin = backupApp.mPinyin;
        app.icons = backupApp.icons;
        app.appType = backupApp.appType;
        app.category = backupApp.category;
        app.displayMode = backupApp.displayMode;
        app.extraId = backupApp.extraId;
        app.noticeHandled = backupApp.noticeHandled;
        app.extraInfo = backupApp.extraInfo;
        app.appListItem = backupApp.appListItem;

        return app;
    }


    /**
     * Takes only targetUrl; convertApp passes the first bundle of a System-kind native app.
     */
    public static void copySystemBundle(SystemApp systemApp, AppBundles bundles) {

        systemApp.targetUrl = bundles.targetUrl;
    }


    /**
     * Fills package identity fields from one bundle; convertApp passes the first bundle of a
     * non-System native app.
     */
    public static void copyNativeBundle(NativeApp nativeApp, AppBundles bundles) {
        nativeApp.pkgId = bundles.pkgId;
        nativeApp.mPackageName = bundles.mPackageName;
        nativeApp.pkgNo = bundles.pkgNo;
        nativeApp.pkgSignature = bundles.pkgSignature;
        nativeApp.bundleParams = bundles.bundleParams;
    }


    /**
     * Reads only the first bundle; an empty list leaves every light-specific field untouched.
     */
    public static void copyLightBundles(LightApp lightApp, List<AppBundles> lightAppBundle) {

        if (!CollectionUtils.isEmpty(lightAppBundle)) {
            lightApp.accessEndpoints = lightAppBundle.get(0).accessEndpoints;

            // If settings exist, display values come from settings.behaviour, and a null behaviour
            // means nothing is copied. Only when settings is null do screenMode and showMode fall
            // back to the bundle's own fields.
            Settings settings = lightAppBundle.get(0).settings;
            if (null != settings) {
                if (null != settings.behaviour) {
                    lightApp.screenMode = settings.behaviour.screenMode;
                    lightApp.showMode = settings.behaviour.showMode;
                    lightApp.bannerType = settings.behaviour.bannerType;
                    lightApp.bannerProp = settings.behaviour.bannerProp;
                    lightApp.progressBarType = settings.behaviour.progressBarType;
                    lightApp.progressBarColor = settings.behaviour.progressBarColor;
                    lightApp.release = settings.behaviour.release;
                }
            } else {
                lightApp.screenMode = lightAppBundle.get(0).screenMode;
                lightApp.showMode = lightAppBundle.get(0).showMode;
            }
        }
    }

    /**
     * Each app takes the first item with an equal appId. Apps with no match keep their existing
     * appListItem. appItem.appId must be non-null.
     */
    public static void bindAppCategories(List<App> appList, List<AppListItem> itemList) {

        // Either list being empty returns before any change, so no app's appListItem is cleared.
        if (CollectionUtils.isEmpty(appList) || CollectionUtils.isEmpty(itemList)) {
            return;
        }

        // The nested scan costs appList size times itemList size comparisons; the break keeps the
        // first match when several items share an appId.
        for (App appItem : appList) {

            for (AppListItem item : itemList) {
                if (appItem.appId.equals(item.appId)) {
                    appItem.appListItem = item;

                    break;
                }
            }

        }
    }
}
