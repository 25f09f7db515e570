package pt.bratevex.dif.rgpd;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.UserConsentStates;
import pt.bratevex.dif.startup.DIFSettings;
import pt.bratevex.dif.startup.DIFStartup;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;

/**
 * Boots the stand-in host once per test run (against the MariaDB of stubs/scripts/mariadb.sh) and drives it over
 * HTTP as a browser would.
 */
public class HostSupport {

	public static void boot() throws Exception {
		DIFStartup.start();
	}

	/**
	 * Answers every enabled consent of the configuration for the user, so that the consent gate lets the user through:
	 * mandatory ones are given (with a proof when one is required, and confirmed when they went pending), the others
	 * reviewed. A consent confirmed by e-mail can't be given by a user without an e-mail (joao): it stays unanswered.
	 */
	public static void answerConsents(String userID) throws Exception {
		boot();
		RGPDManager manager = RGPDManager.getInstance();
		IRGPDService rgpd = DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class);
		for (DataConsent consent: rgpd.getDataConsentDataSet().query().equals("configId", RGPDConfiguration.getInstance().getConfigurationID())
				.equals("isEnabled", "true").asList()) {
			if (!consent.isIsMandatory())
				manager.reviewConsentByUserID(consent, userID);
			else if (!manager.hasGivenConsentToUserByUserID(userID, consent.getId())) {
				DocumentRepositoryEntry proof = null;
				if (consent.isIsMustUploadProof()) {
					proof = new DocumentRepositoryEntry();
					proof.setFileName("proof.txt");
					proof.setName("proof.txt");
					proof.setMimeType("text/plain");
					proof.setBytes("proof".getBytes(StandardCharsets.UTF_8));
				}
				manager.giveConsentByUserID(userID, consent.getId(), proof, "en", null);
				UserDataConsent given = manager.getUserDataConsentByUserID(userID, consent.getId());
				if (given != null && UserConsentStates.PENDING.equals(given.getState()))
					manager.validateUserConsent(given, null);
			}
		}
	}

	/** A unique suffix for the data a test makes. */
	public static String unique() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	public static class Response {

		public final String	body;
		public final String	location;
		public final int	status;

		Response(HttpResponse<String> response) {
			this.status = response.statusCode();
			this.body = response.body();
			this.location = response.headers().firstValue("Location").orElse(null);
		}

		public JSONObject json() {
			return new JSONObject(body);
		}
	}

	/**
	 * One browser session: its own cookies, redirects not followed.
	 */
	public static class Browser {

		private final HttpClient	client	= HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();

		/** An anonymous browser. */
		public Browser() throws Exception {
			boot();
		}

		/** A browser logged in as the given user. */
		public Browser(String userID) throws Exception {
			this();
			get("login?user=" + userID);
		}

		public Response get(String path) throws Exception {
			return send(HttpRequest.newBuilder(uri(path)).GET());
		}

		/** A form post (application/x-www-form-urlencoded). */
		public Response post(String path, Map<String, String> fields) throws Exception {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> field: fields.entrySet())
				body.append(body.length() == 0 ? "" : "&").append(encode(field.getKey())).append('=').append(encode(field.getValue()));
			return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
		}

		/** A multipart post with the fields and, when fileName is not null, one file. */
		public Response upload(String path, Map<String, String> fields, String fileField, String fileName, byte[] bytes) throws Exception {
			String boundary = "----dif" + unique();
			StringBuilder head = new StringBuilder();
			for (Map.Entry<String, String> field: fields.entrySet())
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field.getKey())
						.append("\"\r\n\r\n").append(field.getValue()).append("\r\n");
			byte[] file = new byte[0];
			if (fileName != null) {
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileField)
						.append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				file = bytes;
			}
			byte[] start = head.toString().getBytes(StandardCharsets.UTF_8);
			byte[] end = ((fileName != null ? "\r\n" : "") + "--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
			byte[] body = new byte[start.length + file.length + end.length];
			System.arraycopy(start, 0, body, 0, start.length);
			System.arraycopy(file, 0, body, start.length, file.length);
			System.arraycopy(end, 0, body, start.length + file.length, end.length);
			return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
					.POST(HttpRequest.BodyPublishers.ofByteArray(body)));
		}

		/** A REST call with a JSON body (grids: POST, PUT, DELETE). */
		public Response rest(String method, String path, JSONObject body) throws Exception {
			return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
					.method(method, HttpRequest.BodyPublishers.ofString(body.toString())));
		}

		private Response send(HttpRequest.Builder request) throws Exception {
			return new Response(client.send(request.build(), HttpResponse.BodyHandlers.ofString()));
		}
	}

	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static URI uri(String path) {
		return URI.create("http://127.0.0.1:" + DIFSettings.getInt("http.port") + "/" + path);
	}
}
