// Stands in for the TLS side of the app's messaging server: the key and certificate that the
// server presents to com.example.net.TlsConnection. The app trusts the platform trust store and
// checks the host name, so the certificate is made for CN=localhost with the subject alternative
// names DNS:localhost and IP:127.0.0.1. It is either loaded from a PKCS12 key store (for example
// one made by keytool at build time) or made here at start time with a small DER writer, since the
// JDK has no public API for creating X.509 certificates.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MessagingTls {

    static final char[] PASSWORD = "changeit".toCharArray();
    static final String ALIAS = "standin";

    private final KeyStore keyStore;
    private final X509Certificate certificate;
    private final char[] keyPassword;

    /** Loads the key and certificate from a PKCS12 key store; a null password means "changeit". */
    public MessagingTls(String keyStorePath, String password) throws Exception {
        keyPassword = password == null ? PASSWORD : password.toCharArray();
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, keyPassword);
        }
        certificate = (X509Certificate) keyStore.getCertificate(keyStore.aliases().nextElement());
    }

    /** Makes a fresh RSA key and a self-signed certificate for localhost / 127.0.0.1. */
    public MessagingTls() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        certificate = selfSigned(pair);
        keyPassword = PASSWORD;
        keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry(ALIAS, pair.getPrivate(), PASSWORD, new X509Certificate[]{certificate});
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    SSLContext serverContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, keyPassword);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, new SecureRandom());
        return context;
    }

    /**
     * Writes a PKCS12 trust store (password "changeit") holding only this certificate, for the
     * client JVM's javax.net.ssl.trustStore.
     */
    public void writeTrustStore(String path) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry(ALIAS, certificate);
        try (OutputStream out = new FileOutputStream(path)) {
            trust.store(out, PASSWORD);
        }
    }

    // ---- a minimal DER writer for one self-signed X.509 v3 certificate ----

    private static X509Certificate selfSigned(KeyPair pair) throws Exception {
        byte[] sha256WithRsa = der(0x30, cat(oid(1, 2, 840, 113549, 1, 1, 11), new byte[]{0x05, 0x00}));
        byte[] name = der(0x30, der(0x31, der(0x30, cat(oid(2, 5, 4, 3),
                der(0x0c, "localhost".getBytes(StandardCharsets.UTF_8))))));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, cat(time(new Date(now - 86400000L)), time(new Date(now + 3650L * 86400000L))));
        byte[] altNames = der(0x30, cat(der(0x82, "localhost".getBytes(StandardCharsets.US_ASCII)),
                der(0x87, new byte[]{127, 0, 0, 1})));
        byte[] sanExtension = der(0x30, cat(oid(2, 5, 29, 17), der(0x04, altNames)));
        byte[] extensions = der(0xa3, der(0x30, sanExtension));
        byte[] tbs = der(0x30, cat(
                der(0xa0, der(0x02, new byte[]{2})),
                der(0x02, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray()),
                sha256WithRsa, name, validity, name,
                pair.getPublic().getEncoded(),
                extensions));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] cert = der(0x30, cat(tbs, sha256WithRsa, der(0x03, cat(new byte[]{0}, signature))));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert));
    }

    private static byte[] time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(date).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] oid(int... arcs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(arcs[0] * 40 + arcs[1]);
        for (int i = 2; i < arcs.length; i++) {
            int value = arcs[i];
            int shift = 28;
            while (shift > 0 && (value >>> shift) == 0) shift -= 7;
            for (; shift > 0; shift -= 7) out.write(0x80 | ((value >>> shift) & 0x7f));
            out.write(value & 0x7f);
        }
        return der(0x06, out.toByteArray());
    }

    private static byte[] der(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = content.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            int bytes = len > 0xffff ? 3 : len > 0xff ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) out.write((len >>> (8 * i)) & 0xff);
        }
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
