// Stand-in for the host framework (stubs/): the host's application "system".

package pt.bratevex.dif.dem.host;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;

@ApplicationDefinition(id = "system", name = "System", provider = "dif")
public class SystemApplication {
}
