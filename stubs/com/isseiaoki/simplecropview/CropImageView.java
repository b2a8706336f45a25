// Stand-in for com.isseiaoki.simplecropview.CropImageView (SimpleCropView 1.1.x, not served).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

/**
 * Shows a loaded image under a crop frame. The frame has the crop mode's aspect ratio, is centred
 * and as large as fits in the image (FREE: the whole image); getCroppedBitmap returns that part.
 */
public class CropImageView extends ImageView {
    /**
     * startLoad decodes the image on a worker thread, then sets bitmap on the main thread before
     * calling back. onDraw and getCroppedBitmap both take the frame from frameInImage, so the
     * frame that is drawn is the part that gets cropped. For a 400x300 image in RATIO_16_9, the
     * frame is min(400, 300*16/9=533)=400 wide and 400*9/16=225 high, at left 0 and top 37. Unlike
     * in the library, the user cannot move or resize the frame.
     */
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = Color.WHITE;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the uri off the main thread, then shows the image and calls back on the main thread.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    decoded = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = decoded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            callback.onError();
                            return;
                        }
                        bitmap = loaded;
                        setImageBitmap(loaded);
                        callback.onSuccess();
                    }
                });
            }
        }).start();
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect frame = frameInImage();
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    private Rect frameInImage() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int frameWidth = width;
        int frameHeight = height;
        if (cropMode.ratioX > 0) {
            frameWidth = Math.max(1, Math.min(width, height * cropMode.ratioX / cropMode.ratioY));
            frameHeight = Math.max(1, frameWidth * cropMode.ratioY / cropMode.ratioX);
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF frame = new RectF(frameInImage());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
        // There is no touch handling, so SHOW_ON_TOUCH parts are never drawn.
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setColor(guideColor);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setColor(handleColor);
            float radius = 3 * paint.getStrokeWidth();
            canvas.drawCircle(frame.left, frame.top, radius, paint);
            canvas.drawCircle(frame.right, frame.top, radius, paint);
            canvas.drawCircle(frame.left, frame.bottom, radius, paint);
            canvas.drawCircle(frame.right, frame.bottom, radius, paint);
        }
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
        invalidate();
    }

    public void setHandleShowMode(ShowMode handleShowMode) {
        this.handleShowMode = handleShowMode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode guideShowMode) {
        this.guideShowMode = guideShowMode;
        invalidate();
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        invalidate();
    }

    public void setHandleColor(int handleColor) {
        this.handleColor = handleColor;
        invalidate();
    }

    public void setGuideColor(int guideColor) {
        this.guideColor = guideColor;
        invalidate();
    }
}
