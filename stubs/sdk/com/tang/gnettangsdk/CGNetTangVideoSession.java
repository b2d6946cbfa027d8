package com.tang.gnettangsdk;

import android.hardware.Camera;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tang conference SDK: the video session of a conference. No media: the device's
 * cameras are counted, a running preview shares this user's video (the room's "video" of the
 * user), and the views handed in are only kept.
 */
public class CGNetTangVideoSession {

    private final CGNetTangConference conference;
    private Object previewView;
    private int previewCamera = -1;
    private final Map<Long, Object> renderViews = new HashMap<>();

    CGNetTangVideoSession(CGNetTangConference conference) {
        this.conference = conference;
    }

    public long getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public int startPreview(int cameraIndex, Object view, int mode) {
        if (cameraIndex < 0 || cameraIndex >= getCameraCount()) {
            return -1;
        }
        previewCamera = cameraIndex;
        previewView = view;
        return conference.updateSelf("video", 1);
    }

    public int stopPreview() {
        if (null == previewView) {
            return 0;
        }
        previewView = null;
        previewCamera = -1;
        return conference.updateSelf("video", 0);
    }

    public int switchCamera(long userId, int cameraIndex) {
        if (cameraIndex < 0 || cameraIndex >= getCameraCount()) {
            return -1;
        }
        previewCamera = cameraIndex;
        return 0;
    }

    public int startRender(long userId, Object view, int mode) {
        renderViews.put(userId, view);
        return 0;
    }

    public int stopRender(long userId) {
        renderViews.remove(userId);
        return 0;
    }

    public int setRenderSize(long userId, int width, int height) {
        return renderViews.containsKey(userId) ? 0 : -1;
    }

    public int resetRenderWindow(long userId, Object view, int mode) {
        if (userId == conference.getSelfId()) {
            previewView = view;
        } else {
            renderViews.put(userId, view);
        }
        return 0;
    }

    /** Asks for the user's video at this size (this user: from the camera). */
    public int requestVideo(long userId, int cameraIndex, int width, int height) {
        if (userId == conference.getSelfId()) {
            return cameraIndex >= 0 && cameraIndex < getCameraCount() ? 0 : -1;
        }
        return null != conference.getUserByID(userId) ? 0 : -1;
    }

    public int releaseUser(long userId) {
        renderViews.remove(userId);
        return 0;
    }
}
