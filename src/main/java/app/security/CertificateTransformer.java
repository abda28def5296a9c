/*
 * Single-method contract mapping one X509Certificate to another X509Certificate.
 */
package app.security;

import java.security.cert.X509Certificate;

public interface CertificateTransformer {
    X509Certificate transform(X509Certificate cert);
}
