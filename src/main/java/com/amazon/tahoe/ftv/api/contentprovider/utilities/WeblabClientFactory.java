package com.amazon.tahoe.ftv.api.contentprovider.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.amazon.weblab.mobile.MobileWeblabClientFactory;
import com.amazon.weblab.mobile.service.MobileWeblabDomain;
import com.amazon.weblab.mobile.settings.Interval;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabOS;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;
import com.amazon.weblab.mobile.settings.MobileWeblabServiceEndpoint;

import java.io.File;
import java.math.BigInteger;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is a helper to build the IMobileWeblabClient client.
 *
 * The session ID is derived from the primary user's directed ID: dots are removed, the ID is read as a base 36
 * number and converted to base 10, the last 17 digits are kept (left-padded with zeros), and two dashes are
 * inserted to get the format ###-#######-#######.
 */
public final class WeblabClientFactory {


    private static final Logger LOGGER = Logger.getLogger(WeblabClientFactory.class.getSimpleName());
    public static final String CONTROL_TREATMENT = "C";
    private static final String WEBLAB_IDENTIFIER = "FreeTimeFTVFeatureGatingInterface";
    // Used to have a number of characters equal to the size of "#-#######-#######".length();
    private static final String BASE_STRING_10 = "00000000000000000";
    private static final String DEFAULT_SESSION_ID = "000-0000000-0000000";
    private static final String UNSUPPORTED_PFM = "A39IBJ37TRP1C6";
    private static final String WEBLAB_CONFIG_DIR = "FreeTimeFTVFeatureGatingInterface";
    private static final String WEBLAB_DOMAIN_KEY = "WEBLAB_DOMAIN";

    private static final int SESSION_ID_DIVIDER_POS_1 = 3;
    private static final int SESSION_ID_DIVIDER_POS_2 = 11;
    private static final int SESSION_ID_LENGTH = 19;
    private static final int BASE_10 = 10;
    private static final int RADIX_ALPHA_NUMERIC = 36;
    private static final int SESSION_ID_UNFORMATTED_LENGTH = 17;

    private static final long TIMEOUT = 5;
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;
    private static final MobileWeblabServiceEndpoint ENDPOINT = MobileWeblabServiceEndpoint.PROD;
    private static final Interval TTL_DEBUG = new Interval(1, TimeUnit.MINUTES);
    /**
     * 60*24 minutes is one day; TTL is the value handed to the runtime configuration.
     */
    private static final Interval TTL_PROD = new Interval(60*24, TimeUnit.MINUTES);
    private static final Interval TTL = TTL_PROD;

    private WeblabClientFactory() {
        // Private constructor for static class.
    }

    /**
     * Create a Weblab Client.
     * @return an initialized weblab client.
     */
    public static IMobileWeblabClient buildClient(Context context,
                                                  UserInfoProvider userInfoProvider,
                                                  MetadataProvider metadata) {

        String pfm = userInfoProvider.getPfm();
        // A missing or empty PFM falls back to UNSUPPORTED_PFM so the client is always given a
        // marketplace.
        pfm = pfm == null || pfm.isEmpty() ? UNSUPPORTED_PFM : pfm;
        // An empty string, not null, is the fallback. generateSessionId turns it into
        // DEFAULT_SESSION_ID because BigInteger rejects an empty string.
        String primaryDirectedAccountId = userInfoProvider.getPrimaryUserDirectedId("");
        return MobileWeblabClientFactory.createMobileWeblabClient(
                getMobileWeblabClientAttributes(context, metadata),
                getMobileWeblabRuntimeConfiguration(context),
                generateSessionId(primaryDirectedAccountId),
                pfm,
                primaryDirectedAccountId,
                context);
    }

    /**
     * Session ID as a unique DI
     *
     * @param baseString String to be formatted into a session ID
     * @return A session id always using the same format.
     */
    private static String generateSessionId(String baseString) {
        String sessionId;

        try {
            // Clear dots that are in some of the DIs
            baseString = baseString.replaceAll("\\.", "");
            String base10 = new BigInteger(baseString, RADIX_ALPHA_NUMERIC).toString(BASE_10);

            // Take the last 17 characters from base10.
            base10 = base10.substring(Math.max(0, base10.length() - SESSION_ID_UNFORMATTED_LENGTH));

            // Create a string with 17 char in size
            StringBuilder session = new StringBuilder(BASE_STRING_10);
            // base10 is at most 17 characters after the trim, so this is the count of leading
            // zeros kept from BASE_STRING_10.
            int numZeroesForPading = Math.max(0, SESSION_ID_UNFORMATTED_LENGTH - base10.length());
            session.replace(numZeroesForPading, SESSION_ID_UNFORMATTED_LENGTH, base10);

            // Add the two dashes to the string that is 17
            session.insert(SESSION_ID_DIVIDER_POS_1, '-');
            // Position 11 is counted after the first dash was inserted, giving groups of 3, 7 and
            // 7 digits.
            session.insert(SESSION_ID_DIVIDER_POS_2, '-');

            // After two inserts the builder holds exactly 19 characters, so this copies the whole
            // string.
            sessionId = session.substring(0, SESSION_ID_LENGTH);

        } catch (Exception e) {
            sessionId = DEFAULT_SESSION_ID;            // A valid but wrong session ID.
            LOGGER.log(Level.WARNING, "Error while generating the unique sessionID, using a default one.");
        }

        return sessionId;
    }

    private static MobileWeblabClientAttributes getMobileWeblabClientAttributes(Context context,
                                                                                MetadataProvider metadataProvider) {
        MobileWeblabDomain weblabDomain;
        // A missing key makes valueOf(null) throw, and an unknown name throws
        // IllegalArgumentException. A missing TAHOE_PACKAGE throws NameNotFoundException. All of
        // these select MobileWeblabDomain.PROD.
        try {
            final String weblabDomainName = metadataProvider.getString(WEBLAB_DOMAIN_KEY);
            weblabDomain = MobileWeblabDomain.valueOf(weblabDomainName);
        } catch (final Exception e) {
            weblabDomain = MobileWeblabDomain.PROD;
        }
        String versionName = WEBLAB_IDENTIFIER;
        String versionCode = "100000000";

        // If the own package cannot be found, the identifier and "100000000" are reported as the
        // version name and code.
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (final PackageManager.NameNotFoundException e) {
            // Using defaults
        }

        return new MobileWeblabClientAttributes(
                WEBLAB_IDENTIFIER,
                versionName,
                versionCode,
                MobileWeblabOS.FIRE_OS,
                String.valueOf(Build.VERSION.SDK_INT),
                weblabDomain);
    }

    private static MobileWeblabRuntimeConfiguration getMobileWeblabRuntimeConfiguration(Context context) {
        // MODE_PRIVATE keeps the weblab working folder inside this app's data directory. The same
        // directory name is reused on every build, so cached state persists.
        final File workingFolder = context.getDir(WEBLAB_CONFIG_DIR, Context.MODE_PRIVATE);
        final MobileWeblabRuntimeConfiguration config = new MobileWeblabRuntimeConfiguration(workingFolder.getAbsolutePath());
        config.setEndpoint(ENDPOINT);
        config.setTtl(TTL);
        // The client refreshes its treatments when it initialises instead of waiting for the TTL
        // to expire.
        config.setUpdateAtInitEnabled(true);

        return config;
    }
}
