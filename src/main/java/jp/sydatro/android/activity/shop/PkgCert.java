package jp.sydatro.android.activity.shop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash of a package's signing certificate: SHA-256 of the first signature, upper-case hex pairs
 * joined by ':' (the keytool form). Null when the package or its signature can't be read.
 */
public class PkgCert {

	public static String hash(Context context, String pkg) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return null;
			}
			Signature signature = info.signatures[0];
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				if (sb.length() > 0) sb.append(':');
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			return null;
		}
	}
}
