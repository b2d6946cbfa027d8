package sz.itguy.wxlikevideo.b;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

/**
 * Stand-in for the WXLikeVideo library's recorder: records the camera into an MP4 file with the
 * platform's MediaRecorder.
 */
public class b_2 implements sz.itguy.wxlikevideo.a_2 {

    private Camera camera;

    private MediaRecorder mediaRecorder;

    private int width = 480;

    private int height = 480;

    private boolean recording;

    /** The video's size. */
    public void ae(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /** Ready to record (called once the preview runs). */
    public void init() {
        recording = false;
    }

    /** Starts recording into the file. */
    public void tm(String path) throws org.bytedeco.a.d.a_2, org.bytedeco.a.e.a_2 {
        if (null == camera) {
            throw new org.bytedeco.a.d.a_2("no camera", null);
        }
        try {
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
        } catch (Exception e) {
            aIQ();
            throw new org.bytedeco.a.e.a_2("cannot write " + path, e);
        }
        try {
            mediaRecorder.start();
            recording = true;
        } catch (RuntimeException e) {
            aIQ();
            throw new org.bytedeco.a.d.a_2("cannot start", e);
        }
    }

    /** Whether a recording runs. */
    public boolean aIO() {
        return recording;
    }

    public void stopRecording() {
        recording = false;
        if (null != mediaRecorder) {
            try {
                mediaRecorder.stop();
            } finally {
                aIQ();
            }
        }
    }

    /** Frees the media recorder (the camera goes back to the app). */
    public void aIQ() {
        recording = false;
        if (null != mediaRecorder) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (null != camera) {
                try {
                    camera.lock();
                } catch (RuntimeException e) {
                    // the camera was released already
                }
            }
        }
    }

    /** Forgets the camera. */
    public void aIS() {
        camera = null;
    }

    // The preview's events: MediaRecorder takes the frames from the camera itself, so the recorder
    // needs none of them.

    @Override
    public void fC(boolean success) {
    }

    @Override
    public void aIJ() {
    }

    @Override
    public void aIK() {
    }

    @Override
    public void aIL() {
    }
}
