/*
 * Posts the typed ID and password to the login path and reads the reply as kisa cipher text of
 * JSON. Only an xidedu.xmsg of "Ok" saves the user, copies the session cookies the server just set
 * into the preferences and closes the screen. Anything else leaves the screen open with a toast.
 */
package com.calronex.kbc_abookn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import org.json.JSONObject;

/**
 * Signs in with ID and password. A good login saves the user and the session cookie that the
 * server set, then closes the screen.
 */
public class loginActivity extends Activity {
	EditText userid, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		userid = findViewById(R.id.userid);
		password = findViewById(R.id.password);
		findViewById(R.id.loginbutton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				login(userid.getText().toString(), password.getText().toString());
			}
		});
	}

	/**
	 * The store is made once per process and then reused. AsyncHttpClient writes the reply's
	 * cookies into it, which is where the loop over the Set-Cookie headers finds them.
	 */
	void login(final String id, final String pass) {
		if (Xidstory_main.myCookieStoremain == null)
			Xidstory_main.myCookieStoremain = new PersistentCookieStore(getApplicationContext());
		RequestParams params = new RequestParams();
		params.put("userid", id);
		params.put("password", pass);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(Xidstory_main.myCookieStoremain);
		client.setTimeout(25000);
		client.post(Xidstory_main.MainURL(getApplicationContext(), "login"), params,
				new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				try {
					JSONObject one = new JSONObject(new kisa().sdecrypt(new String(binaryData)))
							.getJSONObject("xidedu");
					if (!one.getString("xmsg").equals("Ok")) {
						toast(getText(R.string.login_fail).toString());
						return;
					}
					XidPreference pref = new XidPreference(getApplicationContext());
					pref.put_main_value(id, pass, one.getString("xidname"), one.getString("did"),
							one.getString("studentgubun"), one.getString("deptname"),
							one.getString("mac_id"), one.getString("mac_name"));
					// Reloads the statics from what was just saved, so the other screens see the
					// new user at once.
					pref.get_main_value();
					for (Header h : headers) {
						if (!h.getName().equalsIgnoreCase("Set-Cookie"))
							continue;
						// Only the cookie name is taken from the header: "XIDSESSION=abc; Path=/"
						// gives "XIDSESSION", and the store's cookie of that name supplies the
						// value, domain and path.
						String name = h.getValue().split("=", 2)[0].trim();
						for (Cookie c : Xidstory_main.myCookieStoremain.getCookies())
							if (c.getName().equals(name))
								pref.put_cookie(c.getName(), c.getValue(), c.getDomain(), c.getPath());
					}
					finish();
				} catch (Exception e) {
					// Reached when the body is not cipher text, since sdecrypt then gives "" and
					// JSONObject rejects it, or when an expected field is absent.
					toast(getText(R.string.all_message1).toString());
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				toast(getText(R.string.all_message2).toString());
			}
		});
	}

	void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
