// Stand-in backend: the expert's account and patient list (see Backend).
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountApi {
	static void register(final Backend b) {
		// Log in: "accountName" is the mobile, "password" its MD5.
		b.api("expert/account", "verify", p -> {
			JSONObject acc = b.find("accounts", "mobile", p.get("accountName"));
			if (acc == null) return Backend.ret("-34");
			// Accounts made or reset through the app keep the MD5 it sent ("md5"); seeded ones a plain "password".
			String md5 = acc.containsKey("md5") ? acc.getString("md5") : Backend.md5(acc.getString("password"));
			if (!md5.equals(p.get("password"))) return Backend.ret("-36");
			if (!acc.getBooleanValue("approved")) return Backend.ret("-19");
			Backend.Session s = b.newSession(acc.getString("exptId"));
			JSONObject o = Backend.ret("0");
			o.put("sessionId", s.id);
			o.put("sessionToken", s.token);
			o.put("exptId", s.exptId);
			o.put("openIMAccount", acc.getString("openIMAccount"));
			o.put("openIMPwd", acc.getString("openIMPwd"));
			return o;
		});
		b.signed("expert/account", "getPersonalInfo", (s, p) -> {
			JSONObject o = Backend.ret("0");
			o.put("expert", b.find("experts", "exptId", s.exptId));
			return o;
		});
		// The expert's patients. A patient of expert X is handed over to expert Y while an accepted
		// request runs (TrusteeshipApi.running): trusteeFlag "01", notTubeExptId/Name the other expert
		// (Y for X, X for Y). relationFlag "00": all the session expert's patients, own and taken over;
		// "01": own ones handed over; "02": ones taken over. "searchString" keeps the names holding it.
		// Ordered by "orderArg" ("boundTime" or "age") and "order", from the 1-based row "start",
		// "size" rows (20 when not given); "total" counts them all.
		b.signed("expert/patient", "queryPatientList", (s, p) -> {
			String flag = p.getOrDefault("relationFlag", "00");
			String search = p.getOrDefault("searchString", "").toLowerCase();
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < b.table("patients").size(); i++) {
				JSONObject pt = (JSONObject) b.table("patients").getJSONObject(i).clone();
				JSONObject r = TrusteeshipApi.running(b, pt.getString("linkManId"));
				boolean own = s.exptId.equals(pt.getString("exptId"));
				boolean handed = r != null;
				boolean taken = handed && s.exptId.equals(r.getString("trusExptId"));
				String other = handed ? r.getString(own ? "trusExptId" : "reqtExptId") : "";
				pt.put("trusteeFlag", handed ? "01" : "00");
				pt.put("notTubeExptId", other);
				pt.put("notTubeExptName", handed ? b.find("experts", "exptId", other).getString("exptName") : "");
				boolean in = "01".equals(flag) ? own && handed : "02".equals(flag) ? taken : own || taken;
				if (in && String.valueOf(pt.getString("userName")).toLowerCase().contains(search)) list.add(pt);
			}
			// A higher age is an earlier birthday.
			final boolean age = "age".equals(p.get("orderArg"));
			final String key = age ? "birthday" : "boundTime";
			final int sign = ("desc".equals(p.get("order")) ? -1 : 1) * (age ? -1 : 1);
			list.sort((x, y) -> sign * String.valueOf(x.getString(key)).compareTo(String.valueOf(y.getString(key))));
			JSONObject o = Backend.ret("0");
			o.put("total", String.valueOf(list.size()));
			o.put("patients", page(list, p));
			return o;
		});
	}

	/** Rows from the 1-based "start", "size" of them (20 when not given). */
	static JSONArray page(List<JSONObject> list, Map<String, String> p) {
		int start = Math.max(1, Integer.parseInt(p.getOrDefault("start", "1")));
		int size = Integer.parseInt(p.getOrDefault("size", "20"));
		JSONArray a = new JSONArray();
		for (int i = start - 1; i < list.size() && i < start - 1 + size; i++) a.add(list.get(i));
		return a;
	}
}
