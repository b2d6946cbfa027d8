/*
 * Full-width popup with a grid password entry for developer mode that reports each completed entry
 * to a listener. The constructor inflates the layout, wires the grid and close button, then sets
 * size and focus. Call setListener before the grid can be filled, because a finished entry goes
 * straight to the listener.
 */
package com.selnotro.atwork.modules.aboutatwork.callbacks;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.gridpasswordview.GridPasswordView;
import com.selnotro.atwork.utils.KeyboardUtil;

public class DeveloperModePopupWindow extends PopupWindow {

    /**
     * Used by dismissDialog to hide the keyboard, where it is cast to Activity, so the popup
     * expects an Activity context.
     */
    private Context mContext;

    private GridPasswordView passwordView;
    private ImageView closeButton;

    private DeveloperPasswordListener listener;

    public void setListener(DeveloperPasswordListener listener) {
        this.listener = listener;
    }

    public DeveloperModePopupWindow(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_developer_mode, null);

        closeButton = (ImageView) view.findViewById(R.id.close_dev_dialog);
        passwordView = (GridPasswordView) view.findViewById(R.id.grid_password_view);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                listener.onPasswordEntered(psw);
            }
        });
        closeButton.setOnClickListener(DeveloperModeClickListener.create(this));

        // -1 and -2 are Android's match-parent and wrap-content values, so the popup spans the
        // full width and fits its content vertically.
        setWidth(-1);
        setHeight(-2);
        setFocusable(true);
        setContentView(view);
        setOutsideTouchable(false);
    }

    void dismissDialog(View view) {
        dismiss();
        if(mContext != null) {
            KeyboardUtil.hideKeyboard((Activity)mContext);
        }
    }

    public  interface DeveloperPasswordListener {
        void onPasswordEntered(String password);
    }

}
