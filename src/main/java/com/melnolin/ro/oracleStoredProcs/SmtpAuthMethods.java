package com.melnolin.ro.oracleStoredProcs;

import com.melnolin.encoding.Base64Codec;
import com.melnolin.ro.oracleStoredProcs.util.NTLMAuth;

import cryptix.jce.provider.CryptixCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This class implements CRAM-MD5 and NTLM(SPA) SMTP AUTH methods.
 */
public class SmtpAuthMethods  {

  private SmtpAuthMethods() {}

  private static boolean addedCryptixProvider = false;
  public  static Provider cryptixProvider = new CryptixCrypto();

  private static void addCryptixProvider() {

    if (addedCryptixProvider) return; // don't add it again
    Security.addProvider(new CryptixCrypto());
    addedCryptixProvider = true;
  }

  //CRAM-MD5
  private static char hexChar(int a) {
    a &= 0x0f;
    return (a < 10) ? (char)('0' + a) : (char)( 'a' + a - 10 );
  }

  /**
   * This implements the CRAM-MD5 method of authentication.
   * Once the returned digest is obtained, use the appropriate SMTP
   * command to issue the credentials.
   *
   * @param pw the user's password
   * @param ch the challenge message issued by the SMTP server
   * @return a hex string representing the digest value
   * @exception NoSuchAlgorithmException if the digest algorithm is not available
   */
  public static String cramMD5digest(String pw, String ch) throws NoSuchAlgorithmException {

    MessageDigest digest = MessageDigest.getInstance("MD5", cryptixProvider);

    byte[] pwb = pw.getBytes();
    byte[] ipad = new byte[64];
    byte[] opad = new byte[64];
    if (pwb.length > 64)
      pwb = digest.digest(pwb);

    for (int i = 0; i < 64; i++)
    {
      if (i >= pwb.length)
        ipad[i] = 0x36;
      else
        ipad[i] = (byte) (pwb[i] ^ 0x36);
      if (i >= pwb.length)
        opad[i] = 0x5c;
      else
        opad[i] = (byte) (pwb[i] ^ 0x5c);
   }

   digest.update(ipad);
   ipad = digest.digest(ch.getBytes());

   digest.update(opad);
   byte[] resp = digest.digest(ipad);

   StringBuffer sb = new StringBuffer();
   for (int i = 0; i < resp.length; i++)
   {
     sb.append(hexChar(resp[i] >>> 4));
     sb.append(hexChar(resp[i] & 0xf));
   }

   return sb.toString();
  }

  //NTLM

  /**
   * Extract NT-style names to get domain and host names separately
   */
  private static String[] extractNameAndDomain(String s) {

    String[] ret = new String[2];
    int pos = s.indexOf('\\');
    if (pos < 0)
      ret[1] = null; // then name/domain are from hostname
    else
      ret[1] = s.substring(0,pos); // domain name
    ret[0] = s.substring(pos+1); // name without the domain prefix
    return ret;
  }

  /**
   * This function returns a representation of the challenge message
   * required by the SPA mechanism.
   *
   * @param name hostname of the SMTP server
   * @return a base64 string representing the initial challenge message
   */
  public static String initMsgNTLM(String name) throws IOException {

    try {
      addCryptixProvider();
    } catch (Exception e) {
      StringWriter w = new StringWriter();
      e.printStackTrace(new PrintWriter(w));
      return w.toString();
    }
    String[] names = extractNameAndDomain(name);
    if (names[1] == null)
      names[1] = names[0];

    NTLMAuth.cryptixProvider = cryptixProvider;
    return new String(Base64Codec.encodeIt(NTLMAuth.constructType1Message(names[1], names[0])));
  }

  /**
   * This function produces the response to the challenge message.
   * Once the response is constructed, use the appropriate SMTP
   * command to send the credentials.
   *
   * @param name  String with hostname to authenticate with; if in NT-style, will use that domain name for domain
   * @param user  String with user's name; if in NT-style, will use that domain name for domain
   * @param pass  String with user's password
   * @param ch    String representation of the challenge message sent by the SMTP server
   *
   * @return a string which is the response authentication message
   */
  public static String responseMsgNTLM(String name, String user, String pass, String ch)
        throws BadPaddingException,
               NoSuchPaddingException,
               IllegalBlockSizeException,
               InvalidKeyException,
               NoSuchAlgorithmException,
               UnsupportedEncodingException,
               UnknownHostException {

    return responseMsgNTLM(name, user, pass, ch, false);
  }

  /**
   * This function produces the response to the challenge message.
   *
   * @param name  String with hostname to authenticate with; if in NT-style, will use that domain name for domain
   * @param user  String with user's name; if in NT-style, will use that domain name for domain
   * @param pass  String with user's password
   * @param ch    String representation of the challenge message sent by the SMTP server
   * @param useV2 integer code - 1 means we should use the v2 protocol, any other value means use the v1
   *
   * @return a string which is the response authentication message
   */
  public static String responseMsgNTLM(String name, String user, String pass, String ch, int useV2)
        throws BadPaddingException,
               NoSuchPaddingException,
               IllegalBlockSizeException,
               InvalidKeyException,
               NoSuchAlgorithmException,
               UnsupportedEncodingException,
               UnknownHostException {

    return responseMsgNTLM(name, user, pass, ch, (useV2 == 1));
  }

  /**
   * This function produces the response to the challenge message.
   *
   * @param name  String with hostname to authenticate with; if in NT-style, will use that domain name for domain
   * @param user  String with user's name; if in NT-style, will use that domain name for domain
   * @param pass  String with user's password
   * @param ch    String representation of the challenge message sent by the SMTP server
   * @param useV2 <code>true</code> means we should use the v2 protocol, <code>false</code> means use the v1
   *
   * @return a string which is the response authentication message
   */
  public static String responseMsgNTLM(String name, String user, String pass, String ch, boolean useV2)
        throws BadPaddingException,
               NoSuchPaddingException,
               IllegalBlockSizeException,
               InvalidKeyException,
               NoSuchAlgorithmException,
               UnsupportedEncodingException,
               UnknownHostException {

    try {
      addCryptixProvider();
    } catch (Exception e) {
      StringWriter w = new StringWriter();
      e.printStackTrace(new PrintWriter(w));
      return w.toString();
    }

    String[] namesH = extractNameAndDomain(name);
    if (namesH[1] == null)
      namesH[1] = namesH[0];

    String[] namesU = extractNameAndDomain(user);
    if (namesU[1] == null)
      namesU[1] = namesH[1];

    NTLMAuth.cryptixProvider = cryptixProvider;
    return new String(Base64Codec.encodeIt(NTLMAuth.constructType3Message(namesU[1], namesU[0], pass, namesH[0], Base64Codec.decodeIt(ch.getBytes()), useV2)));
  }

  /**
   * A main method to test the APIs
   */
  public static void main(String[] args) throws Exception
  {
     if (args[0].equalsIgnoreCase("CRAM-MD5"))
       System.out.println(cramMD5digest(args[1], args[2]));
     else if (args[0].equalsIgnoreCase("NTLM"))
     {
       System.out.println(initMsgNTLM(args[3]));
       BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
       System.out.print("Server Challenge> ");
       String resp = in.readLine();
       System.out.println(responseMsgNTLM(args[3], args[1], args[2], resp));
     }
     else
     {
        System.out.println("Usage:");
        System.out.println("  SmtpAuthMethods method ");
        System.out.println("    method      This must be either \"CRAM-MD5\" or \"NTLM\". If CRAM-MD5");
        System.out.println("                is specified, the next two parameters must be <secret> and");
        System.out.println("                <challenge>. If NTLM is specified, the next three parameters");
        System.out.println("                must be <user>, <pass>, and <host>");
        System.out.println("\tsecret      Specify the user's password");
        System.out.println("\tchallenge   Specify the server's challenge string");
        System.out.println("\tuser        Specify the user-name for which authentication should occur");
        System.out.println("\tpass        Specify the user's password");
        System.out.println("\thost        If NTLM method is specified, a hostname should be selected");
        System.out.println("For NTLM method, host and user should both be prefixed with a \"DOMAIN\\\" to");
        System.out.println("indicate the domain. If the host has no prefix, the domain is assumed to be");
        System.out.println("the same as the specified hostname. If the user has no prefix, the user");
        System.out.println("domain is assumed to be the same as the host's. Also, the NTLM method will");
        System.out.println("expect an input after issuing the first line. The first line is the initial");
        System.out.println("message, and the line it tries to read is the server's response. After that");
        System.out.println("it will print the final response.");
     }
  }
}
