package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Categories, courses and plans read from stubs/data/catalogue.json; answers getCateCourse,
 * getCourseUpdate and getStudyPlan, and serves (update.service.example) the category images,
 * posters and course zips built from that data.
 */
final class Catalogue {
	static final int MAX_STEPS = 4;

	static final class Stage {
		int id;
		String stageName;
		int dayNum;
		int stageMins;
		transient int planId;
		transient int mark;
	}

	static final class Plan {
		int id;
		List<Stage> stages;
	}

	static final class Course {
		int id;
		String courseName;
		String courseDesc;
		int updateNum;
		int studyTime;
		int usePower;
		int planId;
		List<String> steps;
		transient int cateId;
	}

	static final class Cate {
		int id;
		String cateName;
		List<Course> courses = new ArrayList<Course>();
		List<Integer> courseIds = new ArrayList<Integer>(); // courses of other categories shown here
	}

	static final class Data {
		int[] frameMs;
		Map<String, List<String>> moves;
		List<Plan> plans;
		List<Cate> cates;
	}

	private final Data data;
	private final Map<Integer, Course> courses = new TreeMap<Integer, Course>();
	private final Map<Integer, Stage> stages = new TreeMap<Integer, Stage>();
	private final Set<Integer> recommended = new HashSet<Integer>();

	Catalogue(File json) throws IOException {
		data = Exchange.GSON.fromJson(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8), Data.class);
		for (Plan p : data.plans) {
			for (int i = 0; i < p.stages.size(); i++) {
				Stage s = p.stages.get(i);
				s.planId = p.id;
				s.mark = i + 1;
				stages.put(s.id, s);
			}
		}
		for (Cate c : data.cates) {
			for (Course course : c.courses) {
				course.cateId = c.id;
				courses.put(course.id, course);
			}
			recommended.addAll(c.courseIds);
		}
	}

	Course course(int id) {
		return courses.get(id);
	}

	Stage stage(int id) {
		return stages.get(id);
	}

	Map<String, Object> courseJson(Course c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.id);
		m.put("courseName", c.courseName);
		m.put("courseDesc", c.courseDesc);
		m.put("recomMark", recommended.contains(c.id) ? 1 : 0);
		m.put("updateNum", c.updateNum);
		m.put("studyTime", c.studyTime);
		m.put("usePower", c.usePower);
		m.put("planId", c.planId);
		m.put("cateId", c.cateId);
		m.put("imageUrl", "poster/" + c.id + ".png");
		m.put("zipUrl", "course/" + c.id + ".zip");
		return m;
	}

	static Map<String, Object> stageJson(Stage s) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", s.id);
		m.put("planId", String.valueOf(s.planId));
		m.put("stageName", s.stageName);
		m.put("stageMark", s.mark);
		m.put("dayNum", s.dayNum);
		m.put("stageMins", s.stageMins);
		return m;
	}

	Object cateCourse() {
		List<Object> cates = new ArrayList<Object>();
		for (Cate c : data.cates) {
			List<Object> list = new ArrayList<Object>();
			for (Course course : c.courses) {
				list.add(courseJson(course));
			}
			for (int id : c.courseIds) {
				list.add(courseJson(courses.get(id)));
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", c.id);
			m.put("cateName", c.cateName);
			m.put("cfile", StubServer.map("fileUrl", "cate/" + c.id + ".png"));
			m.put("fcourses", list);
			cates.add(m);
		}
		Map<String, Object> r = StubServer.result(StubServer.OK);
		r.put("fcates", cates);
		return r;
	}

	Object courseUpdate(Map<String, String> p) {
		Course c = courses.get(Integer.parseInt(p.get("courseId")));
		if (c == null) {
			return StubServer.result(StubServer.ERROR);
		}
		Map<String, Object> r = StubServer.result(StubServer.OK);
		r.put("course", courseJson(c));
		return r;
	}

	// planId is optional (the app sends none): all plans, or the one asked for
	Object studyPlan(Map<String, String> p) {
		String wanted = p.get("planId");
		List<Object> plans = new ArrayList<Object>();
		for (Plan plan : data.plans) {
			if (wanted == null || wanted.isEmpty() || Integer.parseInt(wanted) == plan.id) {
				List<Object> list = new ArrayList<Object>();
				for (Stage s : plan.stages) {
					list.add(stageJson(s));
				}
				plans.add(StubServer.map("fstages", list));
			}
		}
		if (plans.isEmpty()) {
			return StubServer.result(StubServer.ERROR);
		}
		Map<String, Object> r = StubServer.result(StubServer.OK);
		r.put("plans", plans);
		return r;
	}

	private static final Pattern FILE = Pattern.compile("/(cate|poster|course)/(\\d+)\\.(png|zip)");

	void file(Exchange x) throws IOException {
		Matcher m = FILE.matcher(x.path);
		if (!m.matches()) {
			return;
		}
		int id = Integer.parseInt(m.group(2));
		if (m.group(1).equals("cate") && m.group(3).equals("png")) {
			for (Cate c : data.cates) {
				if (c.id == id) {
					// two 364 px frames side by side, the highlighted one on the left
					x.bytes("image/png", image("png", 728, 426, color(id, 0.95f), color(id, 0.45f)));
				}
			}
			return;
		}
		Course c = courses.get(id);
		if (c == null) {
			return;
		}
		if (m.group(1).equals("poster") && m.group(3).equals("png")) {
			x.bytes("image/png", image("png", 240, 160, color(id * 3, 0.9f), color(id * 3, 0.7f)));
		} else if (m.group(1).equals("course") && m.group(3).equals("zip")) {
			x.bytes("application/zip", courseZip(c));
		}
	}

	/**
	 * One folder holding, per step N (1..4): N.txt in GBK (title line, then the text) and folder
	 * N/ with frames 0.jpg, 1.jpg, ... and config.txt (one frame duration in ms per line).
	 */
	private byte[] courseZip(Course c) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		String top = "course" + c.id + "/";
		Charset gbk = Charset.forName("GBK");
		for (int n = 1; n <= Math.min(MAX_STEPS, c.steps.size()); n++) {
			String move = c.steps.get(n - 1);
			StringBuilder text = new StringBuilder(move);
			for (String line : data.moves.get(move)) {
				text.append("\r\n").append(line);
			}
			put(zip, top + n + ".txt", text.append("\r\n").toString().getBytes(gbk));
			StringBuilder config = new StringBuilder();
			for (int f = 0; f < data.frameMs.length; f++) {
				put(zip, top + n + "/" + f + ".jpg", image("jpg", 96, 96, color(c.id + n * 7 + f, 0.9f), color(c.id + n * 7 + f, 0.6f)));
				config.append(data.frameMs[f]).append("\r\n");
			}
			put(zip, top + n + "/config.txt", config.toString().getBytes(StandardCharsets.US_ASCII));
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}

	static Color color(int seed, float brightness) {
		return Color.getHSBColor((seed * 0.137f) % 1f, 0.6f, brightness);
	}

	/** A w x h picture whose left and right halves are filled with the two colours. */
	static byte[] image(String format, int w, int h, Color left, Color right) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(left);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(right);
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
