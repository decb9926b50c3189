package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.Headers;

/**
 * Camera cloud of the HTTP stand-in (not the real service), at
 * http://cloud.example:9090/service/UserAccount/: accounts (e-mail, password, message notice) and
 * their cameras, from stubs/data/camera_cloud.txt. Each reply line is an XML document of its own.
 * <ul>
 * <li>login.php?userName=&amp;passwd=: &lt;result&gt;&lt;loginRetValue&gt; 0 (with the session cookie
 * SESSIONID, then one line &lt;device&gt;&lt;deviceName/&gt;&lt;deviceUID/&gt;&lt;devicePwd/&gt;&lt;/device&gt; per
 * camera of the account) or -1;</li>
 * <li>resetPasswd.php?email=: RetValue 0 (the password is mailed, see {@link #mail}) or -1;</li>
 * <li>with the session cookie of a login: editPasswd.php?userName=&amp;oldPasswd=&amp;newPasswd=
 * (editPwdRetValue 0, -1 not that account's session, -2 wrong old password);
 * msgNotice.php?notice= (noticeRetValue 0, -1 not 0 to 3); deviceEdit.php?cmd=insert|update|delete
 * &amp;deviceUID=&amp;deviceName=&amp;devicePwd= (insertRetValue, updateRetValue, deleteRetValue: 0, or -1
 * for a camera the account already has (insert) or has not (update, delete)).</li>
 * </ul>
 * Without a valid session every one of these answers -1.
 */
public class HttpStandInCameraCloud {

	public static final String COOKIE = "SESSIONID";

	private static class Account {
		String password;
		int notice;
		/** uid -> {name, password} */
		final Map<String, String[]> cameras = new LinkedHashMap<String, String[]>();
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

	/** session id -> e-mail */
	private final Map<String, String> sessions = new HashMap<String, String>();

	/** e-mail -> the last password mail sent there */
	private final Map<String, String> mails = new HashMap<String, String>();

	synchronized void load(List<String> lines) {
		accounts.clear();
		sessions.clear();
		mails.clear();
		for (String line : lines) {
			String[] f = line.split("\\s+", 5);
			if (f[0].equals("account")) {
				Account account = new Account();
				account.password = f[2];
				account.notice = Integer.parseInt(f[3]);
				accounts.put(f[1], account);
			} else if (f[0].equals("camera")) {
				accounts.get(f[1]).cameras.put(f[2], new String[] { f[4], f[3] });
			}
		}
	}

	/** The reply to UserAccount/&lt;name&gt;, or null for a name it does not serve. */
	synchronized String answer(String name, Map<String, String> p, Headers request, Headers response) {
		if (name.equals("login.php")) {
			Account account = accounts.get(p.get("userName"));
			if (account == null || !account.password.equals(p.get("passwd"))) {
				return result("loginRetValue", -1);
			}
			String session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, p.get("userName"));
			response.add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
			StringBuilder reply = new StringBuilder(result("loginRetValue", 0));
			for (Map.Entry<String, String[]> camera : account.cameras.entrySet()) {
				reply.append("<device><deviceName>").append(xml(camera.getValue()[0])).append("</deviceName><deviceUID>")
						.append(xml(camera.getKey())).append("</deviceUID><devicePwd>").append(xml(camera.getValue()[1]))
						.append("</devicePwd></device>\n");
			}
			return reply.toString();
		} else if (name.equals("resetPasswd.php")) {
			Account account = accounts.get(p.get("email"));
			if (account == null) {
				return result("RetValue", -1);
			}
			mails.put(p.get("email"), "Your camera cloud password: " + account.password);
			return result("RetValue", 0);
		}
		String email = sessions.get(session(request));
		Account account = email == null ? null : accounts.get(email);
		if (name.equals("editPasswd.php")) {
			if (account == null || !email.equals(p.get("userName"))) {
				return result("editPwdRetValue", -1);
			}
			if (!account.password.equals(p.get("oldPasswd"))) {
				return result("editPwdRetValue", -2);
			}
			account.password = p.get("newPasswd");
			return result("editPwdRetValue", 0);
		} else if (name.equals("msgNotice.php")) {
			if (account == null || !String.valueOf(p.get("notice")).matches("[0-3]")) {
				return result("noticeRetValue", -1);
			}
			account.notice = Integer.parseInt(p.get("notice"));
			return result("noticeRetValue", 0);
		} else if (name.equals("deviceEdit.php")) {
			String cmd = p.get("cmd");
			String uid = p.get("deviceUID");
			boolean has = account != null && account.cameras.containsKey(uid);
			if ("insert".equals(cmd) && account != null && !has || "update".equals(cmd) && has) {
				account.cameras.put(uid, new String[] { p.get("deviceName"), p.get("devicePwd") });
			} else if ("delete".equals(cmd) && has) {
				account.cameras.remove(uid);
			} else if ("insert".equals(cmd) || "update".equals(cmd) || "delete".equals(cmd)) {
				return result(cmd + "RetValue", -1);
			} else {
				return null;
			}
			return result(cmd + "RetValue", 0);
		}
		return null;
	}

	private static String session(Headers request) {
		List<String> headers = request.get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String cookie : header.split(";")) {
					if (cookie.trim().startsWith(COOKIE + "=")) {
						return cookie.trim().substring(COOKIE.length() + 1);
					}
				}
			}
		}
		return null;
	}

	private static String result(String tag, int value) {
		return "<result><" + tag + ">" + value + "</" + tag + "></result>\n";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public synchronized String password(String email) {
		return accounts.get(email).password;
	}

	public synchronized int notice(String email) {
		return accounts.get(email).notice;
	}

	/** The uids of the account's cameras, in the order they were added. */
	public synchronized List<String> cameras(String email) {
		return new ArrayList<String>(accounts.get(email).cameras.keySet());
	}

	/** The camera's {name, password} on the account, or null. */
	public synchronized String[] camera(String email, String uid) {
		return accounts.get(email).cameras.get(uid);
	}

	/** The last password mail sent to the address, or null. */
	public synchronized String mail(String email) {
		return mails.get(email);
	}
}
