/*
 * Maps algorithm names to Codec classes through two static maps, name to class and class to name,
 * which the static block and registerCodec fill together. getCodec resolves a name, falling back
 * to a system property that names a class, and builds a fresh instance each call; the two-argument
 * form then applies options. getAlgorithm does the reverse lookup.
 */
package com.melnolin.encoding;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class CodecFactory
{
   private CodecFactory() {}

   private static Map codecMap = new HashMap();
   private static Map algMap = new HashMap();

   static
   {
      registerCodec("B64",Base64Codec.class);
      registerCodec("HSH-K",KeyedHashCodec.class);
      registerCodec("HSH-O",SimpleHashCodec.class);
      registerCodec("NULL",NullCodec.class);
      registerCodec("RC4",RC4Codec.class);
      registerCodec("URL",URLCodec.class);
   }

   public static void registerCodec(String algorithm,Codec c)
   {
      registerCodec(algorithm,c.getClass());
   }

   public static void registerCodec(String algorithm,Class c)
   {
      // Re-registering a name replaces its class, but the old class keeps its reverse entry in
      // algMap.
      codecMap.put(algorithm,c);
      algMap.put(c,algorithm);
   }

   public static Codec getCodec(String alg) throws NoSuchAlgorithmException
   {
      Class c=null;

      if(codecMap.containsKey(alg)) {
         c=(Class)codecMap.get(alg);
      }
      else {
         // unknown algorithms may name their implementing class in a system property
         String sysProp=System.getProperty(Codec.class.getName()+".provider."+alg);
         if(sysProp!=null) {
            try {
               c=Class.forName(sysProp);
               // Caching the loaded class lets later calls skip the property lookup.
               registerCodec(alg,c);
            }
            catch(ClassNotFoundException e) {
               ;
            }
         }
      }

      if(c==null)
         throw new NoSuchAlgorithmException(alg);
      try
      {
         // This needs an accessible no-argument constructor; any failure, including a failed cast,
         // becomes NoSuchAlgorithmException.
         return (Codec)c.newInstance();
      }
      catch (Exception ex) {throw new NoSuchAlgorithmException(alg, ex);}
   }
   public static Codec getCodec(String alg, String options) throws NoSuchAlgorithmException
   {
      Codec ret=getCodec(alg);
      if(ret==null) return null;
      // Codecs such as Base64Codec throw IllegalArgumentException here for non-blank options.
      ret.setOptions(options);
      return ret;
   }

   public static String getAlgorithm (Codec c) {
      return getAlgorithm(c.getClass());
   }

   public static String getAlgorithm(Class c) {
      if(! algMap.containsKey(c))
         return null;
      return (String)algMap.get(c);
   }
}
