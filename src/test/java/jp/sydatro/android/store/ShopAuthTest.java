package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import jp.sydatro.android.activity.shop.ShopAuthActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * The shop app's hand-off. The app hands out the login only when the signature permission's
 * package is signed with the certificate named in the settings; any other signature is refused.
 */
public class ShopAuthTest extends StoreBase {
    @Test
    public void refusesACallerWhoseCertificateIsNotTheShops() throws Exception {
        signIn("はな");
        start();
        PackageInfo own = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_SIGNATURES);
        own.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        Shadows.shadowOf(app().getPackageManager()).installPackage(own);

        Activity shop = launch(new Intent().setClassName(app(), ShopAuthActivity.class.getName()));
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(shop).getResultCode());
        assertNull(Shadows.shadowOf(shop).getResultIntent());
    }
}
