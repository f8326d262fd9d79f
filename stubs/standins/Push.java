// Stand-in for the push messaging service (no push server): hands out a fresh random push token.
package standins;

import android.content.Context;

import java.util.UUID;

public class Push {
    public static String token(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
