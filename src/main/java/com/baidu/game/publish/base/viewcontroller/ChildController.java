/*
 * Defines a controller hosted by a SwitchController rather than pushed onto the manager's stack on
 * its own. It takes its back-navigation flag from its parent and launches activities through that
 * parent. It also adds hooks that the parent calls when it dispatches an index or a data event.
 */
package com.baidu.game.publish.base.viewcontroller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ChildController extends BaseController {

    private SwitchController parent;

    public ChildController(ViewControllerManager viewControllerManager, SwitchController parent) {
        super(viewControllerManager);
        this.parent = parent;
    }

    /**
     * Called by the parent's dispatch on the child that is currently shown.
     */
    protected void onIndexChanged(int index) {
    }

    /**
     * Called when the parent dispatches an index while this child exists but is not the one shown.
     */
    protected void onSecondaryIndexChanged(int index) {
    }

    protected <T> void onDataChanged(T event) {
    }

    @Override
    protected boolean canGoBack() {
        // Defers to the parent because the manager sets the flag only on controllers it pushes.
        return parent.canGoBack();
    }

    @Override
    protected final void onActivityResult(int resultCode, Intent data) {
    }

    @Override
    protected void onDestory() {
        super.onDestory();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume(boolean firstTime, Bundle savedInstance) {
        super.onResume(firstTime, savedInstance);
    }

    @Override
    protected View onCreateView(Activity activity) {
        throw null;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        throw null;
    }

    @Override
    public void startActivityForResultFromController(Intent intent) {
        // Routes the launch through the parent, so the pending request code is stored on the
        // parent and not on this child, whose onActivityResult is final and empty.
        parent.startActivityForResultFromController(intent);
    }

}
