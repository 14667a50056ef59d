/*
 * Opens an apk as a jar and returns the certificates its entries are signed with, as platform
 * Signature objects. Every file entry outside META-INF is read to its end so the jar verifier
 * fills in its certificates. The first entry's certificates become the reference, and every later
 * entry must carry an equal array in the same order. Any unsigned entry, any mismatch, and any
 * read, encoding or security failure gives null.
 */
package com.baidu.megapp.util;

import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the signatures an apk was signed with.
 */
public final class SignatureUtils {

    private SignatureUtils() {
    }

    /**
     * The certificates of the apk's first signed entry, as signatures; null when the apk can't be
     * read, isn't signed, or one of its entries is signed by other certificates.
     */
    public static Signature[] getSignatures(String apkPath) {
        JarFile jar = null;
        try {
            jar = new JarFile(apkPath);
            // One buffer is reused for every entry, since only the reading matters, not the bytes.
            byte[] buffer = new byte[8192];
            Certificate[] certs = null;
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // META-INF holds the signature files themselves, which are not signed entries.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // The certificates are known only once the entry has been read through.
                InputStream in = jar.getInputStream(entry);
                while (in.read(buffer) >= 0) {
                    // read to the end
                }
                in.close();
                Certificate[] entryCerts = entry.getCertificates();
                if (entryCerts == null || entryCerts.length == 0) {
                    // A single unsigned entry rejects the whole apk, not just that entry.
                    return null;
                }
                if (certs == null) {
                    certs = entryCerts;
                } else if (!sameCerts(certs, entryCerts)) {
                    return null;
                }
            }
            // An apk with no entries outside META-INF ends here with null.
            if (certs == null) {
                return null;
            }
            Signature[] signatures = new Signature[certs.length];
            for (int i = 0; i < certs.length; i++) {
                signatures[i] = new Signature(certs[i].getEncoded());
            }
            return signatures;
        } catch (IOException e) {
            return null;
        } catch (CertificateEncodingException e) {
            return null;
        } catch (SecurityException e) {
            // JarFile throws SecurityException when an entry's digest does not match its
            // signature.
            return null;
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    private static boolean sameCerts(Certificate[] a, Certificate[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!a[i].equals(b[i])) {
                return false;
            }
        }
        return true;
    }
}
