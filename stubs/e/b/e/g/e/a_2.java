// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. The SDK's logger.
package e.b.e.g.e;

import android.util.Log;

public class a_2 {
    public static void e(String message) {
        Log.e("SignIn", message);
    }
}
