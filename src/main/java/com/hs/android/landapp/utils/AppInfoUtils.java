/*
 * Computes a lowercase hex SHA1 fingerprint of this app's own signing certificate. getSignInfo
 * fetches the package's signatures through getSignatures and hands the first one to
 * getSignatureString, which digests its bytes and hex-encodes the digest.
 */
package com.hs.android.landapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.hs.android.landapp.HSApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppInfoUtils {

    /**
     * SHA1 签名方式
     */
    public static final String SHA1 = "SHA1";

    /**
     * 获取应用签名
     *
     * @return
     */
    public static String getSignInfo() {
        String currentString = null;

        Signature[] signatures = getSignatures(HSApplication.getInstance().getApplicationContext(), HSApplication.getInstance().getPackageName());
        for (Signature mSignature : signatures) {
            // The condition compares the constant with the same literal, so it always holds and
            // the first signature decides the result; null is returned only for an empty array.
            if (SHA1.equals("SHA1")) {
                return getSignatureString(mSignature, SHA1);
            }
        }
        return currentString;
    }


    /**
     * 获取应用签名的的详细信息
     *
     * @param context
     * @param packageName
     * @return
     */
    public static Signature[] getSignatures(Context context, String packageName) {
        Signature[] signatures = null;
        try {
            // Stays null when getPackageInfo throws NameNotFoundException, which is only printed.
            signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signatures;
    }


    public static String getSignatureString(Signature signature, String algorithm) {
        byte[] data = signature.toByteArray();
        // Returned unchanged when no MessageDigest exists for the algorithm.
        String strResult = "error!";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            if (messageDigest != null) {
                byte[] digest = messageDigest.digest(data);
                StringBuilder sb = new StringBuilder();

                for (byte b : digest) {
                    // OR-ing in 0x100 forces three hex digits so substring(1, 3) keeps two with
                    // any leading zero: byte 0x0A gives 0x10A, "10a", then "0a", so a 20-byte SHA1
                    // digest becomes 40 characters.
                    sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                }

                strResult = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return strResult;
    }


}
