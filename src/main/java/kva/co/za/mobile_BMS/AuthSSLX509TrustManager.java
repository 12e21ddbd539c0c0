/*
 * Pins TLS servers to one certificate fingerprint. checkServerTrusted hashes each certificate's
 * DER encoding with SHA-1 through getThumbPrint, turns the digest into lowercase hex with hexify,
 * and compares it with UC_commons.mpt_ssl_thumbprint. A mismatch throws, and a match sets the
 * shared flag UC_commons.SSL_handshake_done. Both check methods print each certificate's subject,
 * algorithm, validity and issuer to standard output.
 */
package kva.co.za.mobile_BMS;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts a server only when each certificate in its chain has the SHA-1 thumbprint held in
 * UC_commons.mpt_ssl_thumbprint. Client checks go to defaultTrustManager, as do accepted issuers
 * when it is set.
 */
public class AuthSSLX509TrustManager implements X509TrustManager {

    /**
     * Starts as null, and getAcceptedIssuers returns an empty array while it stays null.
     */
    private X509TrustManager defaultTrustManager = null;

    /**
     * Prints each client certificate, then leaves the decision to defaultTrustManager.
     */
    public void checkClientTrusted(X509Certificate[] chain,
                                   String authType)
            throws CertificateException {
        if (chain != null) {
            for (int i = 0; i < chain.length; i++) {
                X509Certificate cert = chain[i];
                System.out.println(" Client certificate " + (i + 1) + ":");
                System.out.println("  Subject DN: "
                        + cert.getSubjectDN());
                System.out.println("  Signature Algorithm: "
                        + cert.getSigAlgName());
                System.out.println("  Valid from: "
                        + cert.getNotBefore());
                System.out.println("  Valid until: "
                        + cert.getNotAfter());
                System.out.println("  Issuer: "
                        + cert.getIssuerDN());
            }
        }
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain != null) {
            try
            {
                for (int i = 0; i < chain.length; i++) {

                    X509Certificate cert = chain[i];
                    System.out.println(" PersistentClient certificate " + (i + 1) + ":");
                    System.out.println("  Subject DN: "
                            + cert.getSubjectDN());
                    System.out.println("  Signature Algorithm: "
                            + cert.getSigAlgName());
                    System.out.println("  Valid from: "
                            + cert.getNotBefore());
                    System.out.println("  Valid until: "
                            + cert.getNotAfter());
                    System.out.println("  Issuer: "
                            + cert.getIssuerDN());

                    // The comparison uses String.equals on 40 lowercase hex digits, so the pinned
                    // value must be written in lowercase with no colons or spaces to match.
                    String this_cert_thumb = getThumbPrint(cert);

                    /* every certificate must match the pinned thumbprint */
                    if (!this_cert_thumb.equals(UC_commons.mpt_ssl_thumbprint))
                    {
                        System.out.println("  SSL access DENIED");
                        throw new CertificateException("Access denied: thumbprint dont match");
                    } else
                    {
                        System.out.println("  SSL access granted");
                        UC_commons.SSL_handshake_done = true;
                    }

                }
            }
            catch(Exception e)
            {
                // Every failure inside the loop is rethrown as a new CertificateException whose
                // message is the original exception's toString. This covers the mismatch above as
                // well as hashing or encoding errors.
                throw new CertificateException(e.toString());
            }

        }
    }


    /**
     * Hashes the whole DER-encoded certificate, not only its public key, so a reissued certificate
     * with the same key gets a different thumbprint.
     */
    public static String getThumbPrint(X509Certificate cert)
            throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] der = cert.getEncoded();
        md.update(der);
        byte[] digest = md.digest();
        return hexify(digest);

    }

    /**
     * Looks each nibble up in hexDigits, so 0xF3 gives "f3". Masking before the shift keeps the
     * index in 0 to 15 even for negative bytes, and the buffer is sized to two characters per
     * byte.
     */
    public static String hexify(byte bytes[]) {

        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        StringBuffer buf = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; ++i) {
            buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
            buf.append(hexDigits[bytes[i] & 0x0f]);
        }

        return buf.toString();
    }

    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        if (defaultTrustManager == null) {
            return new X509Certificate[0];
        }
        return defaultTrustManager.getAcceptedIssuers();
    }
}
