// Stand-in for the host framework (stubs/): the home stage: links to the registered stages, login form, logout.

package pt.bratevex.dif.dem.host;

import java.util.ArrayList;
import java.util.List;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.impl.DEMManagerImpl;

@StageDefinition(id = "difhomestage", name = "Home", service = "difhostservice")
@View(target = "dif/home.jsp")
@DispatcherMode(authorize = false)
public class DIFHomeStage {

	@Context
	protected IDIFContext		context;

	@Inject
	protected IDEMManager		demManager;

	@Inject
	protected IIdentityManager	identityManager;

	/** The registered stages except the host's own. */
	public List<DEMManagerImpl.Stage> getStages() {
		List<DEMManagerImpl.Stage> stages = new ArrayList<DEMManagerImpl.Stage>();
		for (DEMManagerImpl.Stage stage : ((DEMManagerImpl) demManager).getStages()) {
			if (stage.getEntityClass().getPackage() != DIFHomeStage.class.getPackage()) {
				stages.add(stage);
			}
		}
		return stages;
	}

	/** @return the logged-in user, or null */
	public DIFUserInSession getUser() {
		return context.getSession().getUser();
	}

	public List<IDIFUser> getUsers() {
		return identityManager.getAllUsers();
	}
}
