/*
 * Boots the host through HostSupport.boot and checks the module's wiring from the IoC registry:
 * the implementations it registers, the configuration ID written by the application init to
 * config/dif2/RGPD.properties under the data folder, the recurring business ID mapping job, and
 * the services and stages the DEM manager can resolve. Each check asserts one lookup directly.
 */
package pt.bratevex.dif.rgpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorAuthentication;
import pt.bratevex.dif.controller.interceptors.IDIFInterceptorBeforeDispatch;
import pt.bratevex.dif.controller.interceptors.IDIFInterpectorBeforeExecute;
import pt.bratevex.dif.dem.config.IEntityRegistration;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rgpd.api.DIFInterceptorAuthenticationRGPDImpl;
import pt.bratevex.dif.rgpd.api.IRGPDApplicationBehaviour;
import pt.bratevex.dif.rgpd.api.IRGPDApplicationSpecific;
import pt.bratevex.dif.rgpd.api.RGPDApplicationStandardBehaviour;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.RGPDDIFInterceptorBeforeDispatch;
import pt.bratevex.dif.rgpd.api.RGPDDIFInterceptorBeforeExecution;
import pt.bratevex.dif.rgpd.api.RGPDStandardApplicationImpl;
import pt.bratevex.dif.rgpd.ioc.EntityRegistrator;
import pt.bratevex.dif.startup.DIFSettings;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.dif.utils.jobs.RecurrentJob;

/**
 * Job 1: the host loads RGPDModule, registers the module's entities and runs the application init.
 */
public class StartTest {

	@Test
	public void startLoadsTheModule() throws Exception {
		HostSupport.boot();
		DIFIoCRegistry registry = DIFIoCRegistry.getRegistry();

		// The behaviour is resolved as a single implementation; the other types are lists checked
		// with anyMatch, so other registered implementations do not matter.
		assertTrue(registry.getImplementation(IRGPDApplicationBehaviour.class) instanceof RGPDApplicationStandardBehaviour);
		assertTrue(registry.getImplementations(IRGPDApplicationSpecific.class).stream().anyMatch(a -> a instanceof RGPDStandardApplicationImpl));
		assertTrue(registry.getImplementations(IEntityRegistration.class).stream().anyMatch(r -> r instanceof EntityRegistrator));
		assertTrue(registry.getImplementations(IDIFInterceptorBeforeDispatch.class).stream().anyMatch(i -> i instanceof RGPDDIFInterceptorBeforeDispatch));
		assertTrue(registry.getImplementations(IDIFInterpectorBeforeExecute.class).stream().anyMatch(i -> i instanceof RGPDDIFInterceptorBeforeExecution));
		assertTrue(registry.getImplementations(IDIFInterceptorAuthentication.class).stream().anyMatch(i -> i instanceof DIFInterceptorAuthenticationRGPDImpl));

		// The init wrote the configuration ID, and it is in the configuration file
		String configurationID = RGPDConfiguration.getInstance().getConfigurationID();
		assertNotNull(configurationID);
		Properties stored = new Properties();
		// Reading the file from disk, not through RGPDConfiguration, shows that the ID was written
		// out.
		try (FileInputStream in = new FileInputStream(new File(DIFSettings.getDataFolder(), "config/dif2/RGPD.properties"))) {
			stored.load(in);
		}
		assertEquals(configurationID, stored.getProperty("configurationID"));

		boolean mappingJob = false;
		// The job is matched by its exact name; the |= keeps the flag true once any job has
		// matched.
		for (RecurrentJob job: DIFJobsManager.getJobs())
			mappingJob |= job.getName().equals("RGPD: Map users by their business ID");
		assertTrue(mappingJob);

		IDEMManager dem = registry.getImplementation(IDEMManager.class);
		// The id is passed as the failure message, so a missing service or stage is named in the
		// report.
		for (String service: new String[] {"rgpdservice", "rgpdpublicservice", "rgpdpremiumpublicservice", "rgpdpremiummanagementservice"})
			assertNotNull(dem.getService(service), service);
		for (String stage: new String[] {"consentvalidationstage", "userconsents", "editconsent", "manageconsents", "manageuserconsents",
				"manageuserconsentreviews", "myconsents", "creatergpdrightsrequest", "myrgpdrightsrequest", "managergpdrightsrequest"})
			assertNotNull(dem.getStage(stage), stage);
	}
}
