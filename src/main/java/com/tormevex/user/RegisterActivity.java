/*
 * Handles sign-up: it checks the fields locally, then sends the SMS-code request and the
 * registration request through UserDataMan and reports each outcome with a toast and a StatGraph
 * event. A Timer ticks once a second and posts to the main-thread Handler, which relabels the code
 * button with a countdown worked out from the static lastSendTime. The timer is created in
 * onCreate and cancelled in onDestroy. The isSubmited flag lets only one of the two requests be in
 * flight at a time.
 */
package com.tormevex.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.stat.graph.StatGraph;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sign-up screen: mobile number, SMS code, password and name. lastSendTime is when a code was last
 * sent from this screen or the password screen; both wait 60 seconds from it before sending again.
 */
public class RegisterActivity extends ETActivity {
    /**
     * This is static, so it outlives the screen; its starting value of 0 makes the first elapsed
     * time huge, so the button starts enabled.
     */
    public static long lastSendTime = 0;

    private TextView mobileText;
    private TextView validText;
    private TextView passwdText;
    private TextView nameText;
    private Button validSendBtn;

    /**
     * The Handler is created on the main thread when the activity is built; the Timer's thread
     * posts through it because views may only be touched on the main thread.
     */
    Handler handler = new Handler();
    private Timer timer;

    /**
     * Guards both requests, like the password screen: one request at a time.
     */
    boolean isSubmited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruser_register);

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.titleText)).setText(title);
        }
        mobileText = (TextView) findViewById(R.id.mobileText);
        validText = (TextView) findViewById(R.id.validText);
        passwdText = (TextView) findViewById(R.id.passwdText);
        nameText = (TextView) findViewById(R.id.nameText);
        validSendBtn = (Button) findViewById(R.id.validSendBtn);
        validSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer division truncates, so 59.9 s counts as 59 and is still blocked.
                long l = (System.currentTimeMillis() - lastSendTime) / 1000;
                if (l < 60) {
                    ToastUtils.show("如果没收到，请稍等");
                } else {
                    sendValidCode();
                }
            }
        });
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regUser();
            }
        });
        // A delay of 0 and a period of 1000 ms set the label immediately and then refresh it every
        // second.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeTime();
                    }
                });
            }
        }, 0, 1000);
    }

    final void changeTime() {
        long l = (System.currentTimeMillis() - lastSendTime) / 1000;
        if (l < 60) {
            // For example, 15 s after a send the button reads "45 秒".
            validSendBtn.setText((60 - l) + " 秒");
        } else {
            validSendBtn.setText("获取验证码");
        }
    }

    /**
     * 注册
     */
    public void regUser() {
        final String mobile = mobileText.getText().toString().trim();
        String validCode = validText.getText().toString().trim();
        String password = passwdText.getText().toString().trim();
        String name = nameText.getText().toString().trim();

        // Only a lower bound is checked, so anything of 11 or more characters passes.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的手机号码!");
            return;
        }

        // Any code shorter than 4 characters gets the "empty" message, not just a missing one.
        if (TextUtils.isEmpty(validCode) || validCode.length() < 4) {
            ToastUtils.show("验证码不能为空!");
            return;
        }

        if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastUtils.show("密码必须大于等于6位!");
            return;
        }

        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请填写昵称");
            return;
        }

        // The flag is checked only after the fields pass, so bad input never locks the screen.
        if (isSubmited) {
            ToastUtils.show("请等待，正在提交");
            return;
        }
        // Both callbacks clear the flag; until one of them runs, every further tap only toasts.
        isSubmited = true;
        UserDataMan.getUserDataMan().regUser(mobile, name, password, validCode, new HttpModuleHandleListener() {
            public void onFail(Object tag, String msg) {
                ToastUtils.show("注册失败");
                isSubmited = false;
                StatGraph.doPageStat(RegisterActivity.this, "register_reg_bad", mobile, getStatMap());
            }

            public void onComplete(Object tag, Object data) {
                // The response data is cast to a String. "ok" in any case means success; any other
                // text is shown to the user as the reason.
                String msg = (String) data;
                if ("ok".equalsIgnoreCase(msg)) {
                    ToastUtils.show("注册成功，请登录");
                    finish();
                } else {
                    ToastUtils.show(msg);
                }
                isSubmited = false;
                // This event is logged for every completed response, including one whose message
                // is not "ok".
                StatGraph.doPageStat(RegisterActivity.this, "register_reg_ok", mobile, getStatMap());
            }
        });
    }

    /**
     * 发送验证码
     */
    public void sendValidCode() {
        final String mobile = mobileText.getText().toString().trim();

        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的手机号码!");
            return;
        }

        if (isSubmited) {
            ToastUtils.show("请等待，正在提交");
            return;
        }
        isSubmited = true;
        UserDataMan.getUserDataMan().sendValidCode(mobile, new HttpModuleHandleListener() {
            public void onFail(Object tag, String msg) {
                ToastUtils.show("发送验证码失败");
                isSubmited = false;
                StatGraph.doPageStat(RegisterActivity.this, "register_send_valid_bad", mobile, getStatMap());
            }

            public void onComplete(Object tag, Object data) {
                String msg = (String) data;
                if ("ok".equalsIgnoreCase(msg)) {
                    ToastUtils.show("发送验证码成功");
                    // Only a successful send restarts the 60-second window, so after a failure the
                    // user can retry at once.
                    lastSendTime = System.currentTimeMillis();
                } else {
                    ToastUtils.show(msg);
                }
                isSubmited = false;
                StatGraph.doPageStat(RegisterActivity.this, "register_send_valid_ok", mobile, getStatMap());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread, so changeTime is no longer posted against a screen
        // that has been destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
