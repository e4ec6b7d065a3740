// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. The sign-in session: nobody is signed in until a caller of signIn (a test)
// signs an account in; LoginButton's click then opens the session and tells the registered callbacks.
package e.b.a;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class p {
    private static final p current = new p();

    private final List<q> callbacks = new ArrayList<q>();
    private e.b.d.j.a_2 account;
    private boolean opened;

    public static p w() {
        return current;
    }

    /** Removes every session callback. */
    public void t() {
        callbacks.clear();
    }

    /** Adds a session callback. */
    public void r(q callback) {
        callbacks.add(callback);
    }

    /** Handles an activity result of its own; it starts no activity, so it never has one. */
    public boolean y(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Asks the signed-in account to agree to more scopes. */
    public void U(Activity activity, List<String> scopes, a_2 callback) {
        if (!opened) {
            callback.b(new e.b.c.c_2("session closed"));
            return;
        }
        account.m().agree(scopes);
        callback.a(new e.b.a.s.b.a_2("token-" + account.l()));
    }

    /** Signs an account in on this device with a closed session; null signs everybody out. */
    public void signIn(e.b.d.j.a_2 account) {
        this.account = account;
        opened = false;
    }

    /** What the login button does: opens the session of the signed-in account. */
    public void open() {
        opened = account != null;
        for (q callback : new ArrayList<q>(callbacks)) {
            if (opened) {
                callback.a();
            } else {
                callback.b(new e.b.e.f.a_2("no account is signed in"));
            }
        }
    }

    /** The account of the open session, or null. */
    public e.b.d.j.a_2 openAccount() {
        return opened ? account : null;
    }

    public void close(boolean forgetAccount) {
        opened = false;
        if (forgetAccount) {
            account = null;
        }
    }
}
