/*
 * Application extension point for declaring consents to RGPDManager and for deleting a user's
 * personal data, with the outcome reported as an ActionResult.
 */
package pt.bratevex.dif.rgpd.api;

import java.io.IOException;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;

public interface IRGPDApplicationSpecific {

	public void declareConsents(RGPDManager manager) throws DocumentRepositoryException, DataSetException, IOException;

	public ActionResult deletePersonalData(String userId);
}
