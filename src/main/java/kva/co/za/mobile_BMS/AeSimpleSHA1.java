/*
 * Encodes bytes as lowercase hexadecimal text, two digits per byte. SHA1 hashes a string's UTF-8
 * bytes and returns the 20-byte digest in that form, 40 characters long. convertToHex and
 * bytesToHexString give the same text for the same bytes.
 */
package kva.co.za.mobile_BMS;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

  private static String convertToHex(byte[] data) { 
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfByte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // The body runs twice per byte, first with the high nibble and then with the low one,
            // so 0xA5 gives "a5".
            do {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    } 

    public static String SHA1(String text) 
 throws NoSuchAlgorithmException, UnsupportedEncodingException  { 
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1"); 
        byte[] sha1hash;
        md.update(text.getBytes("UTF-8")); 
        sha1hash = md.digest(); 
        return convertToHex(sha1hash); 
    } 

    public static String bytesToHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF keeps the value in 0 to 255, so -1 gives "ff". A single digit such
            // as "a" for 10 gets a leading zero, giving "0a".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
                sb.append(hex);
            }
            else {
                sb.append(hex);
            }
        }
        return sb.toString();
    }



}
