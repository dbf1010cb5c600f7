package stubserver;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Users (one per TV id), their login tokens and roles, and the exercise logs they report:
 * the user-center login/exit and the fitness calls that read or write a user's data.
 */
final class Accounts {
	static final String APP_CODE = "fitness";

	static final class User {
		int id;
		String token;
		final Set<String> roles = new HashSet<String>();
	}

	static final class Log {
		String userId;
		String roleId;
		int courseId;
		int stageId;
		int stageSite;
		int minutes;
		LocalDate day;
	}

	private final Catalogue catalogue;
	private final Map<String, User> byTv = new HashMap<String, User>();
	private final Map<String, User> byId = new HashMap<String, User>();
	private final List<Log> logs = new ArrayList<Log>();
	private final SecureRandom random = new SecureRandom();
	LocalDate day; // the day logs are kept under; null is today

	Accounts(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	synchronized User userFor(String tvId) {
		User u = byTv.get(tvId);
		if (u == null) {
			u = new User();
			u.id = 1000 + byTv.size() + 1;
			byTv.put(tvId, u);
			byId.put(String.valueOf(u.id), u);
		}
		return u;
	}

	synchronized User user(String id) {
		return byId.get(id);
	}

	synchronized Object login(Map<String, String> p) {
		String tv = p.get("TVId");
		if (tv == null || tv.isEmpty() || !APP_CODE.equals(p.get("AppCode"))) {
			return StubServer.result(StubServer.ERROR);
		}
		User u = userFor(tv);
		u.token = new BigInteger(128, random).toString(16);
		Map<String, Object> r = StubServer.result(StubServer.OK);
		r.put("userToken", u.token);
		r.put("user", StubServer.map("id", u.id));
		Map<String, Object> address = StubServer.map("businessServiceBaseUrl", "http://fitness.service.example/fitness/");
		address.put("updateServiceUrl", "http://ucenter.example/usercenter/");
		address.put("resourceServiceBaseUrl", "http://update.service.example/");
		r.put("serviceAddress", address);
		return r;
	}

	synchronized Object exit(Map<String, String> p) {
		User u = byId.get(p.get("UserId"));
		if (u == null || u.token == null || !u.token.equals(p.get("UserToken"))) {
			return StubServer.result(StubServer.ERROR);
		}
		u.token = null;
		return StubServer.result(StubServer.OK);
	}

	synchronized Object insertUser(Map<String, String> p) {
		User u = byId.get(p.get("userId"));
		String role = p.get("roleId");
		if (u == null || role == null || role.isEmpty()) {
			return StubServer.result(StubServer.ERROR);
		}
		u.roles.add(role);
		return StubServer.result(StubServer.OK);
	}

	// the stage must belong to the course's plan
	synchronized Object saveUserLog(Map<String, String> p) {
		Catalogue.Course course = catalogue.course(Integer.parseInt(p.get("courseId")));
		Catalogue.Stage stage = catalogue.stage(Integer.parseInt(p.get("stageId")));
		String role = p.get("roleId");
		if (byId.get(p.get("userId")) == null || role == null || role.isEmpty() || course == null || stage == null
				|| stage.planId != course.planId) {
			return StubServer.result(StubServer.ERROR);
		}
		Log log = new Log();
		log.userId = p.get("userId");
		log.roleId = role;
		log.courseId = course.id;
		log.stageId = stage.id;
		log.stageSite = Integer.parseInt(p.get("stageSite"));
		log.minutes = Integer.parseInt(p.get("exerciseLength"));
		log.day = day != null ? day : LocalDate.now();
		logs.add(log);
		return StubServer.result(StubServer.OK);
	}

	private List<Log> logsOf(Map<String, String> p) {
		List<Log> list = new ArrayList<Log>();
		for (Log log : logs) {
			if (log.userId.equals(p.get("userId")) && log.roleId.equals(p.get("roleId"))) {
				list.add(log);
			}
		}
		return list;
	}

	synchronized Object newestUserLog(Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		for (Log log : logsOf(p)) {
			Map<String, Object> m = StubServer.map("courseId", log.courseId);
			m.put("courseName", catalogue.course(log.courseId).courseName);
			m.put("stageId", log.stageId);
			m.put("excLength", log.minutes);
			list.add(0, m);
		}
		if (list.isEmpty()) {
			return StubServer.result(StubServer.NO_RECORD);
		}
		Map<String, Object> r = StubServer.result(StubServer.OK);
		r.put("userLogs", list);
		return r;
	}

	// monthStr yyyyMM: one entry per day of that month with a log
	synchronized Object planLogs(Map<String, String> p) {
		String month = p.get("monthStr");
		if (month == null || !month.matches("\\d{6}")) {
			return StubServer.result(StubServer.ERROR);
		}
		int year = Integer.parseInt(month.substring(0, 4));
		int monthValue = Integer.parseInt(month.substring(4));
		TreeSet<LocalDate> days = new TreeSet<LocalDate>();
		for (Log log : logsOf(p)) {
			if (log.day.getYear() == year && log.day.getMonthValue() == monthValue) {
				days.add(log.day);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (LocalDate d : days) {
			list.add(StubServer.map("studyDate", d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth()));
		}
		Map<String, Object> r = StubServer.result(StubServer.OK);
		r.put("planLogs", list);
		return r;
	}

	// the level of each course is its latest log: its stage and the day count in that stage
	synchronized Object userInfo(Map<String, String> p) {
		Map<Integer, Log> latest = new TreeMap<Integer, Log>();
		for (Log log : logsOf(p)) {
			latest.put(log.courseId, log);
		}
		if (latest.isEmpty()) {
			return StubServer.result(StubServer.NO_RECORD);
		}
		List<Object> levels = new ArrayList<Object>();
		for (Log log : latest.values()) {
			Map<String, Object> m = StubServer.map("userId", log.userId);
			m.put("roleId", log.roleId);
			m.put("courseId", log.courseId);
			m.put("stageSite", log.stageSite);
			m.put("fstage", Catalogue.stageJson(catalogue.stage(log.stageId)));
			levels.add(m);
		}
		Map<String, Object> r = StubServer.result(StubServer.OK);
		r.put("userInfo", StubServer.map("fitnessLevels", levels));
		return r;
	}
}
