/*
 * Creates a title-less dialog with a transparent window background that dims the content behind
 * it. fixBackgroundRepeat makes a given view's bitmap background tile instead of stretch.
 */
package com.ralnonex.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralnonex.R;
import com.ralnonex.utils.Log;

public class RalnonexDialog extends Dialog {

    private final static String TAG = RalnonexDialog.class.getSimpleName();

    public RalnonexDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before any content is set, so it comes first in
        // the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window itself stays transparent, so only the content view's own background is
        // visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Half dimming; this amount only takes effect because FLAG_DIM_BEHIND was added above.
        getWindow().getAttributes().dimAmount = 0.5f;
    }

    /**
     * Only a BitmapDrawable background is changed; a null view, a missing background or any other
     * drawable type is left as it is.
     */
    public void fixBackgroundRepeat(View view) {

        if (view == null) {
            Log.d(TAG, "cannot find view");
            return;
        }

        Log.d(TAG, "fix background bg0");
        Drawable bg = view.getBackground();
        if (bg != null) {
            Log.d(TAG, "fix background bg1");
            if (bg instanceof BitmapDrawable) {
                Log.d(TAG, "fix background bg2");
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    protected void onStop ()
    {
        Log.d(TAG, "onStop()");

        super.onStop();
    }
}
