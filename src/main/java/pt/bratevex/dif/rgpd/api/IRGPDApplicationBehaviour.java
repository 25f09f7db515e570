/*
 * Application hooks the RGPD module uses to map a login user to a business ID and name, find a
 * consent user's e-mail address, and name the configuration ID. The business users data set and
 * its ID and name fields describe where business identities live; the standard implementation
 * returns null for all of them and false from hasBusinessUserInfo.
 */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDCannotDetermineUserEmail;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

public interface IRGPDApplicationBehaviour {

	IDataSet<? extends IBeanAttributes> getBusinessUsersDataSet() throws DataSetException;

	String getBusinessUsersIDField();

	String getBusinessUsersNameField();

	String getConfigurationsDefaultID();

	/**
	 * Its result is passed, together with the user ID, to getOrCreateDataConsentUser after each
	 * login.
	 */
	String getUserBusinessID(String userID) throws RGPDException;

	String getUserBusinessName(String businessID) throws RGPDException, DataSetException;

	String getUserEMail(DataConsentUser dataConsentUser) throws RGPDCannotDetermineUserEmail, ConfigurationException;

	boolean hasBusinessUserInfo();

}
