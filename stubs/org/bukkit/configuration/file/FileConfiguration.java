// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * YAML settings read by dotted paths ("questions.0.answers.a"). Map keys are kept as text, so
 * numeric keys are found by their digits.
 */
public class FileConfiguration {
	private Map<String, Object> root = new LinkedHashMap<String, Object>();

	/**
	 * A missing file leaves the configuration empty.
	 */
	public void load(File file) {
		// Bukkit's load throws FileNotFoundException here instead.
		if (!file.exists())
			return;
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			Object data = new Yaml().load(in);
			if (data instanceof Map)
				root = textKeys((Map<?, ?>) data);
		} catch (IOException e) {
			// Bukkit's load and save declare checked exceptions, while this stub wraps IOException
			// as unchecked.
			throw new UncheckedIOException(e);
		}
	}

	public void save(File file) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Unlike Bukkit's save, this does not create missing parent folders first.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(root, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Map<String, Object> textKeys(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			result.put(String.valueOf(entry.getKey()),
					value instanceof Map ? textKeys((Map<?, ?>) value) : value);
		}
		return result;
	}

	private Object get(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map))
				return null;
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}

	private Number getNumber(String path) {
		Object value = get(path);
		return value instanceof Number ? (Number) value : 0;
	}

	/**
	 * Any scalar as text; null when absent.
	 */
	public String getString(String path) {
		Object value = get(path);
		return value == null || value instanceof Map ? null : String.valueOf(value);
	}

	public int getInt(String path) {
		return getNumber(path).intValue();
	}

	public long getLong(String path) {
		return getNumber(path).longValue();
	}

	public double getDouble(String path) {
		return getNumber(path).doubleValue();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/**
	 * A new list on every call; empty when absent.
	 */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value)
				list.add(String.valueOf(item));
		}
		return list;
	}

	/**
	 * A null value removes the key.
	 */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> node = root;
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = node.get(keys[i]);
			if (!(next instanceof Map)) {
				if (value == null)
					return;
				next = new LinkedHashMap<String, Object>();
				node.put(keys[i], next);
			}
			node = (Map<String, Object>) next;
		}
		if (value == null)
			node.remove(keys[keys.length - 1]);
		else
			node.put(keys[keys.length - 1], value);
	}
}
