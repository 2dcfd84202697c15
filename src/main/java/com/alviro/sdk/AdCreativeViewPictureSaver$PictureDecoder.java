package com.alviro.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Decodes a downloaded picture together with its filename and compress format
 */
class AdCreativeViewPictureSaver$PictureDecoder implements HTTPRequest.ResponseDecoder {
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";

    final AdCreativeViewPictureSaver saver;

    AdCreativeViewPictureSaver$PictureDecoder(AdCreativeViewPictureSaver saver) {
      this.saver = saver;
    }

    @Override
    public Object decode(URL url, int responseCode,
        Map<String, List<String>> httpHeaders, InputStream results) {

      String filename = null;
      // The content type is checked first, so unsupported responses are never decoded into a
      // bitmap.
      Bitmap.CompressFormat compressFormat = guessCompressFormat(httpHeaders);
      Bitmap bitmap = null;

      if (compressFormat != null) {
        filename = guessFilename(url, httpHeaders);
        bitmap = BitmapFactory.decodeStream(results);
      }

      return new AdCreativeViewPictureSaver$PictureDecoder$Result(this, filename, bitmap, compressFormat);
    }

    private String guessFilename(URL url, Map<String, List<String>> headers) {
      String contentType = getHTTPHeaderValue(headers, HEADER_CONTENT_TYPE);
      String contentDisposition = getHTTPHeaderValue(headers, HEADER_CONTENT_DISPOSITION);

      String fname = URLUtil.guessFileName(url.toString(), contentDisposition, contentType);

      // Every character other than ASCII letters, digits, dot and hyphen becomes an underscore, so
      // no path separators remain. For example, "my pic(1).jpg" becomes "my_pic_1_.jpg".
      return fname.replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    private Bitmap.CompressFormat guessCompressFormat(Map<String, List<String>> headers) {
      Bitmap.CompressFormat result = null;

      String contentType = getHTTPHeaderValue(headers, HEADER_CONTENT_TYPE);

      for (String s: AdCreativeViewPictureSaver.supportedFormats.keySet()) {
        if (s.equals(contentType)) {
          result = AdCreativeViewPictureSaver.supportedFormats.get(s);
          break;
        }
      }

      return result;
    }

    /**
     * Only the first value of the header is used. Returns null when the header is absent or has no
     * values.
     */
    private String getHTTPHeaderValue(Map<String, List<String>> headers, String name) {
      if (headers != null && headers.containsKey(name)) {
        List<String> values = headers.get(name);
        if (values != null && values.size() > 0) {
          return values.get(0);
        }
      }
      return null;
    }
  }
