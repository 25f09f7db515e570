// Stand-in for the host framework (stubs/): the embedded HTTP server (Tomcat 9 + Jasper) on 127.0.0.1:http.port.

package pt.bratevex.dif.controller.http;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.MultipartConfigElement;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;

import pt.bratevex.dif.startup.DIFSettings;
import pt.bratevex.dif.utils.logging.DIFLogger;

/**
 * One web application at "/" with an empty document base: its JSPs, scripts and tag libraries come from META-INF/resources
 * and META-INF of the class path (classes folders and jars). The dispatcher answers {@code page}, {@code ajax},
 * {@code doc}, {@code login} and {@code logout}.
 */
public class DIFHttpServer {

	private static Tomcat tomcat = null;

	/** Starts the server once per JVM. */
	public static synchronized void start() throws Exception {
		if (tomcat != null) {
			return;
		}
		File baseDir = Files.createTempDirectory("difhost").toFile();
		File docBase = new File(baseDir, "webapp");
		File uploads = new File(baseDir, "uploads");
		docBase.mkdirs();
		uploads.mkdirs();

		Tomcat server = new Tomcat();
		server.setBaseDir(baseDir.getAbsolutePath());
		server.setPort(DIFSettings.getInt("http.port"));
		server.getConnector().setProperty("address", "127.0.0.1");

		Context context = server.addWebapp("", docBase.getAbsolutePath());
		context.setRequestCharacterEncoding("UTF-8");
		context.setResponseCharacterEncoding("UTF-8");
		Wrapper dispatcher = Tomcat.addServlet(context, "difDispatcher", new DIFDispatcher());
		dispatcher.setMultipartConfigElement(new MultipartConfigElement(uploads.getAbsolutePath(), 20 << 20, 25 << 20, 1 << 20));
		for (String name : new String[] {"page", "ajax", "doc", "login", "logout"}) {
			context.addServletMappingDecoded("/" + name, "difDispatcher");
		}
		server.start();
		tomcat = server;
		DIFLogger.getLogger().info("HTTP server on http://127.0.0.1:" + DIFSettings.getInt("http.port") + "/");
	}
}
