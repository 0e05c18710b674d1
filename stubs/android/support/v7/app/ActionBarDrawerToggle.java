/*
 * Stand-in for the Android support library's ActionBarDrawerToggle, written for this project from
 * its callers. A DrawerListener that puts a three-bar icon on the toolbar's navigation button: a
 * tap opens or closes the drawer, the icon turns with the drawer's slide, and the button's content
 * description (the open / close string resources) follows the drawer's state.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;
    private final BarsDrawable icon;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = openDrawerContentDescRes;
        this.closeDescription = closeDrawerContentDescRes;
        TypedArray colors = toolbar.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.colorControlNormal});
        icon = new BarsDrawable(colors.getColor(0, Color.WHITE),
                activity.getResources().getDisplayMetrics().density);
        colors.recycle();
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActionBarDrawerToggle.this.drawerLayout.isDrawerOpen(Gravity.START)) {
                    ActionBarDrawerToggle.this.drawerLayout.closeDrawer(Gravity.START);
                } else {
                    ActionBarDrawerToggle.this.drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    /** Brings the icon and its description in line with the drawer's state. */
    public void syncState() {
        show(drawerLayout.isDrawerOpen(Gravity.START) ? 1f : 0f);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        icon.setProgress(slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        show(1f);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        show(0f);
    }

    private void show(float progress) {
        icon.setProgress(progress);
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationContentDescription(progress >= 1f ? closeDescription : openDescription);
    }

    /** Three bars that turn a half circle as the drawer comes out. */
    private static final class BarsDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private float progress;

        BarsDrawable(int color, float density) {
            this.density = density;
            paint.setColor(color);
            paint.setStrokeWidth(2 * density);
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            float half = 9 * density;
            float gap = 5 * density;
            canvas.save();
            // This stub only turns the three bars by up to 180 degrees; the library's toggle draws
            // a DrawerArrowDrawable whose bars morph into a back arrow as the drawer slides.
            canvas.rotate(180 * progress, cx, cy);
            for (int i = -1; i <= 1; i++) {
                canvas.drawLine(cx - half, cy + i * gap, cx + half, cy + i * gap, paint);
            }
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return Math.round(24 * density);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.round(24 * density);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
