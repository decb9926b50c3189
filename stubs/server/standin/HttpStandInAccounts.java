package standin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Account API of the HTTP stand-in (not the real service), at http://cloud.example/account/:
 * users with the MD5 hash of their password, a security question index and its answer, and the
 * device serials a user registered, from stubs/data/accounts.txt. Each operation takes its fields
 * as a form body or a query and answers {"code":int,"msg":String}, 0 being ok:
 * login (username, passwd), getFlag (username; msg = question index), findPwd (username, qflag,
 * answer; msg = the stored hash), changePwd (username, passwd, newpasswd), changeQuestion
 * (username, qflag, answer, newqflag, newanswer), upload (username, mac, qrcode, deviceinfo; 407
 * for a serial it does not know). Other codes: 404 unknown user, 401 wrong password, 403 wrong
 * question or answer.
 */
public class HttpStandInAccounts {

	private static final List<String> OPERATIONS = Arrays.asList("login", "getFlag", "findPwd", "changePwd", "changeQuestion", "upload");

	private static class User {
		String passwd;
		int qflag;
		String answer;
		/** serial -> mac */
		final Map<String, String> serials = new TreeMap<String, String>();
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();

	private final Set<String> knownSerials = new HashSet<String>();

	synchronized void load(List<String> lines) {
		users.clear();
		knownSerials.clear();
		for (String line : lines) {
			String[] f = line.split("\\s+", 5);
			if (f[0].equals("user")) {
				User user = new User();
				user.passwd = f[2];
				user.qflag = Integer.parseInt(f[3]);
				user.answer = f[4];
				users.put(f[1], user);
			} else if (f[0].equals("serial")) {
				knownSerials.add(f[1]);
			}
		}
	}

	/** The reply to an operation, or null for a path that is none. */
	synchronized String answer(String operation, Map<String, String> p) {
		if (!OPERATIONS.contains(operation)) {
			return null;
		}
		User user = users.get(p.get("username"));
		if (user == null) {
			return result(404, "unknown user");
		}
		if (operation.equals("login")) {
			return user.passwd.equals(p.get("passwd")) ? result(0, "ok") : result(401, "wrong password");
		} else if (operation.equals("getFlag")) {
			return result(0, String.valueOf(user.qflag));
		} else if (operation.equals("findPwd")) {
			return isAnswer(user, p.get("qflag"), p.get("answer")) ? result(0, user.passwd) : result(403, "wrong answer");
		} else if (operation.equals("changePwd")) {
			if (!user.passwd.equals(p.get("passwd"))) {
				return result(401, "wrong password");
			}
			user.passwd = p.get("newpasswd");
			return result(0, "ok");
		} else if (operation.equals("changeQuestion")) {
			if (!isAnswer(user, p.get("qflag"), p.get("answer"))) {
				return result(403, "wrong answer");
			}
			user.qflag = Integer.parseInt(p.get("newqflag"));
			user.answer = p.get("newanswer");
			return result(0, "ok");
		}
		if (!knownSerials.contains(p.get("qrcode"))) {
			return result(407, "unknown serial");
		}
		user.serials.put(p.get("qrcode"), p.get("mac"));
		return result(0, "ok");
	}

	private static boolean isAnswer(User user, String qflag, String answer) {
		return String.valueOf(user.qflag).equals(qflag) && user.answer.equals(answer);
	}

	private static String result(int code, String msg) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", code);
		result.put("msg", msg);
		return HttpStandIn.GSON.toJson(result);
	}

	/** The user's password hash, or null for an unknown user. */
	public synchronized String passwordHash(String username) {
		User user = users.get(username);
		return user == null ? null : user.passwd;
	}

	public synchronized int questionFlag(String username) {
		return users.get(username).qflag;
	}

	public synchronized String securityAnswer(String username) {
		return users.get(username).answer;
	}

	/** The serials the user uploaded, each with the mac it came with. */
	public synchronized Map<String, String> serials(String username) {
		return new TreeMap<String, String>(users.get(username).serials);
	}
}
