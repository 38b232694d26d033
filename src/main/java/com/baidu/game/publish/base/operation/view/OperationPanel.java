/*
 * Base for UI panels. The constructor stores the Context and has the subclass build its views
 * through initViews, which must assign container so that getView and findChildView work.
 * Subclasses then fill the views through bindData and may override the empty lifecycle and click
 * hooks.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.game.publish.base.operation.ViewType;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 名称：OperationPanel </br>
 * 描述：BD游戏发布UI基类</br>
 */
public abstract class OperationPanel implements View.OnClickListener {

    protected Context context;
    protected ViewGroup container;
    protected ViewType operation;
    protected boolean cancelled;

    public OperationPanel(Context context) {
        this.context = context;
        // initViews runs inside this constructor, so subclass field initializers have not run yet
        // when it is called.
        this.initViews();
        this.setupCancelListener();
    }

    protected View findChildView(int id) {
        return container.findViewById(id);
    }

    public int getViewId() {
        return hashCode();
    }

    public ViewType getOperation() {
        return operation;
    }

    public final void setupCancelListener() {
        new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelled = true;
            }
        };
    }
    public View getView() {
        return container;
    }
    public String getString(String name) {
        // Looks up the string resource id by its name at runtime, then reads the text through the
        // stored Context.
        return context.getString(ResourceUtils.getStringId(context, name));
    }
    abstract public void bindData(Object data);
    public void onDestroy() {
    }
    public void onPause() {
    }
    public void onRestart() {
    }
    public void onResume() {
    }
    public void onStart() {
    }
    public void onStop() {
    }
    @Override
    public void onClick(View view) {

    }
    abstract protected void initViews();
}
