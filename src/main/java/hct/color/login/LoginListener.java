/*
 * Callback through which AuthManager reports a login attempt's outcome as a LoginStatus.
 */
package hct.color.login;

public interface LoginListener {

    enum LoginStatus{
        Login_Success,
        Login_Failed,
        Login_Cancel,
        Login_Repeat
    }

    void onLoginResult(LoginStatus status);
}
