// Stand-in backend: a patient's record - readings, sugar control, rehabilitation log and medical records (see Backend).
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class RecordApi {
	static final String FILES = "stubs/files/";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	/** Target range of each kind of reading: 01 fasting, 02 after a meal, 03 bedtime (mmol/L), 04 HbA1c (%). */
	static final String[] OBJECTS = { "01", "02", "03", "04" };
	static final String[] GROUPS = { "g1", "g2", "g3", "hemoglobin" };
	static final double[][] TARGETS = { { 4.4, 7.0 }, { 4.4, 10.0 }, { 4.4, 8.0 }, { 4.0, 7.0 } };

	static void register(final Backend b) {
		readings(b);
		// The records' images (files of stubs/files/) are served like uploaded files.
		for (int i = 0; i < b.table("mediRecords").size(); i++) {
			JSONArray attach = b.table("mediRecords").getJSONObject(i).getJSONArray("attach");
			for (int j = 0; j < attach.size(); j++) {
				String file = attach.getJSONObject(j).getString("file");
				try {
					b.files.put("common/file/" + file, Files.readAllBytes(Paths.get(FILES, file)));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// Readings of one kind (lineType 1 glucose, 2 HbA1c) of the day "queryDay", or of the last
		// "countDay" days up to today.
		b.signed("linkMan/cureLog", "queryDetectLine", (s, p) -> {
			JSONArray points = new JSONArray();
			for (JSONObject r : readings(b, p.get("linkManId"), p)) {
				if (!r.getString("lineType").equals(p.get("lineType"))) continue;
				JSONObject event = new JSONObject();
				event.put("eventObject", r.getString("object"));
				event.put("eventValue", r.getString("value"));
				JSONObject point = new JSONObject();
				point.put("logType", "detect");
				point.put("time", r.getString("time"));
				point.put("eventList", new JSONArray(List.of(event)));
				points.add(point);
			}
			JSONObject o = Backend.ret("0");
			o.put("pointListSize", String.valueOf(points.size()));
			o.put("pointList", points);
			return o;
		});
		// Sugar control over the last "countDay" days: per group the max, min, average, count and the
		// count outside the group's target range. The score is the share of all readings on target
		// (0-100, rounded); 80 and up is "Good", 60 and up "Fair", below "Poor". No readings: -79.
		b.signed("linkMan/cureLog", "queryConclusion", (s, p) -> {
			List<JSONObject> rs = readings(b, p.get("linkManId"), p);
			if (rs.isEmpty()) return Backend.ret("-79");
			JSONObject o = Backend.ret("0");
			int total = 0, onTarget = 0;
			for (int g = 0; g < GROUPS.length; g++) {
				int count = 0, over = 0;
				double sum = 0, max = -1, min = Double.MAX_VALUE;
				String maxText = "", minText = "";
				for (JSONObject r : rs) {
					if (!OBJECTS[g].equals(r.getString("object"))) continue;
					double v = Double.parseDouble(r.getString("value"));
					count++;
					sum += v;
					if (v < TARGETS[g][0] || v > TARGETS[g][1]) over++;
					if (v > max) { max = v; maxText = r.getString("value"); }
					if (v < min) { min = v; minText = r.getString("value"); }
				}
				if (count == 0) continue;
				JSONObject group = new JSONObject();
				group.put("max", maxText);
				group.put("min", minText);
				group.put("avg", String.format(Locale.ROOT, "%.1f", sum / count));
				group.put("detectCount", String.valueOf(count));
				group.put("overtopCount", String.valueOf(over));
				o.put(GROUPS[g], group);
				total += count;
				onTarget += count - over;
			}
			int score = (int) Math.round(100.0 * onTarget / total);
			o.put("countDay", p.get("countDay"));
			o.put("conclusion", score >= 80 ? "Good" : score >= 60 ? "Fair" : "Poor");
			o.put("conclusionDesc", onTarget + " of " + total + " readings on target");
			o.put("conclusionScore", String.valueOf(score));
			return o;
		});
		// Everything logged on the day "queryDay", in time order: the readings and the diet, drug and
		// exercise logs.
		b.signed("linkMan/cureLog", "queryCureLogTimeLine", (s, p) -> {
			List<JSONObject> logs = new ArrayList<JSONObject>();
			for (JSONObject r : readings(b, p.get("linkManId"), p)) {
				JSONObject detect = new JSONObject();
				detect.put("detectTime", r.getString("time"));
				detect.put("dataSource", r.getString("dataSource"));
				detect.put("glucose", "1".equals(r.getString("lineType")) ? r.getString("value") : "0");
				detect.put("hemoglobinef", "2".equals(r.getString("lineType")) ? r.getString("value") : "0");
				JSONObject log = new JSONObject();
				log.put("logType", "detect");
				log.put("detectLog", detect);
				logs.add(log);
			}
			for (int i = 0; i < b.table("cureLogs").size(); i++) {
				JSONObject c = b.table("cureLogs").getJSONObject(i);
				String day = LocalDate.now().minusDays(c.getIntValue("day")).format(DAY);
				if (!c.getString("linkManId").equals(p.get("linkManId")) || !day.equals(p.get("queryDay"))) continue;
				String type = c.getString("logType");
				JSONObject entry = (JSONObject) c.getJSONObject(type + "Log").clone();
				entry.put("diet".equals(type) ? "eatTime" : "drug".equals(type) ? "medicineTime" : "sportTime", day + c.getString("time"));
				JSONObject log = new JSONObject();
				log.put("logType", type);
				log.put(type + "Log", entry);
				logs.add(log);
			}
			logs.sort((x, y) -> time(x).compareTo(time(y)));
			JSONObject o = Backend.ret("0");
			o.put("cureLogListSize", String.valueOf(logs.size()));
			o.put("cureLogList", new JSONArray(new ArrayList<Object>(logs)));
			return o;
		});
		b.signed("linkMan/mediRecord", "getMediRecordList", (s, p) -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < b.table("mediRecords").size(); i++) {
				JSONObject r = b.table("mediRecords").getJSONObject(i);
				if (r.getString("linkManId").equals(p.get("linkManId"))) list.add(r);
			}
			JSONObject o = Backend.ret("0");
			o.put("mediRecordListSize", String.valueOf(list.size()));
			o.put("mediRecordList", list);
			return o;
		});
		// A record's images, each at a path of this backend.
		b.signed("linkMan/mediRecord", "getMediRecordAttach", (s, p) -> {
			JSONObject r = b.find("mediRecords", "mediHistId", p.get("mediHistId"));
			JSONArray list = new JSONArray();
			for (int i = 0; r != null && i < r.getJSONArray("attach").size(); i++) {
				JSONObject a = r.getJSONArray("attach").getJSONObject(i);
				JSONObject attach = new JSONObject();
				attach.put("attachName", a.getString("attachName"));
				attach.put("attachPath", b.baseUrl() + Backend.PREFIX.substring(1) + "common/file/" + a.getString("file"));
				list.add(attach);
			}
			JSONObject o = Backend.ret("0");
			o.put("mediAttachSize", String.valueOf(list.size()));
			o.put("mediAttach", list);
			return o;
		});
	}

	/** Turns the seed's reading rules into readings relative to today, oldest first. */
	static void readings(Backend b) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < b.table("detectRules").size(); i++) {
			JSONObject rule = b.table("detectRules").getJSONObject(i);
			JSONArray values = rule.getJSONArray("values");
			for (int day = rule.getIntValue("from"), k = 0; day <= 90; day += rule.getIntValue("every"), k++) {
				JSONObject r = new JSONObject();
				for (String key : new String[] { "linkManId", "lineType", "object", "dataSource" }) r.put(key, rule.getString(key));
				r.put("time", LocalDate.now().minusDays(day).format(DAY) + rule.getString("time"));
				r.put("value", values.getString(k % values.size()));
				all.add(r);
			}
		}
		all.sort((x, y) -> x.getString("time").compareTo(y.getString("time")));
		b.table("readings").addAll(all);
	}

	/** The patient's readings of the day "queryDay", else of the last "countDay" days up to today. */
	static List<JSONObject> readings(Backend b, String linkManId, Map<String, String> p) {
		String today = LocalDate.now().format(DAY);
		String first = p.get("queryDay") != null ? p.get("queryDay")
				: LocalDate.now().minusDays(Integer.parseInt(p.getOrDefault("countDay", "1")) - 1).format(DAY);
		String last = p.get("queryDay") != null ? p.get("queryDay") : today;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < b.table("readings").size(); i++) {
			JSONObject r = b.table("readings").getJSONObject(i);
			String day = r.getString("time").substring(0, 8);
			if (r.getString("linkManId").equals(linkManId) && day.compareTo(first) >= 0 && day.compareTo(last) <= 0) list.add(r);
		}
		return list;
	}

	private static String time(JSONObject log) {
		JSONObject entry = log.getJSONObject(log.getString("logType") + "Log");
		for (String key : new String[] { "detectTime", "eatTime", "medicineTime", "sportTime" }) {
			if (entry.containsKey(key)) return entry.getString(key);
		}
		return "";
	}
}
