/*
 * Base for operation views that share one static ImageView, one resource id and one hidden flag
 * across all instances, while each instance gets its own Handler. imageRunnable applies the shared
 * resource id to the shared view unless the view is hidden.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

/**
 * 名称：OperationBase </br>
 * 描述：BD游戏发布运营基类</br>
 */
public class OperationBase {
    protected static int  imageResId = -1 ;
    /**
     * 图片控件
     */
    protected static ImageView imageView;
    /**
     * Message Handler
     */
    protected Handler handler = null;
    /**
     * 图片加载后，展示或隐藏的异步方法
     */
    protected Runnable imageRunnable = new Runnable() {
        public void run() {
            // 图片在加载后，隐藏了，那么直接不显示。
            if (!hidden && imageView != null) {
                imageView.setImageResource(imageResId);
            }
        }
    };
    /**
     * Flag to know if the new window Hidden or not.
     */
    protected static boolean hidden = false;
    public OperationBase(Context context) {
        // Only the first instance creates the view, so the view keeps the first context passed in.
        if (imageView == null) {
            imageView = new ImageView(context);
        }
        if (handler == null) {
            handler = new Handler();
        }
    }
}
