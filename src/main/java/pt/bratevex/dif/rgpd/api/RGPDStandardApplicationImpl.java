/*
 * Default application hooks that declare no consents and return null, not an ActionResult, from
 * deletePersonalData.
 */
package pt.bratevex.dif.rgpd.api;

import java.io.IOException;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;

public class RGPDStandardApplicationImpl implements IRGPDApplicationSpecific {

	@Override
	public void declareConsents(RGPDManager manager) throws DocumentRepositoryException, DataSetException, IOException {
	}

	@Override
	public ActionResult deletePersonalData(String userID) {
		return null;
	}
}
