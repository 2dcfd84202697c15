package com.alviro.sdk;

import android.graphics.Bitmap;

/**
 * Data to be returned from HTTPRequest
 */
public class AdCreativeViewPictureSaver$PictureDecoder$Result {

    final AdCreativeViewPictureSaver$PictureDecoder decoder;

    private String filename;
    private Bitmap bitmap;
    private Bitmap.CompressFormat compressFormat;

    public AdCreativeViewPictureSaver$PictureDecoder$Result(AdCreativeViewPictureSaver$PictureDecoder decoder, String filename,
        Bitmap bitmap, Bitmap.CompressFormat compressFormat)
    {
      this.decoder = decoder;
      this.filename = filename;
      this.bitmap = bitmap;
      this.compressFormat = compressFormat;
    }

    public String getFilename() {
      return filename;
    }

    public Bitmap getBitmap() {
      return bitmap;
    }

    public Bitmap.CompressFormat getCompressFormat() {
      return compressFormat;
    }

    /**
     * Valid only when all three are set. Unsupported content types leave filename and bitmap null,
     * and a failed decode leaves bitmap null.
     */
    public boolean isValid() {
      return (compressFormat != null &&
          bitmap != null && filename != null);
    }
  }
