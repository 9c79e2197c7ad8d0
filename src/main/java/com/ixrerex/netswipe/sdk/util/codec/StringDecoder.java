package com.ixrerex.netswipe.sdk.util.codec;

/**
 * Stands for the decoder of the strings the SDK keeps encoded (its server addresses). Their
 * encoded bytes are not in the source tree: every caller passes an empty array. Nothing is decoded
 * here and no decoder is written; every string decodes to empty, so the remote calls built from
 * them fail through their own error paths.
 */
public class StringDecoder {
   public static String decode(byte[] data, long key) {
      return "";
   }
}
