package hct.color.core.media.callback;

/**
 * Called by MediaSaver.scanMediaFile when the media scan has finished.
 */
public interface SaveCallback {

    void onComplete(int result);
}
