/*
 * Splash popup that, when built, logs an error and fills itself with a vertical container. The
 * container holds a splash layout chosen by the screen orientation at build time. Calling show()
 * removes every child, so the splash disappears. When the view is detached, any pending load task
 * is cancelled.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class StartView extends PopupLayout {

    private LinearLayout contentLayout;

    private RelativeLayout.LayoutParams layoutParams;

    private Context context;

    private View splashView;

    private AsyncTask<Void, Void, Bitmap> loadTask;

    public StartView(Context activity) {
        super(activity);
        // setContext stores the context and builds the layout, so the layout is ready as soon as
        // the constructor returns.
        this.setContext(activity);
    }

    private void setContext(Context context) {
        this.context = context;
        this.buildLayout();
    }

    private void buildLayout() {
        Logger.error("StartView ref class not found!");
        this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.contentLayout = this.createContainer();
        this.addView(contentLayout, this.layoutParams);

        this.setGravity(Gravity.CENTER);

        // 横版
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape picks the land layout; portrait and any other orientation value fall
            // through to the port layout.
            splashView = LayoutInflater.from(getContext()).inflate(
                    ResourceUtils.getLayoutId(context, "bdp_splash_layout_land_default"), null);
        } else {
            splashView = LayoutInflater.from(getContext()).inflate(
                    ResourceUtils.getLayoutId(context, "bdp_splash_layout_port_default"), null);
        }

        contentLayout.addView(splashView);

    }

    private LinearLayout createContainer() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    @Override
    protected void onDetachedFromWindow() {
        if(loadTask != null) {
            // cancel(true) may interrupt a running task, and nulling the field keeps a later
            // detach from cancelling it again.
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        removeAllViews();
    }
}
