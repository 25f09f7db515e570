package pt.bratevex.example.rgpd;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;

/**
 * The example application.
 */
@ApplicationDefinition(id = "rgpdexample", name = "RGPD Example", provider = "example")
public class ExampleApplication {

}
