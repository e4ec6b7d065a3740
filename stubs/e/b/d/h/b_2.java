// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. The user info callback: e(error), j(session closed) or g(user info).
package e.b.d.h;

public interface b_2 {
    void e(e.b.c.c_2 errorResult);

    void j(e.b.c.c_2 errorResult);

    void g(e.b.d.j.a_2 result);
}
