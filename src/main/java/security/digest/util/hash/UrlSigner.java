package security.digest.util.hash;

import java.security.MessageDigest;

/** Signs web page addresses: the lower-case hex MD5 digest of the text in the given charset. */
public class UrlSigner {

    public static String sign(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
