/*
 * Tests the account screens under Robolectric: registration in steps (a phone and its SMS code
 * first, then a name, a password and an avatar), logout, login, password reset and avatar upload.
 * SMS codes are read straight from the backend's smscodes table. Picture picking and cropping are
 * completed by answering the app's startActivityForResult intents through Robolectric shadows.
 * Results are checked through toasts, the userinfo preferences, rows in the store and the avatar
 * image the server returns. jpeg builds solid-colour pictures, and assertColour allows for the
 * small colour shift JPEG causes.
 */
package com.mp.fanpian.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.PopupWindow;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.find.FindMy;
import com.mp.fanpian.set.SetFunctionActivity;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.userinfo.LossPass;
import com.mp.fanpian.userinfo.UploadPhotoActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.userinfo.RegisterStepOne;
import com.mp.fanpian.userinfo.RegisterThree;

/**
 * The account: register with a phone and its SMS code, log out, log in, reset a forgotten
 * password, set an avatar.
 */
public class AccountTest extends MeTestCase {

	@Test
	public void registerWithThePhoneAndThePrintedCodeLandsLoggedIn() throws Exception {
		// Two different colours let the final avatar show whether the server kept the cropped
		// picture or the picked one.
		byte[] picture = jpeg(Color.BLUE), cropped = jpeg(Color.GREEN);
		ActivityController<IndexTab> home = home();
		FindMy my = tabMy(home.get());
		my.findViewById(R.id.find_my_header_photo_layout).performClick();
		// The login screen opened from my page is expected to finish at once, with the
		// registration screen started next.
		Activity login = open(Login.class);
		assertTrue(login.isFinishing());
		RegisterStepOne one = (RegisterStepOne) open(RegisterStepOne.class);
		type(one, R.id.register_step_one_phone, "13900000009");
		one.findViewById(R.id.register_step_one_getcode).performClick();
		waitFor("the code", () -> "验证码已发送到手机 13900000009".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject sms = backend.store.find("smscodes", "phone", "13900000009");
		// Picks a code that differs from the one sent. If the sent code is "0000" it types "1111";
		// otherwise it types "0000".
		type(one, R.id.register_step_one_code, "0000".equals(sms.getString("code")) ? "1111" : "0000");
		one.findViewById(R.id.register_step_one_submit).performClick();
		// The code is checked without any wait: the toast is read right after the click.
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		type(one, R.id.register_step_one_code, sms.getString("code"));
		one.findViewById(R.id.register_step_one_submit).performClick();

		RegisterThree three = (RegisterThree) open(RegisterThree.class);
		settle();
		type(three, R.id.register_three_name, "新来的影迷");
		type(three, R.id.register_three_pass, "secret7");
		three.findViewById(R.id.register_three_image).performClick();
		// The popup's native_image entry starts an image pick for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.native_image).performClick();
		File picked = new File(context().getCacheDir(), "picked.jpg");
		// The picked picture is written to a cache file, and that file's Uri is returned as the
		// pick result.
		Files.write(picked.toPath(), picture);
		shadowOf(three).receiveResult(shadowOf(three).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// After the pick, the app starts a crop for a result. The test writes the cropped bytes
		// itself to the crop's EXTRA_OUTPUT path, then reports success.
		Intent crop = shadowOf(three).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
		shadowOf(three).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropped", true));
		// The chosen city is stored before submitting. The new user's stored city must match it.
		prefs("selectcity").edit().putString("city", "上海").putString("cityid", "45053").commit();
		three.findViewById(R.id.register_three_submit).performClick();
		waitFor("registered", () -> three.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		JSONObject user = backend.store.find("users", "username", "新来的影迷");
		assertEquals("13900000009 上海", user.getString("phone") + " " + user.getString("city"));
		assertEquals(user.getString("uid"), prefs("userinfo").getString("uid", ""));
		// Green is the cropped picture, so the served avatar must come from the crop.
		assertColour(Color.GREEN, avatar(user.getString("uid"), "middle").getPixel(5, 5));

		back(home);
		// Back on the home screen, my page must show the new name.
		waitFor("my name on my page", () -> shownText(home.get()).contains("新来的影迷"));
		assertEquals("新来的影迷", sessionUser());
	}

	@Test
	public void logOutInTheSettings() throws Exception {
		login("影迷小王", "wang123");
		ActivityController<IndexTab> home = home();
		FindMy my = tabMy(home.get());
		waitFor("my page", () -> shownText(home.get()).contains("影迷小王"));
		my.findViewById(R.id.find_my_header_set).performClick();
		SetFunctionActivity set = (SetFunctionActivity) open(SetFunctionActivity.class);
		assertTrue(shownText(set).contains("影迷小王"));
		set.findViewById(R.id.set_my_loginout).performClick();
		// The logout confirmation uses the same ok button id as the delete dialogs.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_list_detail_detele_ok).performClick();
		assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		// After logout, the stored uid reads back as the default empty string.
		assertEquals("", prefs("userinfo").getString("uid", ""));
		assertEquals("", sessionUser());
		back(home);
		assertTrue(shownText(home.get()).contains("登录/注册"));
	}

	@Test
	public void logInAgainFromMyPage() throws Exception {
		ActivityController<IndexTab> home = home();
		tabMy(home.get()).findViewById(R.id.find_my_header_photo_layout).performClick();
		open(Login.class);
		// The registration screen's login link leads back to a new login screen.
		open(RegisterStepOne.class).findViewById(R.id.register_step_one_login).performClick();
		Login login = (Login) open(Login.class);
		settle();
		login.findViewById(R.id.do_login).performClick();
		// Empty fields are refused at once, before any request is sent.
		assertEquals("用户名和密码都不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username, "影迷小王");
		type(login, R.id.login_userpass, "wrong");
		login.findViewById(R.id.do_login).performClick();
		// The login button being enabled again is the sign used here that the server's answer has
		// come back.
		waitFor("the refusal", () -> ((Button) login.findViewById(R.id.do_login)).isEnabled());
		// The toast must match the message the server gives for the same credentials, fetched
		// directly through loginAnswer.
		assertEquals(loginAnswer("影迷小王", "wrong").getString("message"), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_userpass, "wang123");
		login.findViewById(R.id.do_login).performClick();
		waitFor("logged in", () -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs("userinfo").getString("uid", ""));
		assertEquals("影迷小王", sessionUser());
		back(home);
		assertTrue(shownText(home.get()).contains("影迷小王"));
	}

	@Test
	public void resetAForgottenPasswordWithTheCodeSentToThePhone() throws Exception {
		// The login screen is built directly with the extra from = register.
		Login login = Robolectric.buildActivity(Login.class, new Intent().putExtra("from", "register")).setup().get();
		login.findViewById(R.id.login_getpass).performClick();
		LossPass loss = (LossPass) open(LossPass.class);
		type(loss, R.id.losspass_phone, "13800000002");
		loss.findViewById(R.id.losspass_getcode).performClick();
		waitFor("the code", () -> "验证码已发送到手机 13800000002".equals(ShadowToast.getTextOfLatestToast()));
		String code = backend.store.find("smscodes", "phone", "13800000002").getString("code");
		type(loss, R.id.losspass_code, code);
		type(loss, R.id.losspass_password, "newfilm8");
		loss.findViewById(R.id.losspass_submit).performClick();
		waitFor("the reset", () -> loss.isFinishing());
		assertEquals("密码已重置，用户名：胶片姑娘，请用新密码登录", ShadowToast.getTextOfLatestToast());
		// After the reset, the old password gets success "0".
		assertEquals("0", loginAnswer("胶片姑娘", "film456").getString("success"));
		type(login, R.id.login_username, "胶片姑娘");
		type(login, R.id.login_userpass, "newfilm8");
		login.findViewById(R.id.do_login).performClick();
		waitFor("logged in", () -> login.isFinishing());
		assertEquals("2", prefs("userinfo").getString("uid", ""));
	}

	@Test
	public void setAnAvatarFromTheAlbum() throws Exception {
		byte[] photo = jpeg(Color.RED);
		login("影迷小王", "wang123");
		ActivityController<IndexTab> home = home();
		tabMy(home.get()).findViewById(R.id.find_my_header_set).performClick();
		open(SetFunctionActivity.class).findViewById(R.id.set_my_layout).performClick();
		// peekNextStartedActivity leaves the intent in the queue, so open can still take it next.
		waitFor("the upload screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		UploadPhotoActivity upload = (UploadPhotoActivity) open(UploadPhotoActivity.class);
		settle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.native_image).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Opening this content Uri through the resolver returns the JPEG bytes, with a fresh
		// stream on each call.
		shadowOf(upload.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(photo));
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		waitFor("the upload", () -> upload.isFinishing());
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());

		// The 400 x 300 upload must come back square in both sizes and still red.
		for (String size : new String[] { "middle", "big" }) {
			Bitmap avatar = avatar("1", size);
			assertEquals(avatar.getWidth(), avatar.getHeight());
			assertColour(Color.RED, avatar.getPixel(10, 10));
		}
	}

	/* a 400 x 300 picture of one colour, as a JPEG */
	private static byte[] jpeg(int colour) {
		// eraseColor fills every pixel with the one colour, and the JPEG is written at quality
		// 100.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(colour);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		return jpeg.toByteArray();
	}

	/* JPEG shifts a colour a little */
	private static void assertColour(int expected, int actual) {
		// Adds up the absolute red, green and blue differences, and the sum must stay under 12.
		// Expected blue (0,0,255) against an actual (2,1,250) gives 8, which passes. On failure
		// the message shows the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected)
				- Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	/* the avatar that the server serves for the user */
	private Bitmap avatar(String uid, String size) throws Exception {
		// The image is fetched over HTTP from the URL CommonUtil builds, and it must be served as
		// image/jpeg.
		HttpURLConnection served = (HttpURLConnection) new URL(new CommonUtil(context()).getImageUrl(uid, size)).openConnection();
		assertEquals("image/jpeg", served.getContentType());
		return BitmapFactory.decodeStream(served.getInputStream());
	}

	@Test
	public void aCodeSentToOnePhoneDoesNotRegisterAnother() throws Exception {
		RegisterStepOne one = Robolectric.buildActivity(RegisterStepOne.class).setup().get();
		type(one, R.id.register_step_one_phone, "13900000009");
		one.findViewById(R.id.register_step_one_getcode).performClick();
		waitFor("the code", () -> "验证码已发送到手机 13900000009".equals(ShadowToast.getTextOfLatestToast()));
		// The phone is changed after the code was sent, and the code for the first phone is
		// entered. The submit must be refused, with no next screen started.
		type(one, R.id.register_step_one_phone, "13900000007");
		type(one, R.id.register_step_one_code, backend.store.find("smscodes", "phone", "13900000009").getString("code"));
		one.findViewById(R.id.register_step_one_submit).performClick();
		assertEquals("手机号码与获取验证码的号码不一致，请重新获取", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(one).getNextStartedActivity());
	}

	@Test
	public void aRegistrationLostOnTheNetworkCanBeSentAgain() throws Exception {
		// The third step is built directly, with the phone passed as an intent extra.
		RegisterThree three = Robolectric.buildActivity(RegisterThree.class, new Intent().putExtra("phone", "13900000008")).setup().get();
		settle();
		type(three, R.id.register_three_name, "新来的影迷");
		type(three, R.id.register_three_pass, "secret7");
		// The server is stopped before the submit. The button must come back with its text and
		// enabled state, so the registration can be sent again.
		int port = stopServer();
		TextView submit = (TextView) three.findViewById(R.id.register_three_submit);
		submit.performClick();
		waitFor("the failure", () -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("注册 true", submit.getText() + " " + submit.isEnabled());
		backend.start(port);
		// Before the resend, the store is given a register SMS record for the same phone.
		backend.store.insert("smscodes", null, new JSONObject().put("phone", "13900000008").put("purpose", "register"));
		submit.performClick();
		waitFor("registered", () -> three.isFinishing());
		assertEquals("13900000008", backend.store.find("users", "username", "新来的影迷").getString("phone"));
	}

	@Test
	public void takenPhonesAndNamesUnknownPhonesAndStaleCodesAreRefused() throws Exception {
		RegisterStepOne one = Robolectric.buildActivity(RegisterStepOne.class).setup().get();
		// A phone that is already registered gets no code.
		type(one, R.id.register_step_one_phone, "13800000001");
		one.findViewById(R.id.register_step_one_getcode).performClick();
		waitFor("the refusal", () -> "该手机号码已经注册过".equals(ShadowToast.getTextOfLatestToast()));
		RegisterThree three = Robolectric.buildActivity(RegisterThree.class, new Intent().putExtra("phone", "13900000008")).setup().get();
		settle();
		type(three, R.id.register_three_name, "影迷小王");
		type(three, R.id.register_three_pass, "secret7");
		// A name that is already taken is refused, and the submit button stays enabled.
		three.findViewById(R.id.register_three_submit).performClick();
		waitFor("the refusal", () -> "该用户已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(three.findViewById(R.id.register_three_submit).isEnabled());

		LossPass loss = Robolectric.buildActivity(LossPass.class).setup().get();
		// Resetting a password for a phone that is not registered is refused.
		type(loss, R.id.losspass_phone, "13900000008");
		loss.findViewById(R.id.losspass_getcode).performClick();
		waitFor("the refusal", () -> "该手机号码尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		type(loss, R.id.losspass_phone, "13800000003");
		loss.findViewById(R.id.losspass_getcode).performClick();
		waitFor("the code", () -> ShadowToast.getTextOfLatestToast().startsWith("验证码已发送"));
		JSONObject sms = backend.store.find("smscodes", "phone", "13800000003");
		// Moves the code's dateline 601 seconds into the past, so the code counts as stale.
		sms.put("dateline", String.valueOf(sms.getLong("dateline") - 601));
		type(loss, R.id.losspass_code, sms.getString("code"));
		type(loss, R.id.losspass_password, "newpass9");
		loss.findViewById(R.id.losspass_submit).performClick();
		waitFor("the refusal", () -> "验证码不正确或已过期".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused reset, the stored password is unchanged.
		assertEquals("li789", backend.store.find("users", "uid", "3").getString("password"));
	}

	/* what the server answers to a login, as the app posts it */
	private JSONObject loginAnswer(String name, String password) throws Exception {
		// Posts the username and password as form fields to the login path, as the app does, and
		// returns the "data" object of the reply.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", name));
		params.add(new BasicNameValuePair("password", password));
		return new JSONParser(context()).makeHttpRequest(CommonUtil.SERVER_IP + "member.php?mod=logging&action=login",
				"POST", params).getJSONObject("data");
	}
}
