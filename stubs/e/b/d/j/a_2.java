// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. A user's info: l() id, n() nickname, m() account.
package e.b.d.j;

import e.b.d.j.c.c_2;

public class a_2 {
    private final Long id;
    private final String nickname;
    private final c_2 account;

    public a_2(Long id, String nickname, c_2 account) {
        this.id = id;
        this.nickname = nickname;
        this.account = account;
    }

    public Long l() {
        return id;
    }

    public String n() {
        return nickname;
    }

    public c_2 m() {
        return account;
    }

    @Override
    public String toString() {
        return "user " + id + " (" + nickname + ")";
    }
}
