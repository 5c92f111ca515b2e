package vn.com.mimenix.clipvn.util;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account SDK encrypts each request's data with 3DES under the settings' client secret. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AppUtilsTest {

    @Test
    public void encryptsRequestDataSoThatTheServerCanReadIt() throws Exception {
        String secret = SdkSession.getInstance().secretKey;
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.client_secret), secret);
        String sealed = AppUtils.encryptTripleDes(secret, "{\"username\":\"an\"}");
        assertFalse(sealed.isEmpty());

        byte[] key = AppUtils.md5Hex(secret).substring(0, 24).getBytes();
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
        assertEquals("{\"username\":\"an\"}", new String(cipher.doFinal(Base64.decode(sealed, Base64.DEFAULT)), "UTF-8"));
    }

    @Test
    public void anEmailIsNotTakenForAPhoneNumber() {
        assertFalse(AppUtils.isValidPhoneNumber("an@gmail.com"));
        assertTrue(AppUtils.isValidPhoneNumber("0912345678"));
    }
}
