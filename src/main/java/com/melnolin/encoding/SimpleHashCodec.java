package com.melnolin.encoding;

/**
 * A simple reversible algorithm that offsets character values based upon string index.
 * Encoding and decoding are the same operation.
 */
public class SimpleHashCodec implements Codec
{
    private static final int DEFAULT_OFFS = 0;
    private int offs;
   /**
    * Constructor for self-implemented hashing algorithm with offset of 0.
    */
   public SimpleHashCodec() { this(DEFAULT_OFFS); }
   /**
    * Constructor for self-implemented hashing algorithm with offset.
    * @param offset value to start with
    */
   public SimpleHashCodec(int offset) { offs = offset; }
   /**
    * Sets additional options for encoding/decoding.
    * <i>The simple hash requires an integer value representing the type/source for offsetting the hash.</i>
    * @param options A String containing the integer value offset for the hashing algorithm.
    */
   public void setOptions(String options)
   {
      if(options.trim().length()>0)
         offs = Integer.parseInt(options.trim());
   }
   public String getOptions()
   {
      return Integer.toString(offs);
   }
   /**
    * Takes an array of bytes and XORs each byte with its index plus the offset.
    * @param plainTxt Byte array plain text to be hashed/encoded.
    * @return Byte array encoded from the simple hash.
    */
   public byte[] encode(byte[] plainTxt)
   {
       byte[] bytes = new byte[plainTxt.length];
       System.arraycopy(plainTxt,0,bytes,0,bytes.length);
       for(int i=0; i<bytes.length; i++) {
          bytes[i] ^= i+offs;
       }
       return bytes;
   }
   /**
    * Takes an array of encoded bytes and reverses the encoding.
    * @param cipherTxt Byte array cipher text to be decoded.
    * @return Byte array decoded from the simple hash.
    */
   public byte[] decode(byte[] cipherTxt)
   {
      return encode(cipherTxt);
   }
}
