/*
 * Drives the consent flows as browser sessions and checks their effects through RGPDManager and
 * the IRGPDService datasets. Each test declares fresh global consents through consent(), whose
 * business IDs carry a unique suffix; the consents list collects them, and disableConsents turns
 * them off after each test, so no leftover mandatory consent gates later tests. Page text is
 * matched against entries from the stage message resources or RGPDUtils messages, not against
 * literal wording.
 */
package pt.bratevex.dif.rgpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.rgpd.HostSupport.Browser;
import pt.bratevex.dif.rgpd.HostSupport.Response;
import pt.bratevex.dif.rgpd.api.ConsentDefinition;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.utils.RGPDUtils;
import pt.bratevex.dif.startup.DIFSettings;

/**
 * Jobs 3-8: login record, consent gate, myconsents (its view and its AJAX answers), finishing the review and the
 * mailed validation code. Each test declares its own consents and disables them afterwards.
 */
public class UserConsentsTest {

	/**
	 * JUnit makes a new instance for each test method by default, so this list holds only the
	 * current test's consents.
	 */
	private final List<DataConsent>	consents	= new ArrayList<DataConsent>();

	private static IRGPDService rgpd() {
		// Looked up from the registry on each call rather than kept in a field.
		return DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class);
	}

	/** Declares an enabled global consent through RGPDManager. */
	private DataConsent consent(String kind, boolean mandatory, boolean mail, boolean proof) throws Exception {
		// Called on every declaration, so the host is booted before RGPDManager is used.
		HostSupport.boot();
		ConsentDefinition definition = new ConsentDefinition();
		// The business ID is "h5", the kind and a unique suffix; the title and the English
		// translation derive from it, so pages can be searched for a title that no other consent
		// has.
		definition.setBusinessId("h5" + kind + HostSupport.unique());
		definition.setTitle("Consent " + definition.getBusinessId());
		definition.addTranslation("en", definition.getTitle(), "About " + definition.getBusinessId());
		definition.setEnabled(true);
		definition.setMandatory(mandatory);
		definition.setMustConfirmBymail(mail);
		definition.setMustUploadProof(proof);
		RGPDManager.getInstance().addConsentDefinition(definition);
		// Reads back the stored consent to get its id, which the tests use in element ids and
		// event parameters.
		DataConsent consent = RGPDManager.getInstance().getDataConsent(definition.getBusinessId());
		consents.add(consent);
		return consent;
	}

	@AfterEach
	public void disableConsents() throws Exception {
		for (DataConsent consent: consents) {
			// Updates a copy freshly read by id, not the object kept when the consent was
			// declared.
			DataConsent current = rgpd().getDataConsentDataSet().get(consent.getId().toString());
			current.setIsEnabled(false);
			rgpd().getDataConsentDataSet().update(current);
		}
	}

	private static Properties stageMessages(String stage) throws Exception {
		Properties messages = new Properties();
		// The resource path comes from the stage name; for example, "MyConsents" loads
		// /pt/bratevex/dif/rgpd/entities/MyConsents.properties.
		messages.load(UserConsentsTest.class.getResourceAsStream("/pt/bratevex/dif/rgpd/entities/" + stage + ".properties"));
		return messages;
	}

	/** Job 3: a login makes (or mends) the user's one RGPD record. */
	@Test
	public void loginRecordsTheUser() throws Exception {
		// Creating a Browser for joao logs him in; the test expects that login to create his
		// record for the current configuration.
		new Browser("joao");
		Query<DataConsentUser> records = rgpd().getDataConsentUserDataSet().query()
				.equals("configId", RGPDConfiguration.getInstance().getConfigurationID()).equals("userId", "joao");
		DataConsentUser record = records.singleValue();
		assertNotNull(record);
		// Marks the record with a stale business ID; the second login must restore the
		// application's business ID without adding a row, so the count stays 1.
		record.setBusinessId("h5stale" + HostSupport.unique());
		rgpd().getDataConsentUserDataSet().update(record);

		new Browser("joao");
		assertEquals(1, records.count());
		assertEquals(RGPDManager.getInstance().getAppSpecificBusinessIDForUserID("joao"), records.singleValue().getBusinessId());
	}

	/** Job 4: a missing mandatory consent sends any page to myconsents, with the review message once. */
	@Test
	public void gateSendsToMyConsents() throws Exception {
		DataConsent mandatory = consent("gate", true, false, false);
		Browser maria = new Browser("maria");
		Response page = maria.get("page?stage=difhomestage");
		String review = RGPDUtils.getRGPDMessages("en").get("mustReviewConsents");
		// split with limit -1 keeps trailing empty parts, so the number of parts minus one is the
		// exact number of occurrences, even when the message ends the body; Pattern.quote makes
		// the message literal.
		assertEquals(1, page.body.split(Pattern.quote(review), -1).length - 1);
		assertTrue(page.body.contains("userConsentReviewContainerDiv" + mandatory.getId()));

		// Once maria has answered, the home page shows the login form and no review message.
		HostSupport.answerConsents("maria");
		page = maria.get("page?stage=difhomestage");
		assertFalse(page.body.contains(review));
		assertTrue(page.body.contains("difLoginForm"));
	}

	/** Job 5: myconsents lists the consents still to answer, then the answered ones. */
	@Test
	public void myConsentsShowsPendingThenAnswered() throws Exception {
		DataConsent pending = consent("pending", false, false, false);
		DataConsent answered = consent("answered", false, false, false);
		// rita reviews only the second consent, so it belongs in the answered section, and the
		// first stays pending.
		RGPDManager.getInstance().reviewConsentByUserID(answered, "rita");

		String body = new Browser("rita").get("page?stage=myconsents").body;
		Properties messages = stageMessages("MyConsents");
		int answeredTitle = body.indexOf(messages.getProperty("answeredConsents"));
		int pendingAt = body.indexOf("userConsentReviewContainerDiv" + pending.getId());
		// The expected order is the pending title, then the pending consent, then the answered
		// title; the answered consent follows its title.
		assertTrue(body.indexOf(messages.getProperty("pendingConsents")) < pendingAt && pendingAt < answeredTitle);
		assertTrue(body.indexOf("userConsentReviewContainerDiv" + answered.getId()) > answeredTitle);
	}

	/** Job 6: grant, grant with proof (none: parameter error), revoke and decline, each refreshing its question. */
	@Test
	public void myConsentsAnswersThroughAjax() throws Exception {
		DataConsent plain = consent("plain", true, false, false);
		DataConsent proof = consent("proof", false, false, true);
		DataConsent declined = consent("declined", false, false, false);
		Browser maria = new Browser("maria");

		// grantconsentnoupload grants without a file; the first refresh entry targets that
		// consent's container, and the stored state becomes A.
		JSONObject granted = maria.get("ajax?stage=myconsents&event=grantconsentnoupload&consentID=" + plain.getId()).json();
		assertEquals("userConsentReviewContainerDiv" + plain.getId(), granted.getJSONArray("refresh").getJSONObject(0).getString("id"));
		assertEquals("A", RGPDManager.getInstance().getUserDataConsentByUserID("maria", plain.getId()).getState());

		String upload = "ajax?stage=myconsents&event=grantConsent&_formsubmitted=grantConsent";
		String consentID = proof.getId().toString();
		// The upload is sent with no file: the answer fails with an error under the key
		// consentproof, and no consent record is stored.
		JSONObject noFile = maria.upload(upload, Collections.singletonMap("consentID", consentID), "consentProof", null, null).json();
		assertFalse(noFile.getBoolean("success"));
		assertTrue(noFile.getJSONObject("errors").has("consentproof"));
		assertNull(RGPDManager.getInstance().getUserDataConsentByUserID("maria", proof.getId()));
		assertTrue(maria.upload(upload, Collections.singletonMap("consentID", consentID), "consentProof", "proof.txt",
				"signed".getBytes(StandardCharsets.UTF_8)).json().getBoolean("success"));
		UserDataConsent withProof = RGPDManager.getInstance().getUserDataConsentByUserID("maria", proof.getId());
		// The proof is served back by its document id with the uploaded text.
		assertEquals("signed", maria.get("doc?docID=" + withProof.getProofDocumentId()).body);

		assertTrue(maria.get("ajax?stage=myconsents&event=revokeconsent&consentID=" + plain.getId()).json().getBoolean("success"));
		// Revoking sets the state to R.
		assertEquals("R", RGPDManager.getInstance().getUserDataConsentByUserID("maria", plain.getId()).getState());

		JSONObject decline = maria.get("ajax?stage=myconsents&event=dontgrantconsent&consentID=" + declined.getId()).json();
		// Declining refreshes the question, which still offers the grant link, and counts the
		// consent as reviewed.
		assertTrue(decline.getJSONArray("refresh").getJSONObject(0).getString("html").contains("grantLink" + declined.getId()));
		assertTrue(RGPDManager.getInstance().hasUserReviewedConsent("maria", declined.getId()));
	}

	/** Job 7: finishing the review warns of missing mandatory consents, else reviews the optional ones and goes home. */
	@Test
	public void finishReview() throws Exception {
		// admin answers the existing consents first, so only the two consents declared here are
		// outstanding.
		HostSupport.answerConsents("admin");
		DataConsent mandatory = consent("finmand", true, false, false);
		DataConsent optional = consent("finopt", false, false, false);
		Browser admin = new Browser("admin");

		// Finishing while a mandatory consent is missing stays on the page (200) and lists that
		// consent's title.
		Response stay = admin.get("page?stage=myconsents&reviewed=true");
		assertEquals(200, stay.status);
		assertTrue(stay.body.contains("<li>" + mandatory.getTitle() + "</li>"));

		// Once the mandatory consent is given, finishing redirects home (302), marks the optional
		// consent as reviewed, and the home page shows consentsReviewedBody.
		RGPDManager.getInstance().giveConsentByUserID("admin", mandatory.getId(), null, "en", null);
		Response home = admin.get("page?stage=myconsents&reviewed=true");
		assertEquals(302, home.status);
		assertTrue(home.location.endsWith("page?stage=difhomestage"));
		assertTrue(RGPDManager.getInstance().hasUserReviewedConsent("admin", optional.getId()));
		assertTrue(admin.get("page?stage=difhomestage").body.contains(stageMessages("MyConsents").getProperty("consentsReviewedBody")));
	}

	/** Jobs 6 and 8: a mail-confirmed consent goes pending with a mailed link that confirms it once; codes that do not. */
	@Test
	public void mailedCodeConfirmsConsent() throws Exception {
		DataConsent byMail = consent("mail", false, true, false);
		String grant = "ajax?stage=myconsents&event=grantconsentnoupload&consentID=" + byMail.getId();
		// No email can be determined for joao, so his grant is refused with
		// RGPDCannotDetermineUserEmail; maria's grant succeeds but stays pending (P) until she
		// confirms it.
		assertEquals(RGPDUtils.getRGPDMessages("en").get("RGPDCannotDetermineUserEmail"), new Browser("joao").get(grant).json().getString("message"));
		assertTrue(new Browser("maria").get(grant).json().getBoolean("success"));
		assertEquals("P", RGPDManager.getInstance().getUserDataConsentByUserID("maria", byMail.getId()).getState());

		String mail = null;
		// Scans every mail in the outbox folder and keeps one whose content holds this consent's
		// unique title.
		for (File file: new File(DIFSettings.getDataFolder(), "outbox").listFiles()) {
			String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			if (content.contains(byMail.getTitle()))
				mail = content;
		}
		// Captures the relative validation link, up to its closing quote, from the mail's HTML.
		Matcher link = Pattern.compile("href=\"(page\\?stage=consentvalidationstage&validationCode=[^\"]+)\"").matcher(mail);
		assertTrue(link.find());

		Properties messages = stageMessages("ConsentValidationStage");
		Browser anonymous = new Browser();
		// A Browser with no user opens the link; the first visit validates the consent, setting
		// state A and a confirmation date, and a second visit finds no pending request.
		assertTrue(anonymous.get(link.group(1)).body.contains(messages.getProperty("requestValidated")));
		UserDataConsent confirmed = RGPDManager.getInstance().getUserDataConsentByUserID("maria", byMail.getId());
		assertEquals("A", confirmed.getState());
		assertNotNull(confirmed.getDateConfirmed());
		assertTrue(anonymous.get(link.group(1)).body.contains(messages.getProperty("noRequestPending")));
		// An empty code gets noValidationCode, while a well-formed code from encodeValidationCode
		// that matches no request gets noRequest.
		assertTrue(anonymous.get("page?stage=consentvalidationstage&validationCode=").body.contains(messages.getProperty("noValidationCode")));
		String unknown = RGPDManager.getInstance().encodeValidationCode("0");
		assertTrue(anonymous.get("page?stage=consentvalidationstage&validationCode=" + unknown).body.contains(messages.getProperty("noRequest")));
	}
}
