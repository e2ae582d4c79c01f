/*
 * Paints the completed part of a progress bar using one of three decoded frame bitmaps, enlarged
 * to cover the filled width and the full height. The constructors create the paint, fix index at 2
 * and load the frames. onDraw reads that entry on each redraw, so this variant draws the third
 * frame.
 */
package me.obsadex.oks.tools.FastProgressBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.ArrayList;

import me.obsadex.oks.R;

public class CustomProgressBar03 extends ProgressBar {
   private Paint paint;
   private ArrayList bitmaps;
   /**
    * Fixed at 2, the last of the three frames. loadBitmaps must add at least three entries, or
    * get(index) throws and the catch only logs it.
    */
   private int index;

   public CustomProgressBar03(Context context) {
      super(context);
      this.paint = new Paint();
      this.index = 2;
      this.loadBitmaps();
   }

   public CustomProgressBar03(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.paint = new Paint();
      this.index = 2;
      this.loadBitmaps();
   }

   public CustomProgressBar03(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.paint = new Paint();
      this.index = 2;
      this.loadBitmaps();
   }

   /**
    * Each instance decodes its own copies of the three frames at construction. The order in which
    * they are added defines what index 0, 1 and 2 mean.
    */
   private void loadBitmaps() {
      this.bitmaps = new ArrayList();
      this.bitmaps.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.progress_frame1));
      this.bitmaps.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.progress_frame2));
      this.bitmaps.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.progress_frame3));
   }

   @Override
   protected synchronized void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      try {
         Bitmap bitmap = (Bitmap)this.bitmaps.get(this.index);
         // The product is computed in int, so a getMax() of 0 throws. The catch logs the exception
         // and the frame is not drawn.
         float curW = this.getWidth() * this.getProgress() / this.getMax();
         float curH = (float)this.getHeight();
         float bw = (float)bitmap.getWidth();
         float bh = (float)bitmap.getHeight();
         float sx = curW / bw;
         if(sx < 1.0F) {
            sx = 1.0F;
         }

         float sy = curH / bh;
         if(sy < 1.0F) {
            sy = 1.0F;
         }

         canvas.save();
         canvas.scale(sx, sy);
         canvas.clipRect(0.0F, 0.0F, curW, curH);
         canvas.drawBitmap(bitmap, 0.0F, 0.0F, this.paint);
         canvas.restore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
