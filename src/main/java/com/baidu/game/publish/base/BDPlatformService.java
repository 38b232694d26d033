/*
 * Service that performs a single heartbeat per start: an intent carrying the tick action runs
 * sendHeartbeat, and any other or null intent stops the service at once. sendHeartbeat first hands
 * the next tick to HeartbeatScheduler. It then sends an AccessTokenRequest built from the current
 * access token through HttpExecutor, and the result callback stops the service whatever code it
 * reports.
 */
package com.baidu.game.publish.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.channel.HttpExecutor;
import com.baidu.game.publish.base.session.AccessTokenRequest;
import com.baidu.game.publish.base.session.HeartbeatScheduler;
import com.baidu.game.publish.base.utils.AppStateUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.NetworkUtils;

/**
 * 心跳请求处理Service
 */
public final class BDPlatformService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.verbose(BDPlatformService.class.getSimpleName(), "destroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The action string must match exactly; no extras are read.
        if (intent != null && "com.baidu.platformsdk.BDPlatformService.tick".equals(intent.getAction())) {
            sendHeartbeat();
        } else {
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendHeartbeat() {
        try {
            // Scheduling happens before any check, so it is requested even on ticks that stop
            // without sending.
            HeartbeatScheduler.scheduleHeartbeat(this);
            // Heartbeats are sent only while the app is in the foreground, a session exists and
            // the network is up; in every other case the service stops.
            if (AppStateUtils.isAppInForeground(this)) {
                if (CommonParams.getInstance().getSession() == null) {
                    this.stopSelf();
                } else {
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        this.stopSelf();
                    } else {
                        AccessTokenRequest request = AccessTokenRequest.create(this, AccountManager.getInstance().getAccessToken());
                        Logger.info("BDGameSDKLog", "发送心跳");
                        // The callback passed to MainThreadCallback.wrap ignores resultCode, so a
                        // failed request ends the service the same way as a successful one.
                        HttpExecutor.createInstance().dispatch(request, MainThreadCallback.wrap(new Callback<Void>() {
                            @Override
                            public void onResult(int resultCode, String resultDesc, Void value) {
                                BDPlatformService.this.stopSelf();
                            }
                        }));
                    }
                }
            } else {
                Logger.verbose(BDPlatformService.class.getSimpleName(), "application background, quit");
                this.stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
