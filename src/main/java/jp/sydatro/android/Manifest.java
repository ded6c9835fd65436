/*
 * Holds the app's custom permission name as a constant for code to reference.
 */
package jp.sydatro.android;

public final class Manifest {
    public static final class permission {
        public static final String SYDATRO_SHOP_AUTH = "jp.sydatro.android.SYDATRO_SHOP_AUTH";
    }
}
