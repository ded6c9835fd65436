/*
 * Checks that a permission is signature-protected and that a hash of its defining package's
 * certificate, taken from PkgCert, matches an expected string.
 */
package jp.sydatro.android.activity.shop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

public class SigPerm {

	public static boolean test(Context context, String permission, String sigHash) {
		if (sigHash == null) {
			return false;
		}
		// Spaces are stripped from the expected hash before comparing, and any null returned by
		// hash makes equals false.
		return sigHash.replaceAll(" ", "").equals(hash(context, permission));
	}

	public static String hash(Context context, String permission) {
		if (permission == null) {
			return null;
		}
		try {
			PermissionInfo info = context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
			String pkg = info.packageName;
			// The comparison is exact, so a level that combines signature with extra flags also
			// returns null.
			if (info.protectionLevel != PermissionInfo.PROTECTION_SIGNATURE) {
				return null;
			}
			return PkgCert.hash(context, pkg);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
