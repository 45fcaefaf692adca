/*
 * Builds a device identifier string and reads the app version name. On API 29 and above the
 * identifier is the Base64 device-unique-ID property from MediaDrm, or a fixed fallback if
 * anything throws; below that it is a UUID built from hashes of the telephony device ID, SIM
 * serial and ANDROID_ID. getVersion returns an empty string if the package lookup fails.
 */
package net.quavator.chamathnotice.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.util.UUID;

public class TelephoneManager {
    private static final String TAG = "TelephoneManager";

    /**
     * Q ( API 29 ) 이상에서는 MediaDrm으로 DeviceID 를 조회하고 (에러시 "Unknown_DeviceID"),
     * 그 미만에서는 IMEI, USIM 정보와 ANDROID_ID로 계산.
     */
    public static String getDeviceUUID(Context context) {
        String UUID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            final UUID DRM_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
            try {
                MediaDrm mediaDrm = new MediaDrm(DRM_UUID);
                byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                mediaDrm.close();

                // Base64.DEFAULT appends a line break, which trim removes.
                UUID = Base64.encodeToString(id, Base64.DEFAULT).trim();
            } catch (Exception e) {
                e.printStackTrace();
                UUID = "Unknown_DeviceID";
            }
        } else {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial;

            // Concatenating with an empty string turns a null result into the text null, so
            // hashCode below never sees null.
            tmDevice = "" + telephonyManager.getDeviceId();
            tmSerial = "" + telephonyManager.getSimSerialNumber();

            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The most significant bits come from the ANDROID_ID hash. The least significant bits
            // pack the device-ID hash into the high 32 and the serial hash into the low 32. The
            // mask stops sign extension: a serial hash of -1 becomes 0x00000000ffffffff instead of
            // all ones, which would overwrite the device-ID half.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            UUID = deviceUuid.toString();
        }

        Log.e("m-Log", TAG + " 디바이스 UUID : " + UUID);
        return UUID;
    }

    public static String getVersion(Context context) {
        String result = "";
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = i.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

}
