package calnebex.com.sportslayout.CustomClasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens: the network check, cache clearing, and the date texts shown for
 * news, videos, fixtures and stored messages.
 */
public class Utils {

    private static final String DISPLAY_DATE = "dd MMM yyyy, hh:mm a";

    /**
     * Tells the user through the settings alert when the device is offline.
     */
    public static boolean CheckInternet(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        showSettingsAlert(context);
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showSettingsAlert(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please turn on mobile data or Wi-Fi in the settings")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Empties the app's cache folder; the folder itself stays.
     */
    public static void deleteCache(Context context) {
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * An epoch-seconds value as a local date, e.g. "1500000000" in UTC gives "14 Jul 2017, 02:40 AM";
     * text that isn't a number, such as "null", gives "".
     */
    public static String convertDate(String epochSeconds) {
        try {
            return new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault()).format(new Date(Long.parseLong(epochSeconds.trim()) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * A fixture time stored in UTC as yyyy-MM-dd'T'HH:mm:ss'Z', shown in the device's time zone.
     */
    public static String convertUTCtoLocal(String utcDateTime) throws ParseException {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        utc.setLenient(false);
        return new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault()).format(utc.parse(utcDateTime));
    }

    /**
     * The current time in India (Asia/Kolkata), the time zone the stored messages are read in.
     */
    public static String localToIST() {
        SimpleDateFormat ist = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ist.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return ist.format(new Date());
    }

    public static String Deviceinfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
