// Stand-in backend: system notices (bulletins of a centre), notices to one expert, and the user's language (see Backend).
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MessageApi {
	static void register(final Backend b) {
		// The centre's bulletins for a group ("3": experts), newest first, paged by "start"/"size".
		b.signed("common/message", "getBulletinList", (s, p) -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < b.table("bulletins").size(); i++) {
				JSONObject o = b.table("bulletins").getJSONObject(i);
				if (o.getString("centerId").equals(p.get("centerId")) && o.getString("groupId").equals(p.get("groupId"))) list.add(o);
			}
			JSONObject o = Backend.ret("0");
			o.put("bulletinList", AccountApi.page(newestFirst(list), p));
			return o;
		});
		// The notices of one kind ("personalAppr" audit results, "agentMsg" customer service) sent to "recvUser".
		b.signed("common/message", "getNoticeList", (s, p) -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < b.table("notices").size(); i++) {
				JSONObject o = b.table("notices").getJSONObject(i);
				if (o.getString("userId").equals(p.get("recvUser")) && o.getString("messageType").equals(p.get("messageType"))) list.add(o);
			}
			JSONObject o = Backend.ret("0");
			o.put("noticeList", AccountApi.page(newestFirst(list), p));
			return o;
		});
		// Keeps the account's language: "1" simplified Chinese, "2" traditional Chinese, "3" other.
		b.signed("common/language", "setUserLanguage", (s, p) -> {
			JSONObject acc = b.find("accounts", "exptId", p.get("accountId"));
			if (acc == null || p.get("language") == null) return Backend.ret("-1");
			acc.put("language", p.get("language"));
			return Backend.ret("0");
		});
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		list.sort((x, y) -> y.getString("sendTime").compareTo(x.getString("sendTime")));
		return list;
	}
}
