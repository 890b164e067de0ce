/*
 * Tells whether a package name belongs to the fixed set of Google service and Play packages,
 * either by exact match or by lying under the com.google.android.gms. prefix.
 */
package app.gms.support;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells the Google services and Play packages apart from other apps.
 */
public class GoogleServiceChecker {

    private static final Set<String> GOOGLE_PACKAGES = new HashSet<>(Arrays.asList(
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.android.vending",
            "com.google.android.play.games",
            "com.google.android.backuptransport",
            "com.google.android.syncadapters.contacts",
            "com.google.android.syncadapters.calendar",
            "com.google.android.partnersetup",
            "com.google.android.feedback",
            "com.google.android.onetimeinitializer",
            "com.google.android.ext.services",
            "com.google.android.ext.shared"
    ));

    public static boolean isGoogleService(String packageName) {
        if (packageName == null) {
            return false;
        }
        // The trailing dot in the prefix matters. com.google.android.gms.persistent matches while
        // com.google.android.gmsx does not, and com.google.android.gms itself matches through the
        // set.
        return GOOGLE_PACKAGES.contains(packageName)
                || packageName.startsWith("com.google.android.gms.");
    }
}
