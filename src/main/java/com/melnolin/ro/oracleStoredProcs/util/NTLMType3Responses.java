package com.melnolin.ro.oracleStoredProcs.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class calculates the LM, NTLM, LMv2 and NTLMv2 responses
 * that the NTLM type-3 message carries.
 */

public class NTLMType3Responses {

  // don't construct/instantiate
  private NTLMType3Responses() {}

  public  static Provider cryptixProvider;


  /**
   * Calculates the LM response.
   *
   * @param password  String with the user's password
   * @param challenge the server challenge from the type-2 message
   * @return the 24-byte LM response
   */
  public static byte[] getLMResponse(String password, byte[] challenge)
      throws BadPaddingException,
             NoSuchPaddingException,
             IllegalBlockSizeException,
             InvalidKeyException,
             NoSuchAlgorithmException,
             UnsupportedEncodingException {

    byte[] keys = Arrays.copyOf(password.toUpperCase().getBytes("US-ASCII"), 14);
    byte[] lmHash = desEncrypt(keys, 2, "KGS!@#$%".getBytes("US-ASCII"));
    return desEncrypt(Arrays.copyOf(lmHash, 21), 3, challenge);
  }

  /**
   * Calculates the NTLM response.
   *
   * @param password  String with the user's password
   * @param challenge the server challenge from the type-2 message
   * @return the 24-byte NTLM response
   */
  public static byte[] getNTLMResponse(String password, byte[] challenge)
      throws BadPaddingException,
             NoSuchPaddingException,
             IllegalBlockSizeException,
             InvalidKeyException,
             NoSuchAlgorithmException,
             UnsupportedEncodingException {

    return desEncrypt(Arrays.copyOf(ntlmHash(password), 21), 3, challenge);
  }

  /**
   * Calculates the LMv2 response.
   *
   * @param domain          String with the user's domain
   * @param user            String with the user's name
   * @param password        String with the user's password
   * @param challenge       the server challenge from the type-2 message
   * @param clientChallenge the 8-byte random client challenge
   * @return the 24-byte LMv2 response
   */
  public static byte[] getLMv2Response(String domain, String user, String password, byte[] challenge, byte[] clientChallenge)
      throws InvalidKeyException,
             NoSuchAlgorithmException,
             UnsupportedEncodingException {

    return v2Response(domain, user, password, challenge, clientChallenge);
  }

  /**
   * Calculates the NTLMv2 response.
   *
   * @param domain          String with the user's domain
   * @param user            String with the user's name
   * @param password        String with the user's password
   * @param targetInfo      the target information block from the type-2 message
   * @param challenge       the server challenge from the type-2 message
   * @param clientChallenge the 8-byte random client challenge
   * @return the NTLMv2 response: 16 bytes of HMAC followed by the blob
   */
  public static byte[] getNTLMv2Response(String domain, String user, String password, byte[] targetInfo, byte[] challenge, byte[] clientChallenge)
      throws InvalidKeyException,
             NoSuchAlgorithmException,
             UnsupportedEncodingException {

    // blob: signature, reserved, timestamp, client challenge, unknown, target info, unknown
    byte[] blob = new byte[32 + targetInfo.length];
    blob[0] = (byte) 1;
    blob[1] = (byte) 1;
    // tenths of microseconds since January 1, 1601
    long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
    for (int i = 0; i < 8; i++)
      blob[8+i] = (byte) ((time >>> (8*i)) & 0xff);
    System.arraycopy(clientChallenge, 0, blob, 16, 8);
    System.arraycopy(targetInfo, 0, blob, 28, targetInfo.length);

    return v2Response(domain, user, password, challenge, blob);
  }

  private static byte[] ntlmHash(String password)
      throws NoSuchAlgorithmException, UnsupportedEncodingException {

    return MessageDigest.getInstance("MD4", cryptixProvider).digest(password.getBytes("UTF-16LE"));
  }

  /**
   * HMAC-MD5 under the NTLMv2 hash of the server challenge and the client data,
   * followed by the client data.
   */
  private static byte[] v2Response(String domain, String user, String password, byte[] challenge, byte[] clientData)
      throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {

    byte[] ntlmv2Hash = hmacMD5(ntlmHash(password), (user.toUpperCase() + domain).getBytes("UTF-16LE"));

    byte[] data = Arrays.copyOf(challenge, challenge.length + clientData.length);
    System.arraycopy(clientData, 0, data, challenge.length, clientData.length);

    byte[] resp = Arrays.copyOf(hmacMD5(ntlmv2Hash, data), 16 + clientData.length);
    System.arraycopy(clientData, 0, resp, 16, clientData.length);
    return resp;
  }

  private static byte[] hmacMD5(byte[] key, byte[] data)
      throws InvalidKeyException, NoSuchAlgorithmException {

    Mac mac = Mac.getInstance("HmacMD5", cryptixProvider);
    mac.init(new SecretKeySpec(key, "HmacMD5"));
    return mac.doFinal(data);
  }

  /**
   * Encrypts the first 8 bytes of data with each of the first count
   * 7-byte keys in keys, returning the concatenated results.
   */
  private static byte[] desEncrypt(byte[] keys, int count, byte[] data)
      throws BadPaddingException,
             NoSuchPaddingException,
             IllegalBlockSizeException,
             InvalidKeyException,
             NoSuchAlgorithmException {

    Cipher des = Cipher.getInstance("DES/ECB/NoPadding", cryptixProvider);
    byte[] ret = new byte[count*8];
    for (int k = 0; k < count; k++) {
      // spread the 56 key bits over the high 7 bits of 8 bytes; DES ignores the low (parity) bit
      byte[] key = new byte[8];
      for (int i = 0; i < 8; i++) {
        int hi = (i == 0) ? 0 : (keys[k*7+i-1] & 0xff) << (8-i);
        int lo = (i == 7) ? 0 : (keys[k*7+i] & 0xff) >>> i;
        key[i] = (byte) (hi | lo);
      }
      des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
      System.arraycopy(des.doFinal(data, 0, 8), 0, ret, k*8, 8);
    }
    return ret;
  }
}
