/*
 * Default behaviour with no separate business users: the business ID is the login user ID, the
 * business data set, fields and name are null, and hasBusinessUserInfo is false. The configuration
 * ID is the general prefix of the registered IConfigurations, and e-mail addresses come from the
 * registered identity manager.
 */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDCannotDetermineUserEmail;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.IConfigurations;

public class RGPDApplicationStandardBehaviour implements IRGPDApplicationBehaviour {

	@Override
	public IDataSet<? extends IBeanAttributes> getBusinessUsersDataSet() throws DataSetException {
		return null;
	}

	@Override
	public String getBusinessUsersIDField() {
		return null;
	}

	@Override
	public String getBusinessUsersNameField() {
		return null;
	}

	@Override
	public String getConfigurationsDefaultID() {
		IConfigurations configs = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		return configs.getGeneralPrefix();
	}

	@Override
	public String getUserBusinessID(String userID) throws RGPDException {
		return userID;
	}

	@Override
	public String getUserBusinessName(String businessID) throws RGPDException {
		return null;
	}

	@Override
	public String getUserEMail(DataConsentUser dataConsentUser) throws RGPDCannotDetermineUserEmail {
		// Stays null when the user ID is blank, so that case ends as "User does not exist" without
		// querying.
		IDIFUser user = null;
		if (StringUtils.isNotBlank(dataConsentUser.getUserId())) {
			try {
				user = DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getUser(dataConsentUser.getUserId());
			}
			catch (IdentityManagerException e) {
				// Identity manager failures are wrapped, so callers see only
				// RGPDCannotDetermineUserEmail.
				throw new RGPDCannotDetermineUserEmail(e);
			}
		}
		// Outcomes: no user gives "User does not exist", a blank address gives "User email is
		// empty", and otherwise the address is returned.
		if (user == null) {
			throw new RGPDCannotDetermineUserEmail("User does not exist");
		}
		else if (!StringUtils.isNotBlank(user.getEmail())) {
			throw new RGPDCannotDetermineUserEmail("User email is empty");
		}
		return user.getEmail();
	}

	@Override
	public boolean hasBusinessUserInfo() {
		return false;
	}
}
