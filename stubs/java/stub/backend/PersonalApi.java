// Stand-in backend: the expert's profile edits (kept pending beside the approved profile), phone
// rebinding with a texted code, and feedback (see Backend).
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class PersonalApi {
	/** The profile fields an expert may change; the change waits for review with stat "S0W". */
	static final String[] PROFILE = { "exptName", "sex", "birthday", "hospital", "departmentId", "skilled" };

	static void register(final Backend b) {
		// The profile as last edited: the pending one if there is one, else the approved one.
		b.signed("expert/account", "getLastPersonalInfo", (s, p) -> {
			JSONObject pending = b.find("pendingExperts", "exptId", s.exptId);
			JSONObject o = Backend.ret("0");
			o.put("expert", pending != null ? pending : b.find("experts", "exptId", s.exptId));
			return o;
		});
		// With "captcha": moves the account to the new "mobile" once the code sent to it matches.
		// Otherwise: the profile fields sent become the pending profile; the approved one stays.
		b.signed("expert/account", "accountEdit", (s, p) -> {
			JSONObject expert = b.find("experts", "exptId", s.exptId);
			if (p.containsKey("captcha")) {
				String check = RegisterApi.useCode(b, p);
				if (check != null) return Backend.ret(check);
				JSONObject acc = b.find("accounts", "exptId", s.exptId);
				acc.put("mobile", p.get("mobile"));
				acc.put("zone", p.get("zone"));
				expert.put("mobilePhone", p.get("mobile"));
				JSONObject pending = b.find("pendingExperts", "exptId", s.exptId);
				if (pending != null) pending.put("mobilePhone", p.get("mobile"));
				return Backend.ret("0");
			}
			JSONObject pending = b.find("pendingExperts", "exptId", s.exptId);
			if (pending == null) {
				pending = (JSONObject) expert.clone();
				b.table("pendingExperts").add(pending);
			}
			for (String f : PROFILE) {
				if (p.containsKey(f)) pending.put(f, p.get(f));
			}
			pending.put("stat", "S0W");
			pending.put("updateTime", new SimpleDateFormat("yyyyMMdd").format(new Date()));
			return Backend.ret("0");
		});
		b.signed("common/feedBack", "sendFeedBack", (s, p) -> {
			JSONObject f = new JSONObject();
			f.put("sendUser", p.get("sendUser"));
			f.put("content", p.get("content"));
			f.put("time", System.currentTimeMillis());
			b.table("feedbacks").add(f);
			return Backend.ret("0");
		});
	}
}
