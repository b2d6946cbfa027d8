package com.selnotro.atwork.modules.voip.meeting.call;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.voip.call.VoipCallController;

import java.util.ArrayList;

/**
 * Defers one addMembers call so it can run on whatever thread executes the task.
 */
public final class AddMembersRunnable implements Runnable {

    private final VoipCallController controller;
    private final ArrayList members;

    private AddMembersRunnable(VoipCallController controller, ArrayList members) {
        this.controller = controller;
        // The list is stored as given, not copied, so changes made before run are seen.
        this.members = members;
    }

    /**
     * create a Runnable that passes a list of members to the controller
     * @param controller the controller to call
     * @param members the list of members to pass
     * @return a task for adding the members
     */
    public static Runnable create(VoipCallController controller, ArrayList members) {
        return new AddMembersRunnable(controller, members);
    }

    @Override
    public void run() {
        // The end marker runs only when addMembers returns without throwing.
        MobileDispatcher.IxnodorThreadStart();
        controller.addMembers(members);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
