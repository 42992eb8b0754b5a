/*
 * Callback that receives a single string result.
 */
package hct.color.task;

public interface StringCallback {

    void onResult(String result);
}
