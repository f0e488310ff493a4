/*
 * Indexes CA certificates by subject name and finds, for a given certificate, the CA that signed
 * it. The constructor groups certificates under their subject principal in insertion order;
 * findIssuer picks the group matching the certificate's issuer principal and tries each
 * candidate's public key in that order. Two indexes are equal when their groups are equal.
 */
package unnamed;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class TrustedIssuerIndex implements IssuerIndex {

    public final LinkedHashMap certsByIssuer;

    public TrustedIssuerIndex(X509Certificate... caCerts) {
        Intrinsics.checkNotNullParameter(caCerts, "caCerts");
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (X509Certificate x509Certificate : caCerts) {
            X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subjectX500Principal, "");
            // Several CAs may share one subject, so each principal maps to a set; a certificate
            // passed twice lands in its set once.
            Object linkedHashSet = linkedHashMap.get(subjectX500Principal);
            if (linkedHashSet == null) {
                linkedHashSet = new LinkedHashSet();
                linkedHashMap.put(subjectX500Principal, linkedHashSet);
            }
            ((Set) linkedHashSet).add(x509Certificate);
        }
        this.certsByIssuer = linkedHashMap;
    }

    // Returns the first certificate with the issuer's subject whose key verifies the signature.
    @Override
    public final X509Certificate findIssuer(X509Certificate cert) {
        X500Principal issuerX500Principal = cert.getIssuerX500Principal();
        Iterable iterable = (Set) this.certsByIssuer.get(issuerX500Principal);
        Object found = null;
        if (iterable == null) {
            return null;
        }
        // Any exception from verify skips that candidate: with A and B under one subject where B
        // signed the certificate, A throws, B verifies and B is returned; if none verifies the
        // result is null.
        for (Object candidate : iterable) {
            Certificate issuer = (X509Certificate) candidate;
            try {
                cert.verify(issuer.getPublicKey());
                found = candidate;
            } catch (Exception e) {
                continue;
            }
            break;
        }
        return (X509Certificate) found;
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares the maps, so two indexes built from the same certificates are equal
        // even when they were passed in a different order.
        return other == this || ((other instanceof TrustedIssuerIndex) && Intrinsics.areEqual(((TrustedIssuerIndex) other).certsByIssuer, this.certsByIssuer));
    }

    @Override
    public int hashCode() {
        return this.certsByIssuer.hashCode();
    }
}
