package com.selnotro.atwork.modules.voip.prompt;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards a click on one dialog to DisplayUtil.onPromptClicked with that dialog, its context and the
 * clicked view, after reporting the click to MobileDispatcher.
 */
final class PromptClickListener implements View.OnClickListener {

    private final AlertDialog dialog;
    private final Context  context;

    private PromptClickListener(AlertDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    public static View.OnClickListener create(AlertDialog dialog, Context context) {
        return new PromptClickListener(dialog, context);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/voip/utils/qsy/PromptUtil$$Lambda$1",
                "onClick", "onClick(Landroid/view/View;)V");
        DisplayUtil.onPromptClicked(dialog, context, view);
    }
}
