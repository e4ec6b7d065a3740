// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. User management: the user info, logout and unlink of the open session.
package e.b.d;

import e.b.a.p;
import e.b.d.j.a_2;

public class f {
    private static final f instance = new f();

    public static f c() {
        return instance;
    }

    /** Loads the user info of the open session. */
    public void d(e.b.d.h.b_2 callback) {
        a_2 user = p.w().openAccount();
        if (user == null) {
            callback.j(new e.b.c.c_2("session closed"));
        } else {
            callback.g(user);
        }
    }

    /** Logs out: the session closes, the account stays signed in on the device. */
    public void e(e.b.d.h.a_2 callback) {
        p.w().close(false);
        callback.k();
    }

    /** Unlinks the app from the open session's account, which is then signed out. */
    public void f(e.b.d.h.c_2 callback) {
        a_2 user = p.w().openAccount();
        if (user == null) {
            callback.j(new e.b.c.c_2("session closed"));
        } else {
            p.w().close(true);
            callback.g(user.l());
        }
    }
}
