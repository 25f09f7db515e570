// Stand-in for the host framework (stubs/): boots the host (IoC, database, migrations, entities, jobs, HTTP).
package pt.bratevex.dif.startup;

import com.googlecode.flyway.core.Flyway;

import pt.bratevex.dif.controller.http.DIFHttpServer;
import pt.bratevex.dif.dem.config.IEntityRegistration;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.impl.DEMManagerImpl;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.dif.utils.logging.DIFLogger;

/**
 * Starts the host once per JVM.
 */
public class DIFStartup {

	private static boolean	started	= false;

	/**
	 * Boots the host: settings, IoC registry, Hibernate, Flyway migrations, entity registrations, host
	 * entities, application init, jobs and the HTTP server. Later calls do nothing.
	 */
	public static synchronized void start() throws Exception {
		if (started)
			return;

		DIFLogger.getLogger().info("Starting the host with data folder " + DIFSettings.getDataFolder());
		DIFIoCRegistry.initialize();
		DIFRepositoryFactory.initialize();

		Flyway flyway = new Flyway();
		flyway.setDataSource(DIFSettings.get("jdbc.url"), DIFSettings.get("jdbc.user"), DIFSettings.get("jdbc.password"));
		flyway.setLocations("migration/dif");
		flyway.migrate();

		DIFIoCRegistry registry = DIFIoCRegistry.getRegistry();
		DEMManagerImpl demManager = (DEMManagerImpl) registry.getImplementation(IDEMManager.class);
		for (IEntityRegistration registration : registry.getImplementations(IEntityRegistration.class))
			registration.registerEntitys(demManager);
		demManager.registerHostEntities();
		demManager.initializeApplications();

		DIFJobsManager.start();
		DIFHttpServer.start();
		started = true;
	}

	/** Starts the host, prints the home page URL and keeps running. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("http://127.0.0.1:" + DIFSettings.getInt("http.port") + "/page?stage=difhomestage");
		Thread.currentThread().join();
	}
}
