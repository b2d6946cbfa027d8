/*
 * Click listener for the edit-gesture row. It wraps the clicked view in a list and passes it to
 * MobileDispatcher.monitorListener with a fixed class name, method name and signature string. Then
 * it asks the adapter to start verifying the old gesture.
 */
package com.selnotro.atwork.modules.gesturecode.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EditClickListener implements View.OnClickListener {
    private final GestureCodeAdapter adapter;

    private EditClickListener(GestureCodeAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(GestureCodeAdapter adapter) {
        return new EditClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/gesturecode/adapter/GestureCodeManagerAdapter$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        // The view is passed on, but verifyOldGesture does not read it.
        adapter.verifyOldGesture(v);
    }
}
