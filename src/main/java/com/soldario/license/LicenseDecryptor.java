package com.soldario.license;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * Class LicenseDecryptor.
 */
final class LicenseDecryptor {
  /** Public key used for decryption process. */
  private final Key m_publicKey;

  /**
   * Initializes a new instance of the LicenseDecryptor class.
   * 
   * @param key - key paramer required to generate cipher key to decrypt the information
   */
  private LicenseDecryptor(final Key key) {
    m_publicKey = key;
  }

  /**
   * Generates and initializes decryptor from specific public key.
   * 
   * @param serializedKey serialized public key
   * @return instance of LicenseDecryptor
   */
  public static LicenseDecryptor fromPublicKey(final BigInteger serializedKey) {
    // The integer's two's-complement bytes must hold a Java-serialized Key. If deserialization
    // fails, null is returned instead of a decryptor.
    final Key key = getPublicKey(serializedKey.toByteArray());
    return key != null ? new LicenseDecryptor(key) : null;
  }

  /**
   * Decrypts and return binary data from specific string.
   * 
   * @param encryptedDataString encrypted data
   * @return decrypted data or null in case of any error or exception
   */
  public byte[] decrypt(final String encryptedDataString) {
    byte[] bs = null;

    try {
      // The licence text is a decimal integer whose bytes are the RSA block. Any failure,
      // including a non-numeric string, leaves the result null.
      final BigInteger encryptedData = new BigInteger(encryptedDataString);
      final Cipher rsa = Cipher.getInstance("RSA"); //$NON-NLS-1$
      // Decrypting with the public key succeeds only for data produced with the matching private
      // key.
      rsa.init(Cipher.DECRYPT_MODE, m_publicKey);
      bs = rsa.doFinal(encryptedData.toByteArray());
    } catch (final Exception e) {}

    return bs;
  }

  /**
   * @param publicKeyBytes bynary key
   * @return public key which can be used for decryption
   */
  public static Key getPublicKey(final byte[] publicKeyBytes) {
    Key result = null;
    try {
      final ByteArrayInputStream byteStream = new ByteArrayInputStream(publicKeyBytes);
      final ObjectInputStream streamPublic = new ObjectInputStream(byteStream);

      // Any exception, including a stream that does not hold a Key, leaves the result null.
      result = (Key)streamPublic.readObject();

      streamPublic.close();
      byteStream.close();

    } catch (final Exception e) {}

    return result;
  }
}
