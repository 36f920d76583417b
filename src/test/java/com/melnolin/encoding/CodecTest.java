/*
 * Checks CodecFactory's lookups between algorithm names and codec classes, along with the encode
 * and decode behaviour of each codec and how its option string changes that behaviour. Codecs are
 * obtained either by name, with or without an option string, or through static helpers such as
 * encodeIt and decodeIt. One test sets a JVM-wide system property and re-registers NullCodec, and
 * it restores the NULL name before it ends.
 */
package com.melnolin.encoding;

import static com.melnolin.encoding.CodecFactory.getAlgorithm;
import static com.melnolin.encoding.CodecFactory.getCodec;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CodecTest
{
   /**
    * Both helpers use the platform default charset in each direction, so the ASCII inputs used
    * here round-trip unchanged.
    */
   private static String encode(Codec c, String plain) { return new String(c.encode(plain.getBytes())); }

   private static String decode(Codec c, String cipher) { return new String(c.decode(cipher.getBytes())); }

   @Test
   void factoryFindsEachCodecByName() throws Exception
   {
      // Map.of gives no iteration order, but each entry is checked on its own, so order does not
      // matter.
      Map<String, Class<?>> codecs = Map.of("B64", Base64Codec.class, "HSH-K", KeyedHashCodec.class,
            "HSH-O", SimpleHashCodec.class, "NULL", NullCodec.class, "RC4", RC4Codec.class, "URL", URLCodec.class);
      for (Map.Entry<String, Class<?>> e : codecs.entrySet()) {
         Codec c = getCodec(e.getKey());
         assertSame(e.getValue(), c.getClass());
         // getAlgorithm maps an instance back to the name it was found under.
         assertEquals(e.getKey(), getAlgorithm(c));
      }
      assertThrows(NoSuchAlgorithmException.class, () -> getCodec("ROT13"));

      // A system property named after the codec key binds a class to a further name, PLAIN here;
      // the property stays set for the rest of the JVM run.
      System.setProperty("com.melnolin.encoding.Codec.provider.PLAIN", NullCodec.class.getName());
      assertSame(NullCodec.class, getCodec("PLAIN").getClass());
      // After the PLAIN lookup, the class reports PLAIN as its name; re-registering under NULL on
      // the next line makes it report NULL again.
      assertEquals("PLAIN", getAlgorithm(NullCodec.class));
      CodecFactory.registerCodec("NULL", new NullCodec());
      assertEquals("NULL", getAlgorithm(NullCodec.class));
   }

   @Test
   void base64EncodesAndDecodes()
   {
      // The inputs cover all three padding cases: 3 bytes give 4 characters with no '=', 2 bytes
      // give one '=' and 1 byte gives two.
      String[][] pairs = { {"Man", "TWFu"}, {"Ma", "TWE="}, {"M", "TQ=="} };
      for (String[] p : pairs) {
         assertEquals(p[1], new String(Base64Codec.encodeIt(p[0].getBytes())));
         assertEquals(p[0], new String(Base64Codec.decodeIt(p[1].getBytes())));
      }
   }

   @Test
   void codecsWithoutOptionsRefuseThem() throws Exception
   {
      // Codecs that take no options reject a non-empty option string, yet NULL accepts a single
      // blank and passes text through unchanged.
      assertThrows(IllegalArgumentException.class, () -> getCodec("B64", "1"));
      assertThrows(IllegalArgumentException.class, () -> getCodec("NULL", "1"));
      assertEquals("text", encode(getCodec("NULL", " "), "text"));
   }

   @Test
   void rc4EncryptsWithItsBase64Key() throws Exception
   {
      byte[] cipher = RC4Codec.enDeCrypt("Plaintext".getBytes(), "Key".getBytes());
      assertEquals("BBF316E8D940AF0AD3", HexFormat.of().withUpperCase().formatHex(cipher));
      // The option is the key in Base64; the codec must match enDeCrypt under the raw bytes "Key",
      // and decoding the ciphertext must give back the plaintext.
      Codec rc4 = getCodec("RC4", "S2V5");
      assertArrayEquals(cipher, rc4.encode("Plaintext".getBytes()));
      assertEquals("Plaintext", new String(rc4.decode(cipher)));
   }

   @Test
   void urlOptionsSetPlusesAndSpaces() throws Exception
   {
      // Space, '&' and '=' are escaped while '/' and '.' are kept, so the expected strings show
      // which characters each mode touches.
      String plain = "a b&c=d/e.f", percent = "a%20b%26c%3Dd/e.f", plus = "a+b%26c%3Dd/e.f";
      assertEquals(percent, new String(URLCodec.encodeIt(plain.getBytes())));
      assertEquals(plain, new String(URLCodec.decodeIt(plus.getBytes())));
      // With "00", spaces are encoded as %20, and decoding expands the percent escapes but leaves
      // '+' as is; "01" encodes spaces as '+', and "11" decodes '+' back to a space.
      assertEquals(percent, encode(getCodec("URL", "00"), plain));
      assertEquals("a+b&c=d/e.f", decode(getCodec("URL", "00"), plus));
      assertEquals(plus, encode(getCodec("URL", "01"), plain));
      assertEquals(plain, decode(getCodec("URL", "11"), plus));
      assertEquals("01", getCodec("URL", "01").getOptions());
   }

   @Test
   void hashesRoundTripThroughTheirOptions() throws Exception
   {
      byte[] keyed = getCodec("HSH-K", "S2V5").encode("Plaintext".getBytes());
      // The key bytes are cycled over the data, so with a 3-byte key, bytes 0 and 3 are both XORed
      // with 'K'.
      assertEquals('P' ^ 'K', keyed[0]);
      assertEquals('i' ^ 'K', keyed[3]);
      assertEquals("Plaintext", new String(getCodec("HSH-K", "S2V5").decode(keyed)));

      byte[] offset = getCodec("HSH-O", "5").encode("Plaintext".getBytes());
      // The offset option XORs byte i with offset plus i: byte 0 ('P') with 5 and byte 1 ('l')
      // with 6.
      assertEquals('P' ^ 5, offset[0]);
      assertEquals('l' ^ 6, offset[1]);
      assertEquals("Plaintext", new String(getCodec("HSH-O", "5").decode(offset)));
   }

   @Test
   void emptyKeyOptionsKeepTheDefaultKey() throws Exception
   {
      // An empty option string keeps the default key, so the output equals that of a codec built
      // with the no-argument constructor.
      assertArrayEquals(new KeyedHashCodec().encode("Plaintext".getBytes()), getCodec("HSH-K", "").encode("Plaintext".getBytes()));
      assertArrayEquals(new RC4Codec().encode("Plaintext".getBytes()), getCodec("RC4", "").encode("Plaintext".getBytes()));
   }
}
