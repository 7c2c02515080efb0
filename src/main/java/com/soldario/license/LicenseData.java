package com.soldario.license;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;

/**
 * Contains information about license.
 */
public final class LicenseData {

  /** Encoding for <code>String</code> data. */
  private static final String ASCII = "US-ASCII"; //$NON-NLS-1$

  /** The user name. */
  private final String m_userName;

  /** Creation date of the product. */
  private final long m_creationDate;

  /** Product expiration date. */
  private final long m_expirationDate;

  /** Type of the license. */
  private final String m_licenceType;

  /** Reserved for future usage. */
  private final String m_reserved;

  /**
   * Initializes a new instance of the LicenseData class.
   * 
   * @param data - license data
   */
  private LicenseData(final byte[] data) {
    // The first byte of the decrypted block is skipped. The fields after it must be read in the
    // order they were written: user name, creation time, expiration time, licence type, reserved.
    final BytesWrapper wrapper = new BytesWrapper(data);
    wrapper.skip(1);

    // Each string is a 4-byte big-endian length followed by that many ASCII bytes. Each date is an
    // 8-byte big-endian millisecond count.
    m_userName = wrapper.readString();
    m_creationDate = wrapper.readLong();
    m_expirationDate = wrapper.readLong();
    m_licenceType = wrapper.readString();
    m_reserved = wrapper.readString();
  }

  /**
   * @return the reserved
   */
  public String getReserved() {
    return m_reserved;
  }

  /**
   * Check is license is valid (not empty and not expired).
   * 
   * @return true if informaion is valid
   */
  public boolean isValid() {
    // Valid means both dates are present, now falls inside the period, the period does not end
    // before it starts, and both the user name and licence type were read.
    return getExpirationDate() != null && getCreationDate() != null && !isExpired() && m_creationDate <= m_expirationDate && m_userName != null
        && m_licenceType != null;
  }

  /**
   * Check if the current time is outside of the license period.
   * 
   * @return true if information is expired
   */
  public boolean isExpired() {
    // Defaults to expired. Both bounds are inclusive, so a current time exactly equal to the
    // expiration time still counts as not expired.
    boolean exp = true;

    if (getExpirationDate() != null && getCreationDate() != null) {
      final long current = new Date().getTime();
      exp = m_expirationDate < current || current < m_creationDate;
    }

    return exp;
  }

  /**
   * Determines is the license is defined or exists.
   * 
   * @return true if license is empty, otherwise false
   */
  public boolean isEmpty() {
    // A zero date counts as undefined, so a licence whose period starts at the epoch is reported
    // as empty.
    return m_creationDate == 0 || m_expirationDate == 0 || m_userName == null || m_licenceType == null;
  }

  /**
   * @return the userName
   */
  public String getUserName() {
    return m_userName;
  }

  /**
   * @return the License expiration date
   */
  public Date getExpirationDate() {
    return new Date(m_expirationDate);
  }

  /**
   * @return the License creation date
   */
  public Date getCreationDate() {
    return new Date(m_creationDate);
  }

  /**
   * @return the type of the license
   */
  public String getLicenceType() {
    return m_licenceType;
  }

  /**
   * Generate information about license.
   * 
   * @param expres - class used to load the resource with encrypted information
   * @param filepath - reference to the specific file with encrypted
   * @param publicKey - public key to used to decrypt information
   * @return instance every time you call this method
   */
  public static LicenseData fromPackage(final Class<?> expres, final String filepath, final BigInteger publicKey) {
    String licenseStr = null;

    try {
      final InputStream stream = expres.getResourceAsStream(filepath);
      if (stream != null) {
        // Only what the first read returns, at most 2048 bytes, is decoded as the licence text.
        final byte[] buffer = new byte[2048];
        final int readCount = stream.read(buffer);
        licenseStr = new String(buffer, 0, readCount, ASCII);

        stream.close();
      }
    } catch (final IOException e) {
      e.printStackTrace();
    }

    // Null is returned when the resource is absent, reading it throws, or the public key cannot be
    // rebuilt.
    if (licenseStr != null) {
      final LicenseDecryptor licDecryptor = LicenseDecryptor.fromPublicKey(publicKey);
      if (licDecryptor != null) {
        return new LicenseData(licDecryptor.decrypt(licenseStr));
      }
    }

    return null;
  }

  /**
   * Sequential big-endian reader over a byte array. Every read advances the cursor, so calls must
   * follow the data layout. Reading past the end throws ArrayIndexOutOfBoundsException.
   */
  static class BytesWrapper {
    private final byte[] m_data;
    private int m_position;

    /**
     * @param data input data
     */
    public BytesWrapper(final byte[] data) {
      m_data = data;
    }

    /**
     * Read String from the stream.
     * 
     * @return string value (empty string permitted)
     */
    public String readString() {
      String result = null;
      // A zero length gives an empty string and leaves the cursor just past the length field.
      final int len = readInt();

      try {
        result = new String(m_data, m_position, len, ASCII);
        m_position += len;
      } catch (final UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      return result;
    }

    /**
     * @return extract integer value from the stream
     */
    public int readInt() {
      int res = 0;

      // Masking with 0xff stops negative bytes from sign-extending. Bytes 00 00 01 02 give 258.
      res |= (m_data[m_position++] & 0xff) << 24;
      res |= (m_data[m_position++] & 0xff) << 16;
      res |= (m_data[m_position++] & 0xff) << 8;
      res |= m_data[m_position++] & 0xff;

      return res;
    }

    /**
     * @return extract long value from the stream
     */
    public long readLong() {
      long res = 0;

      // Each byte is widened to long before shifting, because an int shift by 56 would use only
      // the low five bits and shift by 24.
      res |= ((long)(m_data[m_position++] & 0xff)) << 56;
      res |= ((long)(m_data[m_position++] & 0xff)) << 48;
      res |= ((long)(m_data[m_position++] & 0xff)) << 40;
      res |= ((long)(m_data[m_position++] & 0xff)) << 32;
      res |= ((long)(m_data[m_position++] & 0xff)) << 24;
      res |= ((long)(m_data[m_position++] & 0xff)) << 16;
      res |= ((long)(m_data[m_position++] & 0xff)) << 8;
      res |= (m_data[m_position++] & 0xff);

      return res;
    }

    /**
     * Skip specific number of a bytes in the input byte stream.
     * 
     * @param totalRead positive number of skipped bytes
     */
    public void skip(final int totalRead) {
      m_position += totalRead;
    }
  }
}
