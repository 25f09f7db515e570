// Stand-in for the host framework (stubs/): the service of the host's own stages (home and error).

package pt.bratevex.dif.dem.host;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "difhostservice", application = "system", name = "Host")
public class DIFHostService {
}
