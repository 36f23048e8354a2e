package com.mp.fanpian.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.mp.fanpian.AppTestCase;
import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.find.FindMy;
import com.mp.fanpian.see.SelectCity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

/** The steps of this area's tests: the home screen, following the screens it opens, typing. */
abstract class MeTestCase extends AppTestCase {
	private final Map<Activity, ActivityController<? extends Activity>> opened = new HashMap<Activity, ActivityController<? extends Activity>>();

	protected ActivityController<IndexTab> home() {
		return Robolectric.buildActivity(IndexTab.class).setup();
	}

	/** Tab E, my page. */
	protected FindMy tabMy(IndexTab home) {
		home.findViewById(R.id.index_tab_my).performClick();
		return (FindMy) home.getCurrentActivity();
	}

	/** The screen that the app started last, opened with the app's intent. */
	protected Activity open(Class<? extends Activity> type) {
		Intent intent = shadowOf(context().getApplicationContext() instanceof android.app.Application
				? (android.app.Application) context().getApplicationContext() : null).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
		opened.put(c.get(), c);
		return c.get();
	}

	/** The screen now in the place of one that open() opened (a new one after a recreate). */
	protected Activity now(Activity a) {
		return opened.get(a).get();
	}

	/** The user comes back to a screen that open() opened. */
	protected void resume(Activity a) {
		opened.get(a).pause().resume();
	}

	/** Back on the home screen: it resumes. */
	protected void back(ActivityController<IndexTab> home) {
		home.pause().resume();
	}

	/** In the city picker that the app opened: search the city and pick it. */
	protected Activity pickCity(String name) throws Exception {
		Activity city = open(SelectCity.class);
		type(city, R.id.select_city_search_edit, name);
		ListView found = (ListView) city.findViewById(R.id.select_city_search_citylist);
		waitFor("the city", () -> found.getAdapter() != null && name.equals(found.getAdapter().getItem(0)));
		shadowOf(found).performItemClick(0);
		return city;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, 0);
	}

	/** The user whom the server sees in the app's session. */
	protected String sessionUser() throws Exception {
		return new JSONParser(context()).makeHttpRequest(CommonUtil.SERVER_IP + "home.php?mod=space&do=profile",
				"GET", new ArrayList<NameValuePair>()).getJSONObject("data").optString("username");
	}
}
