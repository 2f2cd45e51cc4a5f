/*
 * Static helpers for bitmaps and hashing. One cuts a bitmap into square tiles and stacks them as
 * layers, each offset so the tiles draw back in their original places. The other hashes a string
 * as MD5 over its UTF-8 bytes and returns uppercase hex.
 */
package com.miui.bugreport.imageworker.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
    public static Drawable createTiledDrawable(Resources res, Bitmap bitmap, int tileSize) {
        if (bitmap == null) {
            return null;
        }

        // tileSize must be positive; for a 250x130 bitmap with tileSize 100 this gives rows = 2
        // and columns = 3.
        int rows = (int) Math.ceil((float) bitmap.getHeight() / (float) tileSize);
        int columns = (int) Math.ceil((float) bitmap.getWidth() / (float) tileSize);
        BitmapDrawable[] tileDrawables = new BitmapDrawable[rows * columns];
        for (int row = 0; row < rows; row++) {
            int top = row * tileSize;
            // Only the last row can be shorter: with height 130 it is 130 - 100 = 30 pixels. The
            // last column's width is found the same way, 250 - 200 = 50.
            int height = row == rows - 1 ? bitmap.getHeight() - top : tileSize;

            for (int column = 0; column < columns; column++) {
                int left = column * tileSize;
                Bitmap tileBitmap = Bitmap.createBitmap(
                        bitmap,
                        left,
                        top,
                        column == columns - 1 ? bitmap.getWidth() - left : tileSize,
                        height
                );
                BitmapDrawable tileDrawable = new BitmapDrawable(res, tileBitmap);
                // Left-top gravity draws each tile at its own size in its layer's corner instead
                // of stretching it over the layer bounds.
                tileDrawable.setGravity(Gravity.LEFT | Gravity.TOP);
                tileDrawables[row * columns + column] = tileDrawable;
            }
        }

        LayerDrawable result = new LayerDrawable(tileDrawables);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int index = row * columns + column;
                // Insets each layer by its tile's offset, so the tile at row 1, column 2 starts at
                // x 200, y 100; the right and bottom insets stay 0.
                result.setLayerInset(index, column * tileSize, row * tileSize, 0, 0);
            }
        }
        return result;
    }

    public static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(toUtf8Bytes(string));
            byte[] digest = md.digest();
            // BigInteger with signum 1 reads the digest as a positive number, and the 032X format
            // pads it with leading zeros to exactly 32 uppercase hex digits.
            return String.format("%1$032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] toUtf8Bytes(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.warning("CommonUtils", "UnsupportedEncodingException when getBytes.", e);
            // Falls back to the platform default charset if UTF-8 is reported as unsupported.
            return str.getBytes();
        }
    }
}
