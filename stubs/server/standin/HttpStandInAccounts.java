package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Account API of the HTTP stand-in (not the real service), at http://cloud.example/account/. Its
 * users are the XMPP server's: each one's password, as the MD5 hash the API exchanges, is the file
 * {@link #STORE}/&lt;user&gt; that prosody's auth module (stubs/mod_auth_tcl_account.lua) reads and
 * writes; the users of stubs/data/accounts.txt are written there at each load. The security question
 * index and its answer and the device serials a user registered are the API's own records, from
 * accounts.txt; a user registered on the XMPP server has question 0 and no answer until one is set,
 * and then any old answer changes it. Each operation takes its fields
 * as a form body or a query and answers {"code":int,"msg":String}, 0 being ok:
 * login (username, passwd), getFlag (username; msg = question index), findPwd (username, qflag,
 * answer; msg = the stored hash), changePwd (username, passwd, newpasswd), changeQuestion
 * (username, qflag, answer, newqflag, newanswer), upload (username, mac, qrcode, deviceinfo; 407
 * for a serial it does not know). Other codes: 404 unknown user, 401 wrong password, 403 wrong
 * question or answer.
 */
public class HttpStandInAccounts {

	private static final List<String> OPERATIONS = Arrays.asList("login", "getFlag", "findPwd", "changePwd", "changeQuestion", "upload");

	/** The account store shared with the XMPP server, in prosody's data path. */
	private static final Path STORE = Paths.get("target", "prosody", "accounts");

	private static class User {
		int qflag;
		String answer;
		/** serial -> mac */
		final Map<String, String> serials = new TreeMap<String, String>();
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();

	private final Set<String> knownSerials = new HashSet<String>();

	synchronized void load(List<String> lines) throws IOException {
		users.clear();
		knownSerials.clear();
		for (String line : lines) {
			String[] f = line.split("\\s+", 5);
			if (f[0].equals("user")) {
				User user = new User();
				store(f[1], f[2]);
				user.qflag = Integer.parseInt(f[3]);
				user.answer = f[4];
				users.put(f[1], user);
			} else if (f[0].equals("serial")) {
				knownSerials.add(f[1]);
			}
		}
	}

	/** The reply to an operation, or null for a path that is none. */
	synchronized String answer(String operation, Map<String, String> p) throws IOException {
		if (!OPERATIONS.contains(operation)) {
			return null;
		}
		String name = p.get("username"), passwd = passwordHash(name);
		if (passwd == null) {
			return result(404, "unknown user");
		}
		User user = users.computeIfAbsent(name, k -> new User());
		if (operation.equals("login")) {
			return passwd.equals(p.get("passwd")) ? result(0, "ok") : result(401, "wrong password");
		} else if (operation.equals("getFlag")) {
			return result(0, String.valueOf(user.qflag));
		} else if (operation.equals("findPwd")) {
			return user.answer != null && isAnswer(user, p.get("qflag"), p.get("answer")) ? result(0, passwd) : result(403, "wrong answer");
		} else if (operation.equals("changePwd")) {
			if (!passwd.equals(p.get("passwd"))) {
				return result(401, "wrong password");
			}
			store(name, p.get("newpasswd"));
			return result(0, "ok");
		} else if (operation.equals("changeQuestion")) {
			if (user.answer != null && !isAnswer(user, p.get("qflag"), p.get("answer"))) {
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

	private static void store(String username, String passwd) throws IOException {
		Files.createDirectories(STORE);
		Files.write(STORE.resolve(username), (passwd + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** The user's password hash, or null for an unknown user. */
	private static String passwordHash(String username) throws IOException {
		Path file = username == null ? null : STORE.resolve(username);
		return file == null || !Files.isRegularFile(file) ? null : new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
	}

	/** The serials the user uploaded, each with the mac it came with. */
	public synchronized Map<String, String> serials(String username) {
		return new TreeMap<String, String>(users.get(username).serials);
	}
}
