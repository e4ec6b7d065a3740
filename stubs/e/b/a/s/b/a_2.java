// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. An access token.
package e.b.a.s.b;

public class a_2 {
    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return token;
    }
}
