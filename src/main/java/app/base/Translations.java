package app.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Texts shown to the user, looked up by key in the table of the current language.
 * Each table is a UTF-8 resource app/base/translations/&lt;code&gt;.txt with one "key&lt;TAB&gt;text" a line
 * (keys may hold spaces and '=', so a tab ends the key; "#" starts a comment line; "\n" in a text is a
 * line break).
 * A key missing from a table falls back to the English text, then to the key itself.
 */
public final class Translations {

	public enum Language {
		EN("en"), DE("de"), ESP("es"), IT("it"), FR("fr"), AR("ar"), TR("tr"), SQ("sq"),
		HR("hr"), PT("pt"), AZ("az"), RU("ru"), FA("fa"), JA("ja"), ZH_CN("zh_cn"), UK("uk");

		private final String code;

		Language(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	private static final Map<Language, Map<String, String>> tables = new EnumMap<>(Language.class);
	private static volatile Language language = Language.EN;

	private Translations() {
	}

	public static void setLanguage(Language l) {
		language = l == null ? Language.EN : l;
	}

	public static Language getLanguage() {
		return language;
	}

	public static String translate(String key) {
		if (key == null) {
			return null;
		}
		String text = table(language).get(key);
		if (text == null && language != Language.EN) {
			text = table(Language.EN).get(key);
		}
		return text != null ? text : key;
	}

	public static String translateWithSpacing(String key, boolean spaceBefore, boolean spaceAfter) {
		String text = translate(key);
		return (spaceBefore ? " " : "") + text + (spaceAfter ? " " : "");
	}

	private static synchronized Map<String, String> table(Language l) {
		Map<String, String> t = tables.get(l);
		if (t == null) {
			t = load(l);
			tables.put(l, t);
		}
		return t;
	}

	private static Map<String, String> load(Language l) {
		Map<String, String> t = new HashMap<>();
		InputStream in = Translations.class.getResourceAsStream("translations/" + l.getCode() + ".txt");
		if (in == null) {
			return t;
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				int eq = line.indexOf('\t');
				if (line.startsWith("#") || eq <= 0) {
					continue;
				}
				t.put(line.substring(0, eq), line.substring(eq + 1).replace("\\n", "\n"));
			}
		} catch (IOException e) {
			// a table that cannot be read leaves its keys to the fallback
		}
		return t;
	}
}
