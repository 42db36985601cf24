/*
 * Crops an image in two decode passes: the first reads only the bounds, and the second decodes at
 * a power-of-two sample size picked from the target size. When EXIF reports a rotation, the
 * decoded bitmap is redrawn upright through RotatableBitmap's matrix. The centre crop and the
 * final scaling are then done in one createBitmap call, and the result is compressed into the
 * destination. The worker thread never touches the activity and reports through a PendingIntent
 * from createPendingResult. The builder fields are read on that thread, so asSquare and
 * withMaxSize must be called before start.
 */
package com.telvibex.tmt.user.crop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.bravetra.fine.utils.klog.KLog;
import com.telvibex.tmt.utils.ToastUtils;
import com.technow.tmt.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image and crops it, with results coming back to the activity's onActivityResult.
 *
 * pickImage opens the system image picker under REQUEST_PICK. of(source, destination) builds a
 * crop: the centre of the image (a square with asSquare), turned upright from its EXIF
 * orientation and scaled down to withMaxSize, is written as JPEG to destination. start runs it
 * on a worker thread and delivers REQUEST_CROP with RESULT_OK and the destination (getOutput), or
 * with RESULT_ERROR and the failure (getError).
 */
public class ImageCropper {

    /**
     * The activity tells these results apart by requestCode in onActivityResult.
     */
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CROP = 6709;
    /**
     * Differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so a failed crop can be told
     * apart from both.
     */
    public static final int RESULT_ERROR = 404;

    /**
     * Holds a Serializable Exception describing the failure; getError reads it.
     */
    private static final String EXTRA_ERROR = "error";
    private static final int JPEG_QUALITY = 90;

    private final Uri source;
    private final Uri destination;
    /**
     * False keeps the full upright image instead of a centred square.
     */
    private boolean square;
    /**
     * 0, the default, means no width limit.
     */
    private int maxWidth;
    private int maxHeight;

    private ImageCropper(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    /**
     * Crops the largest centred square.
     */
    public ImageCropper asSquare() {
        square = true;
        return this;
    }

    /**
     * The output is scaled down (never up) to fit width x height; 0 means no limit.
     */
    public ImageCropper withMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    /**
     * Crops in the background. The result reaches activity.onActivityResult with REQUEST_CROP.
     */
    public void start(Activity activity) {
        // The worker keeps only the application context, not the activity.
        final Context context = activity.getApplicationContext();
        // FLAG_ONE_SHOT lets the result be sent only once.
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= 31) {
            // The extras are filled in when the result is sent.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        // Sending this PendingIntent delivers REQUEST_CROP to the activity's onActivityResult, so
        // the result reaches it from the background thread.
        final PendingIntent pending = activity.createPendingResult(REQUEST_CROP, new Intent(), flags);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                int resultCode;
                try {
                    crop(context.getContentResolver());
                    data.putExtra(MediaStore.EXTRA_OUTPUT, destination);
                    resultCode = Activity.RESULT_OK;
                } catch (Throwable t) {
                    KLog.e("ImageCropper", "crop failed: " + t);
                    String message = t.getMessage() != null ? t.getMessage() : t.toString();
                    // Wraps only the message in a new Exception, so the extra is a plain Exception
                    // whatever type was thrown. When getMessage is null, toString is used instead.
                    data.putExtra(EXTRA_ERROR, new Exception(message));
                    resultCode = RESULT_ERROR;
                }
                try {
                    // The intent's extras are merged into the pending result when it is sent.
                    pending.send(context, resultCode, data);
                } catch (PendingIntent.CanceledException e) {
                    KLog.e("ImageCropper", "activity gone, crop result dropped");
                }
            }
        }, "ImageCropper").start();
    }

    /**
     * Opens the system picker for one image; the result comes back under REQUEST_PICK.
     */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            // With no picker installed, the user gets a toast instead of a crash.
            ToastUtils.showMessage(activity, R.string.upload_update_head_fail);
        }
    }

    public static Uri getOutput(Intent result) {
        // Reads the destination that start put under EXTRA_OUTPUT. Returns null for a null intent.
        return result == null ? null : (Uri) result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * The failure of a RESULT_ERROR crop; never null.
     */
    public static Throwable getError(Intent result) {
        Object error = result == null ? null : result.getSerializableExtra(EXTRA_ERROR);
        return error instanceof Throwable ? (Throwable) error : new Exception("crop failed");
    }

    private void crop(ContentResolver resolver) throws IOException {
        // Thrown inside crop, so a missing Uri arrives as a RESULT_ERROR result rather than an
        // exception on the caller.
        if (source == null || destination == null) {
            throw new IOException("no source or destination");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only outWidth and outHeight; no pixels are allocated.
        bounds.inJustDecodeBounds = true;
        InputStream in = open(resolver);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        // A stream that is not a decodable image leaves the bounds at -1.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image");
        }

        int rotation = readRotation(resolver);
        // A rotation of 90 or 270 swaps the sides. For example, a 4000x3000 image with rotation 90
        // is 3000x4000 upright.
        boolean turned = rotation % 180 != 0;
        int width = turned ? bounds.outHeight : bounds.outWidth;
        int height = turned ? bounds.outWidth : bounds.outHeight;

        // The crop, in the upright image.
        int cropWidth = square ? Math.min(width, height) : width;
        // In that example a square crop is 3000x3000; without asSquare it is the whole 3000x4000.
        int cropHeight = square ? cropWidth : height;
        float scale = 1f;
        if (maxWidth > 0 && cropWidth > maxWidth) {
            scale = Math.min(scale, maxWidth / (float) cropWidth);
        }
        if (maxHeight > 0 && cropHeight > maxHeight) {
            // Scale only ever shrinks, and the tighter limit wins. For example, withMaxSize(600,
            // 600) on a 3000x3000 crop gives 0.2.
            scale = Math.min(scale, maxHeight / (float) cropHeight);
        }

        // Decodes at the smallest power-of-two reduction that still covers the output size.
        int sample = 1;
        // Doubles sample while half the current reduction still covers the target. For 3000 and
        // scale 0.2 (target 600): 1500 and 750 are at least 600, but 375 is not, so sample stops
        // at 4. With scale 1 it stays 1.
        while (cropWidth / (sample * 2) >= cropWidth * scale && cropHeight / (sample * 2) >= cropHeight * scale) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded;
        in = open(resolver);
        try {
            decoded = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (decoded == null) {
            throw new IOException("cannot decode image");
        }

        Bitmap upright = decoded;
        if (rotation != 0) {
            RotatableBitmap rotatable = new RotatableBitmap(decoded, rotation);
            // The blank bitmap takes the rotated sides, and the rotate matrix draws the decoded
            // pixels upright into it.
            upright = Bitmap.createBitmap(rotatable.getWidth(), rotatable.getHeight(), Bitmap.Config.ARGB_8888);
            new android.graphics.Canvas(upright).drawBitmap(decoded, rotatable.getRotateMatrix(), null);
            decoded.recycle();
        }

        int w = upright.getWidth();
        int h = upright.getHeight();
        // The crop is recomputed on the sampled bitmap, whose sides are smaller. For example,
        // 4000x3000 at sample 4 becomes 1000x750, which is 750x1000 upright, so cw is 750.
        int cw = square ? Math.min(w, h) : w;
        int ch = square ? cw : h;
        // Output size comes from the full-size crop times scale (3000 x 0.2 = 600), not from the
        // sampled size. The matrix below then maps 750 to 600. Max(1, ...) keeps tiny results at
        // least one pixel.
        int outWidth = Math.max(1, Math.round(cropWidth * scale));
        int outHeight = Math.max(1, Math.round(cropHeight * scale));
        Matrix matrix = new Matrix();
        matrix.setScale(outWidth / (float) cw, outHeight / (float) ch);
        // Offsets centre the crop: (750-750)/2 = 0 and (1000-750)/2 = 125.
        Bitmap output = Bitmap.createBitmap(upright, (w - cw) / 2, (h - ch) / 2, cw, ch, matrix, true);
        // createBitmap may return its input unchanged when nothing is cropped or scaled, so
        // upright is recycled only when it differs.
        if (output != upright) {
            upright.recycle();
        }

        OutputStream out = resolver.openOutputStream(destination);
        // openOutputStream may return null. The bitmap is freed before failing.
        if (out == null) {
            output.recycle();
            throw new IOException("cannot write " + destination);
        }
        try {
            // compress reports failure by returning false.
            if (!output.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot encode image");
            }
        } finally {
            // Runs even when compress fails, so the stream is closed and the bitmap freed either
            // way.
            out.close();
            output.recycle();
        }
    }

    private InputStream open(ContentResolver resolver) throws FileNotFoundException {
        InputStream in = resolver.openInputStream(source);
        // openInputStream may return null; this turns that into an exception.
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(source));
        }
        return in;
    }

    /**
     * The clockwise rotation that makes the image upright, from its EXIF orientation; 0 when
     * unknown.
     */
    private int readRotation(ContentResolver resolver) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            // File URIs are read by path. Other URIs need ExifInterface's stream constructor,
            // which exists from API 24. Below that, non-file URIs get rotation 0.
            if ("file".equals(source.getScheme()) && source.getPath() != null) {
                orientation = new ExifInterface(source.getPath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } else if (Build.VERSION.SDK_INT >= 24) {
                InputStream in = open(resolver);
                try {
                    orientation = new ExifInterface(in)
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            // A failure to read EXIF is only logged, and the image is treated as upright.
            KLog.e("ImageCropper", "no exif: " + e);
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Any other value, including the mirrored orientations, gives 0.
            default:
                return 0;
        }
    }
}
