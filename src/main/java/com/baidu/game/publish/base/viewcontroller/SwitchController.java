/*
 * Hosts one of two child controllers inside a FrameLayout. It picks the primary child when the
 * activity orientation reads 0 at view-init time and the secondary child otherwise. Subclasses
 * supply the children through the two create methods, and pause, resume, back presses and
 * dispatched events are forwarded to the shown child held in current. onCreateView must run before
 * onInitView, because the init methods add the child's view to the container that onCreateView
 * creates.
 */
package com.baidu.game.publish.base.viewcontroller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.game.publish.base.utils.DisplayUtils;

public class SwitchController extends BaseController {

    /**
     * Holder of the child being shown; it stays null until onInitView runs.
     */
    private ControllerHolder current;
    private ControllerHolder primaryHolder;
    private ControllerHolder secondaryHolder;

    private FrameLayout container;

    public SwitchController(ViewControllerManager controllerManager) {
        super(controllerManager);
    }

    @Override
    protected void onScreenOrientationChanged() {
    }

    /**
     * A holder that exists but is not current receives onSecondaryIndexChanged first, and then the
     * current child receives onIndexChanged. onInitView creates only one holder, so usually only
     * the current child is called. current must already be set.
     */
    protected final void dispatchIndex(int index) {
        if (current != primaryHolder && primaryHolder != null) {
            primaryHolder.controller.onSecondaryIndexChanged(index);
        } else if (current != secondaryHolder && secondaryHolder != null) {
            secondaryHolder.controller.onSecondaryIndexChanged(index);
        }
        current.controller.onIndexChanged(index);
    }

    /**
     * Uses the same order as dispatchIndex, but every receiver gets onDataChanged.
     */
    protected final <T> void dispatchEvent(T event) {
        if (current != primaryHolder && primaryHolder != null) {
            primaryHolder.controller.onDataChanged(event);
        } else if (current != secondaryHolder && secondaryHolder != null) {
            secondaryHolder.controller.onDataChanged(event);
        }
        current.controller.onDataChanged(event);
    }

    @Override
    protected View onCreateView(Activity activity) {
        return container = new FrameLayout(activity);
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // Only an orientation value of 0 selects the primary child; any other value selects the
        // secondary one.
        if (DisplayUtils.getScreenOrientation(activity) == 0) {
            initPrimary(getViewControllerManager());
        } else {
            initSecondary(getViewControllerManager());
        }
    }

    private void initSecondary(ViewControllerManager manager) {
        ChildController secondaryController = createSecondaryController(manager);
        View v = secondaryController.onCreateView(getActivity());
        secondaryHolder = new ControllerHolder();
        secondaryHolder.controller = secondaryController;
        secondaryHolder.view = v;
        // Clears any earlier child view so the container holds only the child being shown.
        container.removeAllViews();
        container.addView(v);
        current = secondaryHolder;
        current.controller.onInitView(getActivity(), v);
    }

    private void initPrimary(ViewControllerManager manager) {
        ChildController primaryController = createPrimaryController(manager);
        View v = primaryController.onCreateView(getActivity());
        primaryHolder = new ControllerHolder();
        primaryHolder.controller = primaryController;
        primaryHolder.view = v;
        container.removeAllViews();
        container.addView(v);
        current = primaryHolder;
        current.controller.onInitView(getActivity(), v);
    }

    protected ChildController createSecondaryController(ViewControllerManager manager) {
        throw null;
    }

    protected ChildController createPrimaryController(ViewControllerManager manager) {
        throw null;
    }

    @Override
    protected void onDestory() {
        // Releases this controller's own callbacks and receivers first, then destroys each child
        // that was created and drops its holder.
        super.onDestory();
        if (primaryHolder != null) {
            primaryHolder.controller.onDestory();
            primaryHolder = null;
        }
        if (secondaryHolder != null) {
            secondaryHolder.controller.onDestory();
            secondaryHolder = null;
        }
    }

    @Override
    protected void onPause() {
        if (current != null) {
            current.controller.onPause();
        }
    }

    @Override
    protected void onResume(boolean firstTime, Bundle savedInstance) {
        // Both branches pass null as the saved state, so children never receive savedInstance.
        if (firstTime) {
            current.controller.onResume(true, null);
        } else {
            current.controller.onResume(false, null);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (this.current != null) {
            return this.current.controller.onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int resultCode, Intent data) {
    }

    static class ControllerHolder {

        public ChildController controller;
        public View view;
    }
}
