/*
 * Draws three concentric rings around a point set by setCenter: a colored one, a white one and a
 * thinner colored one. Every frame they grow and fade, and the cycle restarts once they fade out.
 * The ring color is read once, from the top-bar color preference, when the view is built.
 */
package co.kr.tordeno.bellacitta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import lib.app.core.common.util.PrefUtil;

public class DrawCircleView extends View {
    private Paint    paint  = null;
    private Context  context;
    private PointF   center = null;
    private float    radius = 0;
    private int      alpha  = 0;
    private int      color;

    public DrawCircleView(Context context) {
        super(context);
        initPaint(context);
    }

    public DrawCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public DrawCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public final void initPaint(Context context)
    {
        paint = new Paint();
        this.context = context;
        // The preference must hold a string that Color.parseColor accepts, such as "#RRGGBB".
        color = Color.parseColor(PrefUtil.getString(context, PrefUtil.KEY_TOP_BAR_COLOR));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starting from setCenter's radius 180 and alpha 255, frame n draws at alpha 255-2n and
        // radius 180+5(n-1). Frame 128 would reach alpha -1, so it restarts at 180 and 255
        // instead. The invalidate call at the end keeps requesting frames while center is set.
        if (center != null) {
            alpha-= 2;
            if(alpha < 0) {
                radius = 180.0f;
                alpha = 255;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(25);
            // setColor also replaces the alpha, so setAlpha has to follow each setColor.
            paint.setAlpha(alpha);
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            canvas.drawCircle(center.x, center.y, radius + 25, paint);
            paint.setColor(color);
            paint.setStrokeWidth(15);
            paint.setAlpha(alpha);
            canvas.drawCircle(center.x, center.y, radius + 45, paint);
            radius += 5.0f;
            invalidate();
        }
    }

    public void setCenter(PointF pt)
    {
        radius = 180.0f;
        alpha = 255;
        center = pt;
    }
}
