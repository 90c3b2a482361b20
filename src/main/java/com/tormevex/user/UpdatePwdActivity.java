/*
 * Runs a password-change screen where the user enters a mobile number, a new password and an SMS
 * verification code. The code button asks UserDataMan to send a code, and the submit button sends
 * all three values to UserDataMan.updatePwd. A 60-second resend cooldown is read from the static
 * RegisterActivity.lastSendTime, so it is shared with the registration screen. A once-per-second
 * timer relabels the code button with the seconds left. The isSubmited flag lets only one of the
 * two requests run at a time, and each callback clears it and records a stat event.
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

public class UpdatePwdActivity extends ETActivity {
    private TextView passwdText;
    private TextView mobileText;
    private TextView validText;

    /**
     * Created on the thread that builds the activity, so the Timer's background ticks can be
     * posted back to it before they touch the button.
     */
    Handler handler = new Handler();
    private Timer timer;
    private Button validSendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ruser_updatepwd);

        passwdText= (TextView) findViewById(R.id.passwdText);
        mobileText= (TextView) findViewById(R.id.mobileText);
        validText = (TextView) findViewById(R.id.validText);
        validSendBtn = (Button) findViewById(R.id.validSendBtn);
        validSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whole seconds since the last successful send, truncated; sent 45.8 s ago gives
                // 45, which is under 60, so a wait toast is shown instead of a new request.
                long l = (System.currentTimeMillis() - RegisterActivity.lastSendTime) / 1000;
                if ( l < 60){
                    ToastUtils.show("如果没收到，请稍等");
                }else {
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
        timer = new Timer();
        // A zero delay sets the label at once, then it refreshes every 1000 ms.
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

    /**
     * Shows the countdown while the cooldown runs, e.g. 45 elapsed seconds gives "15 秒". From 60
     * seconds on, it shows the default "get code" label.
     */
    final void changeTime() {
        long l = (System.currentTimeMillis() - RegisterActivity.lastSendTime) / 1000;
        if ( l < 60){
            validSendBtn.setText((60-l) + " 秒");
        }else {
            validSendBtn.setText("获取验证码");
        }
    }

    /**
     * Guards both regUser and sendValidCode, so a code request also blocks a password submit until
     * its callback runs, and the reverse.
     */
    boolean isSubmited = false;

    /**
     * 修改密码
     */
    public void regUser() {
        final String mobile = mobileText.getText().toString().trim();
        final String password = passwdText.getText().toString().trim();
        String validCode = validText.getText().toString().trim();

        // Only the trimmed length is checked (at least 11 characters), not whether the value is
        // all digits.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtils.show("请输入正确的手机号码!");
            return;
        }

        if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastUtils.show("密码必须大于等于6位!");
            return;
        }

        if (TextUtils.isEmpty(validCode) || validCode.length() < 4) {
            ToastUtils.show("验证码不能为空!");
            return;
        }

        if (isSubmited) {
            ToastUtils.show("请等待，正在提交");
            return;
        }
        // Set before the request starts, so repeated taps are rejected until onFail or onComplete
        // resets it.
        isSubmited = true;
        UserDataMan.getUserDataMan().updatePwd(mobile, password, validCode, new HttpModuleHandleListener() {
            public void onFail(Object tag, String msg) {
                ToastUtils.show("修改密码失败");
                isSubmited = false;
                StatGraph.doPageStat(UpdatePwdActivity.this , "update_pwd_update_bad" , mobile , getStatMap());
            }

            public void onComplete(Object tag, Object data) {
                // The response is cast to String. Only "ok", in any letter case, counts as
                // success; any other text is shown to the user as it is.
                String msg = (String) data;

                if ("ok".equalsIgnoreCase(msg)) {
                    ToastUtils.show("修改成功");
                    finish();
                } else {
                    ToastUtils.show(msg);
                }
                isSubmited = false;
                // This stat is recorded for every completed response, whether or not the message
                // was "ok".
                StatGraph.doPageStat(UpdatePwdActivity.this , "update_pwd_update_ok" , mobile , getStatMap());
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
                StatGraph.doPageStat(UpdatePwdActivity.this , "update_pwd_send_valid_bad" , mobile , getStatMap());
            }

            public void onComplete(Object tag, Object data) {
                String msg = (String) data;

                if ("ok".equalsIgnoreCase(msg)) {
                    ToastUtils.show("发送验证码成功");
                    // Only an "ok" reply starts the cooldown, so after a failure the user can ask
                    // for a code again right away.
                    RegisterActivity.lastSendTime = System.currentTimeMillis();
                } else {
                    ToastUtils.show(msg);
                }
                isSubmited = false;
                StatGraph.doPageStat(UpdatePwdActivity.this , "update_pwd_send_valid_ok" , mobile , getStatMap());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it posts no more ticks once the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
