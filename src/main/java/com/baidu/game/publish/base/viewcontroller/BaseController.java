/*
 * Defines the shared lifecycle and navigation behaviour of a view controller that lives inside a
 * ViewControllerManager and draws into that manager's activity. The manager drives each controller
 * through onCreateView, onInitView, onResumeWrapper, onPause and onDestory, and subclasses
 * override the protected hooks. Navigation calls such as showNextFromController and showPrevious
 * are forwarded to the manager. Each instance keeps its own loading dialog, pending
 * activity-result request code, and lists of callbacks and broadcast receivers, which onDestory
 * cancels and unregisters.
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

import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all view controllers
 *
 */
public class BaseController {

    /**
     * Static, so it is shared by every controller. It is pre-incremented before use, so the first
     * generated code is 1, and 0 in pendingRequestCode means no request is outstanding.
     */
    private static int requestCodeSeed = 0;
    public ViewControllerManager manager;
    private int pendingRequestCode = 0;
    private Bundle bundle;
    private LoadingDialog loadingDialog;
    /**
     * Orientation last recorded by onResumeWrapper; it stays -1 until the first resume stores a
     * real value.
     */
    private int screenOrientation = -1;
    private boolean canGoBack = true;
    /**
     * Filled by appendDiscardCallback; onDestory cancels each non-null entry and then empties the
     * list.
     */
    private List<CancellableCallback<?>> discardCallbacks;
    private List<BroadcastReceiver> broadcastReceivers;
    /**
     * Index-aligned with broadcastReceivers: entry i is the context receiver i was registered on,
     * so both lists must always be added to and removed from together.
     */
    private List<Context> receiverContexts;

    public BaseController(ViewControllerManager controllerManager) {
        this.manager = controllerManager;
        // The manager is assigned first because getActivity reads it; setManager rebuilds this
        // dialog when the manager's activity changes.
        loadingDialog = new LoadingDialog(getActivity());
        discardCallbacks = new ArrayList<CancellableCallback<?>>();
        broadcastReceivers = new ArrayList<BroadcastReceiver>();
        receiverContexts = new ArrayList<Context>();
    }

    final void appendDiscardCallback(CancellableCallback<?> cancellableCallback) {
        this.discardCallbacks.add(cancellableCallback);
    }

    protected boolean canGoBack() {
        return canGoBack;
    }

    public final void finishActivityFromController() {
        this.manager.finishAll();
    }

    public final Activity getActivity() {
        return manager.getActivity();
    }

    protected final Bundle getBundle() {
        return bundle;
    }

    public final Context getContext() {
        return getActivity().getApplicationContext();
    }

    public final ViewControllerManager getViewControllerManager() {
        return this.manager;
    }

    public final void loadStatusHide() {
        // Does nothing when there is no activity or it is finishing, so no dialog call reaches a
        // window that is being torn down.
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        loadingDialog.dismissLoading();
    }

    public final void loadStatusShow(int msgId) {
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        loadingDialog.showLoading(msgId);
    }

    public final void loadStatusShow(String msgId) {
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        loadingDialog.showLoading(msgId);
    }

    /**
     * The manager calls this on each controller from top to bottom and stops at the first true. A
     * match resets pendingRequestCode to 0, so a repeated delivery of the same code is not claimed
     * again. Codes passed to the two-argument start method are never stored, so their results
     * never match here.
     */
    public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
        if (pendingRequestCode != requestCode) {
            return false;
        }
        pendingRequestCode = 0;
        this.onActivityResult(resultCode, data);
        return true;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Cancels outstanding callbacks first, then unregisters each receiver from the context it was
     * registered on. All three lists are cleared, so a second call does nothing.
     */
    protected void onDestory() {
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
                receiverContexts.get(i).unregisterReceiver(br);
            }
        }
        broadcastReceivers.clear();
        receiverContexts.clear();
    }

    /**
     * The first resume only records the orientation. Later resumes compare the current value with
     * the recorded one and fire onScreenOrientationChanged before storing it, so each change fires
     * once; e.g. recorded 0 and current 1 fires the hook and stores 1.
     */
    final void onResumeWrapper(ViewControllerManager.ControllerEntry entry, boolean firstTime, Bundle savedInstance) {
        if (firstTime) {
            screenOrientation = DisplayUtils.getScreenOrientation(getActivity());
            onResume(true, savedInstance);
        } else {
            int newOrientation = DisplayUtils.getScreenOrientation(getActivity());
            if (newOrientation != screenOrientation) {
                onScreenOrientationChanged();
                screenOrientation = newOrientation;
            }
            onResume(false, savedInstance);
        }
    }

    protected void onScreenOrientationChanged() {
    }

    /**
     * Stores the receiver and the activity as a pair so it can later be unregistered from the same
     * context; returns whatever registerReceiver returns.
     */
    final Intent registerBroadcastReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        broadcastReceivers.add(broadcastReceiver);
        receiverContexts.add(getActivity());
        return getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Puts the three values under fixed extra keys and always reports RESULT_OK, so the real
     * outcome travels in the extras. The activity is not finished here.
     */
    public final <T extends Parcelable> void setActivityCallbackResult(int resultCode, String resultDesc,
                                                                                  T extraData) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", resultDesc);
        intent.putExtra("intent_key_callback_extradata", extraData);
        getActivity().setResult(Activity.RESULT_OK, intent); // set activity result
    }

    protected final void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    /**
     * The result is set before finishAll so it is already attached when the activity finishes.
     */
    public final <T extends Parcelable> void setFinishActivityCallbackResult(int resultCode, String resultDesc,
                                                                                        T extraData) {
        setActivityCallbackResult(resultCode, resultDesc, extraData);
        finishActivityFromController();
    }

    /**
     * Replaces the dialog only when the new manager has a live activity that differs from the
     * current dialog's owner.
     */
    public void setManager(ViewControllerManager manager) {
        this.manager = manager;
        if (null != getActivity() && !getActivity().isFinishing()) {
            if (loadingDialog.getOwnerActivity() != getActivity()) {
                loadingDialog = new LoadingDialog(getActivity());
            }
        }
    }

    public final void showNextFromController(BaseController next, Bundle data) {
        manager.showNext(next, data);
    }

    public final void showNextWithoutStackFromController(BaseController next, Bundle data) {
        this.manager.showNextWithoutStack(next, data);
    }

    public final boolean showPrevious(Bundle data) {
        return this.manager.popController(data);
    }

    public final boolean showPrevious(int count, Bundle data) {
        return this.manager.popControllers(count, data);
    }

    protected void onActivityResult(int resultCode, Intent data) {
    }

    protected void onInitView(Activity activity, View v) {
    }

    protected void onPause() {
    }

    protected void onResume(boolean firstTime, Bundle savedInstance) {
    }

    protected View onCreateView(Activity activity) {
        return null;
    }

    /**
     * Each call generates a new code and replaces the pending one, so only the result of the
     * latest request is claimed by this controller.
     */
    public void startActivityForResultFromController(Intent intent) {
        pendingRequestCode = ++requestCodeSeed;
        manager.getActivity().startActivityForResult(intent, pendingRequestCode);
    }

    public void startActivityForResultFromController(Intent intent, int requestCode) {
        manager.getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Finds the context the receiver was registered on; a receiver that was never recorded here is
     * unregistered from the activity instead. Removing from both lists keeps them aligned.
     */
    final void unregisterBroadcastReceiver(BroadcastReceiver broadcastReceiver) {
        int index = broadcastReceivers.indexOf(broadcastReceiver);
        Context context = index >= 0 ? receiverContexts.remove(index) : getActivity();
        broadcastReceivers.remove(broadcastReceiver);
        context.unregisterReceiver(broadcastReceiver);
    }
}
