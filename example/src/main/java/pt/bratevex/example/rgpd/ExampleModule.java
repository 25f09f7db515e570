package pt.bratevex.example.rgpd;

import pt.bratevex.dif.dem.config.IEntityRegistration;
import pt.bratevex.dif.rgpd.api.IRGPDApplicationSpecific;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * The example application's IoC module (listed in META-INF/services): its consents and its entities.
 */
public class ExampleModule implements IIoCModule {

	@Override
	public void configure(IoCBinder binder) {

		binder
		.bind(IRGPDApplicationSpecific.class, ExampleRGPDApplication.class)
		.withId("rgpdexample");

		binder
		.bind(IEntityRegistration.class, ExampleEntityRegistration.class)
		.withId("rgpdExampleEntities");
	}
}
