package com.melnolin.encoding;

/**
 * A class that encodes bytes as Base64 characters and decodes them back.
 */
public class Base64Codec implements Codec
{
	private static final byte[] b64tbl = { 'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U',
										  'V','W','X','Y','Z','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p',
										  'q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9','+',
										  '/','=' };
	/**
	 * Sets additional options for encoding/decoding.
	 * <p><b>Base64 does not support encoding options.</b></p>
	 * @param options  A String representing the encoding options (may be empty).
	 */
	public void setOptions(String options)
	{
		if(options.trim().length()>0)
			throw new IllegalArgumentException("Base64Codec does not support options");
	}
	/**
	 * Gets the options for encoding/decoding.
	 * <p><b>Base64 does not support the encoding options.</b></p>
	 * @return A String representing the encoding options or an empty string if none.
	 */
	public String getOptions()
	{
		return "";
	}
	/**
    * Takes an array-of-bytes as strings and cyphers it to a string of "6-bit" base64 characters.
    * @param plainTxt Byte array plain text to be encoded
	* @return The encoded Base64 bytes.
    */
    public byte[] encode(byte[] plainTxt)
    {
		// every group of up to 3 input bytes yields 4 output characters
		byte[] newStr = new byte[((plainTxt.length+2)/3)*4];
		byte[] three = new byte[3];
		int[] vals8b = new int[3];
		int[] vals6b = new int[4];
		int j = 0;
		for(int i=0; i<plainTxt.length; i+=3)
		{
			int endIdx = (i+3)>plainTxt.length ? plainTxt.length : i+3;
			System.arraycopy(plainTxt, i, three, 0, endIdx-i);
			int numPad = 3-(endIdx-i);
			vals8b[0] = three[0] & 0x00ff;
			if(numPad>1) vals8b[1] = 0; else vals8b[1] = three[1] & 0x00ff;
			if(numPad>0) vals8b[2] = 0; else vals8b[2] = three[2] & 0x00ff;
			vals6b[0] = vals8b[0] >>> 2;
			vals6b[1] =((vals8b[0] & 0x03)<<4) | (vals8b[1]>>>4);
			if(numPad>1) vals6b[2] = 64; else vals6b[2] =((vals8b[1] & 0x0f)<<2) | (vals8b[2]>>>6);
			if(numPad>0) vals6b[3] = 64; else vals6b[3] = vals8b[2] & 0x3f;
			newStr[j++] = b64tbl[vals6b[0]];
			newStr[j++] = b64tbl[vals6b[1]];
			newStr[j++] = b64tbl[vals6b[2]];
			newStr[j++] = b64tbl[vals6b[3]];
		}
		byte[] ret = new byte[j];
		if(j>0) System.arraycopy(newStr, 0, ret, 0, j);
		return ret;
   }
    /**
     * Helper method for translating a base 64 encoded ASCII digit to an integral value.
     * @param dig byte containing a base 64 digit in ASCII format.
     * @return A value between 0-63 (inclusive) for a base 64 digit; other input gives an undefined value. */
    private int b64digit(int dig)
    { int ch = dig &0x00ff;
        if(ch=='/') return 63;
        if(ch=='+') return 62;
        if(ch>='0'&&ch<='9') return ch-'0' +52;
        if(ch>='a'&&ch<='z') return ch-'a' +26;
        return ch-'A';
    }
    /**
	 * Takes an array-of-bytes as strings and cyphers it to a string of "8-bit" characters.
	 * @param cipherTxt Byte array cipher text to be decoded, of size N*4.
	 * @return decoded value for N*3 size byte string, but may be <N*3 if padding is present in the encoded byte string.
	 */
    public byte[] decode(byte[] cipherTxt)
    {
		byte[] newStr = new byte[cipherTxt.length];
		byte[] four = new byte[4];
		int[] vals8b = new int[3];
		int[] vals6b = new int[4];
		int j = 0;
		for(int i=0; i<cipherTxt.length; i+=4)
		{
			int endIdx = (i+4)>cipherTxt.length ? cipherTxt.length : i+4;
			System.arraycopy(cipherTxt, i, four, 0, endIdx-i);
			int numPad = 0;
			for(int k=0; k<four.length; k++)
				if(four[k]=='=') numPad++;
			vals6b[0] = b64digit(four[0]);
			vals6b[1] = b64digit(four[1]);
			if(numPad>1) vals6b[2] = 0; else vals6b[2] = b64digit(four[2]);
			if(numPad>0) vals6b[3] = 0; else vals6b[3] = b64digit(four[3]);
			vals8b[0] = (vals6b[0]<<2) | (vals6b[1]>>>4);
			vals8b[1] = ((vals6b[1] & 0x0f)<<4) | (vals6b[2]>>>2);
			vals8b[2] = ((vals6b[2] & 0x03)<<6) | vals6b[3];
			newStr[j++] = (byte)vals8b[0];
			if(numPad<2) newStr[j++] = (byte)vals8b[1];
			if(numPad<1) newStr[j++] = (byte)vals8b[2];
		}
		byte[] ret = new byte[j];
		if(j>0) System.arraycopy(newStr, 0, ret, 0, j);
		return ret;
    }
	/**
	* Encodes the plain text byte array.
	* @param plainTxt Byte array of plain text to be encoded.
	* @return The encoded Base64 bytes.
		*/
	public static byte[] encodeIt(byte[] plainTxt)
	{
		return new Base64Codec().encode(plainTxt);
	}
	/**
	* Decodes the cipher text byte array.
	* @param cipherTxt Byte array of cipher text to be decoded.
	* @return The decoded plain text bytes.
		*/
	public static byte[] decodeIt(byte[] cipherTxt)
	{
		return new Base64Codec().decode(cipherTxt);
	}
}
