package pt.bratevex.example.rgpd;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

/**
 * The example's service: no access control, so any logged-in user may open its stage.
 */
@ServiceDefinition(id = "rgpdexampleservice", application = "rgpdexample", name = "RGPD Example")
public class ExampleService {

}
