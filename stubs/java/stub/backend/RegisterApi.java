// Stand-in backend: membership, SMS codes (the gateway's stand-in writes them to a log), centres,
// registration and password reset (see Backend).
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class RegisterApi {
	/** A code may be asked for once a minute per mobile and is good for five minutes. */
	static final long RESEND_MS = 60000L, VALID_MS = 300000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final Backend b) {
		b.api("common/account", "isMember", p -> {
			JSONObject o = Backend.ret("0");
			o.put("isMember", b.find("accounts", "mobile", p.get("mobile")) == null ? "0" : "1");
			return o;
		});
		// Makes a code and "sends" it: the SMS log (table "sms") takes the zone, mobile, code and time.
		b.api("common/captcha", "getCaptcha", p -> {
			String mobile = p.get("mobile"), zone = p.get("zone");
			if (mobile == null || !mobile.matches("[0-9]{6,15}") || zone == null || !zone.matches("[0-9]{1,4}")) {
				return Backend.ret("-1000");
			}
			JSONObject last = lastSms(b, mobile);
			if (last != null && System.currentTimeMillis() - last.getLongValue("sentAt") < RESEND_MS) return Backend.ret("-90");
			JSONObject sms = new JSONObject();
			sms.put("zone", zone);
			sms.put("mobile", mobile);
			sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
			sms.put("sentAt", System.currentTimeMillis());
			b.table("sms").add(sms);
			System.out.println("SMS to +" + zone + " " + mobile + ": code " + sms.getString("code"));
			return Backend.ret("0");
		});
		b.api("common/hospital", "getCenterInfoList", p -> {
			JSONObject o = Backend.ret("0");
			o.put("centerList", b.table("centers"));
			return o;
		});
		// A new expert under audit ("approved" false, stat "S0W"); the password is kept as the MD5 sent.
		b.api("expert/account", "accountRegist", p -> {
			String check = useCode(b, p);
			if (check != null) return Backend.ret(check);
			if (b.find("accounts", "mobile", p.get("mobile")) != null) return Backend.ret("-35"); // already registered
			String n = String.valueOf(1001 + b.table("experts").size());
			JSONObject acc = new JSONObject();
			acc.put("mobile", p.get("mobile"));
			acc.put("zone", p.get("zone"));
			acc.put("md5", p.get("password"));
			acc.put("exptId", "E" + n);
			acc.put("approved", false);
			acc.put("openIMAccount", "ex" + n);
			acc.put("openIMPwd", "im" + n);
			b.table("accounts").add(acc);
			JSONObject ex = new JSONObject();
			for (String k : new String[] { "engName", "identifyCard", "email", "intro", "expertLevel", "skilled", "areaId", "headimageUrl" }) ex.put(k, "");
			for (String k : new String[] { "exptName", "sex", "hospital", "centerId", "departmentId", "birthday" }) ex.put(k, p.get(k));
			ex.put("exptId", "E" + n);
			ex.put("mobilePhone", p.get("mobile"));
			ex.put("stat", "S0W");
			ex.put("registerTime", new SimpleDateFormat("yyyyMMdd").format(new Date()));
			ex.put("updateTime", ex.getString("registerTime"));
			b.table("experts").add(ex);
			return Backend.ret("0");
		});
		b.api("common/account", "reSetPassword", p -> {
			JSONObject acc = b.find("accounts", "mobile", p.get("mobile"));
			if (acc == null) return Backend.ret("-34");
			String check = useCode(b, p);
			if (check != null) return Backend.ret(check);
			acc.put("md5", p.get("password"));
			return Backend.ret("0");
		});
	}

	/** The code last sent to the mobile, as the SMS log holds it, or null. */
	public static String lastCode(Backend b, String mobile) {
		synchronized (b) {
			JSONObject sms = lastSms(b, mobile);
			return sms == null ? null : sms.getString("code");
		}
	}

	private static JSONObject lastSms(Backend b, String mobile) {
		JSONArray log = b.table("sms");
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.getJSONObject(i).getString("mobile").equals(mobile)) return log.getJSONObject(i);
		}
		return null;
	}

	/** Checks "captcha" against the last code sent to "mobile" in "zone": null if good (it is then
	 *  used up), "-56" if wrong, "-57" if expired. */
	static String useCode(Backend b, Map<String, String> p) {
		JSONObject sms = lastSms(b, p.get("mobile"));
		if (sms == null || sms.getBooleanValue("used") || !sms.getString("zone").equals(p.get("zone"))
				|| !sms.getString("code").equals(p.get("captcha"))) return "-56";
		if (System.currentTimeMillis() - sms.getLongValue("sentAt") > VALID_MS) return "-57";
		sms.put("used", true);
		return null;
	}
}
