package hct.color.core.media.callback;

/**
 * Result of a MediaSaver request, with the saver's result code.
 */
public interface ResultCallback {

    void onResult(int result);
}
