/*
 * Checks a SHA1withRSA signature over the UTF-8 bytes of the signed data against an X.509-encoded
 * RSA public key supplied in base64.
 */
package com.talvavia.dysdk.google.pay;

import android.util.Base64;

import com.talvavia.dysdk.common.utils.LogHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 用谷歌 Console 的 base64 公钥校验购买数据的 RSA 签名
 */
public final class SignatureVerifier {
    private SignatureVerifier() {
    }

    /**
     * Returns false instead of throwing on any failure, including a malformed key, bad base64 or a
     * null argument, and logs the exception. A false result therefore does not tell a wrong
     * signature apart from bad input.
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogHelper.e(SignatureVerifier.class.getSimpleName(), "verify failed " + e);
            return false;
        }
    }
}
