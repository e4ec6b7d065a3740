// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. The session callback: a() when the session opens, b(...) when it fails.
package e.b.a;

public interface q {
    void a();

    void b(e.b.e.f.a_2 exception);
}
