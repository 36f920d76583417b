/*
 * Drives SmtpAuthMethods through its main method, with standard input and output redirected, and
 * through its NTLM message builders. The test builds a server type-2 message by hand, decodes the
 * Base64 type-1 and type-3 messages and reads their security buffers, checking the responses
 * against fixed expected bytes. It also checks that v2 responses need the target-info flag, and
 * that the NTLMv2 blob embeds the target info.
 */
package com.melnolin.ro.oracleStoredProcs;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_16LE;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnolin.encoding.Base64Codec;
import com.melnolin.ro.oracleStoredProcs.util.NTLMType3Responses;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class SmtpAuthMethodsTest {

  /**
   * The server challenge is 8 bytes; it goes into every type-2 message here and into the LMv2
   * check.
   */
  private static final byte[] CHALLENGE = hex("0123456789abcdef");

  private static byte[] hex(String s) {
    return HexFormat.of().parseHex(s);
  }

  /** Runs the command line with the given standard input, returning what it prints. */
  private static String run(String input, String... args) throws Exception {
    // The original streams are restored in finally, so a failing main cannot leave later tests
    // reading or printing through these buffers.
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(input.getBytes()));
    System.setOut(new PrintStream(buf, true));
    try {
      SmtpAuthMethods.main(args);
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    return buf.toString();
  }

  /** A server's Base64 type-2 message with the test challenge, the given flags and target info. */
  private static String type2(int flags, byte[] targetInfo) {
    // The header is 48 bytes: signature 8, type 4, an empty target-name buffer 8, flags 4,
    // challenge 8 and context 8, then the target-info buffer's length, maximum length and offset
    // (2+2+4); the target info itself starts at offset 48.
    ByteBuffer msg = ByteBuffer.allocate(48 + targetInfo.length).order(ByteOrder.LITTLE_ENDIAN);
    msg.put("NTLMSSP\0".getBytes()).putInt(2).putLong(0).putInt(flags).put(CHALLENGE).putLong(0)
       .putShort((short) targetInfo.length).putShort((short) targetInfo.length).putInt(48).put(targetInfo);
    return new String(Base64Codec.encodeIt(msg.array()));
  }

  /** The data of the security buffer at offs in msg. */
  private static byte[] buffer(byte[] msg, int offs) {
    ByteBuffer b = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);
    // A security buffer holds a 2-byte length at offs and a 4-byte data offset at offs+4, and the
    // returned bytes run from that offset for that length.
    return Arrays.copyOfRange(msg, b.getInt(offs + 4), b.getInt(offs + 4) + b.getShort(offs));
  }

  @Test
  void cramMD5FromTheCommandLine() throws Exception {
    // RFC 2195's example
    assertEquals("b913a602c7eda7a495b4e6e7334d3890" + System.lineSeparator(),
        run("", "CRAM-MD5", "tanstaaftanstaaf", "<1896.697170952@postoffice.reston.mci.net>"));
  }

  @Test
  void otherMethodPrintsTheUsage() throws Exception {
    assertTrue(run("", "PLAIN").startsWith("Usage:"));
  }

  @Test
  void type1MessageCarriesHostAndDomain() throws Exception {
    // The name is split at the backslash into domain and host, which the type-1 message carries in
    // ASCII in the buffers at 16 and 24.
    byte[] msg = Base64Codec.decodeIt(SmtpAuthMethods.initMsgNTLM("DOM\\host").getBytes());
    assertEquals("NTLMSSP\0", new String(msg, 0, 8, US_ASCII));
    assertEquals(1, msg[8]);
    assertEquals("DOM", new String(buffer(msg, 16), US_ASCII));
    assertEquals("host", new String(buffer(msg, 24), US_ASCII));
  }

  @Test
  void ntlmExchangeFromTheCommandLine() throws Exception {
    // Flag 1 asks for Unicode, and the target info is empty; the one input line supplies the
    // server's type-2 message after the type-1 message is printed.
    String[] lines = run(type2(0x00000001, new byte[0]) + "\n", "NTLM", "DOM\\User", "Password", "host")
        .split(System.lineSeparator());
    assertEquals(SmtpAuthMethods.initMsgNTLM("host"), lines[0]);
    assertTrue(lines[1].startsWith("Server Challenge> "));

    byte[] msg = Base64Codec.decodeIt(lines[1].substring("Server Challenge> ".length()).getBytes());
    // In a type-3 message the buffers sit at 12 (LM), 20 (NTLM), 28 (domain), 36 (user) and 44
    // (host); each response here is 24 bytes.
    assertEquals(3, msg[8]);
    // the published example of the NTLM spec
    assertArrayEquals(hex("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13"), buffer(msg, 12));
    assertArrayEquals(hex("67c43011f30298a2ad35ece64f16331c44bdbed927841f94"), buffer(msg, 20));
    // the unicode flag is set: names in UTF-16LE
    assertEquals("DOM", new String(buffer(msg, 28), UTF_16LE));
    assertEquals("User", new String(buffer(msg, 36), UTF_16LE));
    assertEquals("host", new String(buffer(msg, 44), UTF_16LE));
  }

  @Test
  void v2ResponsesNeedTheTargetInfo() throws Exception {
    byte[] info = {2, 0, 6, 0, 'D', 0, 'O', 0, 'M', 0, 0, 0, 0, 0};
    // The info bytes are present, but flags 0 leave them unannounced, so asking for level 1 must
    // fail.
    String noTargetInfo = type2(0, info);
    assertThrows(IllegalArgumentException.class,
        () -> SmtpAuthMethods.responseMsgNTLM("host", "DOM\\User", "Password", noTargetInfo, 1));

    byte[] msg = Base64Codec.decodeIt(SmtpAuthMethods.responseMsgNTLM("host", "DOM\\User", "Password",
        type2(0x00800000, info), true).getBytes());
    // The LMv2 response is a 16-byte HMAC plus the 8-byte client challenge, 24 bytes in all.
    assertEquals(24, buffer(msg, 12).length);
    byte[] ntlmv2 = buffer(msg, 20);
    // The NTLMv2 response is a 16-byte HMAC followed by the blob, whose target info starts at blob
    // offset 28, so at 44 here. The blob is 32+14 bytes, so the response is 62 bytes and the info
    // ends 4 bytes before its end.
    assertArrayEquals(info, Arrays.copyOfRange(ntlmv2, 44, ntlmv2.length - 4));
    // no unicode flag: names in ASCII
    assertEquals("User", new String(buffer(msg, 36), US_ASCII));

    // LMv2 with the spec's client challenge, through the provider the program handed on
    assertArrayEquals(hex("86c35097ac9cec102554764a57cccc19aaaaaaaaaaaaaaaa"),
        NTLMType3Responses.getLMv2Response("Domain", "User", "Password", CHALLENGE, hex("aaaaaaaaaaaaaaaa")));
  }
}
