package app.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding; the key and the IV are both the first 8 bytes (UTF-8) of the reply's
 * {@code R}; the data is Base64.
 */
public class DesUtil {

    public static String decryptPrimaryPkcs5(String data, String r) throws Exception {
        byte[] key = Arrays.copyOf(r.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(data.trim()));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
