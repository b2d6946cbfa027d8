package com.selnotro.atwork.modules.voip.support.call.engine;

import com.tang.gnettangsdk.CGNetTangVideoSession;

/**
 * The video of a Tang conference: the local camera's preview, and the remote users' video drawn
 * into the views of the call screen.
 */
public class CameraHandler {

    private final CGNetTangVideoSession session;

    CameraHandler(CGNetTangVideoSession session) {
        this.session = session;
    }

    public long getCameraCount() {
        return session.getCameraCount();
    }

    public int switchCamera(long userId, int cameraIndex) {
        return session.switchCamera(userId, cameraIndex);
    }

    public int startPreview(int cameraIndex, Object view, int mode) {
        return session.startPreview(cameraIndex, view, mode);
    }

    public int stopPreview() {
        return session.stopPreview();
    }

    public int startRender(long userId, Object view, int mode) {
        return session.startRender(userId, view, mode);
    }

    public int setRenderSize(long userId, int width, int height) {
        return session.setRenderSize(userId, width, height);
    }

    public int resetRenderWindow(long userId, Object view, int mode) {
        return session.resetRenderWindow(userId, view, mode);
    }

    /** Asks for the user's video (this user: from the camera) at this size. */
    public int startRemoteVideo(long userId, int cameraIndex, int width, int height) {
        return session.requestVideo(userId, cameraIndex, width, height);
    }

    public int releaseUser(long userId) {
        return session.releaseUser(userId);
    }

    public int stopUserVideo(long userId) {
        return session.stopRender(userId);
    }
}
