/*
 * Checks the example application against the running host: its consents are stored once, its own
 * stage answers a consent with a stored detail, and RGPDManager's business-ID calls and the
 * disabled-consent rule give the expected answers. The consent helper declares a fresh non-global
 * consent through the manager under a unique business ID and reads it back, so each test works on
 * its own records. count queries the dataset for the records of the current configuration that
 * carry a business ID. Browsers log users in over HTTP before their pages are driven.
 */
package pt.bratevex.dif.rgpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rgpd.HostSupport.Browser;
import pt.bratevex.dif.rgpd.HostSupport.Response;
import pt.bratevex.dif.rgpd.api.ActionResult;
import pt.bratevex.dif.rgpd.api.ConsentDefinition;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.example.rgpd.ExampleConsentStage;
import pt.bratevex.example.rgpd.ExampleRGPDApplication;

/**
 * Jobs 2, 12 and 19: the example application declares its consents, answers one in its own stage, and calls
 * RGPDManager as a host application.
 */
public class ExampleApplicationTest {

	/**
	 * Looked up from the IoC registry on every call rather than cached.
	 */
	private static IRGPDService db() {
		return DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class);
	}

	/** A new consent that gates no one (not global). */
	private static DataConsent consent(String title, boolean mail, boolean answeredWhenDisabled, String stageID) throws Exception {
		// Boots first, since a test may call this before anything has started the host.
		HostSupport.boot();
		ConsentDefinition definition = new ConsentDefinition();
		definition.setBusinessId("h9." + HostSupport.unique());
		definition.setTitle(title);
		definition.setEnabled(true);
		definition.setGlobal(false);
		definition.setMustConfirmBymail(mail);
		definition.setAnsweredWhenDisabled(answeredWhenDisabled);
		definition.setStageId(stageID);
		// A Portuguese title with no description, for the translation fallback checks.
		definition.addTranslation("pt", "PT " + title, null);
		RGPDManager.getInstance().addConsentDefinition(definition);
		// Read back by business ID, so the caller gets the stored record with its generated id.
		return RGPDManager.getInstance().getDataConsent(definition.getBusinessId());
	}

	/**
	 * Only the current configuration counts; declaring twice must keep this at 1.
	 */
	private static long count(String businessID) throws Exception {
		return db().getDataConsentDataSet().query().equals("configId", RGPDConfiguration.getInstance().getConfigurationID())
				.equals("businessId", businessID).count();
	}

	@Test
	public void exampleDeclaresItsConsentsOnceAtStart() throws Exception {
		HostSupport.boot();
		RGPDManager manager = RGPDManager.getInstance();
		// Declares the example's four consents; on a run where they are already stored, each count
		// still stays 1.
		new ExampleRGPDApplication().declareConsents(manager);
		for (String id: new String[] {ExampleRGPDApplication.TERMS, ExampleRGPDApplication.NEWSLETTER, ExampleRGPDApplication.PHOTOS, ExampleRGPDApplication.PARTNERS})
			assertEquals(1, count(id), id);
		DataConsent terms = manager.getDataConsent(ExampleRGPDApplication.TERMS);
		// The stored terms consent is mandatory, mail-confirmed and protected, although its
		// definition never sets protected; the pt translation and the photos template are stored
		// along with it.
		assertTrue(terms.isIsMandatory() && terms.isIsMustConfirmBymail() && terms.isIsProtected());
		assertEquals("Exemplo: termos de utilização", manager.getConsentTranslation(terms, "pt").getTitle());
		assertNotNull(manager.getDataConsent(ExampleRGPDApplication.PHOTOS).getTemplateDocumentId());
		assertEquals(ExampleConsentStage.STAGE_ID, manager.getDataConsent(ExampleRGPDApplication.PARTNERS).getStageId());

		// A definition already stored is left as it is
		DataConsent stored = consent("First", false, false, null);
		ConsentDefinition again = new ConsentDefinition();
		again.setBusinessId(stored.getBusinessId());
		again.setTitle("Second");
		manager.addConsentDefinition(again);
		assertEquals(1, count(stored.getBusinessId()));
		assertEquals("First", manager.getDataConsent(stored.getBusinessId()).getTitle());
	}

	@Test
	public void exampleStageAnswersItsConsentWithDetails() throws Exception {
		// A consent answered in the example stage; the user's browser posts the stage's form.
		DataConsent consent = consent("Stage", false, false, ExampleConsentStage.STAGE_ID);
		RGPDManager manager = RGPDManager.getInstance();
		Browser maria = new Browser("maria");
		String stage = "page?stage=" + ExampleConsentStage.STAGE_ID;
		String id = consent.getId().toString();

		// Declined by a user who never answered: reviewed only
		Response declined = maria.post(stage, Map.of("_formsubmitted", "consent", "consentID", id, "submitAction", "Decline"));
		// With no return target the stage redirects to myconsents, and the user has a review but
		// no user consent record.
		assertTrue(declined.location.endsWith("page?stage=myconsents"));
		assertTrue(manager.hasUserReviewedConsent("maria", consent.getId()));
		assertNull(manager.getUserDataConsentByUserID("maria", consent.getId()));

		// Accepted with channel phone and a returnStage: the redirect goes to that stage, the
		// record is in state A with the channel as JSON, and the stage preselects it when
		// reopened.
		Response given = maria.post(stage, Map.of("_formsubmitted", "consent", "consentID", id, "channel", "phone", "submitAction", "Accept",
				"returnStage", "difhomestage"));
		assertTrue(given.location.endsWith("page?stage=difhomestage"));
		UserDataConsent first = manager.getUserDataConsentByUserID("maria", consent.getId());
		assertEquals("A", first.getState());
		assertEquals("{\"channel\":\"phone\"}", first.getDetails());
		assertTrue(maria.get(stage + "&consentID=" + id).body.contains("<option selected=\"selected\">phone</option>"));

		// Accepted again: the given one is revoked and a new one given; a local returnURL is followed
		Response again = maria.post(stage, Map.of("_formsubmitted", "consent", "consentID", id, "channel", "post", "submitAction", "Accept",
				"returnURL", "page?stage=difhomestage&from=example"));
		assertTrue(again.location.endsWith("page?stage=difhomestage&from=example"));
		// Looked up by its own id, the first record is now R, while the current record holds the
		// new channel.
		assertEquals("R", db().getUserDataConsentDataSet().get(first.getId().toString()).getState());
		assertEquals("{\"channel\":\"post\"}", manager.getUserDataConsentByUserID("maria", consent.getId()).getDetails());

		// Declined with a foreign returnURL: revoked, and the URL is not followed
		Response foreign = maria.post(stage, Map.of("_formsubmitted", "consent", "consentID", id, "submitAction", "Decline",
				"returnURL", "http://elsewhere.example/"));
		assertTrue(foreign.location.endsWith("page?stage=myconsents"));
		assertEquals("R", manager.getUserDataConsentByUserID("maria", consent.getId()).getState());
	}

	@Test
	public void hostApplicationCallsByBusinessID() throws Exception {
		// Logs the user in once before the manager maps the business ID, which here is the same as
		// the user ID.
		new Browser("rita");
		RGPDManager manager = RGPDManager.getInstance();
		assertEquals("rita", manager.getUserIDForBusinessID("rita"));
		DataConsent plain = consent("Plain", false, false, null), mail = consent("Mail", true, false, null);

		assertTrue(manager.giveConsentByBusinessID("rita", plain.getId(), null, "en", Map.of("source", "test")).isSuccess());
		assertTrue(manager.hasGivenConsentToUserByBusinessID("rita", plain.getBusinessId()));
		assertTrue(manager.revokeConsentByBusinessID("rita", plain.getId()).isSuccess());
		assertFalse(manager.hasGivenConsentToUserByBusinessID("rita", plain.getId()));

		// A mail-confirmed consent starts pending (P) and counts as given only after validation.
		assertTrue(manager.giveConsentByBusinessID("rita", mail.getBusinessId(), null, "en").isSuccess());
		assertEquals("P", manager.getUserDataConsentByBusinessID("rita", mail.getId()).getState());
		assertTrue(manager.validateUserConsentByBusinessID("rita", mail.getId(), null).isSuccess());
		assertTrue(manager.hasGivenConsentToUserByBusinessID("rita", mail.getId()));

		DataConsent review = consent("Review", false, false, null);
		assertFalse(manager.hasUserReviewedConsent("rita", review.getBusinessId()));
		manager.reviewConsentByBusinessID(review, "rita");
		assertTrue(manager.hasUserReviewedConsent("rita", review.getBusinessId()));

		// The pt translation supplies the title; fr has none, so the consent's own title comes
		// back.
		assertEquals("PT Mail", manager.getConsentTranslation(mail.getBusinessId(), "pt").getTitle());
		assertEquals("Mail", manager.getConsentTranslation(mail.getBusinessId(), "fr").getTitle());

		// Passes if any result is the example's success message; other applications may answer
		// too.
		boolean example = false;
		for (ActionResult result: manager.deletePersonalData("rita"))
			example |= result.isSuccess() && result.getMessage().startsWith("RGPD Example: keeps no personal data");
		assertTrue(example);
	}

	/** The slip: a disabled consent counts as given for every user when answered-when-disabled, else for nobody. */
	@Test
	public void disabledConsentCountsForAllOrNobody() throws Exception {
		// One user gives both consents, which are then disabled in the dataset; the checks cover
		// that user and a user who gave neither.
		DataConsent answered = consent("Answered", false, true, null), notAnswered = consent("Not answered", false, false, null);
		RGPDManager manager = RGPDManager.getInstance();
		for (DataConsent consent: new DataConsent[] {answered, notAnswered}) {
			manager.giveConsentByUserID("rita", consent.getId(), null, "en", null);
			consent.setIsEnabled(false);
			db().getDataConsentDataSet().update(consent);
		}
		for (String user: new String[] {"rita", "maria"}) {
			// With answered-when-disabled, the disabled consent counts as given for both users;
			// the other counts for neither, whichever check is used.
			assertTrue(manager.hasGivenConsentToUserByUserID(user, answered.getId()));
			assertTrue(manager.hasGivenConsentToUserByBusinessID(user, answered.getId()));
			assertFalse(manager.hasGivenConsentToUserByUserID(user, notAnswered.getId()));
			assertFalse(manager.hasGivenConsentToUserByBusinessID(user, notAnswered.getId()));
			assertFalse(manager.hasGivenConsentToUser(manager.getOrCreateDataConsentUser(user, user), notAnswered.getId()));
		}
	}
}
