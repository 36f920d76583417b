package com.melnolin.encoding;

/**
 * A class that provides a no-op encoding algorithm.
 * <i>Used purely to keep the <code>Codec</code> interface consistent.</i>
 */
public class NullCodec implements Codec
{
	/**
	 * Sets additional options for encoding/decoding.
	 * <b>NullCodec does not support encoding options.</b>
     * @param options  A String representing the encoding options (may be empty).
	 */
	public void setOptions(String options)
	{
	    if(options.trim().length()>0)
            throw new IllegalArgumentException("NullCodec does not support options");
	}
	public String getOptions()
	{
		return "";
	}
	/**
   * Nominal method that just returns the byte array parameter.
   * Use NullCodec when no encoding is required by your application.
   * @return Identically equal to plainTxt (it's a memory reference, not a physical clone).
   */
    public byte[] encode(byte[] plainTxt)
    {
		return plainTxt;
    }
	/**
   * Nominal method that just returns the byte array parameter.
   * Use NullCodec when no decoding is required by your application.
   * @return Identically equal to cipherTxt (it's a memory reference, not a physical clone).
   */
	public byte[] decode(byte[] cipherTxt) {
		return cipherTxt;
	}
}
