/*
 * Drives the login, register, change-password and profile-edit activities under Robolectric
 * against StubServer, and checks the toasts, the user UserDataMan stores and the accounts and
 * codes UserRoutes holds. Each test starts from a bare host activity, takes the intents it starts
 * with Wait.next and opens them through UserTestSupport, whose closeAll in tearDown destroys every
 * screen opened. Tests rely on setUp restarting the server and clearing the static code cooldown
 * before each one.
 */
package com.tormevex.user;

import static com.tormevex.test.Wait.next;
import static com.tormevex.user.UserTestSupport.click;
import static com.tormevex.user.UserTestSupport.findText;
import static com.tormevex.user.UserTestSupport.type;
import static com.tormevex.user.UserTestSupport.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tormevex.stub.StubServer;
import com.tormevex.stub.UserRoutes;
import com.tormevex.test.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Sign-in, sign-up, password and profile screens with the stand-in user API. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    Activity host;
    final UserTestSupport screens = new UserTestSupport();

    @Before
    public void setUp() {
        StubServer.start();
        // lastSendTime is static and shared by RegisterActivity and UpdatePwdActivity (see
        // codeCooldownIsSharedByBothScreens), so a code sent in an earlier test would otherwise
        // block the sends here.
        RegisterActivity.lastSendTime = 0;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** The screen a login button opens, for a result and so without FLAG_ACTIVITY_NEW_TASK. */
    <T extends Activity> T fromLogin(int button, Class<T> screen, String title) {
        LoginActivity login = screens.openLogin(host);
        click(login, button);
        // next(login) takes the intent the click started, and the screen is then built from that
        // same intent, so its title extra reaches it.
        Intent intent = next(login);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return screens.open(screen, intent);
    }

    @Test
    public void loginWithMobileAndPassword() {
        screens.signIn(host, "13800000001", "secret1");
        waitToast("登录成功!");
        User user = UserDataMan.getUserDataMan().getUser();
        // The expected openId begins with the login type and a colon.
        assertEquals("tata:10001", user.getOpenId());
        assertEquals("小明", user.getNickname());
        assertEquals("tata", user.getLoginType());
    }

    @Test
    public void anonymousUser() {
        LoginActivity login = screens.openLogin(host);
        click(login, R.id.defaultBtn);
        // This path is checked by the login screen finishing, not by a toast.
        Wait.until(login::isFinishing);
        User user = UserDataMan.getUserDataMan().getUser();
        assertEquals("匿名", user.getNickname());
        assertTrue(user.getOpenId().startsWith("auid:") || user.getOpenId().startsWith("imei:"));
    }

    @Test
    public void registerThenSignIn() {
        RegisterActivity reg = fromLogin(R.id.regBtn, RegisterActivity.class, "注册");

        type(reg, R.id.mobileText, "13900000001");
        click(reg, R.id.validSendBtn);
        waitToast("发送验证码成功");
        // codeFor reads the code the server recorded for this mobile, in place of the SMS a user
        // would read.
        type(reg, R.id.validText, UserRoutes.codeFor("13900000001"));
        type(reg, R.id.passwdText, "abcdef");
        type(reg, R.id.nameText, "新 同学");
        click(reg, R.id.sendBtn);
        waitToast("注册成功，请登录");
        assertTrue(reg.isFinishing());
        // The nickname reaches the stored account unchanged, space included, and after signing in
        // the local user shows the same name.
        assertEquals("新 同学", UserRoutes.account("13900000001").get("name").getAsString());

        screens.signIn(host, "13900000001", "abcdef");
        assertEquals("新 同学", UserDataMan.getUserDataMan().getUser().getNickname());
    }

    @Test
    public void changePasswordThenSignIn() {
        UpdatePwdActivity pwd = fromLogin(R.id.forgetBtn, UpdatePwdActivity.class, "修改密码");

        type(pwd, R.id.mobileText, "13800000002");
        click(pwd, R.id.validSendBtn);
        waitToast("发送验证码成功");
        type(pwd, R.id.validText, UserRoutes.codeFor("13800000002"));
        type(pwd, R.id.passwdText, "newpass2");
        click(pwd, R.id.sendBtn);
        waitToast("修改成功");
        assertTrue(pwd.isFinishing());

        screens.signIn(host, "13800000002", "newpass2");
        // The same openId as before shows that the password changed on the existing account.
        assertEquals("tata:10002", UserDataMan.getUserDataMan().getUser().getOpenId());
    }

    @Test
    public void editNicknameAndAvatar() throws Exception {
        screens.signIn(host, "13800000003", "secret3");
        UserForwardHelper.toUserEditActivity(host);
        final UserEditActivity edit = screens.open(UserEditActivity.class, next(host));
        assertEquals("Lily", ((TextView) edit.findViewById(R.id.content)).getText().toString());

        click(edit, R.id.addBookImage);
        findText((ViewGroup) edit.findViewById(R.id.lv_choose_image), "拍照").performClick();
        Intent camera = next(edit);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera app runs, so the test itself writes a 40×40 PNG to edit.image, the file whose
        // bytes are compared with the upload below.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(edit.image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A RESULT_OK for the capture makes the screen start a crop intent; a RESULT_OK for the
        // crop, with an empty intent, leads to imgUrl being set.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = next(edit);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Wait.until(() -> edit.imgUrl != null);
        // Downloading imgUrl must give back exactly the bytes of edit.image, so the file was
        // uploaded unchanged.
        assertArrayEquals(java.nio.file.Files.readAllBytes(edit.image.toPath()), read(edit.imgUrl));

        type(edit, R.id.content, "莉莉");
        click(edit, R.id.submitBtn);
        waitToast("修改成功");
        assertTrue(edit.isFinishing());
        User user = UserDataMan.getUserDataMan().getUser();
        assertEquals("莉莉", user.getNickname());
        assertEquals(edit.imgUrl, user.getHeadImgUrl());
    }

    @Test
    public void otherSignInsAreNotAvailable() {
        LoginActivity login = screens.openLogin(host);
        // QQ, Weibo and WeChat sign-in each end in a toast, and none of them stores a user.
        click(login, R.id.qqBtn);
        waitToast("请安装qq再登陆");
        click(login, R.id.weiboBtn);
        waitToast("请安装新浪微博客户端以后，再使用新浪微博登录");
        click(login, R.id.weixinBtn);
        waitToast("请安装微信再登录");
        assertNull(UserDataMan.getUserDataMan().getUser());
    }

    @Test
    public void inputRules() {
        LoginActivity login = screens.openLogin(host);
        // Each click stops at the first failing check, so each step fixes one thing at a time; on
        // the password screen the order is mobile format, password length, code, then the server's
        // answer.
        click(login, R.id.sendBtn);
        waitToast("用户名和 密码不能为空!");
        type(login, R.id.mobileText, "13800000001");
        type(login, R.id.passwdText, "wrong1");
        click(login, R.id.sendBtn);
        waitToast("手机号或密码错误");
        assertNull(UserDataMan.getUserDataMan().getUser());

        UpdatePwdActivity pwd = screens.open(UpdatePwdActivity.class, new Intent(host, UpdatePwdActivity.class));
        type(pwd, R.id.mobileText, "1380000");
        click(pwd, R.id.sendBtn);
        waitToast("请输入正确的手机号码!");
        type(pwd, R.id.mobileText, "13800000009");
        type(pwd, R.id.passwdText, "12345");
        click(pwd, R.id.sendBtn);
        waitToast("密码必须大于等于6位!");
        type(pwd, R.id.passwdText, "123456");
        // A three-digit code gets the same toast as an empty one; the four-digit code below passes
        // and reaches the server, which rejects the unregistered mobile.
        type(pwd, R.id.validText, "123");
        click(pwd, R.id.sendBtn);
        waitToast("验证码不能为空!");
        type(pwd, R.id.validText, "1234");
        click(pwd, R.id.sendBtn);
        waitToast("该手机号未注册");

        RegisterActivity reg = screens.open(RegisterActivity.class, new Intent(host, RegisterActivity.class));
        type(reg, R.id.mobileText, "13900000002");
        type(reg, R.id.validText, "0000");
        type(reg, R.id.passwdText, "123456");
        // Register checks the nickname before sending; once it is filled in, the server rejects
        // the code 0000.
        click(reg, R.id.sendBtn);
        waitToast("请填写昵称");
        type(reg, R.id.nameText, "某人");
        click(reg, R.id.sendBtn);
        waitToast("验证码错误");

        // offline the screen says so and stays usable
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection, while the
        // password screen still holds the valid fields typed above.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(pwd, R.id.sendBtn);
        waitToast("修改密码失败");
        // isSubmited is back at false after the failure, so the button can submit again.
        assertFalse(pwd.isSubmited);
    }

    @Test
    public void codeCooldownIsSharedByBothScreens() {
        UpdatePwdActivity pwd = screens.open(UpdatePwdActivity.class, new Intent(host, UpdatePwdActivity.class));
        type(pwd, R.id.mobileText, "13800000003");
        click(pwd, R.id.validSendBtn);
        waitToast("发送验证码成功");
        final Button send = (Button) pwd.findViewById(R.id.validSendBtn);
        // The button counts down after a send; both 60 and 59 are accepted because a second may
        // pass before the check.
        Wait.until(() -> send.getText().toString().matches("(60|59) 秒"));
        click(pwd, R.id.validSendBtn);
        waitToast("如果没收到，请稍等");

        RegisterActivity reg = screens.open(RegisterActivity.class, new Intent(host, RegisterActivity.class));
        type(reg, R.id.mobileText, "13900000003");
        click(reg, R.id.validSendBtn);
        assertEquals("如果没收到，请稍等", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No code is recorded for the new mobile, so the refused send never reached the server.
        assertNull(UserRoutes.codeFor("13900000003"));

        // Moving the shared send time 61 s back puts it past the 60 s countdown, so the next send
        // goes through and lastSendTime advances, which is what the test waits for.
        RegisterActivity.lastSendTime -= 61000;
        final long before = RegisterActivity.lastSendTime;
        click(reg, R.id.validSendBtn);
        Wait.until(() -> RegisterActivity.lastSendTime > before);
        assertNotNull(UserRoutes.codeFor("13900000003"));
    }


    /**
     * Reads the whole body at the URL into memory; the loop ends when read returns -1 at the end
     * of the stream.
     */
    static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
