package pt.bratevex.example.rgpd;

import java.io.IOException;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rgpd.api.ActionResult;
import pt.bratevex.dif.rgpd.api.ConsentDefinition;
import pt.bratevex.dif.rgpd.api.IRGPDApplicationSpecific;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;

/**
 * The example's consents, declared at start (a consent already stored is left as it is), and its answer to a
 * request to delete a user's personal data.
 */
public class ExampleRGPDApplication implements IRGPDApplicationSpecific {

	/** Mandatory, confirmed by e-mail, with a Portuguese translation. */
	public static final String	TERMS		= "example.terms";

	/** Optional. */
	public static final String	NEWSLETTER	= "example.newsletter";

	/** Optional, needs a signed proof upload; its template ships with the example. */
	public static final String	PHOTOS		= "example.photos";

	/** Optional, answered in the example's own stage. */
	public static final String	PARTNERS	= "example.partners";

	private static ConsentDefinition define(String businessID, String title, String description, boolean mandatory) {
		ConsentDefinition consent = new ConsentDefinition();
		consent.setBusinessId(businessID);
		consent.setTitle(title);
		consent.setDescription(description);
		consent.setEnabled(true);
		consent.setMandatory(mandatory);
		return consent;
	}

	@Override
	public void declareConsents(RGPDManager manager) throws DocumentRepositoryException, DataSetException, IOException {

		ConsentDefinition terms = define(TERMS, "Example: terms of use", "I accept the terms of use of the example application.", true);
		terms.setMustConfirmBymail(true);
		terms.addTranslation("pt", "Exemplo: termos de utilização", "Aceito os termos de utilização da aplicação de exemplo.");
		manager.addConsentDefinition(terms);

		manager.addConsentDefinition(define(NEWSLETTER, "Example: newsletter", "Send me the example's newsletter by e-mail.", false));

		ConsentDefinition photos = define(PHOTOS, "Example: use of my photos", "The example may publish my photos. Upload the signed template.", false);
		photos.setMustUploadProof(true);
		photos.setTemplatePath("pt/bratevex/example/rgpd/photosConsentTemplate.txt");
		manager.addConsentDefinition(photos);

		ConsentDefinition partners = define(PARTNERS, "Example: contact by partners", "The example's partners may contact me by the channel I choose.", false);
		partners.setStageId(ExampleConsentStage.STAGE_ID);
		manager.addConsentDefinition(partners);
	}

	/**
	 * The example keeps no personal data of its own (what it knows of a user is in the module's consent records).
	 */
	@Override
	public ActionResult deletePersonalData(String userId) {
		return new ActionResult(true, "RGPD Example: keeps no personal data of its own; nothing deleted for the user '" + userId + "'.");
	}
}
