/*
 * Forwards URL encoding unchanged to DisplayUtil.urlEncode.
 */
package web;

import util.DisplayUtil;

public final class EncodingHelper {

   public static String encodeUrl(final String url, final String encoding) {
      return DisplayUtil.urlEncode(url, encoding);
   }
}
