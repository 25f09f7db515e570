package pt.bratevex.dif.rgpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import com.googlecode.flyway.core.Flyway;
import com.googlecode.flyway.core.api.MigrationVersion;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rgpd.api.IRGPDApplicationBehaviour;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.startup.DIFSettings;
import pt.bratevex.utils.common.StringUtils;

/**
 * Job 18: migration 2.3.3 moves the users of the consents and reviews of a 2.3.2 database into DATA_CONSENT_USER
 * and links them. It cleans the database, so it runs before the other test classes (which then boot on it).
 */
@Order(1)
public class MigrationTest {

	@Test
	public void migrationMovesConsentUsers() throws Exception {
		DIFIoCRegistry.initialize();
		DIFRepositoryFactory.initialize();
		IRGPDApplicationBehaviour behaviour = DIFIoCRegistry.getRegistry().getImplementation(IRGPDApplicationBehaviour.class);
		// The configuration RGPDManager will work on, and another one
		String configA = RGPDConfiguration.getInstance().getConfigurationID();
		if (StringUtils.isBlank(configA))
			configA = behaviour.getConfigurationsDefaultID();
		String configB = configA + "-other";

		Flyway flyway = flyway();
		flyway.clean();
		flyway.setTarget(MigrationVersion.fromVersion("2.3.2"));
		flyway.migrate();

		// maria: a consent and a review in A; joao: a (revoked) consent in A and a review in B; rita: a review in B
		Set<String> consents = new HashSet<String>(), reviews = new HashSet<String>();
		long c1, c2, c3;
		try (Connection connection = connect()) {
			String consent = "INSERT INTO DATA_CONSENT (CONFIG_ID, BUSINESS_ID, TITLE, IS_ENABLED) VALUES (?, ?, ?, 1)";
			c1 = insert(connection, consent, configA, "migration1", "Migration 1");
			c2 = insert(connection, consent, configA, "migration2", "Migration 2");
			c3 = insert(connection, consent, configB, "migration1", "Migration 1");
			String userConsent = "INSERT INTO USER_DATA_CONSENT (CONSENT_ID, USER_ID, STATE) VALUES (?, ?, ?)";
			consents.add(insert(connection, userConsent, c1, "maria", "A") + "/maria/" + configA);
			consents.add(insert(connection, userConsent, c1, "joao", "R") + "/joao/" + configA);
			String review = "INSERT INTO DATA_CONSENT_REVIEW (CONSENT_ID, USER_ID) VALUES (?, ?)";
			reviews.add(insert(connection, review, c2, "maria") + "/maria/" + configA);
			reviews.add(insert(connection, review, c3, "joao") + "/joao/" + configB);
			reviews.add(insert(connection, review, c3, "rita") + "/rita/" + configB);
		}

		flyway().migrate();

		try (Connection connection = connect()) {
			// One row per (configuration, user), business ID from the application behaviour
			Set<String> users = new HashSet<String>();
			for (String row: new String[] {configA + "/maria", configA + "/joao", configB + "/joao", configB + "/rita"})
				users.add(row + "/" + behaviour.getUserBusinessID(row.substring(row.indexOf('/') + 1)));
			assertEquals(users, strings(connection, "SELECT CONCAT(CONFIG_ID, '/', USER_ID, '/', BUSINESS_ID) FROM DATA_CONSENT_USER"));

			// Each row links to its user's row of its consent's configuration
			String links = "SELECT CONCAT(T.ID, '/', U.USER_ID, '/', U.CONFIG_ID) FROM %s T JOIN DATA_CONSENT C ON C.ID = T.CONSENT_ID"
					+ " LEFT JOIN DATA_CONSENT_USER U ON U.ID = T.DATA_CONSENT_USER_ID AND U.CONFIG_ID = C.CONFIG_ID";
			assertEquals(consents, strings(connection, String.format(links, "USER_DATA_CONSENT")));
			assertEquals(reviews, strings(connection, String.format(links, "DATA_CONSENT_REVIEW")));
			assertEquals(Set.of("0"), strings(connection, "SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'DIF'"
					+ " AND TABLE_NAME IN ('USER_DATA_CONSENT', 'DATA_CONSENT_REVIEW') AND COLUMN_NAME = 'USER_ID'"));
			// Both links are NOT NULL foreign keys to DATA_CONSENT_USER
			assertEquals(Set.of("USER_DATA_CONSENT/NO/DATA_CONSENT_USER", "DATA_CONSENT_REVIEW/NO/DATA_CONSENT_USER"), strings(connection,
					"SELECT CONCAT(C.TABLE_NAME, '/', C.IS_NULLABLE, '/', K.REFERENCED_TABLE_NAME) FROM information_schema.COLUMNS C"
					+ " LEFT JOIN information_schema.KEY_COLUMN_USAGE K ON K.TABLE_SCHEMA = C.TABLE_SCHEMA AND K.TABLE_NAME = C.TABLE_NAME"
					+ " AND K.COLUMN_NAME = C.COLUMN_NAME AND K.REFERENCED_TABLE_NAME IS NOT NULL WHERE C.TABLE_SCHEMA = 'DIF'"
					+ " AND C.TABLE_NAME IN ('USER_DATA_CONSENT', 'DATA_CONSENT_REVIEW') AND C.COLUMN_NAME = 'DATA_CONSENT_USER_ID'"));
			assertEquals(Set.of("CONFIG_ID,BUSINESS_ID"), strings(connection, "SELECT GROUP_CONCAT(COLUMN_NAME ORDER BY SEQ_IN_INDEX)"
					+ " FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = 'DIF' AND TABLE_NAME = 'DATA_CONSENT'"
					+ " AND INDEX_NAME = 'DATA_CONSENT_UID_UK' AND NON_UNIQUE = 0"));
		}

		// The module reads them through the new links
		RGPDManager manager = RGPDManager.getInstance();
		assertTrue(manager.hasGivenConsentToUserByUserID("maria", c1));
		assertFalse(manager.hasGivenConsentToUserByUserID("joao", c1));
		assertTrue(manager.hasUserReviewedConsent("maria", c2));
		assertFalse(manager.hasUserReviewedConsent("joao", c2));
	}

	private static Flyway flyway() {
		Flyway flyway = new Flyway();
		flyway.setDataSource(DIFSettings.get("jdbc.url"), DIFSettings.get("jdbc.user"), DIFSettings.get("jdbc.password"));
		flyway.setLocations("migration/dif");
		return flyway;
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(DIFSettings.get("jdbc.url"), DIFSettings.get("jdbc.user"), DIFSettings.get("jdbc.password"));
	}

	/** Runs the insert with the values as parameters and returns the generated ID. */
	private static long insert(Connection connection, String sql, Object... values) throws Exception {
		try (PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				keys.next();
				return keys.getLong(1);
			}
		}
	}

	/** The first column of every row of the query. */
	private static Set<String> strings(Connection connection, String sql) throws Exception {
		Set<String> result = new HashSet<String>();
		try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			while (rows.next())
				result.add(rows.getString(1));
		}
		return result;
	}
}
