package com.melnolin.encoding;

/**
 * Not really a 'hash' as might be thought of as a one-way hash, but a 'keyed' (seeded) and reversible ('hash') algorithm.
 */
public class KeyedHashCodec implements Codec
{
	private static final String DEFAULT_KEY = "DEFAULT_KEY_PLACEHOLDER";
    private byte[] key;
	/**
	 * Indicates a <b>KeyedHashCodec</b> with a default seed key.  Uses the default key {@value #DEFAULT_KEY}.
	 */
	public KeyedHashCodec() { key = DEFAULT_KEY.getBytes(); }
	/**
	 * Indicates a <b>KeyedHashCodec</b> with a custum/client-supplied seed key.
     * @param key String used as the XOR key.
	 */
	public KeyedHashCodec(String key) { this.key = key.getBytes(); }
	/**
	 * Indicates a <b>KeyedHashCodec</b> with a custum/client-supplied seed key.
     * @param key byte array used as the XOR key.
	 */
	public KeyedHashCodec(byte[] key) { this.key = key; }
	/**
	 * Sets additional options for encoding/decoding.
	 * <i>The keyed hash encoder needs to be supplied a key to initialize itself; it must be encoded in BASE 64 format.</i>
	 * @param options  A String containing the Base64 encoded key for the hashing algorithm.
	 */
	public void setOptions(String options)
	{
		if(options.trim().length()>0)
			key = Base64Codec.decodeIt(options.getBytes());
	}
	public String getOptions()
	{
		return new String(Base64Codec.encodeIt(key));
	}
	/**
	 * Encrypt a byte array of data - but of course there is no difference between encoding and decoding.
	 * @param plainTxt Byte array of plain text to be hashed/encoded.
	 * @return Byte array being the encoded text.
	 */
	public byte[] encode(byte[] plainTxt)
	{
        byte[] bytes = new byte[plainTxt.length];
        System.arraycopy(plainTxt,0,bytes,0,bytes.length);

        for(int i=0; i<bytes.length; i++)
            bytes[i] ^= key[i%key.length];

        return bytes;
    }
	/**
	 * Decrypt a byte array of data - but of course there is no difference between encoding and decoding.
	 * @param cipherTxt Byte array of cipher text to be decoded.
	 * @return Byte array being the decoded text.
	 */
	public byte[] decode(byte[] cipherTxt)
	{
		return encode(cipherTxt);
	}
}
