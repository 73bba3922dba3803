// Stand-in backend: photo upload, the doctor's advice to a patient and the expert's report templates (see Backend).
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ReportApi {
	static void register(final Backend b) {
		// One file in the multipart field "file"; it is served back at the "fileUrl" answered.
		b.api("common/upload", "uploadFile", p -> {
			if (p.get("file") == null) return Backend.ret("-1");
			JSONObject o = Backend.ret("0");
			o.put("fileUrl", b.baseUrl() + Backend.PREFIX.substring(1) + p.get("file"));
			return o;
		});
		// Stores the advice, with the photos of "adviceAttach" ([{attachName, attachPath}]), at the time of the call.
		b.signed("expert/suggest", "sendDoctorSuggests", (s, p) -> {
			if (b.find("patients", "linkManId", p.get("linkManId")) == null) return Backend.ret("-1");
			JSONObject a = new JSONObject();
			a.put("adviceId", "A" + (b.table("advice").size() + 1));
			a.put("exptId", s.exptId);
			a.put("linkManId", p.get("linkManId"));
			a.put("content", p.get("content"));
			a.put("adviceTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			a.put("attach", p.get("adviceAttach") == null ? new JSONArray() : JSON.parseArray(p.get("adviceAttach")));
			b.table("advice").add(a);
			return Backend.ret("0");
		});
		b.signed("linkMan/suggest", "getDoctorSuggestsWithAttach", (s, p) -> suggests(b, p, true));
		b.signed("linkMan/suggest", "getDoctorSuggests", (s, p) -> suggests(b, p, false));
		// The expert's templates ([{title, content, seq}]): a backup replaces the last one.
		b.signed("expert/suggest", "adviceTemplateAdd", (s, p) -> {
			JSONArray templates = JSON.parseArray(p.get("templateJson"));
			if (templates == null) return Backend.ret("-1");
			JSONObject t = b.find("adviceTemplates", "exptId", s.exptId);
			if (t == null) {
				t = new JSONObject();
				t.put("exptId", s.exptId);
				b.table("adviceTemplates").add(t);
			}
			t.put("templates", templates);
			return Backend.ret("0");
		});
		// "adviceTemplate" is "" while the expert has backed up none.
		b.signed("expert/suggest", "getAdviceTemplate", (s, p) -> {
			JSONObject t = b.find("adviceTemplates", "exptId", s.exptId);
			JSONObject o = Backend.ret("0");
			o.put("adviceTemplate", t == null || t.getJSONArray("templates").isEmpty() ? "" : t.getJSONArray("templates"));
			return o;
		});
	}

	/** The patient's advice by time, newest first unless "order" is "asc", one page of "start"/"size". */
	private static JSONObject suggests(Backend b, Map<String, String> p, boolean withAttach) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < b.table("advice").size(); i++) {
			JSONObject a = b.table("advice").getJSONObject(i);
			if (a.getString("linkManId").equals(p.get("linkManId"))) list.add(a);
		}
		list.sort((x, y) -> x.getString("adviceTime").compareTo(y.getString("adviceTime")));
		if (!"asc".equals(p.get("order"))) Collections.reverse(list);
		JSONArray page = new JSONArray();
		for (Object o : AccountApi.page(list, p)) {
			JSONObject a = (JSONObject) ((JSONObject) o).clone();
			JSONArray attach = a.getJSONArray("attach");
			a.remove("attach");
			if (withAttach) {
				a.put("attach", attach);
				a.put("attachSize", String.valueOf(attach.size()));
			}
			page.add(a);
		}
		JSONObject o = Backend.ret("0");
		o.put("suggestListSize", String.valueOf(page.size()));
		o.put("suggestList", page);
		return o;
	}
}
