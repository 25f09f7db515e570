/*
 * Runs a one-off schema and data migration that moves each consent row's link to its user into a
 * new DATA_CONSENT_USER table keyed by a numeric ID. migrate reads the Hibernate dialect to choose
 * between an Oracle path and a path written in MySQL syntax. It then calls three parts in a fixed
 * order. Part 1 creates the table, its keys and its indexes. Part 2 fills it with one row per
 * (config, user) pair through the RGPD service layer. Part 3 adds a DATA_CONSENT_USER_ID column to
 * USER_DATA_CONSENT and DATA_CONSENT_REVIEW, fills it, makes it mandatory under a foreign key and
 * drops the old USER_ID column, and most structural steps first check the catalog so that a change
 * already made is skipped on a second run.
 */
package migration.dif;

import com.googlecode.flyway.core.api.MigrationVersion;
import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionFactoryImplementor;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.rgpd.api.IRGPDApplicationBehaviour;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.utils.common.StringUtils;

/**
 * Migration to create the new table DATA_CONSENT_USER and migrate existing data.
 */
public class V2_3_3__migrateDataConsentUsers implements JdbcMigration {

    public String getDescription() {
        return "Migrate Central Authentication Parameters ";
    }

    /**
     * Returns 2.3.3, the same version the V2_3_3 prefix of the class name encodes.
     */
    public MigrationVersion getVersion() {
        return MigrationVersion.fromVersion("2.3.3");
    }

    /**
     * Do the migration
     * 
     * @param connection
     * @throws Exception
     */
    @Override
    public void migrate(Connection connection) throws Exception {

        // The dialect comes from the Hibernate session factory behind the repository session, not
        // from the JDBC connection passed in, so the choice of SQL follows the repository's
        // configuration.
        SessionFactoryImplementor sessionFactory = (SessionFactoryImplementor) DIFRepositoryFactory.getSession().getSessionFactory();

        Dialect dialect = sessionFactory.getDialect();
        // The choice matches on a lower-cased substring of dialect.toString(). For example, text
        // containing 'Oracle10gDialect' becomes 'oracle10gdialect' and picks ORACLE, and text
        // containing 'PostgreSQLDialect' contains 'postgre' and picks PostgreSQL. Anything else,
        // including an unrecognised dialect, falls back to MySQL.
        SQLDialect dataSetDialect;

        // ------- Define Dialect -------

        if (dialect.toString().toLowerCase().contains("oracle"))
            dataSetDialect = SQLDialect.ORACLE;
        else {
            // Only non-Oracle dialects reach this test. The PostgreSQL value only matters for the
            // SQLDataSet in part 2, because parts 1 and 3 only tell ORACLE apart from everything
            // else.
            if (dialect.toString().toLowerCase().contains("postgre"))
                dataSetDialect = SQLDialect.PostgreSQL;
            else
                dataSetDialect = SQLDialect.MySQL;
        }

        // Part 1 must come first, because part 2 inserts into DATA_CONSENT_USER, which part 1
        // creates.
        migratePart1(connection, dataSetDialect);

        // Part 2 reads USER_ID from USER_DATA_CONSENT and DATA_CONSENT_REVIEW, so it has to run
        // before part 3 drops those columns.
        migratePart2(connection, dataSetDialect);

        // Part 3 links every consent row and every DATA_CONSENT_REVIEW row to the
        // DATA_CONSENT_USER row that part 2 wrote for its (config, user) pair.
        migratePart3(connection, dataSetDialect);

    }

    /*
     * Part 1 - Create the new table DATA_CONSENT_USER
     */
    private void migratePart1(Connection connection, SQLDialect dialect) throws SQLException {

        // Oracle gets anonymous PL/SQL blocks. DDL inside a block has to go through EXECUTE
        // IMMEDIATE, and the COUNT(*) taken first lets each block skip an object that already
        // exists under owner DIF.
        if (SQLDialect.ORACLE.equals(dialect)) {

            // Add unique constraint to DATA_CONSENT table
            StringBuffer sql = new StringBuffer();

            // The dashed lines are SQL comments at the head of the block text and do not change
            // what runs.
            sql.append("-------------------------------------------------------------------------------------------\n");
            sql.append("--- TABLE CONSENTS table\n");
            sql.append("-------------------------------------------------------------------------------------------\n");
            sql.append("\n");
            sql.append("DECLARE\n");
            sql.append("  TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO   TOTAL\n");
            sql.append("  FROM   ALL_CONSTRAINTS\n");
            sql.append("  WHERE  OWNER      = 'DIF'\n");
            sql.append("  AND    CONSTRAINT_NAME = 'DATA_CONSENT_UID_UK';\n");
            sql.append("\n");
            sql.append("  IF TOTAL = 0 THEN\n");
            // This makes (CONFIG_ID, BUSINESS_ID) unique in DATA_CONSENT. If existing rows already
            // repeat a pair, the ALTER fails and the migration stops at this step.
            sql.append("    EXECUTE IMMEDIATE 'ALTER TABLE DIF.DATA_CONSENT ADD CONSTRAINT ' ||\n");
            sql.append("        'DATA_CONSENT_UID_UK UNIQUE (CONFIG_ID, BUSINESS_ID)';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            // sql and statement are reused for every step, so each block is sent as one call and
            // closed before the next block is built.
            CallableStatement statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // Add DATA_CONSENT_USER table
            sql = new StringBuffer();

            sql.append("-------------------------------------------------------------------------------------------\n");
            sql.append("--- TABLE CONSENTS USERS table\n");
            sql.append("-------------------------------------------------------------------------------------------\n");
            sql.append("\n");
            sql.append("DECLARE\n");
            sql.append("  TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO   TOTAL\n");
            // The check is scoped to owner DIF, matching the DIF. prefix in the CREATE, so a table
            // of the same name in another schema does not suppress it.
            sql.append("  FROM   ALL_TABLES\n");
            sql.append("  WHERE  OWNER      = 'DIF'\n");
            sql.append("  AND    TABLE_NAME = 'DATA_CONSENT_USER';\n");
            sql.append("\n");
            sql.append("  IF TOTAL = 0 THEN\n");
            sql.append("    EXECUTE IMMEDIATE\n");
            sql.append("      'CREATE TABLE DIF.DATA_CONSENT_USER( '||\n");
            // ID is a plain NUMBER(10) with no default. The primary key and the sequence are added
            // as separate guarded steps further down.
            sql.append("      '  ID                     NUMBER(10) NOT NULL, '||\n");
            sql.append("      '  CONFIG_ID              VARCHAR2(255), '||\n");
            sql.append("      '  USER_ID                VARCHAR2(255) NOT NULL, '||\n");
            sql.append("      '  BUSINESS_ID            VARCHAR2(255) '||\n");
            sql.append("      ') ';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // Add table columns comments

            sql = new StringBuffer();
            // The column comments carry no guard. COMMENT ON replaces any existing comment, so
            // running them again leaves the same text in place.
            sql.append("COMMENT ON COLUMN dif.DATA_CONSENT_USER.ID IS 'ID'\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            sql = new StringBuffer();
            sql.append("COMMENT ON COLUMN dif.DATA_CONSENT_USER.CONFIG_ID IS\n");
            sql.append("    'Configuration ID (each application can have a diferent set of consents)'\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            sql = new StringBuffer();
            sql.append("COMMENT ON COLUMN dif.DATA_CONSENT_USER.USER_ID IS 'User ID'\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            sql = new StringBuffer();
            sql.append("COMMENT ON COLUMN dif.DATA_CONSENT_USER.BUSINESS_ID IS\n");
            sql.append("    'Business UID that identifies this user in the current business'\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // Add table primary key
            sql = new StringBuffer();

            sql.append("DECLARE\n");
            sql.append("  TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO   TOTAL\n");
            sql.append("  FROM   ALL_CONSTRAINTS\n");
            sql.append("  WHERE  OWNER           = 'DIF'\n");
            sql.append("  AND    TABLE_NAME      = 'DATA_CONSENT_USER'\n");
            // Owner, table and constraint name are matched together, so a constraint named
            // DATA_CONSENT_USER_PK on some other table does not stop this one being added.
            sql.append("  AND    CONSTRAINT_NAME = 'DATA_CONSENT_USER_PK';\n");
            sql.append("\n");
            sql.append("  IF TOTAL = 0 THEN\n");
            sql.append("    EXECUTE IMMEDIATE 'ALTER TABLE DIF.DATA_CONSENT_USER ' ||\n");
            sql.append("        'ADD CONSTRAINT DATA_CONSENT_USER_PK PRIMARY KEY (ID)';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // Add table sequence
            sql = new StringBuffer();

            sql.append("DECLARE\n");
            sql.append("  TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO   TOTAL\n");
            sql.append("  FROM   ALL_SEQUENCES\n");
            sql.append("  WHERE  SEQUENCE_OWNER  = 'DIF'\n");
            sql.append("  AND    SEQUENCE_NAME   = 'SEQ_ID_DATA_CONSENT_USER';\n");
            sql.append("\n");
            sql.append("  IF TOTAL = 0 THEN\n");
            // The sequence runs from 1 to 999999999 with CYCLE, so the value after 999999999 is 1
            // again. CACHE 20 preallocates 20 values in memory, and cached values that go unused
            // are lost on an instance restart, which leaves gaps.
            sql.append("    EXECUTE IMMEDIATE 'CREATE SEQUENCE DIF.SEQ_ID_DATA_CONSENT_USER MINVALUE 1 ' ||");
            sql.append("        'MAXVALUE 999999999 START WITH 1 INCREMENT BY 1 CACHE 20 CYCLE';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // Add indexes

            sql = new StringBuffer();
            sql.append("DECLARE\n");
            sql.append("  TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO   TOTAL\n");
            sql.append("  FROM   ALL_INDEXES\n");
            sql.append("  WHERE  OWNER      = 'DIF'\n");
            sql.append("  AND    TABLE_NAME = 'DATA_CONSENT_USER'\n");
            sql.append("  AND    INDEX_NAME = 'DATA_CONSENT_USER_USERID_IDX';\n");
            sql.append("\n");
            sql.append("  IF TOTAL = 0 THEN\n");
            // This index covers the (CONFIG_ID, USER_ID) pair that part 2 looks up and that part 3
            // matches on. The tablespace INDX must exist in the database, or the CREATE INDEX
            // fails.
            sql.append("    EXECUTE IMMEDIATE 'CREATE INDEX DIF.DATA_CONSENT_USER_USERID_IDX '||\n");
            sql.append("                      'ON DIF.DATA_CONSENT_USER (CONFIG_ID,USER_ID) '||\n");
            sql.append("                      'TABLESPACE INDX PCTFREE 10 INITRANS 2 MAXTRANS 255 '||\n");
            sql.append("                      'STORAGE (INITIAL 64K MINEXTENTS 1 MAXEXTENTS UNLIMITED)';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            sql = new StringBuffer();
            sql.append("DECLARE\n");
            sql.append("  TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO   TOTAL\n");
            sql.append("  FROM   ALL_INDEXES\n");
            sql.append("  WHERE  OWNER      = 'DIF'\n");
            sql.append("  AND    TABLE_NAME = 'DATA_CONSENT_USER'\n");
            sql.append("  AND    INDEX_NAME = 'DATA_CONSENT_USER_BID_IDX';\n");
            sql.append("\n");
            sql.append("  IF TOTAL = 0 THEN\n");
            // This second index covers (CONFIG_ID, BUSINESS_ID), the same pair the unique
            // constraint on DATA_CONSENT uses, and it has the same tablespace and storage
            // settings.
            sql.append("    EXECUTE IMMEDIATE 'CREATE INDEX DIF.DATA_CONSENT_USER_BID_IDX '||\n");
            sql.append("                      'ON DIF.DATA_CONSENT_USER (CONFIG_ID,BUSINESS_ID) '||\n");
            sql.append("                      'TABLESPACE INDX PCTFREE 10 INITRANS 2 MAXTRANS 255 '||\n");
            sql.append("                      'STORAGE (INITIAL 64K MINEXTENTS 1 MAXEXTENTS UNLIMITED)';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

        } else {

            // Every non-Oracle dialect takes this branch. Its SQL is written in MySQL syntax:
            // backtick-quoted names, AUTO_INCREMENT and an ENGINE clause.
            StringBuffer sql = new StringBuffer();
            CallableStatement statement;

            // MySQL accepts IF only inside stored programs, so the conditional DDL is wrapped in a
            // temporary procedure. The procedure is dropped if present, created, called and
            // dropped again, and the first drop keeps CREATE PROCEDURE from failing on a copy that
            // already exists.
            sql.append("DROP PROCEDURE IF EXISTS createUniqueIndex;\n");
            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();

            // The procedure body holds semicolons but goes to the server as one JDBC statement, so
            // no DELIMITER change is needed; that command exists only in the mysql client.
            sql.append("CREATE PROCEDURE createUniqueIndex()\n");
            sql.append("BEGIN\n");
            sql.append("    DECLARE total INT;\n");
            sql.append("    SELECT count(*)\n");
            sql.append("    INTO total\n");
            sql.append("    FROM INFORMATION_SCHEMA.STATISTICS\n");
            // In MySQL's INFORMATION_SCHEMA, TABLE_CATALOG is always 'def', so the check really
            // rests on the schema, table and index name.
            sql.append("    WHERE `TABLE_CATALOG` = 'def'\n");
            sql.append("    AND `TABLE_SCHEMA` = 'DIF'\n");
            sql.append("    AND`TABLE_NAME` = 'DATA_CONSENT'\n");
            sql.append("    AND `INDEX_NAME` = 'DATA_CONSENT_UID_UK';\n");
            sql.append("    IF total = 0 THEN\n");
            // This follows the same rule as the Oracle branch: a unique index on DATA_CONSENT
            // (CONFIG_ID, BUSINESS_ID), which fails if existing rows repeat a pair.
            sql.append("        ALTER TABLE `DIF`.`DATA_CONSENT`\n");
            sql.append("        ADD UNIQUE INDEX `DATA_CONSENT_UID_UK` (`CONFIG_ID` ASC, `BUSINESS_ID` ASC);\n");
            sql.append("    END IF;\n");
            sql.append("END;\n");

            // The procedure name is unqualified, so it is created in the connection's current
            // database, which need not be DIF. Only the CALL below actually changes the table.
            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("CALL createUniqueIndex();\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("DROP PROCEDURE IF EXISTS createUniqueIndex;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            // ------ 1. Create new table ------

            sql = new StringBuffer();

            // IF NOT EXISTS does the job of the Oracle dictionary check. If a table of this name
            // exists, even with a different layout, this statement leaves it unchanged.
            sql.append("CREATE TABLE IF NOT EXISTS DIF.DATA_CONSENT_USER( \n");
            // AUTO_INCREMENT supplies IDs without a sequence. The column comments, the primary key
            // and both indexes are declared inline here, where Oracle needed separate steps.
            sql.append("  ID          INT NOT NULL AUTO_INCREMENT COMMENT 'ID', \n");
            sql.append(
                    "  CONFIG_ID   VARCHAR(255)                      COMMENT 'Configuration ID (each application can have a diferent set of consents)', \n");
            sql.append("  USER_ID     VARCHAR(255) NOT NULL COMMENT 'User ID', \n");
            sql.append(
                    "  BUSINESS_ID VARCHAR(255)                      COMMENT 'Business UID that identifies this user in the current business',\n");
            sql.append("      PRIMARY KEY (`ID`), \n");
            sql.append("      INDEX `DATA_CONSENT_USER_BID_IDX` (`CONFIG_ID`,`BUSINESS_ID`),\n");
            sql.append("      INDEX `DATA_CONSENT_USER_USERID_IDX` (`CONFIG_ID`,`USER_ID`)\n");
            // InnoDB is the MySQL engine that enforces the foreign keys added in part 3. UTF8_BIN
            // compares strings byte by byte, so user IDs 'abc' and 'ABC' are different rows.
            sql.append("      )ENGINE=INNODB DEFAULT CHARSET=UTF8 COLLATE=UTF8_BIN;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            statement.close();

        }
    }

    /*
     * Part 2 - Migrate data to the new table
     */
    private void migratePart2(Connection connection, SQLDialect dialect) throws SQLException, RGPDException, DataSetException {

        // Get distinct (config, user) pairs from consents and reviews
        StringBuffer sql = new StringBuffer();

        // UNION already removes duplicate rows, and the outer DISTINCT repeats that over the
        // derived table. For example, user u1 with both a consent and a DATA_CONSENT_REVIEW row
        // under config A yields the single pair (A, u1). Both sides are inner joins, so only rows
        // whose CONSENT_ID matches a DATA_CONSENT row contribute.
        sql.append("select distinct config_id, user_id\n");
        sql.append("  from (select user_id, config_id\n");
        sql.append("          from DIF.USER_DATA_CONSENT u, DIF.DATA_CONSENT c\n");
        sql.append("         where c.id = u.consent_id\n");
        sql.append("        union\n");
        sql.append("        select user_id, config_id\n");
        sql.append("          from DIF.DATA_CONSENT_REVIEW r, DIF.DATA_CONSENT c\n");
        sql.append("         where c.id = r.consent_id) a\n");

        // The select runs on the connection passed in, with the dialect chosen in migrate, and
        // every result row is loaded into a list before the loop starts.
        SQLDataSet ds = new SQLDataSet(connection, sql.toString(), dialect);
        // Both services are fetched from the IoC registry, so RGPD implementations of IRGPDService
        // and IRGPDApplicationBehaviour must be registered before this migration runs.
        IRGPDService rgpdService = DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class);
        IRGPDApplicationBehaviour rgpdAppBehaviour = DIFIoCRegistry.getRegistry()
                .getImplementation(IRGPDApplicationBehaviour.class);

        // For each user consent
        for (GenericBeanAttributes record : ds.query().asList()) {

            // Attributes are read by the lower-case aliases of the select list, and the business
            // ID is fetched for each pair whether or not a row already exists.
            String userID = record.getAttributeAsString("user_id");
            String configID = record.getAttributeAsString("config_id");

            // Get the user business ID
            String businessID = rgpdAppBehaviour.getUserBusinessID(userID);

            // Check if user is in table
            DataConsentUser userRecord = rgpdService.getDataConsentUserDataSet().query().equals("configId", configID)
                    .equals("userId", userID).singleValue();

            // If does not exist -> add to table
            if (userRecord == null) {
                // No row exists yet for this (config, user) pair, so one is created with the
                // current business ID. A second run finds that row in the lookup and skips the
                // insert, so no duplicate pair is added.
                userRecord = new DataConsentUser();
                userRecord.setConfigId(configID);
                userRecord.setUserId(userID);
                userRecord.setBusinessId(businessID);
                rgpdService.getDataConsentUserDataSet().insert(userRecord);
            } else {
                // If exists but the businessID differs, update it.
                if (!StringUtils.nvl(businessID, "").equals(StringUtils.nvl(userRecord.getBusinessId(), ""))) {
                    // This is reached only when the values differ after nvl maps null to an empty
                    // string on both sides. A stored null against a new empty string counts as
                    // equal and causes no update, while a new "B1" against a stored null is
                    // written.
                    userRecord.setBusinessId(businessID);
                    // Only the business ID changes; the config and user ID form the lookup key and
                    // stay as they were found.
                    rgpdService.getDataConsentUserDataSet().update(userRecord);
                }
            }
        }

    }

    /*
     * Part 3 - Change table structure (add field) and migrate data to the new field
     */
    private void migratePart3(Connection connection, SQLDialect dialect) throws SQLException {

        // Same split as part 1: Oracle uses guarded PL/SQL blocks, and every other dialect uses
        // temporary procedures in MySQL syntax.
        if (SQLDialect.ORACLE.equals(dialect)) {

            StringBuffer sql = new StringBuffer();

            // *********************************************************************
            // Table `DIF`.`USER_DATA_CONSENT`
            // *********************************************************************

            // ------ Add field to USER_DATA_CONSENT table ------

            sql.append("DECLARE\n");
            // The new column is added as nullable because existing rows have no value yet. It
            // becomes NOT NULL only after the update below has filled it.
            sql.append("  TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO   TOTAL\n");
            sql.append("  FROM   ALL_TAB_COLUMNS\n");
            sql.append("  WHERE  OWNER       = 'DIF'\n");
            sql.append("  AND    TABLE_NAME  = 'USER_DATA_CONSENT'\n");
            sql.append("  AND    COLUMN_NAME = 'DATA_CONSENT_USER_ID';\n");
            sql.append("\n");
            sql.append("  IF TOTAL = 0 THEN\n");
            sql.append("    -- Add field\n");
            sql.append("    EXECUTE IMMEDIATE 'ALTER TABLE DIF.USER_DATA_CONSENT ADD DATA_CONSENT_USER_ID NUMBER(10)';\n");
            // Inside the EXECUTE IMMEDIATE literal each doubled quote stands for one quote, so the
            // statement executed ends with IS 'The consent user record ID'.
            sql.append("    EXECUTE IMMEDIATE 'COMMENT ON COLUMN DIF.USER_DATA_CONSENT.DATA_CONSENT_USER_ID ' ||\n");
            sql.append("        'IS ''The consent user record ID''';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            CallableStatement statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // ------ Update the field ------

            sql = new StringBuffer();

            // The correlated subquery finds the DATA_CONSENT_USER row whose config equals the
            // consent's DATA_CONSENT.CONFIG_ID and whose user equals this row's USER_ID. For a row
            // with CONSENT_ID 7 under config A held by u1, it takes the ID of (A, u1). If nothing
            // matches, the subquery yields NULL and the column stays NULL.
            sql.append("update dif.user_data_consent v\n");
            sql.append("   set DATA_CONSENT_USER_ID =\n");
            sql.append("       (select dcu.id\n");
            sql.append("          from dif.data_consent_user dcu, dif.data_consent dc\n");
            sql.append("         where dcu.config_id = dc.config_id\n");
            sql.append("           and dc.id = v.consent_id\n");
            sql.append("           and dcu.user_id = v.user_id)\n");
            // Limiting the update to NULL rows means a rerun only touches rows not yet linked. The
            // scalar subquery must return at most one row, and part 2 checks before inserting so
            // that each pair gets one row.
            sql.append(" where DATA_CONSENT_USER_ID is null\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // *********************************************************************
            // Table `DIF`.`DATA_CONSENT_REVIEW`
            // *********************************************************************

            // ------ Add field to DATA_CONSENT_REVIEW table ------

            sql = new StringBuffer();

            sql.append("DECLARE\n");
            sql.append("  TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO   TOTAL\n");
            sql.append("  FROM   ALL_TAB_COLUMNS\n");
            sql.append("  WHERE  OWNER       = 'DIF'\n");
            // This is the same add-if-missing step, applied to DATA_CONSENT_REVIEW.
            sql.append("  AND    TABLE_NAME  = 'DATA_CONSENT_REVIEW'\n");
            sql.append("  AND    COLUMN_NAME = 'DATA_CONSENT_USER_ID';\n");
            sql.append("\n");
            sql.append("  IF TOTAL = 0 THEN\n");
            sql.append("    -- Add field\n");
            sql.append("    EXECUTE IMMEDIATE 'ALTER TABLE DIF.DATA_CONSENT_REVIEW ADD DATA_CONSENT_USER_ID NUMBER(10)';\n");
            sql.append("    EXECUTE IMMEDIATE 'COMMENT ON COLUMN DIF.DATA_CONSENT_REVIEW.DATA_CONSENT_USER_ID ' ||\n");
            sql.append("        'IS ''The consent user record ID''';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // ------ Update the field ------

            sql = new StringBuffer();

            // This is the same lookup as for USER_DATA_CONSENT, keyed here by the
            // DATA_CONSENT_REVIEW row's CONSENT_ID and USER_ID.
            sql.append("UPDATE DIF.DATA_CONSENT_REVIEW v\n");
            sql.append("   SET DATA_CONSENT_USER_ID =\n");
            sql.append("       (SELECT dcu.id\n");
            sql.append("          FROM dif.data_consent_user dcu, dif.data_consent dc\n");
            sql.append("         WHERE dcu.config_id = dc.config_id\n");
            sql.append("           AND dc.id = v.consent_id\n");
            sql.append("           AND dcu.user_id = v.user_id)\n");
            sql.append(" WHERE DATA_CONSENT_USER_ID IS NULL\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // ********************************************************************************
            // ------ Set field to NOT NULL in USER_DATA_CONSENT & DATA_CONSENT_REVIEW table
            // ********************************************************************************

            sql = new StringBuffer();

            // NULLABLE in ALL_TAB_COLUMNS holds 'Y' or 'N', and the ALTER runs only for 'Y', so a
            // second run skips it. SELECT INTO needs exactly one row, which the column added above
            // provides.
            sql.append("DECLARE canBeNull VARCHAR2(1);\n");
            sql.append("BEGIN\n");
            sql.append("  select nullable into canBeNull from all_tab_columns\n");
            sql.append("   where owner = 'DIF'\n");
            sql.append("     and table_name = 'USER_DATA_CONSENT'\n");
            sql.append("     and column_name = 'DATA_CONSENT_USER_ID';\n");
            sql.append("  IF canBeNull = 'Y' THEN\n");
            // Oracle refuses NOT NULL while any row still holds NULL, so a consent with no
            // matching DATA_CONSENT_USER row stops the migration here.
            sql.append("    EXECUTE IMMEDIATE 'ALTER TABLE DIF.USER_DATA_CONSENT MODIFY DATA_CONSENT_USER_ID NOT NULL';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            sql = new StringBuffer();

            sql.append("DECLARE canBeNull VARCHAR2(1);\n");
            sql.append("BEGIN\n");
            sql.append("  select nullable into canBeNull from all_tab_columns\n");
            sql.append("   where owner = 'DIF'\n");
            sql.append("     and table_name = 'DATA_CONSENT_REVIEW'\n");
            sql.append("     and column_name = 'DATA_CONSENT_USER_ID';\n");
            sql.append("  IF canBeNull = 'Y' THEN\n");
            // The same rule applies to DATA_CONSENT_REVIEW: any row the update left NULL makes
            // this ALTER fail.
            sql.append("    EXECUTE IMMEDIATE 'ALTER TABLE DIF.DATA_CONSENT_REVIEW MODIFY DATA_CONSENT_USER_ID NOT NULL';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // ******************************************************************************
            // ------ Add the constraint
            // ******************************************************************************

            sql = new StringBuffer();

            sql.append("DECLARE\n");
            sql.append("    TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("    SELECT COUNT(*)\n");
            sql.append("    INTO TOTAL\n");
            sql.append("    FROM ALL_CONSTRAINTS\n");
            sql.append("    WHERE OWNER = 'DIF'\n");
            sql.append("    AND TABLE_NAME = 'USER_DATA_CONSENT'\n");
            sql.append("    AND CONSTRAINT_NAME = 'FK_USER_DATA_CONSENT_USER';\n");
            sql.append("        \n");
            sql.append("    IF TOTAL = 0 THEN\n");
            // The foreign key requires each consent to point at an existing DATA_CONSENT_USER row.
            // It is added after the fill, so every value already refers to a real ID.
            sql.append("      EXECUTE IMMEDIATE 'ALTER TABLE DIF.USER_DATA_CONSENT ADD CONSTRAINT FK_USER_DATA_CONSENT_USER FOREIGN KEY ' ||\n");
            sql.append("          '(DATA_CONSENT_USER_ID) REFERENCES DIF.DATA_CONSENT_USER (ID)';\n");
            sql.append("    END IF;\n");
            sql.append(" END;\n");
            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            sql = new StringBuffer();

            sql.append("DECLARE\n");
            sql.append("    TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("    SELECT COUNT(*)\n");
            sql.append("    INTO TOTAL\n");
            sql.append("    FROM ALL_CONSTRAINTS\n");
            sql.append("    WHERE OWNER = 'DIF'\n");
            sql.append("    AND TABLE_NAME = 'DATA_CONSENT_REVIEW'\n");
            sql.append("    AND CONSTRAINT_NAME = 'FK_DATA_CONSENT_REVIEW_USER';\n");
            sql.append("        \n");
            sql.append("    IF TOTAL = 0 THEN\n");
            // This is the same guarded foreign key for DATA_CONSENT_REVIEW, under its own
            // constraint name.
            sql.append("      EXECUTE IMMEDIATE 'ALTER TABLE DIF.DATA_CONSENT_REVIEW ADD CONSTRAINT FK_DATA_CONSENT_REVIEW_USER FOREIGN KEY ' ||\n");
            sql.append("          '(DATA_CONSENT_USER_ID) REFERENCES DIF.DATA_CONSENT_USER (ID)';\n");
            sql.append("    END IF;\n");
            sql.append(" END;\n");
            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // ******************************************************************************
            // ------ Drop field USER_ID
            // ******************************************************************************

            sql = new StringBuffer();

            // Dropping USER_ID comes last because the updates above join on it. Afterwards the
            // user of a row is reachable only through DATA_CONSENT_USER_ID and
            // DATA_CONSENT_USER.USER_ID.
            sql.append("DECLARE\n");
            sql.append("  TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO TOTAL\n");
            sql.append("  FROM ALL_TAB_COLUMNS\n");
            sql.append("  WHERE OWNER = 'DIF'\n");
            sql.append("  AND TABLE_NAME = 'USER_DATA_CONSENT'\n");
            sql.append("  AND COLUMN_NAME = 'USER_ID';\n");
            sql.append("       \n");
            // The guard is inverted here: the column is dropped only while it is still present
            // (TOTAL > 0), so a rerun does nothing.
            sql.append("  IF TOTAL > 0 THEN\n");
            sql.append("    -- Rename the field\n");
            sql.append("    EXECUTE IMMEDIATE 'ALTER TABLE DIF.USER_DATA_CONSENT DROP COLUMN USER_ID';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            sql = new StringBuffer();

            sql.append("DECLARE\n");
            sql.append("  TOTAL NUMBER;\n");
            sql.append("BEGIN\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO TOTAL\n");
            sql.append("  FROM ALL_TAB_COLUMNS\n");
            sql.append("  WHERE OWNER = 'DIF'\n");
            sql.append("  AND TABLE_NAME = 'DATA_CONSENT_REVIEW'\n");
            sql.append("  AND COLUMN_NAME = 'USER_ID';\n");
            sql.append("       \n");
            sql.append("  IF TOTAL > 0 THEN\n");
            sql.append("    -- Rename the field\n");
            // This is the same conditional drop for DATA_CONSENT_REVIEW.
            sql.append("    EXECUTE IMMEDIATE 'ALTER TABLE DIF.DATA_CONSENT_REVIEW DROP COLUMN USER_ID';\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();
        } else {

            // *********************************************************************
            // Table `DIF`.`USER_DATA_CONSENT`
            // *********************************************************************

            // ******************************************************************************
            // ------ 1. Add the field to USER_DATA_CONSENT table
            // ******************************************************************************

            StringBuffer sql = new StringBuffer();
            CallableStatement statement;

            sql.append("\n");
            // The temporary procedure createColumn adds the column only if
            // INFORMATION_SCHEMA.COLUMNS lacks it. The same name is reused for DATA_CONSENT_REVIEW
            // below, so each use drops it before creating it and again afterwards.
            sql.append("DROP PROCEDURE IF EXISTS createColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();

            sql.append("\n");
            sql.append("CREATE PROCEDURE createColumn()\n");
            sql.append("BEGIN\n");
            sql.append("  DECLARE TOTAL INT;\n");
            sql.append("\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO TOTAL\n");
            sql.append("  FROM information_schema.COLUMNS \n");
            sql.append("  WHERE TABLE_SCHEMA = 'DIF' \n");
            sql.append("  AND TABLE_NAME = 'USER_DATA_CONSENT' \n");
            sql.append("  AND COLUMN_NAME = 'DATA_CONSENT_USER_ID';\n");
            sql.append("\n");
            sql.append("  IF TOTAL = 0 THEN\n");
            // The column is added as NULL and placed after ID. The update below fills it, and
            // changeColumn later makes it NOT NULL.
            sql.append(
                    "    ALTER TABLE `DIF`.`USER_DATA_CONSENT` ADD COLUMN `DATA_CONSENT_USER_ID` INT(10) NULL COMMENT 'The consent user record ID' AFTER `ID`;\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("\n");
            sql.append("CALL createColumn();\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("\n");
            sql.append("DROP PROCEDURE IF EXISTS createColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            statement.close();

            // ******************************************************************************
            // ------ 2. Update the field
            // ******************************************************************************

            sql = new StringBuffer();

            // This is the same correlated lookup as on Oracle: the consent's config from
            // DATA_CONSENT plus the row's USER_ID select the DATA_CONSENT_USER ID, and rows
            // without a match keep NULL.
            sql.append("UPDATE DIF.USER_DATA_CONSENT V\n");
            sql.append("   SET DATA_CONSENT_USER_ID =\n");
            sql.append("       (SELECT DCU.ID\n");
            sql.append("          FROM DIF.DATA_CONSENT_USER DCU, DIF.DATA_CONSENT DC\n");
            sql.append("         WHERE DCU.CONFIG_ID = DC.CONFIG_ID\n");
            sql.append("           AND DC.ID = V.CONSENT_ID\n");
            sql.append("           AND DCU.USER_ID = V.USER_ID)\n");
            sql.append(" WHERE DATA_CONSENT_USER_ID IS NULL\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // *********************************************************************
            // Table `DIF`.`DATA_CONSENT_REVIEW`
            // *********************************************************************

            sql = new StringBuffer();
            // The drop comes first so that the CREATE PROCEDURE for DATA_CONSENT_REVIEW below
            // cannot clash with an existing copy.
            sql.append("DROP PROCEDURE IF EXISTS createColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();

            sql.append("\n");
            sql.append("CREATE PROCEDURE createColumn()\n");
            sql.append("BEGIN\n");
            sql.append("  DECLARE TOTAL INT;\n");
            sql.append("\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO TOTAL\n");
            sql.append("  FROM information_schema.COLUMNS \n");
            sql.append("  WHERE TABLE_SCHEMA = 'DIF' \n");
            sql.append("  AND TABLE_NAME = 'DATA_CONSENT_REVIEW' \n");
            sql.append("  AND COLUMN_NAME = 'DATA_CONSENT_USER_ID';\n");
            sql.append("\n");
            sql.append("  IF TOTAL = 0 THEN\n");
            // The same nullable column, placed after ID, is added to DATA_CONSENT_REVIEW.
            sql.append(
                    "    ALTER TABLE `DIF`.`DATA_CONSENT_REVIEW` ADD COLUMN `DATA_CONSENT_USER_ID` INT(10) NULL COMMENT 'The consent user record ID' AFTER `ID`;\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("\n");
            sql.append("CALL createColumn();\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("\n");
            sql.append("DROP PROCEDURE IF EXISTS createColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            statement.close();

            // ******************************************************************************
            // ------ 2. Update the field
            // ******************************************************************************

            sql = new StringBuffer();

            // This is a multi-table UPDATE. Its inner joins keep only rows whose user and consent
            // config find a DATA_CONSENT_USER row, so unmatched rows are never touched and stay
            // NULL.
            sql.append("UPDATE DIF.DATA_CONSENT_REVIEW V\n");
            sql.append("JOIN DIF.DATA_CONSENT_USER DCU ON DCU.USER_ID = V.USER_ID\n");
            sql.append("JOIN DIF.DATA_CONSENT DC ON DCU.CONFIG_ID = DC.CONFIG_ID AND DC.ID = V.CONSENT_ID\n");
            sql.append("SET DATA_CONSENT_USER_ID = DCU.ID\n");
            sql.append("WHERE DATA_CONSENT_USER_ID IS NULL\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();
            statement.close();

            // ******************************************************************************
            // ------ Set field to NOT NULL & Add the constraint in USER_DATA_CONSENT table
            // ******************************************************************************

            sql = new StringBuffer();
            sql.append("\n");
            // changeColumn acts only while the column is still nullable (IS_NULLABLE = 'YES'). The
            // NOT NULL change and the foreign key share one ALTER, so once the column is NOT NULL
            // a rerun skips both.
            sql.append("DROP PROCEDURE IF EXISTS changeColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();

            sql.append("\n");
            sql.append("CREATE PROCEDURE changeColumn()\n");
            sql.append("BEGIN\n");
            sql.append("  DECLARE TOTAL INT;\n");
            sql.append("\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO TOTAL\n");
            sql.append("  FROM information_schema.COLUMNS \n");
            sql.append("  WHERE TABLE_SCHEMA = 'DIF' \n");
            sql.append("  AND TABLE_NAME = 'USER_DATA_CONSENT' \n");
            sql.append("  AND COLUMN_NAME = 'DATA_CONSENT_USER_ID'\n");
            sql.append("  AND IS_NULLABLE = 'YES';\n");
            sql.append("\n");
            sql.append("  IF TOTAL > 0 THEN\n");
            sql.append("    ALTER TABLE `DIF`.`USER_DATA_CONSENT`  \n");
            // MODIFY COLUMN restates the full column definition, so the type, comment and AFTER
            // position are repeated to keep them.
            sql.append("        MODIFY COLUMN `DATA_CONSENT_USER_ID` INT(10) NOT NULL  \n");
            sql.append("        COMMENT 'The consent user record ID' AFTER `ID`, \n");
            sql.append("            ADD CONSTRAINT `FK_USER_DATA_CONSENT_USER`\n");
            sql.append("                FOREIGN KEY (`DATA_CONSENT_USER_ID`)\n");
            sql.append("                REFERENCES `DIF`.`DATA_CONSENT_USER` (`ID`)\n");
            // With NO ACTION on delete and update, a DATA_CONSENT_USER row that a consent still
            // references cannot be deleted or have its ID changed.
            sql.append("                ON DELETE NO ACTION\n");
            sql.append("                ON UPDATE NO ACTION;\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("\n");
            sql.append("CALL changeColumn();\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("\n");
            sql.append("DROP PROCEDURE IF EXISTS changeColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            statement.close();

            sql = new StringBuffer();
            // The same drop, create, call and drop sequence follows for DATA_CONSENT_REVIEW, under
            // the constraint name FK_DATA_CONSENT_REVIEW_USER.
            sql.append("DROP PROCEDURE IF EXISTS changeColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();

            sql.append("\n");
            sql.append("CREATE PROCEDURE changeColumn()\n");
            sql.append("BEGIN\n");
            sql.append("  DECLARE TOTAL INT;\n");
            sql.append("\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO TOTAL\n");
            sql.append("  FROM information_schema.COLUMNS \n");
            sql.append("  WHERE TABLE_SCHEMA = 'DIF' \n");
            sql.append("  AND TABLE_NAME = 'DATA_CONSENT_REVIEW' \n");
            sql.append("  AND COLUMN_NAME = 'DATA_CONSENT_USER_ID'\n");
            sql.append("  AND IS_NULLABLE = 'YES';\n");
            sql.append("\n");
            sql.append("  IF TOTAL > 0 THEN\n");
            sql.append("    ALTER TABLE `DIF`.`DATA_CONSENT_REVIEW`  \n");
            sql.append("        MODIFY COLUMN `DATA_CONSENT_USER_ID` INT(10) NOT NULL  \n");
            sql.append("        COMMENT 'The consent user record ID' AFTER `ID`, \n");
            sql.append("            ADD CONSTRAINT `FK_DATA_CONSENT_REVIEW_USER`\n");
            sql.append("                FOREIGN KEY (`DATA_CONSENT_USER_ID`)\n");
            sql.append("                REFERENCES `DIF`.`DATA_CONSENT_USER` (`ID`)\n");
            sql.append("                ON DELETE NO ACTION\n");
            sql.append("                ON UPDATE NO ACTION;\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("\n");
            sql.append("CALL changeColumn();\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("\n");
            sql.append("DROP PROCEDURE IF EXISTS changeColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            statement.close();

            // ******************************************************************************
            // ------ Drop field USER_ID
            // ******************************************************************************

            sql = new StringBuffer();

            // dropColumn removes USER_ID only while it exists. As on Oracle, this runs last
            // because the updates above join on USER_ID.
            sql.append("DROP PROCEDURE IF EXISTS dropColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("CREATE PROCEDURE dropColumn()\n");
            sql.append("BEGIN\n");
            sql.append("  DECLARE TOTAL INT;\n");
            sql.append("\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO   TOTAL\n");
            sql.append("  FROM   information_schema.COLUMNS \n");
            sql.append("  WHERE  TABLE_SCHEMA = 'DIF' \n");
            sql.append("  AND    TABLE_NAME   = 'USER_DATA_CONSENT' \n");
            sql.append("  AND    COLUMN_NAME  = 'USER_ID';\n");
            sql.append("\n");
            sql.append("  IF TOTAL > 0 THEN\n");
            sql.append("    ALTER TABLE `DIF`.`USER_DATA_CONSENT` DROP COLUMN `USER_ID`;\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("CALL dropColumn();\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("DROP PROCEDURE IF EXISTS dropColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            statement.close();

            sql = new StringBuffer();

            // The procedure name is reused for DATA_CONSENT_REVIEW, and it is dropped first so the
            // CREATE below does not clash.
            sql.append("DROP PROCEDURE IF EXISTS dropColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("CREATE PROCEDURE dropColumn()\n");
            sql.append("BEGIN\n");
            sql.append("  DECLARE TOTAL INT;\n");
            sql.append("\n");
            sql.append("  SELECT COUNT(*)\n");
            sql.append("  INTO   TOTAL\n");
            sql.append("  FROM   information_schema.COLUMNS \n");
            sql.append("  WHERE  TABLE_SCHEMA = 'DIF' \n");
            sql.append("  AND    TABLE_NAME   = 'DATA_CONSENT_REVIEW' \n");
            sql.append("  AND    COLUMN_NAME  = 'USER_ID';\n");
            sql.append("\n");
            sql.append("  IF TOTAL > 0 THEN\n");
            sql.append("    ALTER TABLE `DIF`.`DATA_CONSENT_REVIEW` DROP COLUMN `USER_ID`;\n");
            sql.append("  END IF;\n");
            sql.append("END;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            sql.append("CALL dropColumn();\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            sql = new StringBuffer();
            // After a successful run this last drop leaves none of the temporary procedures
            // behind, since each one created above is dropped after its call.
            sql.append("DROP PROCEDURE IF EXISTS dropColumn;\n");

            statement = connection.prepareCall(sql.toString());
            statement.execute();

            statement.close();

        }

    }

}
