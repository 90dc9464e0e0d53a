// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Shows the picture with a frame to drag (inside) or resize (by its lower right corner); OK saves the framed part. */
public class CropActivity extends AppCompatActivity {
    private CropView mCropView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra(Crop.EXTRA_SOURCE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = source == null ? null : BitmapFactory.decodeFile(source, options);
        if (bitmap == null) {
            finish();
            return;
        }
        mCropView = new CropView(this, bitmap, getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(cn.drabevex.android.R.string.dialog_cancel);
        cancel.setOnClickListener(v -> finish());
        Button ok = new Button(this);
        ok.setText(cn.drabevex.android.R.string.dialog_ok);
        ok.setOnClickListener(v -> save());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        root.addView(mCropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private void save() {
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            mCropView.cropped().compress(Bitmap.CompressFormat.JPEG, 95, out);
            setResult(Activity.RESULT_OK, new Intent().putExtra(Crop.EXTRA_OUTPUT, file.getAbsolutePath()));
        } catch (Exception ignored) {
        }
        finish();
    }

    static class CropView extends View {
        private final Bitmap mBitmap;
        private final boolean mSquare;
        private final RectF mImage = new RectF();
        private final RectF mFrame = new RectF();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mTouchSlop;
        private float mLastX, mLastY;
        private boolean mResizing;

        CropView(Context context, Bitmap bitmap, boolean square) {
            super(context);
            mBitmap = bitmap;
            mSquare = square;
            mTouchSlop = 32 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            float iw = mBitmap.getWidth() * scale, ih = mBitmap.getHeight() * scale;
            mImage.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            float fw = iw * 0.8f, fh = ih * 0.8f;
            if (mSquare) {
                fw = fh = Math.min(fw, fh);
            }
            mFrame.set(mImage.centerX() - fw / 2, mImage.centerY() - fh / 2, mImage.centerX() + fw / 2, mImage.centerY() + fh / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, null, mImage, null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x99000000);
            canvas.drawRect(mImage.left, mImage.top, mImage.right, mFrame.top, mPaint);
            canvas.drawRect(mImage.left, mFrame.bottom, mImage.right, mImage.bottom, mPaint);
            canvas.drawRect(mImage.left, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
            canvas.drawRect(mFrame.right, mFrame.top, mImage.right, mFrame.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mTouchSlop / 12);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mFrame, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mResizing = Math.abs(x - mFrame.right) < mTouchSlop && Math.abs(y - mFrame.bottom) < mTouchSlop;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mResizing) {
                    float w = Math.max(mTouchSlop * 2, Math.min(x, mImage.right) - mFrame.left);
                    float h = Math.max(mTouchSlop * 2, Math.min(y, mImage.bottom) - mFrame.top);
                    if (mSquare) {
                        w = h = Math.min(Math.min(w, h), Math.min(mImage.right - mFrame.left, mImage.bottom - mFrame.top));
                    }
                    mFrame.right = mFrame.left + w;
                    mFrame.bottom = mFrame.top + h;
                } else {
                    float dx = Math.max(mImage.left - mFrame.left, Math.min(mImage.right - mFrame.right, x - mLastX));
                    float dy = Math.max(mImage.top - mFrame.top, Math.min(mImage.bottom - mFrame.bottom, y - mLastY));
                    mFrame.offset(dx, dy);
                }
                invalidate();
            }
            mLastX = x;
            mLastY = y;
            return true;
        }

        Bitmap cropped() {
            float scale = mBitmap.getWidth() / mImage.width();
            int left = Math.max(0, Math.round((mFrame.left - mImage.left) * scale));
            int top = Math.max(0, Math.round((mFrame.top - mImage.top) * scale));
            int width = Math.max(1, Math.min(mBitmap.getWidth() - left, Math.round(mFrame.width() * scale)));
            int height = Math.max(1, Math.min(mBitmap.getHeight() - top, Math.round(mFrame.height() * scale)));
            return Bitmap.createBitmap(mBitmap, left, top, width, height);
        }
    }
}
