/*
 * Keeps a stack of controllers for one activity, each paired with the view it created, and leaves
 * only the top view attached to the container. A push pauses and detaches the current top, then
 * creates the new controller's view and runs onInitView and onResumeWrapper. A pop pauses,
 * detaches and destroys the removed entries, then reattaches and resumes the new top. Back
 * presses, resumes and activity results are routed into the stack, and finishAll tears everything
 * down before finishing the activity.
 */
package com.baidu.game.publish.base.viewcontroller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Framework Manager
 *
 */
public final class ViewControllerManager {

    private Activity activity;
    private ViewGroup container;
    private List<ControllerEntry> controllers;
    private ResultListener resultListener;
    /**
     * Callbacks and receivers tracked at manager level and released in finishAll, separate from
     * the lists each controller keeps.
     */
    private List<CancellableCallback<?>> discardCallbacks;
    private List<BroadcastReceiver> broadcastReceivers;

    private ViewControllerManager(Activity activity, ViewGroup container) {
        super();
        this.activity = activity;
        this.container = container;
        controllers = new ArrayList<ControllerEntry>();
        discardCallbacks = new ArrayList<CancellableCallback<?>>();
        broadcastReceivers = new ArrayList<BroadcastReceiver>();
    }

    public static ViewControllerManager create(Activity activity, ViewGroup container) {
        return new ViewControllerManager(activity, container);
    }

    /**
     * Lets the top controller consume the back press; returns false on an empty stack.
     */
    private boolean dispatchBackPressed() {
        int count = controllers.size();
        if (count <= 0) {
            return false;
        }

        ControllerEntry entry = controllers.get(count - 1);
        boolean ret = entry.controller.onBackPressed();
        return ret;
    }

    /**
     * Pauses and detaches the top but leaves it on the stack without destroying it, so a later pop
     * can reattach it.
     */
    private void pauseAndRemoveTop() {
        int count = controllers.size();
        if (count <= 0) {
            return;
        }

        ControllerEntry entry = controllers.get(count - 1);
        entry.controller.onPause();
        container.removeView(entry.view);
    }

    /**
     * Replaces the top entry: it is destroyed and removed, not kept underneath. On an empty stack
     * the removal returns false, but the push still happens.
     */
    public void showNextWithoutStack(BaseController controller, Bundle data) {
        hideKeyboard();
        removeTopControllers(1);

        pushController(controller, data);
    }

    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void resumeCurrent() {
        int count = controllers.size();
        if (count <= 0) {
            return;
        }

        hideKeyboard();

        ControllerEntry entry = controllers.get(count - 1);
        entry.controller.onResumeWrapper(entry, false, null);
    }

    /**
     * When the top does not consume the press, one entry is popped. Popping the last entry still
     * destroys it but returns false, because nothing is left to restore.
     */
    public boolean onBackPressed() {
        if (dispatchBackPressed()) {
            return true;
        }
        boolean ret = popController(null);
        return ret;
    }

    public void showNext(BaseController controller, Bundle data) {

        hideKeyboard();

        pauseAndRemoveTop();
        pushController(controller, data);
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Reattaches the new top's existing view and resumes it with data as the saved state.
     * firstTime is false, so an orientation change since its last resume is reported.
     */
    private boolean restoreTop(Bundle data) {
        int count = controllers.size();
        if (count <= 0) {
            return false;
        }

        ControllerEntry entry = controllers.get(count - 1);
        container.addView(entry.view);
        entry.controller.onResumeWrapper(entry, false, data);
        return true;
    }

    public void addDiscardCallback(CancellableCallback<?> cancelableCallback) {
        discardCallbacks.add(cancelableCallback);
    }

    public Intent registerBroadcastReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        broadcastReceivers.add(broadcastReceiver);
        return getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    public void unregisterBroadcastReceiver(BroadcastReceiver broadcastReceiver) {
        broadcastReceivers.remove(broadcastReceiver);
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * The bundle is set before onCreateView, and the entry is added before canGoBack is computed.
     * The view is attached before onInitView and the first resume. canGoBack is false only for the
     * first entry; e.g. the second and third pushes set it to true.
     */
    private void pushController(BaseController controller, Bundle data) {

        ControllerEntry entry = new ControllerEntry();

        controller.setBundle(data);

        entry.controller = controller;
        View view = controller.onCreateView(this.activity);
        entry.view = view;
        controllers.add(entry);

        if (controllers.size() >= 2) {
            controller.setCanGoBack(true);
        } else {
            controller.setCanGoBack(false);
        }
        container.addView(view);
        controller.onInitView(this.activity, view);
        controller.onResumeWrapper(entry, true, data);

    }

    /**
     * Returns false when the stack was already empty, or when the pop leaves it empty.
     */
    boolean popController(Bundle data) {
        boolean r = removeTopControllers(1);
        if (r == false) {
            return false;
        }
        r = restoreTop(data);
        if (r == false) {
            return false;
        }
        return true;
    }

    /**
     * E.g. with 4 entries and num 2, the top two are destroyed and the second entry is restored.
     * Asking for more entries than the stack holds removes nothing and returns false.
     */
    boolean popControllers(int num, Bundle data) {
        boolean r = removeTopControllers(num);
        if (r == false) {
            return false;
        }
        r = restoreTop(data);
        if (r == false) {
            return false;
        }
        return true;
    }

    /**
     * Each removed entry gets onPause, view removal and onDestory in that order. A num of 0 or
     * less removes nothing and returns true.
     */
    private boolean removeTopControllers(int num) {
        int count = controllers.size();
        if (count < num) {
            return false;
        }

        while (num >= 1) {
            ControllerEntry entry = controllers.get(count - 1);
            entry.controller.onPause();
            container.removeView(entry.view);
            entry.controller.onDestory();
            controllers.remove(count - 1);
            --num;
            --count;
        }
        return true;
    }

    /**
     * A listener, when set, sees every result first. Controllers are then asked from top to
     * bottom, and the first whose pending code matches consumes the result; an unclaimed result is
     * only logged.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultListener != null) {
            resultListener.onActivityResult(requestCode, resultCode, data);
        }

        boolean consumed = false;

        if (null != controllers) {
            for (int i = controllers.size() - 1; i >= 0; i--) {
                ControllerEntry entry = controllers.get(i);
                if (entry.controller.onActivityResultFromController(requestCode, resultCode, data)) {
                    consumed = true;
                    break;
                }
            }
        }
        if (!consumed) {
            Logger.log(ViewControllerManager.class.getSimpleName(), "Miss Controller onActivityResult, requestCode:"
                    + requestCode + ", resultCode:" + resultCode + ", intent:" + (data != null ? data.toString() : "null"));
        }
    }

    /**
     * Releases manager-level callbacks and receivers, then destroys the stack from the top down.
     * Lower entries skip pause and view removal because covering them already paused and detached
     * them. The activity is finished last.
     */
    public void finishAll() {
        for (int i = 0; i < discardCallbacks.size(); i++) {
            CancellableCallback cb = discardCallbacks.get(i);
            if (cb != null) {
                cb.cancel();
            }
        }
        discardCallbacks.clear();

        for (int i = 0; i < broadcastReceivers.size(); i++) {
            BroadcastReceiver br = broadcastReceivers.get(i);
            if (br != null) {
                getActivity().unregisterReceiver(br);
            }
        }
        broadcastReceivers.clear();

        for (int i = controllers.size() - 1; i >= 0; i--) {
            ControllerEntry entry = controllers.get(i);
            // only call onPause() for top entry, not all.
            if (i == controllers.size() - 1) {
                entry.controller.onPause();
                container.removeView(entry.view);
                entry.controller.onDestory();
            } else {
                entry.controller.onDestory();
            }
        }
        controllers.clear();

        getActivity().finish();
    }

    /**
     * only set activity result, caller must finish activity
     */
    public final <T extends Parcelable> void setActivityCallbackResult(int resultCode, String resultDesc,
                                                                                  T extraData) {
        // Uses the same extra keys and RESULT_OK status as the controller-level version of this
        // method.
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", resultDesc);
        intent.putExtra("intent_key_callback_extradata", extraData);
        getActivity().setResult(Activity.RESULT_OK, intent); // set activity result
    }

    /**
     * Pairs a controller with the view returned by its onCreateView, so the view can be detached
     * and reattached without being recreated.
     */
    static class ControllerEntry {
        public BaseController controller;
        public View view;
    }

    public interface ResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
