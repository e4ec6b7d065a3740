// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. A user's account: age range, birthday and gender are given only once the
// user has agreed to their scope; d(), e(), f(), g() tell that email, age range, birthday, gender still need it.
package e.b.d.j.c;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class c_2 {
    private final a_2 ageRange;
    private final String birthday;
    private final b_2 gender;
    private final Set<String> agreed = new HashSet<String>();

    public c_2(a_2 ageRange, String birthday, b_2 gender) {
        this.ageRange = ageRange;
        this.birthday = birthday;
        this.gender = gender;
    }

    public a_2 a() {
        return agreed.contains("age_range") ? ageRange : null;
    }

    public String b() {
        return agreed.contains("birthday") ? birthday : null;
    }

    public b_2 c() {
        return agreed.contains("gender") ? gender : null;
    }

    public boolean d() {
        return !agreed.contains("account_email");
    }

    public boolean e() {
        return !agreed.contains("age_range");
    }

    public boolean f() {
        return !agreed.contains("birthday");
    }

    public boolean g() {
        return !agreed.contains("gender");
    }

    public void agree(List<String> scopes) {
        agreed.addAll(scopes);
    }
}
