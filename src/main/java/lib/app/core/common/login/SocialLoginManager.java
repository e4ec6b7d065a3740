package lib.app.core.common.login;

import e.b.a.q;
import e.b.c.c_2;
import e.b.d.f;
import e.b.d.h.b_2;
import e.b.d.j.a_2;

/**
 * The sign-in session's callback: once a session opens it loads the account's user info and
 * reports it to the LoginCallback; a failed session or user info request is reported as a failure.
 */
public class SocialLoginManager implements q {
    public interface LoginCallback {
        void onLoginSuccess(a_2 result);

        void onLoginFail(e.b.e.f.a_2 errorResult);
    }

    private LoginCallback callback;

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a() {
        f.c().d(new b_2() {
            @Override
            public void e(c_2 errorResult) {
                callback.onLoginFail(new e.b.e.f.a_2(errorResult.toString()));
            }

            @Override
            public void j(c_2 errorResult) {
                callback.onLoginFail(new e.b.e.f.a_2(errorResult.toString()));
            }

            @Override
            public void g(a_2 result) {
                callback.onLoginSuccess(result);
            }
        });
    }

    @Override
    public void b(e.b.e.f.a_2 exception) {
        callback.onLoginFail(exception);
    }
}
