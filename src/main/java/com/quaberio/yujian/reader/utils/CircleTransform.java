/*
 * Receives each loaded bitmap from Picasso, cuts out its centred square, then paints that square
 * through a shader onto a new transparent bitmap as a filled circle.
 */
package com.quaberio.yujian.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a circle: the centred square of the source, with
 * everything outside its inscribed circle transparent.
 */
public class CircleTransform implements Transformation {

    public CircleTransform(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 300x200 image gives size 200, x 50, y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can hand back the source itself when it is already the full square; it is
        // then kept, since the shader below still draws from it.
        if (square != source) {
            source.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // The square, which may be the source itself, is released once drawn; Picasso expects the
        // input recycled whenever a new bitmap is returned.
        square.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso adds this to its cache key, so all CircleTransform instances share cached
        // results for the same image.
        return "circle";
    }
}
