/*
 * Draws a colour square for one hue, with saturation rising from left to right and brightness
 * falling from top to bottom. It does this by multiplying a horizontal white-to-hue gradient with
 * a vertical white-to-black gradient. setHue changes the hue and triggers a redraw.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Method;

public class AmbilWarnaKotak extends View {
    /**
     * Saturation and value stay at 1 and only the hue slot is ever written, so the horizontal
     * gradient always ends at the pure hue.
     */
    final float[] hsv = {1f, 1f, 1f};
    Paint paint;
    Shader gradientShader;

    public AmbilWarnaKotak(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmbilWarnaKotak(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Switch to a software layer through reflection; failures are ignored
        try {
            Method m = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
            m.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The vertical shader is built once, on the first draw, when the measured height is known.
        if (paint == null) {
            paint = new Paint();
            gradientShader = new LinearGradient(0, 0, 0, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        int rgb = Color.HSVToColor(hsv);
        // This gradient is rebuilt on every draw because setHue may have changed the hue.
        Shader targetGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, Color.WHITE, rgb, Shader.TileMode.CLAMP);
        // MULTIPLY leaves the top-left corner white and the top-right corner the pure hue, and
        // turns the whole bottom edge black.
        ComposeShader shader = new ComposeShader(gradientShader, targetGradient, PorterDuff.Mode.MULTIPLY);
        paint.setShader(shader);

        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    void setHue(float hue) {
        hsv[0] = hue;
        invalidate();
    }
}
