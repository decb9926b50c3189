package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Account API of the HTTP stand-in (not the real service), at http://cloud.example/account/, and the
 * form of its forgotten-password page. Its users are the XMPP server's: each one is the file
 * {@link #STORE}/&lt;user&gt;, whose first line is the password as the MD5 hash the API exchanges,
 * which prosody's auth module (stubs/mod_auth_tcl_account.lua) reads and writes; the lines after it
 * are the API's own records: "question &lt;index&gt;", "answer &lt;text&gt;" and "serial &lt;serial&gt;
 * &lt;mac&gt;" for each device serial the user registered. A user name is folded to lower case, as
 * prosody does. The users of stubs/data/accounts.txt are written there at a load when absent, and
 * anew at a reset. A user registered on the XMPP server has question 0 and no answer until one is
 * set, and then any old answer changes it. Each operation takes its fields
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

	/** A user's file in the account store. */
	private static class User {
		String passwd;
		int qflag;
		String answer;
		/** serial -> mac */
		final Map<String, String> serials = new TreeMap<String, String>();
	}

	private final Set<String> knownSerials = new HashSet<String>();

	/** Writes each seed user that is absent, or each one anew; takes the serials an upload may register. */
	synchronized void load(List<String> lines, boolean anew) throws IOException {
		knownSerials.clear();
		for (String line : lines) {
			String[] f = line.split("\\s+", 5);
			if (f[0].equals("user") && (anew || read(f[1]) == null)) {
				User user = new User();
				user.passwd = f[2];
				user.qflag = Integer.parseInt(f[3]);
				user.answer = f[4];
				write(f[1], user);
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
		String name = p.get("username");
		User user = read(name);
		if (user == null) {
			return result(404, "unknown user");
		}
		String passwd = user.passwd;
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
			user.passwd = p.get("newpasswd");
		} else if (operation.equals("changeQuestion")) {
			if (user.answer != null && !isAnswer(user, p.get("qflag"), p.get("answer"))) {
				return result(403, "wrong answer");
			}
			user.qflag = Integer.parseInt(p.get("newqflag"));
			user.answer = p.get("newanswer");
		} else if (!knownSerials.contains(p.get("qrcode"))) {
			return result(407, "unknown serial");
		} else {
			user.serials.put(p.get("qrcode"), p.get("mac"));
		}
		write(name, user);
		return result(0, "ok");
	}

	/**
	 * The page that answers the forgotten-password page's form (username, qflag, answer, passwd,
	 * confirm): the answer to the user's question, as findPwd takes it, sets the new password.
	 */
	synchronized String findPasswordPage(Map<String, String> p) throws IOException {
		User user = read(p.get("username"));
		String text;
		if (user == null) {
			text = "There is no user of that name.";
		} else if (user.answer == null || !isAnswer(user, p.get("qflag"), p.get("answer"))) {
			text = "That is not the question or the answer you set.";
		} else if (!p.get("passwd").equals(p.get("confirm"))) {
			text = "The two passwords differ.";
		} else {
			user.passwd = md5(p.get("passwd"));
			write(p.get("username"), user);
			return page("Your password is changed: log in with the new one.", "");
		}
		return page(text, "<p><a href=\"findPwd.html\">Try again</a></p>");
	}

	private static String page(String text, String more) {
		return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>Find password</title></head>\n<body>\n<h1>Find password</h1>\n<p>"
				+ text + "</p>\n" + more + "</body>\n</html>\n";
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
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

	/** The user's file, as prosody names it. */
	private static Path file(String username) {
		return STORE.resolve(username.toLowerCase(Locale.ROOT));
	}

	private static void write(String username, User user) throws IOException {
		StringBuilder text = new StringBuilder(user.passwd).append("\nquestion ").append(user.qflag).append('\n');
		if (user.answer != null) {
			text.append("answer ").append(user.answer).append('\n');
		}
		for (Map.Entry<String, String> serial : user.serials.entrySet()) {
			text.append("serial ").append(serial.getKey()).append(' ').append(serial.getValue()).append('\n');
		}
		Files.createDirectories(STORE);
		Files.write(file(username), text.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The user's file, or null for an unknown user. */
	private static User read(String username) throws IOException {
		if (username == null || !Files.isRegularFile(file(username))) {
			return null;
		}
		List<String> lines = Files.readAllLines(file(username), StandardCharsets.UTF_8);
		User user = new User();
		user.passwd = lines.get(0).trim();
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.split(" ", 3);
			if (f[0].equals("question")) {
				user.qflag = Integer.parseInt(f[1]);
			} else if (f[0].equals("answer")) {
				user.answer = line.substring("answer ".length());
			} else if (f[0].equals("serial")) {
				user.serials.put(f[1], f[2]);
			}
		}
		return user;
	}

	/** The serials the user uploaded, each with the mac it came with. */
	public synchronized Map<String, String> serials(String username) throws IOException {
		return read(username).serials;
	}
}
