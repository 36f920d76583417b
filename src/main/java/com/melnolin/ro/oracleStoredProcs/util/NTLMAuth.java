package com.melnolin.ro.oracleStoredProcs.util;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This class builds the messages of the NTLM Single-Packet
 * Authentication method. It supports NT-style names and both
 * the v1 and v2 responses.
 */

public class NTLMAuth {

  // don't construct/instantiate
  private NTLMAuth() {}

  public  static Provider cryptixProvider;


  private static int insertSecurityBuffer(byte[] msg, int i, int offs, byte[] data) {

    msg[i++] = (byte) (data.length & 0xff);
    msg[i++] = (byte) ((data.length >>> 8) & 0xff);
    msg[i++] = (byte) (data.length & 0xff);
    msg[i++] = (byte) ((data.length >>> 8) & 0xff);
    msg[i++] = (byte) (offs & 0xff);
    msg[i++] = (byte) ((offs >>> 8) & 0xff);
    msg[i++] = (byte) ((offs >>> 16) & 0xff);
    msg[i++] = (byte) ((offs >>> 24) & 0xff);

    return i;
  }


  private static byte[] getSecurityBufferData(byte[] msg, int offs) {

    if (offs < 0 || offs > msg.length - 8)
      throw new IllegalArgumentException("Type 2 Message from Server is not valid");
    int dataLen = (msg[offs] & 0xff) + ((msg[offs+1] & 0xff) << 8);
    int dataOffs = (msg[offs+4] & 0xff) + ((msg[offs+5] & 0xff) << 8) + ((msg[offs+6] & 0xff) << 16) + ((msg[offs+7] & 0xff) << 24);
    if (dataOffs < 0 || dataOffs > msg.length - dataLen)
      throw new IllegalArgumentException("Type 2 Message from Server is not valid");
    byte[] data = new byte[dataLen];
    System.arraycopy(msg, dataOffs, data, 0, dataLen);
    return data;
  }

  /**
   * Constructs the challenge or type-1 message.
   *
   * @param hostDomain String with the host's machine domain
   * @param hostName   String with the host's name
   * @return An array of bytes constructed as the challenge req or type-1 message
   */
  public static byte[] constructType1Message(String hostDomain, String hostName)
      throws UnknownHostException, UnsupportedEncodingException {

    if ( (hostName == null) || (hostName.length() == 0))
      hostName = InetAddress.getLocalHost().getHostName();
    if ( (hostDomain == null) || (hostDomain.length() == 0))
      hostDomain = hostName;

    byte[] domainBytes = hostDomain.getBytes("US-ASCII");
    byte[] hostBytes = hostName.getBytes("US-ASCII");

    byte[] msg = new byte[32+hostBytes.length+domainBytes.length];
    int i = 0;

    // "NTLMSSP\0"
    msg[i++] = (byte)'N';
    msg[i++] = (byte)'T';
    msg[i++] = (byte)'L';
    msg[i++] = (byte)'M';
    msg[i++] = (byte)'S';
    msg[i++] = (byte)'S';
    msg[i++] = (byte)'P';
    msg[i++] = (byte) 0;

    // Message Type ("1")
    msg[i++] = (byte) 1;
    msg[i++] = (byte) 0;
    msg[i++] = (byte) 0;
    msg[i++] = (byte) 0;

    // Flags

    msg[i++] = (byte) 0x03;
    msg[i++] = (byte) (0x32);
    msg[i++] = (byte) 0;
    msg[i++] = (byte) 0;

    // Insert the security buffers for the domain and host names

    i = insertSecurityBuffer(msg, i, 32+hostBytes.length, domainBytes); // domain name
    i = insertSecurityBuffer(msg, i, 32, hostBytes);                    // host name

    System.arraycopy(hostBytes, 0, msg, 32, hostBytes.length);
    System.arraycopy(domainBytes, 0, msg, 32+hostBytes.length, domainBytes.length);

    return msg;
  }

  private static void validateType2Msg(byte[] msg, boolean useV2) {
    if (msg.length < 32)
      throw new IllegalArgumentException("Type 2 Message from Server is not valid");
    if (useV2 && msg.length < 48)
      throw new IllegalArgumentException("Type 2 Message from Server is not valid");
    if (useV2 && ( (msg[22] & 0x80) == 0 ))
      throw new IllegalArgumentException("Type 2 Message from Server is not valid");
    int i = 0;
    boolean valid = true;
    valid = (msg[i++] == (byte)'N');
    valid &= (msg[i++] == (byte)'T');
    valid &= (msg[i++] == (byte)'L');
    valid &= (msg[i++] == (byte)'M');
    valid &= (msg[i++] == (byte)'S');
    valid &= (msg[i++] == (byte)'S');
    valid &= (msg[i++] == (byte)'P');
    valid &= (msg[i++] == (byte) 0);
    valid &= (msg[i++] == (byte) 2);
    valid &= (msg[i++] == (byte) 0);
    valid &= (msg[i++] == (byte) 0);
    valid &= (msg[i++] == (byte) 0);
    if (!valid)
      throw new IllegalArgumentException("Type 2 Message from Server is not valid");
  }



  private static byte[] getType2MsgChallenge(byte[] msg) {

    byte[] challenge = new byte[8];
    System.arraycopy(msg, 24, challenge, 0, 8);
    return challenge;
  }

  private static byte[] getType2MsgTargetInfo(byte[] msg) {
    return getSecurityBufferData(msg, 40);
  }

  private static boolean getType2MsgUnicode(byte[] msg) {

    return (msg[20] & 1) != 0;
  }

  private static byte[] getClientChallenge()
      throws NoSuchAlgorithmException {

    byte[] challenge = new byte[8];
    try {
      SecureRandom.getInstance("", cryptixProvider).nextBytes(challenge);
    } catch (Exception e) {
      // fall back to the default SecureRandom if the provider's one is unavailable
      SecureRandom rand = new SecureRandom();
      rand.nextBytes(challenge);
    }
    return challenge;
  }

  /**
   * Returns the response message to send to the NT server.
   *
   * @param userDomain String with the user's domain
   * @param userName String with the user's name
   * @param password String with the user's password
   * @param hostName String with the host's name, to construct the response message
   * @param type2Msg a byte[] array which is the challenge message from the server
   * @return A byte array of the response message to send to the server
   */
  public static byte[] constructType3Message(String userDomain, String userName, String password, String hostName, byte[] type2Msg )
      throws BadPaddingException,
             NoSuchPaddingException,
             IllegalBlockSizeException,
             InvalidKeyException,
             NoSuchAlgorithmException,
             UnsupportedEncodingException,
             UnknownHostException {

    return constructType3Message(userDomain, userName, password, hostName, type2Msg, false);
  }

  /**
   * Returns the response message to send to the NT server.
   *
   * @param userDomain String with the user's domain
   * @param userName String with the user's name
   * @param password String with the user's password
   * @param hostName String with the host's name, to construct the response message
   * @param type2Msg a byte[] array which is the challenge message from the server
   * @param useV2 Whether to use the NTLMv2 protocol or not
   * @return A byte array of the response message to send to the server
   */
  public static byte[] constructType3Message(String userDomain, String userName, String password, String hostName, byte[] type2Msg, boolean useV2 )
      throws BadPaddingException,
             NoSuchPaddingException,
             IllegalBlockSizeException,
             InvalidKeyException,
             NoSuchAlgorithmException,
             UnsupportedEncodingException,
             UnknownHostException {

    byte[] ntResponse, lmResponse, challenge;

    validateType2Msg(type2Msg, useV2);

    challenge = getType2MsgChallenge(type2Msg);

    if ( (hostName == null) || (hostName.length() == 0) )
      hostName = InetAddress.getLocalHost().getHostName();
    if ( (userDomain == null) || (userDomain.length() == 0) )
      userDomain = hostName;

    NTLMType3Responses.cryptixProvider = cryptixProvider;

    if (useV2) {
      byte[] clchallenge = getClientChallenge();
      lmResponse = NTLMType3Responses.getLMv2Response(userDomain, userName, password, challenge, clchallenge);
      ntResponse = NTLMType3Responses.getNTLMv2Response(userDomain, userName, password, getType2MsgTargetInfo(type2Msg), challenge, clchallenge);
    }
    else {
    lmResponse = NTLMType3Responses.getLMResponse(password, challenge);
    ntResponse = NTLMType3Responses.getNTLMResponse(password, challenge);
    }

    // names are sent as UTF-16LE if the server negotiated unicode, otherwise as ASCII
    String cs = getType2MsgUnicode(type2Msg) ? "UTF-16LE" : "US-ASCII";
    byte[] domainBytes = userDomain.getBytes(cs);
    byte[] userBytes = userName.getBytes(cs);
    byte[] hostBytes = hostName.getBytes(cs);

    int sigOffset = 64;
    int domainOffset = sigOffset;
    int userOffset = domainOffset + domainBytes.length;
    int hostOffset = userOffset + userBytes.length;
    int lmResponseOffset = hostOffset + hostBytes.length;
    int ntResponseOffset = lmResponseOffset + lmResponse.length;
    int sessionKeyOffset = ntResponseOffset + ntResponse.length;
    int totalLength = sessionKeyOffset;

    byte[] msg = new byte[totalLength];

    int i = 0;

    // "NTLMSSP\0"
    msg[i++] = (byte)'N';
    msg[i++] = (byte)'T';
    msg[i++] = (byte)'L';
    msg[i++] = (byte)'M';
    msg[i++] = (byte)'S';
    msg[i++] = (byte)'S';
    msg[i++] = (byte)'P';
    msg[i++] = (byte) 0;

    // Message Type ("3")
    msg[i++] = (byte) 3;
    msg[i++] = (byte) 0;
    msg[i++] = (byte) 0;
    msg[i++] = (byte) 0;

    // LM Response Security Buffer
    // (length, max-length, offset)

    i = insertSecurityBuffer(msg, i, lmResponseOffset, lmResponse);
    System.arraycopy(lmResponse, 0, msg, lmResponseOffset, lmResponse.length);

    // NT Response Security Buffer

    i = insertSecurityBuffer(msg, i, ntResponseOffset, ntResponse);
    System.arraycopy(ntResponse, 0, msg, ntResponseOffset, ntResponse.length);

    // User Domain Security Buffer

    i = insertSecurityBuffer(msg, i, domainOffset, domainBytes);
    System.arraycopy(domainBytes, 0, msg, domainOffset, domainBytes.length);

    // User Name Security Buffer

    i = insertSecurityBuffer(msg, i, userOffset, userBytes);
    System.arraycopy(userBytes, 0, msg, userOffset, userBytes.length);

    // Host Name Security Buffer

    i = insertSecurityBuffer(msg, i, hostOffset, hostBytes);
    System.arraycopy(hostBytes, 0, msg, hostOffset, hostBytes.length);

    // Session key Security Buffer (empty)

    i = insertSecurityBuffer(msg, i, totalLength, new byte[0]);

    // Flags
    msg[i++] = (byte) 0;
    msg[i++] = (byte) 0;
    msg[i++] = (byte) 0;
    msg[i++] = (byte) 0;

    return msg;
  }

}
