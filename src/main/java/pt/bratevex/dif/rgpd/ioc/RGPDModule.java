/*
 * Wires this module's implementations into the IoC binder: entity registration, the
 * application-specific and behaviour hooks, and three controller interceptors for before-execute,
 * before-dispatch and authentication. Each bind maps an interface to the class that will be
 * created for it, and most also give the binding an id.
 */
package pt.bratevex.dif.rgpd.ioc;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorAuthentication;
import pt.bratevex.dif.controller.interceptors.IDIFInterceptorBeforeDispatch;
import pt.bratevex.dif.controller.interceptors.IDIFInterpectorBeforeExecute;
import pt.bratevex.dif.dem.config.IEntityRegistration;
import pt.bratevex.dif.rgpd.api.DIFInterceptorAuthenticationRGPDImpl;
import pt.bratevex.dif.rgpd.api.IRGPDApplicationBehaviour;
import pt.bratevex.dif.rgpd.api.IRGPDApplicationSpecific;
import pt.bratevex.dif.rgpd.api.RGPDApplicationStandardBehaviour;
import pt.bratevex.dif.rgpd.api.RGPDDIFInterceptorBeforeDispatch;
import pt.bratevex.dif.rgpd.api.RGPDDIFInterceptorBeforeExecution;
import pt.bratevex.dif.rgpd.api.RGPDStandardApplicationImpl;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class RGPDModule implements IIoCModule {

	@Override
	public void configure(IoCBinder binder) {

		binder
		.bind( IEntityRegistration.class, EntityRegistrator.class )
		.withId( "rgpdEntities" );
		
		binder
		.bind(IRGPDApplicationSpecific.class, RGPDStandardApplicationImpl.class)
		.withId("dif");
		
		// Bound without an id, unlike the other five bindings.
		binder
		.bind(IRGPDApplicationBehaviour.class, RGPDApplicationStandardBehaviour.class);
		
		binder
		.bind(IDIFInterpectorBeforeExecute.class, RGPDDIFInterceptorBeforeExecution.class)
		.withId("rgpdDIFInterceptor");

		// Shares the id rgpdDIFInterceptor with the before-execute binding above; the two are
		// bound under different interfaces.
		binder
		.bind(IDIFInterceptorBeforeDispatch.class, RGPDDIFInterceptorBeforeDispatch.class)
		.withId("rgpdDIFInterceptor");

		binder
		.bind(IDIFInterceptorAuthentication.class, DIFInterceptorAuthenticationRGPDImpl.class)
		.withId("rgpdDIFInterceptorAuthentication");

	}

}
