/*
 * Lets an ad save a picture from a URL into the public Pictures directory after the user confirms.
 * run checks the write permission and mounted storage, starts an HTTP GET whose body
 * PictureDecoder turns into a Result holding filename, bitmap and compress format, and shows a
 * dialog with a spinner and a disabled Save button. When a valid picture arrives, it replaces the
 * spinner and Save is enabled; Save writes the file and has the media scanner index it, while
 * Cancel or back stops the request. The fields request, dialog and result describe a single
 * operation at a time, and finish clears all three. The listener is told of the start and then of
 * failure, completion or cancellation.
 */
package com.alviro.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AdCreativeViewPictureSaver implements HTTPRequestCenter.Callback {

  /**
   * Internal identifier for Progress Bar element in StorePicture dialog
   */
  public static final int STORE_PICTURE_DIALOG_PROGRESS_ID = 100;

  /**
   * Internal identifier for ImageView element in StorePicture dialog
   */
  public static final int STORE_PICTURE_DIALOG_IMAGE_ID = 101;

  /**
   * Internal identifier for TextView element in StorePicture dialog
   */
  public static final int STORE_PICTURE_DIALOG_TEXT_ID = 102;

  /**
   * Timeout for the picture download request
   */
  private static final int TIMEOUT = 5000; /* ms */

  /**
   * Picture content types that can be saved, with their compress formats
   */
  static Map<String, Bitmap.CompressFormat> supportedFormats = new HashMap<String, Bitmap.CompressFormat>();

  static {
    // Currently supported image formats
    supportedFormats.put("image/jpeg", Bitmap.CompressFormat.JPEG);
    supportedFormats.put("image/png", Bitmap.CompressFormat.PNG);
  }

  private Context context;
  private AdCreativeViewPictureSaver$Listener listener;
  private AlertDialog dialog;
  /**
   * request and result are shared with the dialog listeners; request lives from run until the
   * picture is decoded or finish runs, and result is set only for a valid decode.
   */
  HTTPRequest request;
  PictureDecoder.Result result;

  public AdCreativeViewPictureSaver(Context context) {
    this.context = context;
  }

  /**
   * Determine whether the application may write to mounted external storage
   */
  public static boolean isSupported(Context context) {
    // Both the write permission and a MEDIA_MOUNTED state are required, so storage mounted
    // read-only also counts as unsupported.
    return (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Returns true if one of pictures is being downloaded
   */
  public boolean isRunning() {
    // The dialog reference doubles as the busy flag: it is set in run and cleared by finish.
    return (dialog != null);
  }

  /**
   * Try to store picture, first validates library support,
   * second checks if another operation is taking place,
   * and at the end run download by call image url
   * given as parameter. If all conditions are satisfied
   * a StorePicture dialog appears in screen.
   * 
   * @param imageUrl
   *          A string containing direct address to image.
   */
  public void run(String imageUrl) {

    // The start is notified before any checks, so an unsupported or busy call reports a start
    // followed by a failure.
    notifyStorePictureStarted();

    if (!isSupported(context)) {
      if (Logger.isLoggable(Log.ERROR))
        Logger.w(this, "Failed to store picture. Storing picture is not supported.");

      notifyStorePictureFailed();

    } else if (!isRunning()) {
      // The decoder turns the response body into a Result, and the request times out after TIMEOUT
      // ms.
      request = new HTTPRequest(HTTPRequest.Method.GET, imageUrl, null, null, new PictureDecoder(this), TIMEOUT);
      SDK.getInstance().getRequestCenter().performRequest(request, this);

      DialogInterface.OnClickListener storePictureClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Only the positive button is handled here; Cancel has its own listener.
          if (which == DialogInterface.BUTTON_POSITIVE) {
            // result is non-null here because Save is enabled only in requestCompleted, in the
            // same call that stores a valid result.
            PictureDecoder.Result decodeResult = result;
            AlertDialog promptDialog = (AlertDialog) dialog;
            String filename = decodeResult.getFilename();
            Bitmap bitmap = decodeResult.getBitmap();
            Bitmap.CompressFormat compressFormat = decodeResult.getCompressFormat();

            // Both branches dismiss and finish before notifying, so isRunning is already false
            // when the listener hears the outcome.
            if (savePictureFile(filename, bitmap, compressFormat)) {
              promptDialog.dismiss();
              finish();

              notifyStorePictureCompleted();
            } else {
              promptDialog.dismiss();
              finish();

              notifyStorePictureFailed();
            }
          }
        }
      };

      DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // As long as Dialog has clean up its own resources, stop the request.
          // If it is already stopped, it will be ignored.
          if (request != null)
            request.stop();
          finish();

          notifyStorePictureCancelled();
        }
      };

      dialog = buildDialog(context, storePictureClickListener, cancelClickListener);

      dialog.show();
    } else {
      if (Logger.isLoggable(Log.WARN))
        Logger.w(this, "Failed to store picture. Another one is already downloading.");

      notifyStorePictureFailed();
    }
  }

  /**
   * Clears the shared state so isRunning turns false and the next run can start.
   */
  final void finish() {
    request = null;
    dialog = null;
    result = null;
  }

  @Override
  public void requestStarted(HTTPRequest httpRequest) {
  }

  @Override
  public void requestCompleted(HTTPRequest httpRequest, HTTPResponse response) {
    // The cast holds because the request was built with PictureDecoder, whose decode returns a
    // Result.
    PictureDecoder.Result decodeResult = (PictureDecoder.Result) response.getResult();

    // For example, a response with Content-Type image/gif gives a null format, so no filename or
    // bitmap is computed, the result is invalid, and the dialog closes with a failure.
    if (decodeResult.isValid()) {
      showImageInDialog(decodeResult);

      result = decodeResult;
      // The download is done, so a later Cancel will skip stopping the request.
      request = null;
    } else {
      if (Logger.isLoggable(Log.WARN))
        Logger.w(this, "Failed to decode picture.");

      // The dialog is dismissed before finish drops the reference to it.
      dialog.dismiss();
      finish();

      notifyStorePictureFailed();
    }
  }

  @Override
  public void requestRejected(HTTPRequest httpRequest) {
    if (Logger.isLoggable(Log.WARN))
      Logger.w(this, "Failed to download picture.");

    dialog.dismiss();
    finish();

    notifyStorePictureFailed();
  }

  @Override
  public void requestFailed(HTTPRequest httpRequest, Exception e) {
    if (Logger.isLoggable(Log.WARN))
      Logger.w(this, "Failed to download picture.");

    dialog.dismiss();
    finish();

    notifyStorePictureFailed();
  }

  @Override
  public void requestCancelled(HTTPRequest httpRequest) {
    // Only logged; the finish and cancellation notice come from the cancel listener that stopped
    // the request.
    if (Logger.isLoggable(Log.WARN))
      Logger.w(this, "Download cancelled.");
  }

  private AlertDialog buildDialog(Context context, DialogInterface.OnClickListener storePictureClick, final DialogInterface.OnClickListener cancelClick) {
    FrameLayout layout = createStorePictureDialogLayout(context);

    AlertDialog.Builder alert = new AlertDialog.Builder(context);
    alert.setTitle("Save picture ?");
    alert.setView(layout);
    // A cancelable dialog lets back or an outside tap cancel it, which the cancel listener below
    // routes to the Cancel handler.
    alert.setCancelable(true);
    alert.setPositiveButton("Save", storePictureClick);
    alert.setNegativeButton("Cancel", cancelClick);

    AlertDialog dialog = alert.create();
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      /* It calls the negative listener to allow stop the request. */
      @Override
      public void onCancel(DialogInterface dialog) {
        // Forwarding to the Cancel handler makes a back press stop the request and notify
        // cancellation, just like the button.
        if (cancelClick != null)
          cancelClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
      }
    });

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
      }
    });

    return dialog;
  }

  /**
   * This method creates dynamically a layout that includes progress bar
   * (spinner) and image view.
   * 
   * @param context
   *          An Android context
   * @return
   *         Returns a layout structure containing ProgressBar and ImageView
   */
  private static FrameLayout createStorePictureDialogLayout(Context context) {
    // Spinner padding of 15 dp, converted to pixels.
    int padding = Utils.dpToPx(15);

    ProgressBar progressBar = new ProgressBar(context);
    progressBar.setId(STORE_PICTURE_DIALOG_PROGRESS_ID);
    progressBar.setPadding(padding, padding, padding, padding);

    ImageView imageView = new ImageView(context);
    imageView.setId(STORE_PICTURE_DIALOG_IMAGE_ID);
    imageView.setAdjustViewBounds(true);
    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    TextView textView = new TextView(context);
    textView.setId(STORE_PICTURE_DIALOG_TEXT_ID);

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setGravity(Gravity.CENTER);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.addView(imageView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));
    linearLayout.addView(textView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));

    // Progress bar and picture share the same centered frame
    FrameLayout frameLayout = new FrameLayout(context);
    // The spinner and the picture column overlap at the centre of the frame; the spinner is hidden
    // once the picture is shown.
    frameLayout.addView(progressBar, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));
    frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));

    return frameLayout;
  }

  private void showImageInDialog(PictureDecoder.Result decodeResult) {
    // Views are found by the ids set in createStorePictureDialogLayout.
    TextView textView = (TextView) dialog.findViewById(AdCreativeViewPictureSaver.STORE_PICTURE_DIALOG_TEXT_ID);
    textView.setText(decodeResult.getFilename());

    ImageView imageView = (ImageView) dialog.findViewById(AdCreativeViewPictureSaver.STORE_PICTURE_DIALOG_IMAGE_ID);
    imageView.setImageBitmap(decodeResult.getBitmap());

    View progressBar = dialog.findViewById(AdCreativeViewPictureSaver.STORE_PICTURE_DIALOG_PROGRESS_ID);
    // INVISIBLE rather than GONE keeps the spinner's space in the frame.
    progressBar.setVisibility(View.INVISIBLE);

    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    positiveButton.setEnabled(true);
  }

  final boolean savePictureFile(String filename, Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
    boolean result = false;

    try {
      // The public Pictures directory is created when it does not exist yet.
      File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
      if (!baseDir.exists()) {
        baseDir.mkdirs();
      }

      // An existing file with the same name is overwritten, because FileOutputStream truncates it.
      File file = new File(baseDir, filename);

      BufferedOutputStream bos = null;
      try {
        bos = new BufferedOutputStream(new FileOutputStream(file));
        // Quality 100 is the highest JPEG quality; Android's PNG compression ignores the quality
        // value.
        result = bitmap.compress(compressFormat, 100, bos);
      } finally {
        if (bos != null) {
          bos.close();
        }
      }

      if (result) {
        // Scanning only after a successful write lets the media store index the new file.
        MediaScannerConnection.scanFile(context, new String[] { file.getCanonicalPath() }, null, null);
      }

    } catch (IOException e) {

      if (Logger.isLoggable(Log.ERROR))
        Logger.e(this, "Failed to save picture file.", e);

    }

    // False when compress fails or any IOException is thrown.
    return result;
  }

  private void notifyStorePictureStarted() {
    if (listener != null) {
      listener.onPictureSaveStart(this);
    }
  }

  final void notifyStorePictureCompleted() {
    if (listener != null) {
      listener.onPictureSaveComplete(this);
    }
  }

  final void notifyStorePictureFailed() {
    if (listener != null) {
      listener.onPictureSaveFail(this);
    }
  }

  final void notifyStorePictureCancelled() {
    if (listener != null) {
      listener.onPictureSaveCancel(this);
    }
  }

  public AdCreativeViewPictureSaver$Listener getListener() {
    return listener;
  }

  public void setListener(AdCreativeViewPictureSaver$Listener listener) {
    this.listener = listener;
  }

  /**
   * Decodes a downloaded picture together with its filename and compress format
   */
  static class PictureDecoder implements HTTPRequest.ResponseDecoder {
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";

    final AdCreativeViewPictureSaver saver;

    PictureDecoder(AdCreativeViewPictureSaver saver) {
      this.saver = saver;
    }

    @Override
    public Object decode(URL url, int responseCode,
        Map<String, List<String>> httpHeaders, InputStream results) {

      String filename = null;
      // The body is decoded only for a supported Content-Type; otherwise the stream is left
      // unread, and all fields stay null except the format.
      Bitmap.CompressFormat compressFormat = guessCompressFormat(httpHeaders);
      Bitmap bitmap = null;

      if (compressFormat != null) {
        filename = guessFilename(url, httpHeaders);
        bitmap = BitmapFactory.decodeStream(results);
      }

      return new Result(this, filename, bitmap, compressFormat);
    }

    private String guessFilename(URL url, Map<String, List<String>> headers) {
      String contentType = getHTTPHeaderValue(headers, HEADER_CONTENT_TYPE);
      String contentDisposition = getHTTPHeaderValue(headers, HEADER_CONTENT_DISPOSITION);

      // The name is built from the URL, the Content-Disposition header and the MIME type.
      String fname = URLUtil.guessFileName(url.toString(), contentDisposition, contentType);

      // Every character other than a letter, digit, dot or hyphen becomes an underscore; for
      // example, my photo(1).jpg becomes my_photo_1_.jpg.
      return fname.replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    private Bitmap.CompressFormat guessCompressFormat(Map<String, List<String>> headers) {
      Bitmap.CompressFormat result = null;

      String contentType = getHTTPHeaderValue(headers, HEADER_CONTENT_TYPE);

      // The match is exact, so a value such as image/jpeg; charset=x or image/jpg gives a null
      // format.
      for (String s: AdCreativeViewPictureSaver.supportedFormats.keySet()) {
        if (s.equals(contentType)) {
          result = AdCreativeViewPictureSaver.supportedFormats.get(s);
          break;
        }
      }

      return result;
    }

    private String getHTTPHeaderValue(Map<String, List<String>> headers, String name) {
      // The key is looked up as given and only the first value is used; a missing map, key or
      // empty list gives null.
      if (headers != null && headers.containsKey(name)) {
        List<String> values = headers.get(name);
        if (values != null && values.size() > 0) {
          return values.get(0);
        }
      }
      return null;
    }

    /**
     * Data to be returned from HTTPRequest
     */
    public static class Result {

      final PictureDecoder decoder;

      private String filename;
      private Bitmap bitmap;
      private Bitmap.CompressFormat compressFormat;

      public Result(PictureDecoder decoder, String filename,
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
       * A Result is valid only when format, bitmap and filename are all present; a supported type
       * whose bytes fail to decode leaves the bitmap null.
       */
      public boolean isValid() {
        return (compressFormat != null &&
            bitmap != null && filename != null);
      }
    }
  }
}
