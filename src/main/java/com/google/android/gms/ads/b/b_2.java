package com.google.android.gms.ads.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.adq;
import com.google.android.gms.internal.art;
import com.google.android.gms.internal.jm;

/**
 * Single-child container that sizes itself to its one child or, when there is none, to the
 * configured ad size; property calls are forwarded to field a.
 */
@art
public final class b_2 extends ViewGroup {
   private adq a;

   protected b_2(Context context) {
      super(context);
      this.a = new adq();
   }

   public final AdListener getAdListener() {
      return this.a.b();
   }

   public final AdSize getAdSize() {
      return this.a.c();
   }

   public final String getAdUnitId() {
      return this.a.e();
   }

   @Override
   protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      // Only the first child is laid out; any further children are never positioned.
      View child = this.getChildAt(0);
      // A gone child takes no space and is not laid out.
      if(child != null && child.getVisibility() != View.GONE) {
         int childWidth = child.getMeasuredWidth();
         int childHeight = child.getMeasuredHeight();
         // Centres the child, with odd remainders rounded down: a 400 px wide view and a 320 px
         // child give childLeft = 40.
         int childLeft = (right - left - childWidth) / 2;
         int childTop = (bottom - top - childHeight) / 2;
         child.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
      }

   }

   @Override
   protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int width = 0;
      int height = 0;
      View child = this.getChildAt(0);
      if(child != null && child.getVisibility() != View.GONE) {
         // Measuring first is required because getMeasuredWidth and getMeasuredHeight are only
         // valid after measureChild.
         this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
         width = child.getMeasuredWidth();
         height = child.getMeasuredHeight();
      } else {
         AdSize adSize;
         try {
            // With no visible child, the size comes from the ad size; a NullPointerException here
            // is logged and the view measures as 0 by 0.
            adSize = this.getAdSize();
         } catch (NullPointerException e) {
            jm.b("Unable to retrieve ad size.", e);
            adSize = null;
         }

         if(adSize != null) {
            Context context = this.getContext();
            width = adSize.getWidthInPixels(context);
            height = adSize.getHeightInPixels(context);
         }
      }

      // Never smaller than the suggested minimum; resolveSize then clamps to what the parent's
      // spec allows.
      int measuredWidth = Math.max(width, this.getSuggestedMinimumWidth());
      int measuredHeight = Math.max(height, this.getSuggestedMinimumHeight());
      this.setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec));
   }

   public final void setAdListener(AdListener listener) {
      this.a.a(listener);
   }

   public final void setAdSize(AdSize adSize) {
      this.a.a(new AdSize[]{adSize});
   }

   public final void setAdUnitId(String adUnitId) {
      this.a.a(adUnitId);
   }
}
