// Stand-in for the host framework (stubs/): the host's administration application "difadmin".

package pt.bratevex.dif.dem.host;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;

@ApplicationDefinition(id = "difadmin", name = "DIF Administration", provider = "dif")
public class DIFAdminApplication {
}
