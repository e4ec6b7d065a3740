// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. The logout callback.
package e.b.d.h;

public interface a_2 {
    void k();
}
