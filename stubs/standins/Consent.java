// Stand-in for the ad consent service (no consent server): says whether the device's country is in the EU/EEA.
package standins;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Consent {
    // EU member states, then the other EEA countries (Iceland, Liechtenstein, Norway).
    private static final Set<String> EU_EEA = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO"));

    /** Asks the system configuration, which the app's own language choice does not change. */
    public static boolean isInEu(Context context) {
        String country = Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
        return EU_EEA.contains(country.toUpperCase(Locale.ROOT));
    }
}
