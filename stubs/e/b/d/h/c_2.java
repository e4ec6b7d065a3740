// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. The unlink callback: e(error), i() not signed up, j(session closed) or g(user id).
package e.b.d.h;

public interface c_2 {
    void e(e.b.c.c_2 errorResult);

    void i();

    void j(e.b.c.c_2 errorResult);

    void g(Long userId);
}
