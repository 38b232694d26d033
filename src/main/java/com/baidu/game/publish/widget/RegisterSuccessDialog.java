/*
 * Shows a dialog with the new account name and password, a hidden photo note and an enter-game
 * button, and it cannot be cancelled. The button dismisses the dialog and then calls the optional
 * login listener. Each show() call also renders the account block off screen into the public
 * bitmap, replacing any earlier one. bitmap is therefore null until show() has run.
 */
package com.baidu.game.publish.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 注册成功弹窗: 显示账号和密码, bitmap 是这块内容的截图(用于保存到相册).
 */
public class RegisterSuccessDialog extends Dialog {

    /**
     * Public so the caller can save it right after show(); it is null before the first show().
     */
    public Bitmap bitmap;
    private LinearLayout infoView;
    private TextView photoNote;
    private View.OnClickListener loginClickListener;

    public RegisterSuccessDialog(Activity activity, String user, String pwd) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it, so the button is the only way out here.
        setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(40, 30, 40, 30);

        infoView = new LinearLayout(activity);
        infoView.setOrientation(LinearLayout.VERTICAL);
        infoView.setBackgroundColor(Color.WHITE);
        // Each line is a black TextView from createText; this block alone is captured into the
        // bitmap, without the note or the button.
        infoView.addView(createText(activity, "注册成功"));
        infoView.addView(createText(activity, "账号: " + user));
        infoView.addView(createText(activity, "密码: " + pwd));
        root.addView(infoView);

        photoNote = createText(activity, "账号密码已截图保存到相册");
        // GONE takes no space until setPhotoNoteVisible(true) is called.
        photoNote.setVisibility(View.GONE);
        root.addView(photoNote);

        Button loginButton = new Button(activity);
        loginButton.setText("进入游戏");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the listener already sees the dialog closed.
                dismiss();
                if (loginClickListener != null) {
                    loginClickListener.onClick(v);
                }
            }
        });
        root.addView(loginButton);
        setContentView(root);
    }

    private static TextView createText(Activity activity, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    public void setLoginClickListener(View.OnClickListener listener) {
        this.loginClickListener = listener;
    }

    public void setPhotoNoteVisible(boolean visible) {
        photoNote.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // 按内容大小量一次并画到 bitmap 上, 调用方紧接着就要保存它
        int width = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        infoView.measure(width, height);
        // Math.max(1, …) guards createBitmap, which throws for a zero width or height, for example
        // when measuring yields 0.
        bitmap = Bitmap.createBitmap(Math.max(1, infoView.getMeasuredWidth()),
                Math.max(1, infoView.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill makes any transparent pixels white in the saved image.
        canvas.drawColor(Color.WHITE);
        // A layout at the measured size is needed before draw, or the block would be drawn at its
        // current bounds, possibly zero.
        infoView.layout(0, 0, infoView.getMeasuredWidth(), infoView.getMeasuredHeight());
        infoView.draw(canvas);
    }
}
