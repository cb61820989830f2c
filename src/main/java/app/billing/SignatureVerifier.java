/*
 * Checks Play purchase signatures. isSignatureValid rejects empty inputs, decodePublicKey turns a
 * Base64 X.509 key into an RSA PublicKey, and verifySignature checks a Base64 SHA1withRSA
 * signature against the signed text.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    /**
     * The input must be Base64 of an X.509 SubjectPublicKeyInfo. A malformed key spec becomes an
     * IOException, while a missing RSA provider becomes an unchecked exception.
     */
    public static PublicKey decodePublicKey(String encodePublicKey) throws IOException {
        try {
            byte[] decodePublicKey = Base64.decode(encodePublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodePublicKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    /**
     * Signature text that is not valid Base64, a key that cannot be used, and a mismatch all give
     * false rather than an exception.
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        final int base = Base64.DEFAULT;
        try {
            signatureBytes = Base64.decode(signature, base);
        }catch (IllegalArgumentException _e) {
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the bytes must match the ones that
            // were signed.
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            return false;
        }
    }

    /**
     * Any null or empty argument returns false before any key is decoded.
     */
    public static boolean isSignatureValid(String encodePublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(encodePublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        return verifySignature(decodePublicKey(encodePublicKey), signedData, signature);
    }
}
