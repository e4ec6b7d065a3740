// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. An age range; b() is its text, such as "20~29".
package e.b.d.j.c;

public class a_2 {
    private final String value;

    public a_2(String value) {
        this.value = value;
    }

    public String b() {
        return value;
    }
}
