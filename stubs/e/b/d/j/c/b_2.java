// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. A gender.
package e.b.d.j.c;

public enum b_2 {
    MALE, FEMALE, OTHER
}
