/*
 * Builds a Base64 RSA signature over a string, using a private key passed as Base64 text. The one
 * method decodes the key, signs the UTF-8 bytes and encodes the result. Any exception is logged
 * and turned into a null return, so callers must check for null.
 */
package rendavik.cs.com.rendavik.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝RSA签名
 */
public class SignsUtils {
    private static final String TAG = "-----SignsUtils-----";

    private static final String ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * 用商户私钥对内容签名
     *
     * @param content 待签名内容
     * @param privateKey pkcs8格式、Base64编码的私钥
     * @return Base64编码的签名，失败时返回null
     */
    public static String sign(String content, String privateKey) {
        try {
            // The key bytes must be PKCS#8; a key in another encoding, such as PKCS#1, makes
            // generatePrivate throw, and the method then returns null.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64.decode(privateKey, Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(priPKCS8);

            // SHA1withRSA hashes the content with SHA-1 and signs the digest. The signature is as
            // long as the key modulus: a 1024-bit key gives 128 bytes, which NO_WRAP encodes as a
            // single line of 172 characters.
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update(content.getBytes(DEFAULT_CHARSET));

            byte[] signed = signature.sign();
            return Base64.encodeToString(signed, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("签名失败：" + e.toString());
        }
        return null;
    }
}
