// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. The answer to a scope request: a(token) or b(error).
package e.b.a;

public interface a_2 {
    void a(e.b.a.s.b.a_2 accessToken);

    void b(e.b.c.c_2 errorResult);
}
