package sz.itguy.wxlikevideo.a;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Stand-in for the WXLikeVideo library's camera helper.
 */
public class a_2 {

    /** The back camera's id (0 when the device names none). */
    public static int aIN() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (Camera.CameraInfo.CAMERA_FACING_BACK == info.facing) {
                return i;
            }
        }
        return 0;
    }

    /** Opens the camera; throws RuntimeException when it cannot be had. */
    public static Camera km(int cameraId) {
        return Camera.open(cameraId);
    }

    /** Turns the preview to the screen's orientation. */
    public static void a(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /** Sets the focus mode when the camera has it. */
    public static void a(String focusMode, Camera camera) {
        if (null == camera) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        if (null != modes && modes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
        }
    }

    /** The preview size whose shorter side is nearest to the given one. */
    public static Camera.Size h(List<Camera.Size> sizes, int shortSide) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (null == best || Math.abs(Math.min(size.width, size.height) - shortSide)
                    < Math.abs(Math.min(best.width, best.height) - shortSide)) {
                best = size;
            }
        }
        return best;
    }
}
