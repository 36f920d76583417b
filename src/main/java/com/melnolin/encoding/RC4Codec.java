package com.melnolin.encoding;

/**
 * Implements the RC4 stream cipher; encoding and decoding are the same operation.
 * @see com.melnolin.encoding.Base64Codec
 */
public class RC4Codec  implements Codec
{
    private static final String DEFAULT_KEY = "DEFAULT_KEY_PLACEHOLDER";
    private byte[] key;
    /**
     * Indicates an <b>RC4Codec</b> with the default seed key.
     * Internally uses the default key {@value #DEFAULT_KEY} to initialize the cypher.
     */
    public RC4Codec() { key = DEFAULT_KEY.getBytes(); }
    /**
    * Indicates an <b>RC4Codec</b> with a custom/client-supplied seed key.
    * @param key String to initialize cypher algorithm.
    */
    public RC4Codec(String key) { this.key = key.getBytes(); }
    /**
    * Indicates an <b>RC4Codec</b> with a custom/client-supplied seed key.
    * @param key byte array to initialize cypher algorithm.
    */
    public RC4Codec(byte[] key) { this.key = key; }
	/**
	 * Sets additional options for encoding/decoding.
	 * <i>The RC4Codec encoder needs to be supplied a key to initialize itself; it must be encoded in BASE 64 format.</i>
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
    //a one-time setup on the key
   private byte[] rc4init()
   { byte[] sbox=new byte[256],keys=new byte[256];
     int intLength=key.length;
     int a;
     for(a=0;a<256;a++)
     { keys[a]=key[ (a%intLength) ];
       sbox[a]=(byte)a;
     }
     int b=0; byte tempSwap;
     for(a=0;a<256;a++)
     { b=( (b+sbox[a]+keys[a]) &0xff);
       tempSwap=sbox[a];
       sbox[a]=sbox[b];
       sbox[b]=tempSwap;
     }
     return sbox;
   }
    //performs en/de-cryption
    public byte[] encode(byte[] plainTxt)
    {
		int i=0,j=0;
		byte[] cipher = new byte[plainTxt.length];
        byte[] sbox = rc4init();
        for (int a = 0; a < plainTxt.length; a++)
        { i=( (i+1) &0xff);
          j=( (j+sbox[i]) &0xff);
          byte temp = sbox[i];
          sbox[i]=sbox[j];
          sbox[j]=temp;
          int k = sbox[ ((sbox[i]+sbox[j]) &0xff) ];
          cipher[a]=(byte)( plainTxt[a] ^ k);
        }
        return cipher;
    }
	/**
	 * Decrypt a byte array of data;
	 * decoding what was encoded reconstructs the original byte array.
	 * @param cipherTxt Byte array of cipher text to be decoded
	 * @return plain text decoded from the encoded byte array using the key of this instance
	 */
	public byte[] decode(byte[] cipherTxt)
	{
		return encode(cipherTxt);
	}
    /**
	 * Encrypts or decrypts a byte array with the given key.
	 * @param plainTxt Plain byte array text to encrypt
	 * @param key Key to initialize the cypher with
	 * @return Byte array text that is encrypted
	 */
    public static byte[] enDeCrypt(byte[] plainTxt,byte[] key)
    {
		return new RC4Codec(key).encode(plainTxt);
	}
}
