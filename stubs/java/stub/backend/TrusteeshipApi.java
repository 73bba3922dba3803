// Stand-in backend: trusteeship (an expert hands patients to a colleague of the same centre for a
// time; the colleague approves or refuses), and the calls its screens need (see Backend).
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TrusteeshipApi {
	static void register(final Backend b) {
		// My requests (I hand patients over) and requests to me, by state, 10 rows from "start".
		b.signed("expert/trusteeship", "getTrusteeshipList", (s, p) -> list(b, s, p, "reqtExptId", "trusteeshipList"));
		b.signed("expert/takeOver", "getTakeOverList", (s, p) -> list(b, s, p, "trusExptId", "takeOverList"));
		// One request per patient of "linkManList" ([{"linkManId":..}]), to a colleague of my centre.
		b.signed("expert/trusteeship", "sendTrusteeship", (s, p) -> {
			JSONObject me = b.find("experts", "exptId", s.exptId), to = b.find("experts", "exptId", p.get("trusExptId"));
			if (to == null || to == me || !me.getString("centerId").equals(to.getString("centerId"))) return Backend.ret("-1");
			JSONArray ids = JSON.parseArray(p.get("linkManList"));
			for (int i = 0; i < ids.size(); i++) {
				JSONObject r = new JSONObject();
				r.put("reqtId", "R" + (1000 + b.table("trusteeships").size() + 1));
				r.put("reqtExptId", s.exptId);
				r.put("trusExptId", to.getString("exptId"));
				r.put("linkManId", ids.getJSONObject(i).getString("linkManId"));
				r.put("reqtTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
				r.put("trusBeginTime", p.get("trusBeginTime"));
				r.put("trusEndTime", p.get("trusEndTime"));
				r.put("apprRet", "");
				r.put("apprTime", "");
				b.table("trusteeships").add(r);
				message(b, to.getString("exptId"), "trusWait", r.getString("reqtId"));
			}
			return Backend.ret("0");
		});
		// The colleague decides a waiting request: "apprRet" 1 accepts, 0 refuses.
		b.signed("expert/trusteeship", "apprTrusteeship", (s, p) -> {
			JSONObject r = b.find("trusteeships", "reqtId", p.get("reqtId"));
			if (r == null || !s.exptId.equals(r.getString("trusExptId")) || !"01".equals(state(r))) return Backend.ret("-1");
			if (!"1".equals(p.get("apprRet")) && !"0".equals(p.get("apprRet"))) return Backend.ret("-1");
			r.put("apprRet", p.get("apprRet"));
			r.put("apprTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			message(b, r.getString("reqtExptId"), "1".equals(p.get("apprRet")) ? "trusPass" : "trusObjection", r.getString("reqtId"));
			return Backend.ret("0");
		});
		// The experts of a centre.
		b.signed("expert/trusteeship", "getTrusExptList", (s, p) -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < b.table("experts").size(); i++) {
				JSONObject e = b.table("experts").getJSONObject(i);
				if (!String.valueOf(p.get("centerId")).equals(e.getString("centerId"))) continue;
				JSONObject o = new JSONObject();
				o.put("exptId", e.getString("exptId"));
				o.put("exptName", e.getString("exptName"));
				JSONObject d = b.find("departments", "departmentId", e.getString("departmentId"));
				o.put("departmentName", d == null ? "" : d.getString("departmentName"));
				list.add(o);
			}
			JSONObject o = Backend.ret("0");
			o.put("trusExptList", list);
			return o;
		});
		// My patients in the short form, "size" rows from "start".
		b.signed("expert/patient", "getPatientList", (s, p) -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (int i = 0; i < b.table("patients").size(); i++) {
				JSONObject pt = b.table("patients").getJSONObject(i);
				if (s.exptId.equals(pt.getString("exptId"))) mine.add(linkMan(pt, new JSONObject()));
			}
			JSONObject o = Backend.ret("0");
			o.put("patientsSize", String.valueOf(mine.size()));
			o.put("patients", AccountApi.page(mine, p));
			return o;
		});
		// A patient's profile.
		b.signed("linkMan/account", "getPersonalInfo", (s, p) -> {
			JSONObject pt = b.find("patients", "linkManId", p.get("linkManId"));
			if (pt == null) return Backend.ret("-1");
			JSONObject info = new JSONObject();
			for (String k : Arrays.asList("linkManId", "userName", "sex", "birthday", "servLevel", "mobilePhone", "headImageUrl")) {
				info.put(k, pt.getString(k) == null ? "" : pt.getString(k));
			}
			JSONObject o = Backend.ret("0");
			o.put("linkManInfo", info);
			return o;
		});
		// Marks the new messages of a type (ids comma-joined) as read for the receiver.
		b.signed("common/message", "resetNewMessageCount", (s, p) -> {
			List<String> ids = Arrays.asList(String.valueOf(p.get("messageIds")).split(","));
			JSONArray msgs = b.table("newMessages");
			for (int i = msgs.size() - 1; i >= 0; i--) {
				JSONObject m = msgs.getJSONObject(i);
				if (s.exptId.equals(m.getString("recvUser")) && m.getString("messageType").equals(p.get("messageType")) && ids.contains(m.getString("messageId"))) msgs.remove(i);
			}
			return Backend.ret("0");
		});
	}

	/** The state of a request: 01 waiting, 02 accepted, 04 refused, 03 ended (its end date passed). */
	static String state(JSONObject r) {
		if ("0".equals(r.getString("apprRet"))) return "04";
		if (r.getString("trusEndTime").compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0) return "03";
		return "1".equals(r.getString("apprRet")) ? "02" : "01";
	}

	/** The patient's accepted request whose period has begun and not ended, or null. */
	static JSONObject running(Backend b, String linkManId) {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (int i = 0; i < b.table("trusteeships").size(); i++) {
			JSONObject r = b.table("trusteeships").getJSONObject(i);
			if (linkManId.equals(r.getString("linkManId")) && "02".equals(state(r)) && r.getString("trusBeginTime").compareTo(today) <= 0) return r;
		}
		return null;
	}

	/** The requests whose "side" field is the expert and whose state is "queryFlag", newest first. */
	private static JSONObject list(Backend b, Backend.Session s, Map<String, String> p, String side, String key) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < b.table("trusteeships").size(); i++) {
			JSONObject r = b.table("trusteeships").getJSONObject(i);
			if (!s.exptId.equals(r.getString(side)) || !state(r).equals(p.get("queryFlag"))) continue;
			JSONObject o = new JSONObject();
			for (String k : Arrays.asList("reqtId", "reqtExptId", "trusExptId", "reqtTime", "trusBeginTime", "trusEndTime", "apprTime")) o.put(k, r.getString(k));
			o.put("reqtExptName", b.find("experts", "exptId", r.getString("reqtExptId")).getString("exptName"));
			o.put("trusExptName", b.find("experts", "exptId", r.getString("trusExptId")).getString("exptName"));
			linkMan(b.find("patients", "linkManId", r.getString("linkManId")), o);
			rows.add(o);
		}
		rows.sort((x, y) -> y.getString("reqtTime").compareTo(x.getString("reqtTime")));
		Map<String, String> q = new HashMap<String, String>(p);
		q.putIfAbsent("size", "10");
		JSONArray page = AccountApi.page(rows, q);
		JSONObject o = Backend.ret("0");
		o.put(key, page);
		o.put(key + "Size", String.valueOf(page.size()));
		return o;
	}

	/** Puts the patient's short form (linkMan* fields) into the object. */
	private static JSONObject linkMan(JSONObject pt, JSONObject o) {
		o.put("linkManId", pt.getString("linkManId"));
		o.put("linkManUserName", pt.getString("userName"));
		o.put("linkManSex", pt.getString("sex"));
		o.put("linkManBirthday", pt.getString("birthday") == null ? "" : pt.getString("birthday"));
		return o;
	}

	private static void message(Backend b, String recvUser, String type, String id) {
		JSONObject m = new JSONObject();
		m.put("recvUser", recvUser);
		m.put("messageType", type);
		m.put("messageId", id);
		b.table("newMessages").add(m);
	}
}
