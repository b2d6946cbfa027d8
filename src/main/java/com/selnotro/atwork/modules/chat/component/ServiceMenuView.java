/*
 * Shows up to three top-level service-app menu buttons in a chat input bar and turns a tap into
 * one of three outcomes: a popup of sub-menus, an event message sent into the chat, or a web page
 * opened in a new activity. setMenus stores the list and reveals one slot per entry, and
 * onMenuClick later reads that same list by slot index. sendMenuEvent reads session, user and app,
 * so setSession, setUser and setApp must have been called before any Click menu is tapped. Popup
 * width and text offset come from the menu bar's measured width and the longest sub-menu name.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage2;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.dispatch.ChatMessageHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.List;

public class ServiceMenuView extends RelativeLayout {
    private View keyboardServiceView;
    private LinearLayout mMenuLine;

    /**
     * A new popup is built on every top-level tap and stored here, replacing the previous
     * reference.
     */
    private PopupServiceAppView mPopupView;
    /**
     * Stays null until setToInputModelListener is called, and taps on the keyboard toggle do
     * nothing while it is null.
     */
    private InputModelListener inputModelListener;

    public interface InputModelListener {
        void onServiceViewClick();
    }

    /**
     * Set by setMenus; only positions 0 to 2 are ever read, one per slot.
     */
    private List<ServiceApp.ServiceMenu> mMenus;

    private TextView mMenuOne;
    private TextView mMenuTwo;
    private TextView mMenuThree;

    private View mMenuOneLayout;
    private View mMenuTwoLayout;
    private View mMenuThreeLayout;
    private View mMenuOneIcon;
    private View mMenuTwoIcon;
    private View mMenuThreeIcon;

    /**
     * These three are read only by sendMenuEvent to fill the outgoing message's sender, receiver
     * and display fields.
     */
    private ChatSession session;
    private User user;
    private App app;


    /**
     * initViews must run before initClickListeners, because the listeners attach to views that
     * initViews looks up.
     */
    public ServiceMenuView(Context context) {
        super(context);
        initViews();
        initData();
        initClickListeners();
    }

    public ServiceMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initData();
        initClickListeners();
    }

    private void initData() {
    }

    private void initClickListeners() {
        keyboardServiceView.setOnClickListener(this::onKeyboardServiceClick);
        mMenuOne.setOnClickListener(this::onMenuOneClick);
        mMenuTwo.setOnClickListener(this::onMenuTwoClick);
        mMenuThree.setOnClickListener(this::onMenuThreeClick);
    }

    void onKeyboardServiceClick(View v) {
        if (inputModelListener != null) {
            inputModelListener.onServiceViewClick();
        }
    }

    /**
     * Each slot handler passes its fixed index into mMenus, so slot one always maps to
     * mMenus.get(0).
     */
    void onMenuOneClick(View v) {
        onMenuClick(0, mMenuOne);
    }

    void onMenuTwoClick(View v) {
        onMenuClick(1, mMenuTwo);
    }

    void onMenuThreeClick(View v) {
        onMenuClick(2, mMenuThree);
    }

    /**
     * The layout is inflated with this view as its parent, so its children become this view's
     * children. All three slots start hidden until setMenus reveals them.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.chat_detail_service_menu, this);
        keyboardServiceView = root.findViewById(R.id.service_detail_input_keyboard_service_view);
        mMenuLine = (LinearLayout) root.findViewById(R.id.service_menu_line);
        mMenuOne = (TextView) root.findViewById(R.id.service_menu_one);
        mMenuTwo = (TextView) root.findViewById(R.id.service_menu_two);
        mMenuThree = (TextView) root.findViewById(R.id.service_menu_three);

        mMenuOneLayout = root.findViewById(R.id.service_menu_one_layout);
        mMenuTwoLayout = root.findViewById(R.id.service_menu_two_layout);
        mMenuThreeLayout = root.findViewById(R.id.service_menu_three_layout);

        mMenuOneLayout.setVisibility(GONE);
        mMenuTwoLayout.setVisibility(GONE);
        mMenuThreeLayout.setVisibility(GONE);

        mMenuOneIcon = root.findViewById(R.id.service_menu_one_icon);
        mMenuTwoIcon = root.findViewById(R.id.service_menu_two_icon);
        mMenuThreeIcon = root.findViewById(R.id.service_menu_three_icon);

    }

    /**
     * Width and offset are computed even for a leaf menu. With null sub-menus the longest name is
     * empty, so the width is one third of the bar and the offset is -1. The listener is attached
     * after showAt, and it routes each popup item to the same send or open paths as a leaf.
     */
    private void onMenuClick(int menuPosition, View anchor) {
        ServiceApp.ServiceMenu serviceMenu = mMenus.get(menuPosition);
        int itemWidth = computeItemWidth(serviceMenu.menus);
        int offset = computeTextOffset(itemWidth, serviceMenu.menus);
        mPopupView = new PopupServiceAppView(getContext(), itemWidth);
        if (serviceMenu.menus != null && serviceMenu.menus.size() > 0) {
            mPopupView.setPopItem(serviceMenu.menus, offset);
            mPopupView.showAt(anchor, itemWidth);
            mPopupView.setServiceMenuListener(new PopupServiceAppView.OnServiceMenuClickListener() {
                @Override
                public void onServiceMenuClick(ServiceApp.ServiceMenu targetMenu) {
                    sendMenuEvent(targetMenu);
                }

                @Override
                public void onServiceMenuView(ServiceApp.ServiceMenu targetMenu) {
                    openMenuWebView(targetMenu);
                }
            });
        } else {
            // The two type checks are independent, and a leaf of any other type does nothing. The
            // type must be non-null here because equals is called on it.
            if (serviceMenu.type.equals(ServiceApp.MenuActionType.Click)) {//可点击,发送点击事件
                sendMenuEvent(serviceMenu);
            }
            if (serviceMenu.type.equals(ServiceApp.MenuActionType.VIEW)) {//可浏览网页,打开网页
                openMenuWebView(serviceMenu);
            }
        }
    }

    /**
     * An empty value shows a toast instead of navigating. Otherwise value becomes the page URL and
     * name becomes its title.
     */
    private void openMenuWebView(ServiceApp.ServiceMenu menu) {
        if (StringUtils.isEmpty(menu.value)) {
            ToastUtils.showToast(getContext().getResources().getString(R.string.not_valid_url));
        } else {
            WebViewControlAction action = WebViewControlAction.newAction().setUrl(menu.value).setTitle(menu.name);
            Intent intent = WebViewActivity.createIntent(getContext(), action);
            getContext().startActivity(intent);
        }
    }

    /**
     * When the click filter below returns early, no message is built or sent.
     */
    private void sendMenuEvent(ServiceApp.ServiceMenu menu) {
        if (KeyboardUtil.isFastClick(300)) {//过滤重复点击事件
            return;
        }

        LoginUser loginUser = AccountManager.getInstance().getLoginUser(getContext());
        // menu.value is the event body. The message goes from the logged-in user to the session's
        // app identifier, typed User to App, and carries both domain ids, the app's org, and the
        // user's and app's avatars and display names.
        ChatPostMessage2 message2 = ChatPostMessage2.create(menu.value, MessageBodyType.Event, loginUser.mUserId, session.identifier, ChatType.User, ChatType.App, loginUser.mDomainId, session.mDomainId, app.mOrgId, user.mAvatar, user.getShowName(), app.mAvatar, app.mAppName);

        // ChatMessageHandler registers the message as pending before it goes out.
        ChatMessageHandler.dispatch(session, message2);
    }

    public void setToInputModelListener(InputModelListener listener) {
        this.inputModelListener = listener;
    }

    /**
     * menus must be non-null. Entries past the third are ignored. Slots are only ever made visible
     * here, so a later call with a shorter list leaves the earlier slots showing.
     */
    public void setMenus(List<ServiceApp.ServiceMenu> menus) {
        this.mMenus = menus;
        if (menus.size() > 0) {
            ServiceApp.ServiceMenu serviceMenu = menus.get(0);
            bindMenuOne(serviceMenu);
        }

        if (menus.size() > 1) {
            ServiceApp.ServiceMenu serviceMenu = menus.get(1);
            bindMenuTwo(serviceMenu);
        }

        if (menus.size() > 2) {
            ServiceApp.ServiceMenu serviceMenu = menus.get(2);
            bindMenuThree(serviceMenu);
        }
    }

    /**
     * The icon marks a menu with sub-menus. It is hidden when there are none and is not shown
     * again by any code in this class.
     */
    private void bindMenuOne(ServiceApp.ServiceMenu serviceMenu) {
        mMenuOneLayout.setVisibility(VISIBLE);
        mMenuOne.setText(serviceMenu.name);
        if (serviceMenu.menus == null || serviceMenu.menus.size() == 0) {
            mMenuOneIcon.setVisibility(GONE);
        }
    }

    private void bindMenuTwo(ServiceApp.ServiceMenu serviceMenu) {
        mMenuTwoLayout.setVisibility(VISIBLE);
        mMenuTwo.setText(serviceMenu.name);
        if (serviceMenu.menus == null || serviceMenu.menus.size() == 0) {
            mMenuTwoIcon.setVisibility(GONE);
        }
    }

    private void bindMenuThree(ServiceApp.ServiceMenu serviceMenu) {
        mMenuThreeLayout.setVisibility(VISIBLE);
        mMenuThree.setText(serviceMenu.name);
        if (serviceMenu.menus == null || serviceMenu.menus.size() == 0) {
            mMenuThreeIcon.setVisibility(GONE);
        }
    }


    /**
     * Example: with an 900 px bar, perWidth is 300. If the longest name has 2 characters, the
     * result stays 300. If it has 3, the result is 390, raised to minWidth when that is larger;
     * with 16 dp at 48 px, minWidth is 48 * 8 + 20 = 404. Before layout, the measured width is 0,
     * so perWidth is 0.
     */
    private int computeItemWidth(List<ServiceApp.ServiceMenu> menus) {
        int perWidth = mMenuLine.getMeasuredWidth() / 3;
        int resultWidth = perWidth;
        int threshold = 2;
        String maxLenMenu = findLongestMenuName(menus);
        if(threshold<maxLenMenu.length()){
            int minWidth = DensityUtils.dip2px(getContext(), 16.0F) * 8 + 20;//8个字加上内边距
            resultWidth = (int) (perWidth * 1.3);
            if (resultWidth < minWidth) {
                resultWidth = minWidth;
            }
        }

        return resultWidth;
    }

    /**
     * On a tie in length the earlier name is kept, and a null or empty list yields an empty
     * string.
     */
    private String findLongestMenuName(List<ServiceApp.ServiceMenu> menus) {
        String maxLenMenu = "";
        if(menus != null){
            for(ServiceApp.ServiceMenu menu: menus){
                boolean findLonger = maxLenMenu.length()<menu.name.length();
                maxLenMenu = findLonger ?  menu.name: maxLenMenu;
            }
        }
        return maxLenMenu;
    }

    /**
     * A throwaway item view is inflated without attaching it (attachToRoot false) only to borrow
     * its text paint. Example: itemWidth 404 with a measured text width of 300 gives offset (404 -
     * 300) / 2 = 52. Names of 6 characters or fewer leave the offset at -1.
     */
    private int computeTextOffset(int itemWidth, List<ServiceApp.ServiceMenu> menus) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.component_text_item, this, false);
        TextView textItem = (TextView) root.findViewById(R.id.list_view_item_text);
        int offset = -1;
        int threshold = 6;
        String maxLenMenu = findLongestMenuName(menus);
        if(threshold<maxLenMenu.length()){
            Rect rect = new Rect();
            textItem.getPaint().getTextBounds(maxLenMenu, 0, maxLenMenu.length(), rect);
            offset = (itemWidth - rect.width()) / 2;
        }
        return offset;
    }

    /**
     * These plain setters carry no checks, so a null passed in only surfaces when sendMenuEvent
     * dereferences it.
     */
    public void setSession(ChatSession session){
        this.session = session;
    }
    public void setUser(User user){
        this.user = user;
    }
    public void setApp(App app){
        this.app = app;
    }

}
