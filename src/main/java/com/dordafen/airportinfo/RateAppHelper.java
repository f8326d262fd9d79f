package com.dordafen.airportinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dordafen.airportcrete.R;

/**
 * Asks the user to rate the app; "rate" opens this app's store page.
 */
public class RateAppHelper {

    public static void showRateDialog(Context context, FragmentManager fragmentManager) {
        RateDialog dialog = new RateDialog();
        Bundle args = new Bundle();
        args.putString("package", context.getPackageName());
        dialog.setArguments(args);
        dialog.show(fragmentManager, "rate");
    }

    public static class RateDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String packageName = getArguments().getString("package");
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_text)
                    .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    })
                    .setNegativeButton(R.string.rate_later, null)
                    .create();
        }
    }
}
