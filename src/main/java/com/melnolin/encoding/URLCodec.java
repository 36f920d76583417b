package com.melnolin.encoding;

/**
 * Takes bytes and converts "unnatural" values into URL equivalent character sequences.
 */
public class URLCodec implements Codec
{
   private boolean encodeSpacesAsPluses;
   private boolean decodePlusesAsSpaces;
   public URLCodec()
   { this(true,false);
   }
   /**
    * Encoder for URL-styled percent encoding.
    * @param decodePlusesAsSpaces Interpret plus standing alone as blanks (spaces).
    * @param encodeSpacesAsPluses Encode spaces as a plus sign.
    */
   public URLCodec(boolean decodePlusesAsSpaces,boolean encodeSpacesAsPluses)
   { this.decodePlusesAsSpaces = decodePlusesAsSpaces;
     this.encodeSpacesAsPluses = encodeSpacesAsPluses;
   }
	/**
	 * Sets additional options for encoding/decoding.
	 * <i>The URLEncoder requires flags to to indicate how encoding/decoding will be performed.
      * Values must be 1-or-0, two characters only, the first indicating whether pluses decode as spaces, the second whether spaces get encoded as pluses.</i>
	 * @param options  A String representing the encoding options.
	 */
	public void setOptions(String options)
	{
       if(options.trim().length()>0)
       { int i = Integer.parseInt(options.trim().substring(0,1));
         decodePlusesAsSpaces = i==0 ? false : true;
         if(options.trim().length()>1)
         { i = Integer.parseInt(options.trim().substring(1,2));
           encodeSpacesAsPluses = i==0 ? false : true;
         }
       }
	}
	public String getOptions()
	{
		return (decodePlusesAsSpaces?"1":"0") + (encodeSpacesAsPluses?"1":"0");
	}
    /**
   * Takes an array-of-bytes as strings and cyphers it into a conditionally quoted/encoded URL-like string.
   * To encode an entire URL it should be broken down into its individual component pieces,
   * (server/host, path) and then encoded parts separately, reformed as a whole later.
   * @param plainTxt Byte array plain text to be encoded
	* @return The encoded URL bytes.
   */
   public byte[] encode(byte[] plainTxt)
   { byte[] newStr = new byte[plainTxt.length*3];
     int j=0;
     for(int i=0; i<plainTxt.length; i++)
       if( encodeSpacesAsPluses && (plainTxt[i]==' ') )
         newStr[j++]='+';
       else if( (plainTxt[i]>='A' && plainTxt[i]<='Z')||
			 (plainTxt[i]>= 'a' && plainTxt[i]<='z')||
			 (plainTxt[i]>='0' && plainTxt[i]<='9')||(plainTxt[i]=='/')||plainTxt[i]=='.')
         newStr[j++]= plainTxt[i];
           else
         { //use percent encoding, "%xx" where xx are hexadecimal digits
   					byte hi = hexChar((byte)((plainTxt[i]>>>4)&0x0f));
   					byte lo = hexChar((byte)(plainTxt[i]&0x0f));
   					newStr[j++]='%'; newStr[j++] = hi; newStr[j++] = lo;
         }
     byte[] ret = new byte[j];
     if(j>0) System.arraycopy(newStr, 0, ret, 0, j);
     return ret;
   }
   /**
    * Takes an array of bytes previously encoded (or later, if their results are coincidentally the same).
    * @param cipherTxt Byte array cipher text to be decoded
    * @return The decoded bytes.
    */
   public byte[] decode(byte[] cipherTxt)
   { byte[] newStr = new byte[cipherTxt.length];
     int j=0;
     for(int i=0; i<cipherTxt.length; i++)
       if ( cipherTxt[i]=='%' && i+2<cipherTxt.length )
       { i++; byte hi = cipherTxt[i];
         i++; byte lo = cipherTxt[i];
         newStr[j++] = (byte)( (hexDigit(hi)<<4) | hexDigit(lo) );
       }
       else if( decodePlusesAsSpaces && (cipherTxt[i]=='+') )
         newStr[j++]=' ';
       else
         newStr[j++] = cipherTxt[i];
     byte[] ret = new byte[j];
     if(j>0) System.arraycopy(newStr, 0, ret, 0, j);
     return ret;
	}
   /**
	 * Helper method for translating a hexadecimal encoded ASCII digit to an integral value.
	 * @param ch byte containing a hex digit in ASCII format.
	 * @return A value between 0-15 (inclusive) or 0 if not a hex digit.
	 */
    private static byte hexDigit(byte ch)
    { if(ch>='0'&&ch<='9') return (byte)(ch-'0');
      if(ch>='A'&&ch<='F') return (byte)(ch-'A'+10);
      if(ch>='a'&&ch<='f') return (byte)(ch-'a'+10);
      return (byte)0;
    }
   private static byte hexChar(byte digit)
   { if(digit>0x0f) digit &= 0x0f;
     if(digit<10)   return (byte)('0'+digit);
     return (byte)('A'+digit-10);
   }
   /**
	 * Encodes the plain text byte array.
	 * @param plainTxt Byte array of plain text to be encoded.
	 * @return The encoded URL bytes.
    */
   public static byte[] encodeIt(byte[] plainTxt)
   {
      return new URLCodec().encode(plainTxt);
   }
    /**
 	 * Decodes the cipher text byte array.
 	 * @param cipherTxt Byte array of cypher text to be decoded.
       * @return The decoded plain text bytes.
        */
	public static byte[] decodeIt(byte[] cipherTxt)
	{
		return new URLCodec().decode(cipherTxt);
	}
}
