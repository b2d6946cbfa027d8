/*
 * Groups apps under a title, with an integer type, an order and a map of NoticeRequest values
 * keyed by string. sortApps orders the list by App's natural ordering.
 */
package com.selnotro.atwork.modules.app.model;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.common.notice.NoticeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppGroup {
    public List<App> apps;
    public Map<String, NoticeRequest> items;
    public int order;
    public String title;
    public int type;

    public AppGroup(String str, int i) {
        this.type = -1;
        this.apps = new ArrayList();
        this.items = new HashMap();
        this.title = str;
        this.type = i;
    }

    /**
     * The given list is stored as it is, replacing the empty one, so sortApps later reorders the
     * caller's list as well.
     */
    public AppGroup(String str, List<App> list, int i) {
        this(str, i);
        this.apps = list;
    }

    public void sortApps() {
        Collections.sort(this.apps);
    }
}
