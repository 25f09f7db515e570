// Stand-in for the host framework (stubs/): the datasets of the seven RGPD entities.
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentReview;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentTrans;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequestComment;
import pt.bratevex.dif.model.dataset.IDataSet;

/**
 * The datasets of the seven RGPD entities.
 */
public interface IRGPDService {

	IDataSet<DataConsent> getDataConsentDataSet();

	IDataSet<DataConsentReview> getDataConsentReviewDataSet();

	IDataSet<DataConsentTrans> getDataConsentTransDataSet();

	IDataSet<DataConsentUser> getDataConsentUserDataSet();

	IDataSet<UserDataConsent> getUserDataConsentDataSet();

	IDataSet<UserDataRequest> getUserDataRequestDataSet();

	IDataSet<UserDataRequestComment> getUserDataRequestCommentDataSet();
}
