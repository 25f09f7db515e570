/*
 * Drives the consent service's administration stages over HTTP with one admin session and checks
 * each answer against the consent dataset read through IRGPDService. setUp first answers the
 * admin's own consents so the consent gate lets the session through, then builds the shared
 * fixture that the filter and review tests read. The grid, form and user-consent tests insert
 * their own records through newConsent. rows and row fetch a grid's JSON rows and pick one out.
 * tearDown disables the shared fixture so later runs no longer find it among the enabled consents.
 */
package pt.bratevex.dif.rgpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rgpd.HostSupport.Browser;
import pt.bratevex.dif.rgpd.HostSupport.Response;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.RGPDManager;

/**
 * Jobs 9, 10, 11, 13 and 14: the administration stages of rgpdservice, driven over HTTP as admin. The fixture is one
 * enabled, non-global consent given by maria, given then revoked by rita and reviewed by joao; it is disabled at the end.
 */
public class AdminConsentsTest {

	/**
	 * The shared fixture; tearDown swaps it for a fresh copy from the dataset before changing it.
	 */
	private static DataConsent	consent;
	/**
	 * One session logged in as admin and reused by every test; it is created last in setUp.
	 */
	private static Browser		admin;
	/**
	 * Looked up once from the IoC registry and used to insert, read, update and delete records
	 * directly.
	 */
	private static IRGPDService	rgpd;

	@BeforeAll
	public static void setUp() throws Exception {
		// Must run before the admin session opens: every enabled consent of the configuration is
		// given or reviewed for admin, so the gate lets the admin's requests through.
		HostSupport.answerConsents("admin");
		rgpd = DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class);
		// Enabled but not global, so it gates no one; the unique suffix keeps titles apart across
		// runs.
		consent = newConsent("H6 fixture " + HostSupport.unique(), true, false);
		RGPDManager manager = RGPDManager.getInstance();
		// Sets up the states the filter tests count on: one Given row, one Revoked row, and a user
		// with a review but no user consent row.
		assertTrue(manager.giveConsentByUserID("maria", consent.getId(), null, "en", null).isSuccess());
		assertTrue(manager.giveConsentByUserID("rita", consent.getId(), null, "en", null).isSuccess());
		assertTrue(manager.revokeConsentByUserID("rita", consent.getId()).isSuccess());
		manager.reviewConsentByUserID(consent, "joao");
		admin = new Browser("admin");
	}

	@AfterAll
	public static void tearDown() throws Exception {
		// Re-read by id before disabling, so the update writes over the stored record rather than
		// over the copy taken at insert.
		consent = rgpd.getDataConsentDataSet().get(consent.getId().toString());
		consent.setIsEnabled(false);
		rgpd.getDataConsentDataSet().update(consent);
	}

	/** A consent of the current configuration, not global, straight into the dataset **/
	private static DataConsent newConsent(String title, boolean enabled, boolean isProtected) throws Exception {
		// Written straight into the dataset rather than through the manager, with the current
		// configuration's ID, the same value the grid forces on the records it creates.
		DataConsent record = new DataConsent();
		record.setConfigId(RGPDConfiguration.getInstance().getConfigurationID());
		record.setTitle(title);
		record.setIsEnabled(enabled);
		record.setIsGlobal(false);
		record.setIsProtected(isProtected);
		return rgpd.getDataConsentDataSet().insert(record);
	}

	/**
	 * Fails the test with the body as its message on any status other than 200, else returns the
	 * answer's rows array.
	 */
	private static JSONArray rows(String path) throws Exception {
		Response response = admin.get(path);
		assertEquals(200, response.status, response.body);
		return response.json().getJSONArray("rows");
	}

	/**
	 * Returns the first matching row. Both sides go through String.valueOf, so a numeric id 42 in
	 * the JSON matches the string "42", and a missing attribute (opt gives null) compares as
	 * "null".
	 */
	private static JSONObject row(JSONArray rows, String attribute, Object value) {
		for (int i = 0; i < rows.length(); i++)
			if (String.valueOf(value).equals(String.valueOf(rows.getJSONObject(i).opt(attribute))))
				return rows.getJSONObject(i);
		// Null means no match, which manageConsentsGrid uses to prove that a deleted row is gone.
		return null;
	}

	/** Job 9: create, update and delete through the consents grid; the client cannot set the protected flags. **/
	@Test
	public void manageConsentsGrid() throws Exception {
		assertTrue(admin.get("page?stage=manageconsents").body.contains("id=\"consents\""));
		String grid = "ajax?stage=manageconsents&event=consents";
		// Creates with an empty id and client values the server must override: isGlobal false,
		// isProtected true and a foreign configId.
		JSONObject created = admin.rest("POST", grid, new JSONObject().put("id", "").put("title", "H6 grid " + HostSupport.unique())
				.put("isGlobal", false).put("isProtected", true).put("configId", "elsewhere")).json().getJSONObject("data");
		String id = created.get("id").toString();
		// The answer carries the forced values whatever the client sent: the current configuration
		// ID, isGlobal true and isProtected false.
		assertEquals(RGPDConfiguration.getInstance().getConfigurationID(), created.getString("configId"));
		assertTrue(created.getBoolean("isGlobal"));
		assertFalse(created.getBoolean("isProtected"));

		// The listed row has a computed description holding the title, and action links to the
		// user consents and reviews stages for this id.
		JSONObject listed = row(rows(grid), "id", id);
		assertTrue(listed.getString("descCalc").contains(created.getString("title")));
		assertTrue(listed.getString("actions").contains("manageuserconsents&consentID=" + id));
		assertTrue(listed.getString("actions").contains("manageuserconsentreviews&consentID=" + id));

		// An update that sends the same flags gets the same overrides, while its title change is
		// kept.
		JSONObject updated = admin.rest("PUT", grid, new JSONObject().put("id", id).put("title", "H6 renamed").put("isGlobal", false)
				.put("isProtected", true)).json().getJSONObject("data");
		assertEquals("H6 renamed", updated.getString("title"));
		assertTrue(updated.getBoolean("isGlobal"));
		assertFalse(updated.getBoolean("isProtected"));

		assertTrue(admin.rest("DELETE", grid, new JSONObject().put("id", id)).json().getBoolean("success"));
		assertNull(row(rows(grid), "id", id));

		// A body without an id gets the same forced values
		JSONObject noID = admin.rest("POST", grid, new JSONObject().put("title", "H6 grid " + HostSupport.unique()).put("isGlobal", false)
				.put("isProtected", true).put("configId", "elsewhere")).json().getJSONObject("data");
		assertEquals(RGPDConfiguration.getInstance().getConfigurationID(), noID.getString("configId"));
		assertTrue(noID.getBoolean("isGlobal"));
		assertFalse(noID.getBoolean("isProtected"));
		assertTrue(admin.rest("DELETE", grid, new JSONObject().put("id", noID.get("id"))).json().getBoolean("success"));
	}

	/** A protected consent is not deleted: the grid answers the stage's message. **/
	@Test
	public void protectedConsentIsNotDeleted() throws Exception {
		// Disabled, so it never joins the enabled consents answered in setUp; protected, so the
		// grid's delete must refuse it.
		DataConsent isProtected = newConsent("H6 protected " + HostSupport.unique(), false, true);
		JSONObject answer = admin.rest("DELETE", "ajax?stage=manageconsents&event=consents", new JSONObject().put("id", isProtected.getId())).json();
		assertFalse(answer.getBoolean("success"));
		assertEquals("This consent is protected: it cannot be deleted.", answer.getString("message"));
		// The record is still there, so the test deletes it straight from the dataset.
		assertNotNull(rgpd.getDataConsentDataSet().get(isProtected.getId().toString()));
		rgpd.getDataConsentDataSet().delete(isProtected.getId().toString());
	}

	/** Job 10: the form opens on "all groups", saves profile, flags and a template, keeps it, then removes it. **/
	@Test
	public void editConsentForm() throws Exception {
		DataConsent edited = newConsent("H6 edit " + HostSupport.unique(), false, false);
		String id = edited.getId().toString();
		// A new consent has no profile; the form shows this as the "-1|empty" entry, which the
		// profiles event lists first as "All groups".
		String form = admin.get("page?stage=editconsent&id=" + id).body;
		assertTrue(form.contains("data-value=\"-1|empty\""), form);
		JSONObject allGroups = new JSONArray(admin.get("ajax?stage=editconsent&event=profiles").body).getJSONObject(0);
		assertEquals("-1|empty", allGroups.getString("id"));
		assertEquals("All groups", allGroups.getString("text"));

		// The profile names a real group, the flags are sent as the string "true", and the
		// business ID is kept unique by the record's id.
		Map<String, String> fields = Map.of("_formsubmitted", "editconsent", "id", id, "formTitle", "H6 edited", "formProfileId", "Staff",
				"formIsMandatory", "true", "formIsMustUploadProof", "true", "formBusinessID", "h6.edited." + id, "formIsProtected", "true");
		// A multipart save with a template file; on success the stage redirects to the consents
		// grid instead of showing the form again.
		Response saved = admin.upload("page?stage=editconsent", fields, "formTemplateDocumentId", "template.txt", "T".getBytes(StandardCharsets.UTF_8));
		assertEquals("page?stage=manageconsents", saved.location);
		edited = rgpd.getDataConsentDataSet().get(id);
		assertEquals("H6 edited", edited.getTitle());
		assertEquals("Staff", edited.getProfileId());
		assertTrue(edited.isIsMandatory() && edited.isIsMustUploadProof() && edited.isIsProtected());
		assertEquals("h6.edited." + id, edited.getBusinessId());
		// The upload became a stored document whose id is now on the record; the next saves send
		// it back.
		Long template = edited.getTemplateDocumentId();
		assertNotNull(template);

		// A later save sends the stored template's id back: it is kept
		Map<String, String> again = new HashMap<String, String>(fields);
		again.put("formTemplateDocumentId", template.toString());
		admin.upload("page?stage=editconsent", again, null, null, null);
		assertEquals(template, rgpd.getDataConsentDataSet().get(id).getTemplateDocumentId());

		// With the _delete companion field set, the template goes even though its id is still
		// sent.
		again.put("formTemplateDocumentId_delete", "true");
		admin.upload("page?stage=editconsent", again, null, null, null);
		assertNull(rgpd.getDataConsentDataSet().get(id).getTemplateDocumentId());
	}

	/** Without "must upload proof" the template is dropped; a missing title is a parameter error and nothing is saved. **/
	@Test
	public void editConsentRules() throws Exception {
		DataConsent edited = newConsent("H6 rules " + HostSupport.unique(), false, false);
		String id = edited.getId().toString();
		// A first save with must-upload-proof set and a template file, so there is a template to
		// lose.
		admin.upload("page?stage=editconsent", Map.of("_formsubmitted", "editconsent", "id", id, "formTitle", "H6 t", "formProfileId", "-1|empty",
				"formIsMustUploadProof", "true"), "formTemplateDocumentId", "template.txt", "T".getBytes(StandardCharsets.UTF_8));
		Long template = rgpd.getDataConsentDataSet().get(id).getTemplateDocumentId();
		assertNotNull(template);
		// This save leaves out formIsMustUploadProof, so the template id sent back is dropped, and
		// the "-1|empty" profile is stored as null.
		admin.upload("page?stage=editconsent", Map.of("_formsubmitted", "editconsent", "id", id, "formTitle", "H6 t", "formProfileId", "-1|empty",
				"formTemplateDocumentId", template.toString()), null, null, null);
		assertNull(rgpd.getDataConsentDataSet().get(id).getTemplateDocumentId());
		assertNull(rgpd.getDataConsentDataSet().get(id).getProfileId());

		// An empty title together with a mandatory flag: validation rejects the whole form.
		Response missing = admin.upload("page?stage=editconsent", Map.of("_formsubmitted", "editconsent", "id", id, "formTitle", "",
				"formProfileId", "-1|empty", "formIsMandatory", "true"), null, null, null);
		// No redirect: the form returns with status 200 and the field error, and the mandatory
		// flag in the dataset stays false.
		assertEquals(200, missing.status);
		assertTrue(missing.body.contains("formtitle: This field is required"), missing.body);
		assertFalse(rgpd.getDataConsentDataSet().get(id).isIsMandatory());
	}

	/** Job 11: the user consents grid, each filter, the users combo and the user lookup. **/
	@Test
	public void manageUserConsentsFilters() throws Exception {
		assertFalse(admin.get("page?stage=manageuserconsents").body.contains("userBusinessId"));
		String grid = "ajax?stage=manageuserconsents&event=userconsents&consentID=" + consent.getId();
		// -1 means "all" for both the user and the state filter. The fixture has two rows, the
		// given one and the revoked one; the reviewing user has a review only and so no row.
		JSONArray all = rows(grid + "&userID=-1&state=-1");
		assertEquals(2, all.length());
		// The row for one user carries the display name, a state label containing Given, a link to
		// that user consent's page and a given date.
		JSONObject maria = row(rows(grid + "&userID=maria"), "dataConsentUser.userId", "maria");
		assertEquals("Maria Santos", maria.getString("userName"));
		assertTrue(maria.getString("stateCalc").contains("Given"));
		assertTrue(maria.getString("actions").contains("page?stage=userconsents&userConsentID="));
		assertFalse(maria.getString("dateGiven").isEmpty());
		JSONArray revoked = rows(grid + "&state=R");
		assertEquals(1, revoked.length());
		assertEquals("rita", revoked.getJSONObject(0).getString("dataConsentUser.userId"));

		// The combo starts with the "-1" All users entry; the test expects Administrator second
		// and the revoking user last.
		JSONArray users = new JSONArray(admin.get("ajax?stage=manageuserconsents&event=usersCombo").body);
		assertEquals("{\"id\":\"-1\",\"text\":\"All users\"}", users.get(0).toString());
		assertEquals("Administrator", users.getJSONObject(1).getString("text"));
		assertEquals("Rita Costa", users.getJSONObject(users.length() - 1).getString("text"));
		// "RIT" finds the user whose ID is "rita", so the lookup does not depend on case; exactly
		// one match is expected.
		JSONArray found = rows("ajax?stage=manageuserconsents&event=userList&userFilterText=RIT");
		assertEquals(1, found.length());
		assertEquals("rita", found.getJSONObject(0).getString("id"));
	}

	/** Job 13: the reviews grid with its filters and the link to the user. **/
	@Test
	public void manageUserConsentReviews() throws Exception {
		assertTrue(admin.get("page?stage=manageuserconsentreviews").body.contains("id=\"userConsentReviews\""));
		// The reviewer's row carries the display name and a link to that user's consents page.
		String grid = "ajax?stage=manageuserconsentreviews&event=userconsentreviews&consentID=" + consent.getId();
		JSONArray reviews = rows(grid);
		JSONObject joao = row(reviews, "dataConsentUser.userId", "joao");
		assertEquals("Joao Silva", joao.getString("userName"));
		assertTrue(joao.getString("actions").contains("page?stage=userconsents&userID=joao"));
		// Filtering by the user who gave the consent leaves no rows, since only the reviewer has a
		// review of it.
		assertEquals(0, rows(grid + "&userID=maria").length());
		// the "all" entry of the consent combo
		assertNotNull(row(rows("ajax?stage=manageuserconsentreviews&event=userconsentreviews&consentID=-1"), "id", joao.get("id")));
	}

	/** Job 14: one user's consents: name, grant with a proof (none: refused), revoke, refresh, and the requests grid. **/
	@Test
	public void userConsents() throws Exception {
		// An unknown user ID and a user consent ID that matches no record both render "The user
		// does not exist"; the stale one must still answer 200.
		assertTrue(admin.get("page?stage=userconsents&userID=nobody" + HostSupport.unique()).body.contains("The user does not exist"));
		Response stale = admin.get("page?stage=userconsents&userConsentID=" + Integer.MAX_VALUE);
		assertEquals(200, stale.status, stale.body);
		assertTrue(stale.body.contains("The user does not exist"));
		String page = admin.get("page?stage=userconsents&userID=joao").body;
		assertTrue(page.contains("Joao Silva"));
		// The page puts the user consent ID in a data-params attribute; its digits address both
		// the grid and the grant form.
		Matcher params = Pattern.compile("data-params=\"userConsentID=(\\d+)\"").matcher(page);
		assertTrue(params.find(), page);
		String id = params.group(1), grid = "ajax?stage=userconsents&event=userconsents&userConsentID=" + id;
		// A fresh enabled consent the user has not answered, so its row offers grant and a revoke
		// fails; the finally block disables it whatever the outcome.
		DataConsent granted = newConsent("H6 grant " + HostSupport.unique(), true, false);
		try {
			String consentID = granted.getId().toString();
			assertTrue(row(rows(grid), "id", consentID).getString("actions").contains("grantConsent('" + consentID + "')"));
			// Revoking a consent that was never given is refused: success is false and the message
			// says it was not given.
			JSONObject notGiven = admin.rest("PUT", grid, new JSONObject().put("id", consentID).put("action", "revoke")).json();
			assertFalse(notGiven.getBoolean("success"));
			assertTrue(notGiven.getString("message").contains("was not given by the user"), notGiven.getString("message"));

			String grant = "ajax?stage=userconsents&event=grantConsent&_formsubmitted=grantConsent";
			Map<String, String> fields = Map.of("userConsentID", id, "consentID", consentID);
			// The admin grant fails without a proof file and succeeds with one, although
			// newConsent never sets must-upload-proof.
			assertFalse(admin.upload(grant, fields, null, null, null).json().getBoolean("success"));
			assertTrue(admin.upload(grant, fields, "consentProof", "proof.txt", "P".getBytes(StandardCharsets.UTF_8)).json().getBoolean("success"));
			// The refresh action sends the row back: its state now links the proof document
			// (docID=) and its action has turned to revoke.
			JSONObject refreshed = admin.rest("PUT", grid, new JSONObject().put("id", consentID).put("action", "refresh")).json();
			assertTrue(refreshed.getJSONObject("data").getString("state").contains("docID="));
			assertTrue(refreshed.getJSONObject("data").getString("actions").contains("revokeConsent('" + consentID + "')"));

			JSONObject revoked = admin.rest("PUT", grid, new JSONObject().put("id", consentID).put("action", "revoke")).json();
			assertTrue(revoked.getBoolean("success"));
			assertTrue(revoked.getJSONObject("data").getString("actions").contains("grantConsent('" + consentID + "')"));

			assertTrue(admin.get("ajax?stage=userconsents&event=userrequests&userConsentID=" + id).json().getBoolean("success"));
		}
		finally {
			// Disabled rather than deleted, so it drops out of the enabled consents that
			// answerConsents walks on later runs.
			granted.setIsEnabled(false);
			rgpd.getDataConsentDataSet().update(granted);
		}
	}
}
