// Stand-in for the host framework (stubs/): builds the Hibernate SessionFactory of the RGPD entities from the settings.
package pt.bratevex.dif.dem.managers.impl.model;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import pt.bratevex.dif.startup.DIFSettings;

/**
 * Builds the Hibernate SessionFactory of the RGPD entities (mapping {@value #MAPPING}, schema DIF) from the settings
 * jdbc.url, jdbc.user and jdbc.password. The schema is left to the migrations (no hbm2ddl).
 */
public class DIFRepositoryFactory {

	/** The mapping of the seven RGPD entities. */
	public static final String MAPPING = "pt/bratevex/dif/dem/managers/impl/model/data/RGPDEntities.hbm.xml";

	private static SessionFactory sessionFactory;

	/** Builds the SessionFactory once. */
	public static synchronized void initialize() {
		if (sessionFactory != null)
			return;
		Configuration configuration = new Configuration();
		configuration.setProperty("hibernate.connection.driver_class", "com.mysql.cj.jdbc.Driver");
		configuration.setProperty("hibernate.connection.url", DIFSettings.get("jdbc.url"));
		configuration.setProperty("hibernate.connection.username", DIFSettings.get("jdbc.user"));
		configuration.setProperty("hibernate.connection.password", DIFSettings.get("jdbc.password"));
		configuration.setProperty("hibernate.connection.pool_size", "10");
		// Reads run outside transactions: autocommit keeps a pooled connection from holding a stale snapshot
		configuration.setProperty("hibernate.connection.autocommit", "true");
		configuration.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect");
		configuration.addResource(MAPPING);
		sessionFactory = configuration.buildSessionFactory();
	}

	/** The SessionFactory, built on first use. */
	public static SessionFactory getSessionFactory() {
		initialize();
		return sessionFactory;
	}

	/** A new session; the caller closes it. */
	public static Session getSession() {
		return getSessionFactory().openSession();
	}
}
