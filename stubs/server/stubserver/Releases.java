package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * The app the server offers (version, sdk and APK bytes) and the splash resource pack:
 * upgradeAppCheck on ucenter.example, and on update.example the upgrade info, the APK (with
 * Range) and the pack, plain or "ptg" (4-byte header, then a zip4j-encrypted zip).
 */
final class Releases {
	static final int PTG_OFFSET = 5;
	static final String APK_DIR = "/resource/apk/";

	int versionCode = 1;
	String versionName = "1.0";
	int sdk = 1;
	byte[] apk = defaultApk(versionCode);
	boolean brokenApk;
	boolean ptg;
	private final byte[] splash = Catalogue.image("png", 320, 180, Catalogue.color(5, 0.8f), Catalogue.color(9, 0.8f));
	private final byte[] banner = Catalogue.image("png", 300, 80, Catalogue.color(2, 0.9f), Catalogue.color(2, 0.5f));

	// 4000 bytes: SegmentWorker counts progress as position / (length / 100)
	static byte[] defaultApk(int versionCode) {
		byte[] b = new byte[4000];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i * 31 + versionCode);
		}
		// Because they start with this text header rather than the zip signature, these bytes are
		// not a real APK, which is a zip archive, so a device's package installer would reject
		// them.
		byte[] head = ("stub apk " + versionCode).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(head, 0, b, 0, head.length);
		return b;
	}

	static String md5(byte[]... parts) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			for (byte[] part : parts) {
				digest.update(part);
			}
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	String apkPath() {
		return APK_DIR + "fitness-" + versionCode + ".apk";
	}

	String packSign() {
		return md5(splash, banner);
	}

	// an AppPackage when our versionName is newer than PackageVersion, none otherwise
	synchronized Object upgradeAppCheck(Exchange x) {
		Map<String, String> p = x.params;
		String current = p.get("PackageVersion");
		if (!"/usercenter/upgradeAppCheck".equals(x.path) || !Accounts.APP_CODE.equals(p.get("AppCode")) || current == null) {
			return StubServer.result(StubServer.ERROR);
		}
		Map<String, Object> adaptation = new LinkedHashMap<String, Object>();
		adaptation.put("id", versionCode);
		adaptation.put("appId", 1);
		adaptation.put("appPackageId", versionCode);
		adaptation.put("sdkPlatformId", 1);
		adaptation.put("resolution", Long.parseLong(p.get("Resolution")));
		if (compareVersions(versionName, current) > 0) {
			adaptation.put("appPackage", StubServer.map("file", apkPath()));
		}
		Map<String, Object> r = StubServer.result(StubServer.OK);
		r.put("appPackageAdaptation", adaptation);
		return r;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceFirst("\\D.*$", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static final Pattern UPDATE = Pattern.compile("/resource/(upgrade|layouting)/([^/]+)/?");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	synchronized void update(Exchange x) throws IOException {
		if (x.path.equals(apkPath())) {
			apk(x);
			return;
		}
		Matcher m = UPDATE.matcher(x.path);
		if (!m.matches()) {
			return;
		}
		if (m.group(1).equals("upgrade")) {
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("version", String.valueOf(versionCode));
			info.put("sdk", String.valueOf(sdk));
			info.put("url", "http://update.example" + apkPath());
			info.put("sign", md5(apk));
			x.json(info);
		} else if (packSign().equals(x.params.get("sign"))) {
			x.status(304, ""); // nothing new
		} else {
			x.bytes("application/octet-stream", ptg ? ptgPack(m.group(2)) : plainPack());
		}
	}

	private void apk(Exchange x) {
		byte[] b = apk;
		if (brokenApk) {
			b = apk.clone();
			b[b.length - 1] ^= 0x5a;
		}
		Matcher r = RANGE.matcher(String.valueOf(x.headers.get("range")));
		if (!r.matches()) {
			x.bytes("application/vnd.android.package-archive", b);
			return;
		}
		int start = Integer.parseInt(r.group(1));
		int end = r.group(2).isEmpty() ? b.length - 1 : Math.min(Integer.parseInt(r.group(2)), b.length - 1);
		if (start > end) {
			x.status(416, "");
			x.extra.put("Content-Range", "bytes */" + b.length);
			return;
		}
		x.bytes("application/vnd.android.package-archive", Arrays.copyOfRange(b, start, end + 1));
		x.status = 206;
		x.extra.put("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
	}

	private Map<String, byte[]> packFiles() {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("1.p", splash);
		files.put("o/eg.p", banner);
		files.put("sign", packSign().getBytes(StandardCharsets.US_ASCII));
		return files;
	}

	private byte[] plainPack() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (Map.Entry<String, byte[]> e : packFiles().entrySet()) {
			zip.putNextEntry(new ZipEntry(e.getKey()));
			zip.write(e.getValue());
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	// "ptg", the offset, then the zip encrypted with the key "<pkg>!<vary>" rotated by the offset
	private byte[] ptgPack(String key) throws IOException {
		int offset = PTG_OFFSET > key.length() ? PTG_OFFSET % key.length() : PTG_OFFSET;
		String password = key.substring(offset) + key.substring(0, offset);
		File tmp = File.createTempFile("pack", ".zip");
		tmp.delete();
		try {
			ZipFile zip = new ZipFile(tmp);
			for (Map.Entry<String, byte[]> e : packFiles().entrySet()) {
				ZipParameters params = new ZipParameters();
				params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
				params.setEncryptFiles(true);
				params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
				params.setPassword(password);
				params.setFileNameInZip(e.getKey());
				params.setSourceExternalStream(true);
				zip.addStream(new ByteArrayInputStream(e.getValue()), params);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write("ptg".getBytes(StandardCharsets.US_ASCII));
			out.write(PTG_OFFSET);
			out.write(Files.readAllBytes(tmp.toPath()));
			return out.toByteArray();
		} catch (ZipException e) {
			throw new IOException(e);
		} finally {
			tmp.delete();
		}
	}
}
