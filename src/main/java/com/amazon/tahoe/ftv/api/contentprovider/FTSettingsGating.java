package com.amazon.tahoe.ftv.api.contentprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.amazon.tahoe.ftv.api.intent.FTSettingsIntent;
import com.amazon.tahoe.ftv.api.intent.LegacyFTSettingsIntent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides methods which implement settings gating for Kids-On-TV.
 * <p/>
 * Settings gating determines whether the Kids-On-TV settings are available on the device.
 */
public final class FTSettingsGating {

    public static final String KEY_SETTINGS_ENABLED = "data_settings_enabled";
    public static final String METHOD_SETTINGS_ENABLED = "settings_enabled";
    protected static final int KIDS_CARD_DISABLED = 0;
    protected static final int KIDS_CARD_ENABLED = 1;
    protected static final String SHOW_KIDS_CARD = "st_show_kids_card";

    /**
     * This is a different authority from the feature provider in FTFeatureGating.
     */
    private static final String URI = "content://com.amazon.tahoe.ftv.feature.settings";

    /**
     * Shared across calls. This class only calls resolveActivity on them.
     */
    protected static final FTSettingsIntent KIDS_SETTINGS_INTENT = new FTSettingsIntent();
    protected static final LegacyFTSettingsIntent LEGACY_KIDS_SETTINGS_INTENT = new LegacyFTSettingsIntent();
    private static final Logger LOGGER = Logger.getLogger(FTSettingsGating.class.getSimpleName());

    private FTSettingsGating() {
    }

    /**
     * Queries the Amazon Kids settings enablement value.
     *
     * @param context for communicating with the Android environment
     * @return whether or not settings is enabled
     */
    public static Boolean isSettingsEnabled(final Context context) {
        Boolean isSettingsEnabled = fetchSettingsEnabled(context);

        LOGGER.log(Level.INFO, "isSettingsEnabled returned: " + isSettingsEnabled);
        return isSettingsEnabled;
    }

    /**
     * Queries whether the Amazon Kids settings card should be visible.
     *
     * Checks the availability of the legacy settings intent and the
     * value of st_show_kids_card in the secure settings.
     *
     * @param context for communicating with the Android environment
     * @return whether or not the settings card should be shown
     */
    public static Boolean isSettingsCardEnabled(final Context context, final Boolean isProfilesSupported) {
        boolean isSettingsCardEnabled = false;
        // use packageManager to locate FTSettings
        PackageManager packageManager = context.getPackageManager();

        // read the kids card flag from the secure settings
        int kidsCardFlag = Settings.Secure.getInt(context.getContentResolver(), SHOW_KIDS_CARD, KIDS_CARD_DISABLED);

        // The card shows only when the secure setting is exactly 1 and the legacy settings
        // activity resolves. An unset flag reads as KIDS_CARD_DISABLED, and any value other than 1
        // counts as disabled.
        if (kidsCardFlag == KIDS_CARD_ENABLED && LEGACY_KIDS_SETTINGS_INTENT.resolveActivity(packageManager) != null) {
            // Supported profiles hide the card even when it would otherwise show.
            // isProfilesSupported is unboxed here, so it must be non-null.
            isSettingsCardEnabled = !isProfilesSupported; //hide if profiles supported
        }

        LOGGER.log(Level.INFO, "isSettingsCardEnabled returned: " + isSettingsCardEnabled);
        return isSettingsCardEnabled;
    }

    /**
     * Uses the packageManager to check if the new FTSettings exist.
     * Also checks with the Amazon Kids content resolver to see if the settings process should be enabled.
     *
     * @param context for communicating with the Android environment
     */
    private static Boolean fetchSettingsEnabled(final Context context) {
        // Set default value in case of failure
        Boolean isSettingsEnabled = false;
        // Any exception, including no provider for the URI, leaves the result false. A null bundle
        // or a missing key also gives false.
        try {
            // Use packageManager to locate FTSettings
            PackageManager packageManager = context.getPackageManager();

            // Exit if no ftSettings found on the device.
            Boolean ftSettingsFound = KIDS_SETTINGS_INTENT.resolveActivity(packageManager) != null;
            // Without the new settings activity, the provider is never queried.
            if (!ftSettingsFound) {
                return false;
            }

            // Parse the result from tahoe.
            Bundle result = context.getContentResolver().call(Uri.parse(URI), METHOD_SETTINGS_ENABLED, null, null);
            if (result != null) {
                isSettingsEnabled = result.getBoolean(KEY_SETTINGS_ENABLED, false);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "FreeTime Content Resolver does not exist. Defaulting to false.");
        }

        return isSettingsEnabled;
    }
}
