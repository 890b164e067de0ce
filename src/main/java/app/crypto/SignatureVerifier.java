/*
 * Answers true only when the signature verifies. Null arguments, bad Base64, a malformed key and
 * any other exception all give false instead of throwing.
 */
package app.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/** Checks a Base64 SHA1withRSA signature against a Base64 X.509 RSA public key. */
public class SignatureVerifier {

    public static boolean verify(byte[] data, String base64PublicKey, String base64Sign) {
        if (data == null || base64PublicKey == null || base64Sign == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey)));
            // The Signature object is made for each call, so calls share no state. It needs
            // initVerify, then update, then verify in that order.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(Base64.getDecoder().decode(base64Sign));
        } catch (Exception e) {
            return false;
        }
    }
}
