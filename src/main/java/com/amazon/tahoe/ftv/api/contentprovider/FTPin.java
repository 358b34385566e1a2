package com.amazon.tahoe.ftv.api.contentprovider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.android.amazonprofile.AmazonProfileManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides methods which interact with PINs.
 */
public final class FTPin {

    public static final String AUTHORITY = "com.amazon.tahoe.ftv.pin";
    public static final String KEY_PIN = "data_pin";
    public static final String METHOD_PCON_ENABLED = "pcon_enabled";
    public static final String METHOD_PIN_CREATE = "pin_create";
    public static final String METHOD_PIN_DELETE = "pin_delete";
    public static final String METHOD_PIN_STATUS_GET = "pin_status_get";
    public static final String METHOD_PIN_STATUS_SET = "pin_status_set";
    public static final String METHOD_PIN_VERIFY = "pin_verify";
    /**
     * Must name the same authority as AUTHORITY.
     */
    private static final String URI = "content://com.amazon.tahoe.ftv.pin";
    private static final Logger LOGGER = Logger.getLogger(FTPin.class.getSimpleName());

    /**
     * Holds only static helpers.
     */
    private FTPin() {
    }

    /**
     * Fetches the user's PIN status from the content provider.
     *
     * @param context for communicating with the Android environment
     * @return user's PIN status
     */
    public static FTPinStatus getPinStatus(final Context context) {
        String pinStatus = fetchPinStatus(context);

        LOGGER.log(Level.INFO, "Received PIN status: " + pinStatus);
        // valueOf throws IllegalArgumentException if the provider returns a name that is not an
        // FTPinStatus constant, and nothing here catches it.
        return FTPinStatus.valueOf(pinStatus);
    }

    /**
     * Set the user's PIN status.
     *
     * @param context for communicating with the Android environment
     * @param status  status to set
     * @return whether the PIN status was set successfully
     */
    public static Boolean setPinStatus(final Context context, final FTPinStatus status) {
        Boolean isPinStatusSet = false;
        try {
            // The status is sent as its enum name in the call's arg string. A null status throws
            // inside the try, so the result is false.
            Bundle result = context.getContentResolver().call(Uri.parse(URI), METHOD_PIN_STATUS_SET, status.name(), null);
            isPinStatusSet = parseBoolean(result);
            LOGGER.log(Level.INFO, "Setting PIN status. Result: "+isPinStatusSet);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "FreeTime Content Resolver does not exist. Defaulting to false.");
        }
        return isPinStatusSet;
    }

    /**
     * Creates a PIN for the user.
     *
     * @param context for communicating with the Android environment
     * @param pin     PIN which should be registered
     * @return whether the pin was set successfully
     */
    public static Boolean createPin(final Context context, final String pin) {
        Boolean isPinCreated = false;
        try {
            // The PIN is sent as the call's arg string. Any failure, or a reply without KEY_PIN,
            // returns false.
            Bundle result = context.getContentResolver().call(Uri.parse(URI), METHOD_PIN_CREATE, pin, null);
            isPinCreated = parseBoolean(result);
            LOGGER.log(Level.INFO, "Creating PIN. Result: "+isPinCreated);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "FreeTime Content Resolver does not exist. Defaulting to false.");
        }
        return isPinCreated;
    }

    /**
     * Deletes a PIN for the user.
     *
     * @param context for communicating with the Android environment
     * @return whether the PIN was successfully deleted
     */
    public static Boolean deletePin(final Context context) {
        Boolean isPinDeleted = false;
        try {
            Bundle result = context.getContentResolver().call(Uri.parse(URI), METHOD_PIN_DELETE, null, null);
            isPinDeleted = parseBoolean(result);
            LOGGER.log(Level.INFO, "Deleting PIN. Result: "+isPinDeleted);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "FreeTime Content Resolver does not exist. Defaulting to false.");
        }
        return isPinDeleted;
    }

    /**
     * Verifies a PIN for the user.
     *
     * @param context for communicating with the Android environment
     * @param pin     PIN which should be verified
     * @return whether the PIN was successfully verified
     */
    public static Boolean verifyPin(final Context context, final String pin) {
        Boolean isPinVerified = false;
        try {
            // The result is logged whether verification passed or failed.
            Bundle result = context.getContentResolver().call(Uri.parse(URI), METHOD_PIN_VERIFY, pin, null);
            isPinVerified = parseBoolean(result);
            LOGGER.log(Level.INFO, "PIN verified. Result: "+isPinVerified);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "FreeTime Content Resolver does not exist. Defaulting to false.");
        }
        return isPinVerified;
    }

    /**
     * Queries whether PCON is enabled.
     *
     * @param context for communicating with the Android environment
     * @return whether the PCON setting is enabled or not
     */
    public static Boolean isPCONEnabled(final Context context) {
        Boolean isPCONEnabled = false;
        try {
            Bundle result = context.getContentResolver().call(Uri.parse(URI), METHOD_PCON_ENABLED, null, null);
            isPCONEnabled = parseBoolean(result);
            LOGGER.log(Level.INFO, "isPCONEnabled returned: " + isPCONEnabled);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "FreeTime Content Resolver does not exist. Defaulting to false.");
        }
        return isPCONEnabled;
    }

    /**
     * Queries the Amazon Kids content provider for the user's PIN status.
     *
     * @param context for communicating with the Android environment
     * @return user's PIN status
     */
    private static String fetchPinStatus(final Context context) {
        String pinStatus;
        try {
            Bundle result = context.getContentResolver().call(Uri.parse(URI), METHOD_PIN_STATUS_GET, null, null);
            // A null bundle or a missing KEY_PIN reads as FALSE.
            if (result != null) {
                pinStatus = result.getString(KEY_PIN, FTPinStatus.FALSE.name());
            } else {
                pinStatus = FTPinStatus.FALSE.name();
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "FreeTime Content Resolver does not exist. Defaulting to false.");
            // A failed query also clears the child-PIN flag on the profile manager, so this read
            // can change stored state.
            AmazonProfileManager.getAmazonProfileManager(context).setChildPIN(false);
            pinStatus = FTPinStatus.FALSE.name();
        }

        return pinStatus;
    }

    /**
     * Every boolean reply is read from KEY_PIN. A null bundle or a missing key reads as false.
     */
    private static Boolean parseBoolean(final Bundle result) {
        Boolean isPinSet = false;
        if (result != null) {
            isPinSet = result.getBoolean(KEY_PIN, false);
        }

        return isPinSet;
    }
}
