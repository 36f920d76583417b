package com.melnolin.encoding;

/** 
* Provides an interface for various hashing and encoding/descoding (cypher/decyper) algorithms.
* @see com.melnolin.encoding.CodecFactory
* @see com.melnolin.encoding.NullCodec
* @see com.melnolin.encoding.Base64Codec
* @see com.melnolin.encoding.RC4Codec
* @see com.melnolin.encoding.KeyedHashCodec
* @see com.melnolin.encoding.URLCodec
*/
public interface Codec
{
   /**
    * Encrypt a String of data, returning the cipher-text.
    * @param plainTxt Array of characters plain text as Strings to be hashed/encoded.
    * @return Array of characters as Strings being the cipher text.
    */
	byte[] encode(byte[] plainTxt);
   /**
    * Decrypt a String of data, returning the plain-text.
    * @param cipherTxt Array of characters cipher text as Strings to be decoded.
    * @return Array of characters as Strings being the plain text.
    */
	byte[] decode(byte[] cipherTxt);
   /**
    * Implement specific options for the encoder/decoder
    * @param opt A String containing the options
    */
	void setOptions(String opt);
   /**
    * Return the specific options for the encoder/decoder
    * @return A String containing the options
    */
	String getOptions();
}
