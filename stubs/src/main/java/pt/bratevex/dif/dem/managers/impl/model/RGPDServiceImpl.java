// Stand-in for the host framework (stubs/): the seven RGPD datasets, on Hibernate.
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentReview;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentTrans;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequestComment;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;

/**
 * The seven RGPD datasets, each on Hibernate (see {@link DIFRepositoryFactory}).
 */
public class RGPDServiceImpl implements IRGPDService {

	private final IDataSet<DataConsent> dataConsent = new HibernateDataSet<DataConsent>(DataConsent.class);

	private final IDataSet<DataConsentReview> dataConsentReview = new HibernateDataSet<DataConsentReview>(DataConsentReview.class);

	private final IDataSet<DataConsentTrans> dataConsentTrans = new HibernateDataSet<DataConsentTrans>(DataConsentTrans.class);

	private final IDataSet<DataConsentUser> dataConsentUser = new HibernateDataSet<DataConsentUser>(DataConsentUser.class);

	private final IDataSet<UserDataConsent> userDataConsent = new HibernateDataSet<UserDataConsent>(UserDataConsent.class);

	private final IDataSet<UserDataRequest> userDataRequest = new HibernateDataSet<UserDataRequest>(UserDataRequest.class);

	private final IDataSet<UserDataRequestComment> userDataRequestComment = new HibernateDataSet<UserDataRequestComment>(
			UserDataRequestComment.class);

	@Override
	public IDataSet<DataConsent> getDataConsentDataSet() {
		return dataConsent;
	}

	@Override
	public IDataSet<DataConsentReview> getDataConsentReviewDataSet() {
		return dataConsentReview;
	}

	@Override
	public IDataSet<DataConsentTrans> getDataConsentTransDataSet() {
		return dataConsentTrans;
	}

	@Override
	public IDataSet<DataConsentUser> getDataConsentUserDataSet() {
		return dataConsentUser;
	}

	@Override
	public IDataSet<UserDataConsent> getUserDataConsentDataSet() {
		return userDataConsent;
	}

	@Override
	public IDataSet<UserDataRequest> getUserDataRequestDataSet() {
		return userDataRequest;
	}

	@Override
	public IDataSet<UserDataRequestComment> getUserDataRequestCommentDataSet() {
		return userDataRequestComment;
	}
}
