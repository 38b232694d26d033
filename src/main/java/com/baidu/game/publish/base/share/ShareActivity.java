/*
 * Screen that runs one share. onCreate reads the platform and the share type from the intent
 * extras, asks ShareManager for a matching handler, shows a loading dialog and starts the share.
 * Later activity results go straight to that handler, so the handler and the dialog must exist
 * before the dispatch and before any result arrives.
 */
package com.baidu.game.publish.base.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.base.widget.LoadingDialog;
import com.baidu.game.publish.base.widget.LoginAwareActivity;

public class ShareActivity extends LoginAwareActivity {

    ShareHandler shareHandler;

    ShareManager.SharePlatform sharePlatform;
    ShareManager.ShareType shareType;
    LoadingDialog loadingDialog;

    @Override
    protected ViewControllerManager getSession() {
        return null;
    }

    private void unregisterLoginListener() {
        loadingDialog.showLoading(null);

        // Only the Link type uses shareLink; any other type, including a missing extra (null),
        // falls through to share.
        if (ShareManager.ShareType.Link == shareType) {
            shareHandler.shareLink();
        } else {
            shareHandler.share();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_paycenter_blank"), null);
        setContentView(view);
        // Created before the dispatch below, which shows it.
        loadingDialog = new LoadingDialog(this);

        sharePlatform = (ShareManager.SharePlatform) getIntent().getSerializableExtra("sharePlatform");
        shareType = (ShareManager.ShareType) getIntent().getSerializableExtra("shareType");
        // The callback passed here has no methods, so the handler gets nothing to report back to.
        shareHandler = ShareManager.createHandler(this, sharePlatform, new ShareCallback() {});
        unregisterLoginListener();
    }
}
