/*
 * Stand-in for the Cryptix JCE provider, which no package registry serves.
 * It is not the Cryptix code: it offers Bouncy Castle's algorithms (MD5, MD4,
 * DES, HmacMD5, SecureRandom, ...) under the Cryptix provider's class name.
 */
package cryptix.jce.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class CryptixCrypto extends Provider {

  public CryptixCrypto() {
    super("CryptixCrypto", "1.0", "Stand-in for the Cryptix JCE provider, handing on to Bouncy Castle");
    // BouncyCastleProvider is final, so its algorithm table is copied
    putAll(new BouncyCastleProvider());
  }
}
