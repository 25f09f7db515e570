// Stand-in for the host framework (stubs/): ${name} templates, from strings or classpath resources.
package pt.bratevex.dif.utils.templates;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Templates: each ${name} is replaced by the value of "name" in the parameters; unknown names stay.
 * Template files are classpath resources.
 */
public class TemplateUtils {

	/** The template with its ${name} placeholders replaced (null for a null template). */
	public static String parseTemplateLine(String template, Map<String, String> params) {
		if (template == null || params == null)
			return template;
		String result = template;
		for (Map.Entry<String, String> param : params.entrySet())
			result = result.replace("${" + param.getKey() + "}", param.getValue() == null ? "" : param.getValue());
		return result;
	}

	/** The classpath resource at the path. */
	public static InputStream getTemplateStream(String path) throws IOException {
		String resource = path.startsWith("/") ? path.substring(1) : path;
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		if (in == null)
			throw new FileNotFoundException("Template not found on the classpath: " + path);
		return in;
	}

	/** The UTF-8 classpath resource at the path, with its placeholders replaced. */
	public static String getTemplateContent(String path, Map<String, String> params) throws IOException {
		try (InputStream in = getTemplateStream(path)) {
			return parseTemplateLine(IOUtils.toString(in, StandardCharsets.UTF_8), params);
		}
	}
}
