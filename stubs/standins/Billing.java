// Stand-in for the billing service (no store): answers every purchase unpaid unless a test said otherwise.
package standins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Billing {
    public interface Listener {
        void onPurchaseResult(boolean paid);
    }

    private static boolean answerPaid = false;

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static void purchase(Activity activity, String productId, Listener listener) {
        boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(paid));
    }
}
