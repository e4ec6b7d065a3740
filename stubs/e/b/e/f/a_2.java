// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. The SDK's exception.
package e.b.e.f;

public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
