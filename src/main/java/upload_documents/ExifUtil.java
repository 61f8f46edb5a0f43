package upload_documents;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Turns a photo upright from the EXIF orientation of the file it was read from.
 */
public class ExifUtil {

    /**
     * Returns the bitmap rotated or mirrored as the orientation tag of the file at src says. The
     * bitmap is returned unchanged when the file has no tag, is upright or cannot be read.
     */
    public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(src);
            // A file without the tag reads as NORMAL, which falls to default and returns the same
            // bitmap.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.e("ExifUtil", "Cannot read orientation of " + src, e);
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                // The rotation is applied before the mirror. 180 degrees then a horizontal mirror
                // equals a vertical flip.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                // TRANSPOSE and TRANSVERSE are a quarter turn followed by the same horizontal
                // mirror.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }

        try {
            // Builds a new bitmap and never recycles the source, so the caller holds both until it
            // drops one. Passing true filters the result.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Log.e("ExifUtil", "Not enough memory to rotate the photo", e);
            // On low memory the photo is returned unturned, not dropped.
            return bitmap;
        }
    }
}
