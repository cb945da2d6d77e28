package com.valsaria.account;

import com.valsaria.AppTest;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.view.R;

/** What the account tests share: the login screen's submit, and the session token the app keeps. */
abstract class AccountBase extends AppTest {

	/** Types the login and password on a new login screen and taps "登录". */
	protected void submit(String user, String password) {
		LoginActivity2 login = start(LoginActivity2.class);
		type(login, R.id.et_number, user);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_login);
	}

	protected String token() {
		return app().getSharedPreferences(LoginActivity2.SHARE_LOGIN_TAG, 0).getString("MAP_LOGIN_TOKEN", "");
	}
}
