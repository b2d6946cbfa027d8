package com.selnotro.atwork.modules.voip.meeting.call;

import android.os.Handler;

import com.selnotro.atwork.modules.voip.call.VoipCallController;

import java.util.TimerTask;

/**
 * The duration timer's task of a Tang call: each tick (on the timer's thread) posts the update of
 * the call's time to the main thread.
 */
public class ControllerStateTask extends TimerTask {

    private final VoipCallController controller;

    private final Handler handler;

    public ControllerStateTask(VoipCallController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.post(ProcessCallRunnable.create(this));
    }

    void processCall() {
        controller.updateElapsed();
    }
}
