// Stand-in for the host framework (stubs/): the error stage; the dispatcher shows it with stage results errorStatus and errorMessage.

package pt.bratevex.dif.dem.host;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;

@StageDefinition(id = "diferrorstage", name = "Error", service = "difhostservice")
@View(target = "dif/error.jsp")
@DispatcherMode(authorize = false)
public class DIFErrorStage {
}
