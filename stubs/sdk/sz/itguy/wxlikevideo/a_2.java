package sz.itguy.wxlikevideo;

/**
 * Stand-in for the WXLikeVideo recorder library (short "WeChat-like" videos on the camera preview):
 * a listener of the camera preview's life.
 */
public interface a_2 {

    /** The camera finished focusing. */
    void fC(boolean success);

    /** The preview is about to start (its size is set). */
    void aIJ();

    /** The preview runs. */
    void aIK();

    /** The preview could not start. */
    void aIL();
}
