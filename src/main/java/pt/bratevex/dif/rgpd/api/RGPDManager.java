/*
 * Handles personal-data consents. It registers consent definitions, links platform user IDs with
 * application business IDs, and records each user's consent as active ("A"), pending mail
 * confirmation ("P") or revoked ("R"). It also decides whether a logged-in session user still owes
 * any consent. Storage goes through the injected IRGPDService data sets, mostly filtered by the
 * configuration ID from RGPDConfiguration, while application contributions from the IoC registry
 * supply business IDs, e-mails, personal-data deletion and consent declarations. getInstance
 * builds the single instance and then runs initialize, and a recurrent job and the lazy lookups
 * share an in-memory business-ID-to-user-ID map.
 */
package pt.bratevex.dif.rgpd.api;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentReview;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentTrans;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.IListProcessor;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDCannotDetermineUserEmail;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDConsentRequiresProofException;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDDisabledConsentException;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDInvalidConsentException;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDInvalidUserConsentException;
import pt.bratevex.dif.rgpd.utils.RGPDUtils;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.dif.utils.jobs.RecurrentJob;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.crypto.IEncryptor;
import pt.bratevex.utils.crypto.exeption.CryptoException;
import pt.bratevex.utils.crypto.impl.EncryptorBase64Impl;

public class RGPDManager {

	/**
	 * Session attribute key under which hasUserValidConsents stores "OK" after a full successful
	 * check; invalidateValidConsentsSessionCache clears it so the next check queries the data tier
	 * again.
	 */
	private static final String HAS_CONSENTS_VALID = "userHasConsentsValid";
	/**
	 * Seed shared by encodeValidationCode and decodeValidationCode; a code produced with one seed
	 * can only be decoded with the same seed, so changing it breaks validation links already
	 * mailed by giveConsent.
	 */
	private static final String SECURITY_SEED = "RGPD Seed key generator";
	/**
	 * Default run interval, in seconds, reported by the recurrent job that rebuilds
	 * usersWithConsentsBusinessIDMapping; 600 seconds is ten minutes.
	 */
	private static final Long	USER_MAPPING_REFRESH_INTERVAL	= 600L;
	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static RGPDManager instance;
	
	/**
	 * Used by getAppSpecificBusinessNameForBusinessUserID for the business users data set and name
	 * field; other methods fetch the IRGPDApplicationBehaviour implementation from the registry
	 * again at call time.
	 */
	private IRGPDApplicationBehaviour rgpdAppSpecificBehavior;
	/**
	 * Access to the consent data sets (definitions, translations, consent users, user consents and
	 * reviews) that every read and write here goes through.
	 */
	private IRGPDService 		rgpdDB;
	/**
	 * Maps business ID to platform user ID for the consent users of the current configuration.
	 * Null until the first refresh, then replaced whole by refreshUserBusinessIDMapping and
	 * extended one entry at a time by refreshUserBusinessIDBinding.
	 */
	private Map<String,String>	usersWithConsentsBusinessIDMapping;
	
	/**
	 * Resolves both collaborators from the IoC registry and registers the mapping job; the map
	 * starts null so the first lookup or the first job run loads it.
	 */
	private RGPDManager() throws ConfigurationException {
		
		super();
		this.rgpdAppSpecificBehavior = DIFIoCRegistry.getRegistry().getImplementation(IRGPDApplicationBehaviour.class);
		this.rgpdDB = DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class);
		this.usersWithConsentsBusinessIDMapping = null;
		// Each run calls refreshUserBusinessIDMapping, so consent users written elsewhere become
		// visible in the map after at most one run interval.
		RecurrentJob job = new RecurrentJob("System (DIF)", "RGPD: Map users by their business ID") {

			@Override
			protected boolean executeEachTime() throws Exception {
				
				refreshUserBusinessIDMapping();
				return true;
			}
			
			@Override
			protected Long getDefaultRunIntervalInSeconds() {
				
				return USER_MAPPING_REFRESH_INTERVAL;
			}
			
		};
		job.setDescription("Will map users by their business ID for RGPD interfaces");
		DIFJobsManager.addJob(job);
	}
	
	/**
	 * Synchronized so concurrent first calls create one instance; a ConfigurationException from
	 * the constructor is wrapped in an RGPDException.
	 */
	public static synchronized RGPDManager getInstance() throws RGPDException {
		
		if (instance == null) {
			try {
				instance = new RGPDManager();
			} catch (ConfigurationException e) {
				throw new RGPDException(e);
			}
			// initialize runs only after instance is assigned because it passes instance to each
			// contribution's declareConsents; running it before the assignment would hand them
			// null.
			instance.initialize();
		}
		return instance;
	}
	
	/**
	 * Inserts a consent definition only when no consent with the same business ID exists under the
	 * current configuration ID. An existing row is left as it is, so later changes to title,
	 * flags, template or translations of the definition are not written by this method.
	 */
	public void addConsentDefinition(ConsentDefinition consentDef) throws DataSetException, IOException, DocumentRepositoryException {
		
		DataConsent consentInDB = rgpdDB.getDataConsentDataSet().query().
																  equals("configId", RGPDConfiguration.getInstance().getConfigurationID()).
				 												  equals("businessId", consentDef.getBusinessId()).
				 												  singleValue();
		
		if (consentInDB == null) {
			consentInDB = new DataConsent();
			consentInDB.setConfigId(RGPDConfiguration.getInstance().getConfigurationID());
			consentInDB.setBusinessId(consentDef.getBusinessId());
			consentInDB.setDescription(consentDef.getDescription());
			consentInDB.setIsGlobal(consentDef.isGlobal());
			consentInDB.setIsEnabled(consentDef.isEnabled());
			consentInDB.setIsMandatory(consentDef.isMandatory());
			consentInDB.setIsAnsweredWhenDisabled(consentDef.isAnsweredWhenDisabled());
			consentInDB.setIsMustConfirmBymail(consentDef.isMustConfirmBymail());
			consentInDB.setIsMustUploadProof(consentDef.isMustUploadProof());
			// Consents created here are always flagged protected, whatever the definition holds.
			consentInDB.setIsProtected(true);
			consentInDB.setProfileId(consentDef.getProfileId());
			consentInDB.setStageId(consentDef.getStageId());
			consentInDB.setTitle(consentDef.getTitle());
			// With a template path, the template bytes are stored in the document repository
			// first, so the generated document ID can be set on the consent before it is inserted.
			if (StringUtils.isNotBlank(consentDef.getTemplatePath())) {
				IDocumentRepositoryManager repositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
				DocumentRepositoryEntry document = new DocumentRepositoryEntry();
				document.setCreatorID(null);
				document.setCreationDate(new Date());
				document.setFileName("template.pdf");
				document.setName("Template for consent: " + consentDef.getTitle());
				document.setMimeType("pdf");
				try (InputStream template = TemplateUtils.getTemplateStream(consentDef.getTemplatePath())) {
					document.setBytes(IOUtils.toByteArray(template));
				}
				document = repositoryManager.addDocument(document);				
				consentInDB.setTemplateDocumentId(document.getId());
			}
			// The returned instance is kept because the translation rows below reference it and
			// need its database ID.
			consentInDB = rgpdDB.getDataConsentDataSet().insert(consentInDB);
			
			//--------------------------------------
			//   Add translations
			//--------------------------------------
			for (String language : consentDef.getTranslationLanguages()) {
				TranslationData translation = consentDef.getTranslation(language);
				DataConsentTrans translationInDB = new DataConsentTrans();
				translationInDB.setDataConsent(consentInDB);
				translationInDB.setLanguageId(language);
				translationInDB.setTitle(translation.getTitle());
				translationInDB.setDescription(translation.getDescription());
				rgpdDB.getDataConsentTransDataSet().insert(translationInDB);
			}
		}
		
	}
	
	/**
	 * Reverses encodeValidationCode: the HTML escaping added for the link is undone before
	 * decrypting with the shared seed, giving back the encoded text, which giveConsent sets to the
	 * user consent ID.
	 */
	public String decodeValidationCode(String code) throws CryptoException {
		
		IEncryptor encryptor = new EncryptorBase64Impl();
		
		encryptor.setSeed(SECURITY_SEED);
		
		return encryptor.decrypt(StringEscapeUtils.unescapeHtml(code));
	}	
	
	/**
	 * Asks every IRGPDApplicationSpecific contribution to delete its personal data for the user
	 * and collects their results; contributions returning null are left out, so an empty list
	 * means no contribution reported anything.
	 */
	public List<ActionResult> deletePersonalData(String userID) {
		
		List<ActionResult>	results = new ArrayList<ActionResult>();
		
		for (IRGPDApplicationSpecific appSpecific : DIFIoCRegistry.getRegistry().getImplementations(IRGPDApplicationSpecific.class)) {
			ActionResult result = appSpecific.deletePersonalData(userID);
			if (result != null)
				results.add(result);
		}
		return results;
	}

	/**
	 * Encrypts the value with the shared seed and HTML-escapes the result so it can be placed in
	 * the validationCode link parameter built by giveConsent.
	 */
	public String encodeValidationCode(String code) throws CryptoException {
		
	    IEncryptor encryptor = new EncryptorBase64Impl();
		
		encryptor.setSeed(SECURITY_SEED);
		return StringEscapeUtils.escapeHtml(encryptor.encrypt(code));
	}
	
	/**
	 * The business ID comes from the application contribution, which is looked up in the registry
	 * on every call.
	 */
	public String getAppSpecificBusinessIDForUserID(String userID) throws RGPDException {

		IRGPDApplicationBehaviour rgpdAppBehaviour = DIFIoCRegistry.getRegistry().getImplementation(IRGPDApplicationBehaviour.class); 
		return rgpdAppBehaviour.getUserBusinessID(userID);
	}
	
	/**
	 * Returns null for a blank ID, when the application offers no business users data set, or when
	 * no business user has that ID; otherwise it returns the attribute named by
	 * getBusinessUsersNameField.
	 */
	public String getAppSpecificBusinessNameForBusinessUserID(String businessUserID) throws RGPDException, DataSetException {
		
		if (StringUtils.isBlank(businessUserID))
			return null;
		
		IDataSet<? extends IBeanAttributes>	ds = rgpdAppSpecificBehavior.getBusinessUsersDataSet();
		if (ds == null)
			return null;
		
		IBeanAttributes businessUser = ds.get(businessUserID);
		
		if (businessUser == null)
			return null;
		
		return businessUser.getAttributeAsString(rgpdAppSpecificBehavior.getBusinessUsersNameField());

	}
	
	/**
	 * Throws for a null consent; otherwise returns the translation stored for the language and
	 * falls back to the consent's own title and description when none exists, so callers always
	 * get text.
	 */
	public TranslationData getConsentTranslation(DataConsent dataConsent, String language) throws RGPDInvalidConsentException, DataSetException {
		
		if (dataConsent == null)
			throw new RGPDInvalidConsentException("");
		
		DataConsentTrans translation = rgpdDB.getDataConsentTransDataSet().query().
				  													  equals(DataConsentTrans.FK().dataConsent().ID(), dataConsent.getId().toString()).
							  										  equals("languageId", language).
							  										  singleValue();
		
		if (translation == null)
			return new TranslationData(dataConsent.getTitle(), dataConsent.getDescription());
		
		return new TranslationData(translation.getTitle(), translation.getDescription());
	}
	
	/**
	 * Resolves the consent within the current configuration and throws RGPDInvalidConsentException
	 * carrying the business ID when none matches.
	 */
	public TranslationData getConsentTranslation(String consentBusinessID, String language) throws DataSetException, RGPDInvalidConsentException {

		DataConsent dataConsent = getDataConsent(consentBusinessID);
		if (dataConsent == null)
			throw new RGPDInvalidConsentException(consentBusinessID);
		
		return getConsentTranslation(dataConsent, language);
	}
	
	/**
	 * Looks up by primary key, without the configuration ID filter the business ID lookup applies.
	 */
	public DataConsent getDataConsent(Long consentID) throws DataSetException {
		
		return rgpdDB.getDataConsentDataSet().get(consentID.toString());
	}
	
	/**
	 * A business ID identifies a consent only together with the configuration ID, hence both
	 * filters.
	 */
	public DataConsent getDataConsent(String consentBusinessID) throws DataSetException {
		
		Query<DataConsent> query = rgpdDB.getDataConsentDataSet().query().
																 equals("configId", RGPDConfiguration.getInstance().getConfigurationID()).
																 equals("businessId", consentBusinessID);
		 return query.singleValue();
	}
	
	/**
	 * Finds the consent user by platform user ID, then by business ID, and creates one when
	 * neither matches. It keeps both IDs on the record equal to the arguments. Example: a row
	 * stored earlier with business ID "B7" and no user ID, then a call with ("u1", "B7"): the user
	 * ID lookup misses, the business ID lookup hits, "u1" is written, and the map gains B7 to u1.
	 * The result is null only when both arguments are blank.
	 */
	public DataConsentUser getOrCreateDataConsentUser(String userID, String businessID) throws DataSetException {
	
		DataConsentUser userRecord = null;
		String configID = RGPDConfiguration.getInstance().getConfigurationID();
		
		//-------------------------------------------------
		//  If we are using the DIF user ID (from an authenticated user), try to retrieve it
		//-------------------------------------------------
		if (StringUtils.isNotBlank(userID)) {
			userRecord = rgpdDB.getDataConsentUserDataSet().query().equals("configId", configID).
																	equals("userId", userID).
																	singleValue();
		}
		
		//-------------------------------------------------
		//  If found, update the business ID when it differs
		//-------------------------------------------------
		if (userRecord != null) {
			// A null businessID is compared as an empty string; whenever the stored business ID
			// differs, the record is rewritten with the argument.
			if (!StringUtils.nvl(businessID, "").equals(userRecord.getBusinessId())) {
				userRecord.setBusinessId(businessID);
				userRecord = rgpdDB.getDataConsentUserDataSet().update(userRecord);
			}
		}
		//-------------------------------------------------
		//  Not found, try with the business ID 
		//-------------------------------------------------
		else {
            // A blank business ID skips this lookup and leaves userRecord null, so the creation
            // branch below decides.
            if (StringUtils.isNotBlank(businessID))
                userRecord = rgpdDB.getDataConsentUserDataSet().query().equals("configId", configID).
					equals("businessId", businessID).
					singleValue();
            
            if (userRecord != null) {
                //-------------------------------------------------
                //  Found. Set the user ID on the retrieved record
                //-------------------------------------------------
                userRecord.setUserId(userID);
                userRecord = rgpdDB.getDataConsentUserDataSet().update(userRecord);
            }
            
            //-------------------------------------------------
            //  If not found and at least one of the values are provided, 
            //  create from scratch the record

            //  If both values are blank, no record is inserted
            //  (can happen when the RGDP is enabled but there is no one logged)
            //-------------------------------------------------
            else if (StringUtils.isNotBlank(userID) || StringUtils.isNotBlank(businessID)) {

                userRecord = new DataConsentUser();
                userRecord.setUserId(userID);
                userRecord.setBusinessId(businessID);
                userRecord.setConfigId(RGPDConfiguration.getInstance().getConfigurationID());
                userRecord = rgpdDB.getDataConsentUserDataSet().insert(userRecord);
            }
        }
		
		//--------------------------------------------------------
		// If we have a valid user mapping (DIF user ID to business ID) then update the in-memory mapping
		//--------------------------------------------------------
		if (userRecord != null && StringUtils.isNotBlank(userRecord.getUserId()) && StringUtils.isNotBlank(userRecord.getBusinessId())) {
			refreshUserBusinessIDBinding(userID, businessID);
		}
		
		return userRecord;
	}
	
	/**
	 * Finds the user's record for the consent database ID under the current configuration. Each
	 * re-consent after a revocation inserts a new UserDataConsent, so several rows can match;
	 * sorting by descending ID puts the most recent one first.
	 */
	public UserDataConsent getUserDataConsent(DataConsentUser dataConsentUser, Long consentID) throws DataSetException {

		Query<UserDataConsent> query =  rgpdDB.getUserDataConsentDataSet().query().
																  equals(UserDataConsent.FK().dataConsent().CONFIGID(), RGPDConfiguration.getInstance().getConfigurationID()).
																  equals(UserDataConsent.FK().dataConsent().ID(), consentID.toString()).
																  equals(UserDataConsent.FK().dataConsentUser().ID(), dataConsentUser.getId().toString()).
																  addJoin(UserDataConsent.FK().dataConsent(), JoinType.NORMAL).
																  addJoin(UserDataConsent.FK().dataConsentUser(), JoinType.NORMAL).
																  sortBy("id", SortMode.DESCENDING);
		return query.singleValue();
	}
	
	/**
	 * Same lookup, with the consent identified by its business ID.
	 */
	public UserDataConsent getUserDataConsent(DataConsentUser dataConsentUser, String consentBusinessID) throws DataSetException {
		
		Query<UserDataConsent> query =  rgpdDB.getUserDataConsentDataSet().query().
																  equals(UserDataConsent.FK().dataConsent().CONFIGID(), RGPDConfiguration.getInstance().getConfigurationID()).
																  equals(UserDataConsent.FK().dataConsent().BUSINESSID(), consentBusinessID).
																  equals(UserDataConsent.FK().dataConsentUser().ID(), dataConsentUser.getId().toString()).
																  addJoin(UserDataConsent.FK().dataConsent(), JoinType.NORMAL).
																  addJoin(UserDataConsent.FK().dataConsentUser(), JoinType.NORMAL).
																  sortBy("id", SortMode.DESCENDING);
		return query.singleValue();
	}
	
	
	/**
	 * Same lookup, keyed by the consent user's business ID instead of the DataConsentUser row;
	 * this serves users known only by business ID.
	 */
	public UserDataConsent getUserDataConsentByBusinessID(String userBusinessID, Long consentID) throws DataSetException {

		Query<UserDataConsent> query =  rgpdDB.getUserDataConsentDataSet().query().
																  equals(UserDataConsent.FK().dataConsent().CONFIGID(), RGPDConfiguration.getInstance().getConfigurationID()).
																  equals(UserDataConsent.FK().dataConsent().ID(), consentID.toString()).
																  equals(UserDataConsent.FK().dataConsentUser().BUSINESSID(), userBusinessID).
																  addJoin(UserDataConsent.FK().dataConsent(), JoinType.NORMAL).
																  addJoin(UserDataConsent.FK().dataConsentUser(), JoinType.NORMAL).
																  sortBy("id", SortMode.DESCENDING);
		return query.singleValue();
	}
	
	public UserDataConsent getUserDataConsentByBusinessID(String userBusinessID, String consentBusinessID) throws DataSetException {
		
		Query<UserDataConsent> query =  rgpdDB.getUserDataConsentDataSet().query().
																  equals(UserDataConsent.FK().dataConsent().CONFIGID(), RGPDConfiguration.getInstance().getConfigurationID()).
																  equals(UserDataConsent.FK().dataConsent().BUSINESSID(), consentBusinessID).
																  equals(UserDataConsent.FK().dataConsentUser().BUSINESSID(), userBusinessID).
																  addJoin(UserDataConsent.FK().dataConsent(), JoinType.NORMAL).
																  addJoin(UserDataConsent.FK().dataConsentUser(), JoinType.NORMAL).
																  sortBy("id", SortMode.DESCENDING);
		return query.singleValue();
	}

	/**
	 * Same lookup, keyed by the platform user ID stored on the consent user.
	 */
	public UserDataConsent getUserDataConsentByUserID(String userID, Long consentID) throws DataSetException {

		Query<UserDataConsent> query =  rgpdDB.getUserDataConsentDataSet().query().
																  equals(UserDataConsent.FK().dataConsent().CONFIGID(), RGPDConfiguration.getInstance().getConfigurationID()).
																  equals(UserDataConsent.FK().dataConsent().ID(), consentID.toString()).
																  equals(UserDataConsent.FK().dataConsentUser().USERID(), userID).
																  addJoin(UserDataConsent.FK().dataConsent(), JoinType.NORMAL).
																  addJoin(UserDataConsent.FK().dataConsentUser(), JoinType.NORMAL).
																  sortBy("id", SortMode.DESCENDING);
		return query.singleValue();
	}
	
	public UserDataConsent getUserDataConsentByUserID(String userID, String consentBusinessID) throws DataSetException {
		
		Query<UserDataConsent> query =  rgpdDB.getUserDataConsentDataSet().query().
																  equals(UserDataConsent.FK().dataConsent().CONFIGID(), RGPDConfiguration.getInstance().getConfigurationID()).
																  equals(UserDataConsent.FK().dataConsent().BUSINESSID(), consentBusinessID).
																  equals(UserDataConsent.FK().dataConsentUser().USERID(), userID).
																  addJoin(UserDataConsent.FK().dataConsent(), JoinType.NORMAL).
																  addJoin(UserDataConsent.FK().dataConsentUser(), JoinType.NORMAL).
																  sortBy("id", SortMode.DESCENDING);
		return query.singleValue();
	}
	
	/**
	 * Review rows come from reviewConsent; the newest is ordered first, as in the consent lookups.
	 */
	public DataConsentReview getUserDataConsentReview(String userID, Long consentID) throws DataSetException {

		Query<DataConsentReview> query =  rgpdDB.getDataConsentReviewDataSet().query().
		equals(DataConsentReview.FK().dataConsent().CONFIGID(), RGPDConfiguration.getInstance().getConfigurationID()).
		equals(DataConsentReview.FK().dataConsent().ID(), consentID.toString()).
		equals(DataConsentReview.FK().dataConsentUser().USERID(), userID).
		addJoin(DataConsentReview.FK().dataConsent(), JoinType.NORMAL).
		addJoin(DataConsentReview.FK().dataConsentUser(), JoinType.NORMAL).
		sortBy("id", SortMode.DESCENDING);
		return query.singleValue();
	}
	
	/**
	 * Same review lookup, with the consent identified by its business ID.
	 */
	public DataConsentReview getUserDataConsentReview(String userID, String consentBusinessID) throws DataSetException {
		Query<DataConsentReview> query =  rgpdDB.getDataConsentReviewDataSet().query().
		equals(DataConsentReview.FK().dataConsent().CONFIGID(), RGPDConfiguration.getInstance().getConfigurationID()).
		equals(DataConsentReview.FK().dataConsent().BUSINESSID(), consentBusinessID).
		equals(DataConsentReview.FK().dataConsentUser().USERID(), userID).
		addJoin(DataConsentReview.FK().dataConsent(), JoinType.NORMAL).
		addJoin(DataConsentReview.FK().dataConsentUser(), JoinType.NORMAL).
		sortBy("id", SortMode.DESCENDING);
		return query.singleValue();
	}
	
	/**
	 * Returns null for a null business ID or one missing from the map; the first call loads the
	 * map when the job has not yet run.
	 */
	public String getUserIDForBusinessID(String businessID) throws DataSetException {
		
		if (businessID == null)
			return null;
		
		//--------------------------------------------------------
		// Initialize the map if not yet done
		//--------------------------------------------------------
		if (usersWithConsentsBusinessIDMapping == null) {
			refreshUserBusinessIDMapping();
		}
		
		return (usersWithConsentsBusinessIDMapping.get(businessID));
	}
	
	/**
	 * 
	 * @param dataConsentUser
	 * @param dataConsent
	 * @param consentProof The optional document that should be provided
	 * @param language The user language where the operation happened
	 * @param detailsOfAuthorization Optional details on how authorization is achieved
	 * @throws DataSetException
	 * @throws RGPDException
	 * @throws DocumentRepositoryException 
	 * @throws IOException 
	 * @throws ConfigurationException 
	 */
	public ActionResult giveConsent(DataConsentUser dataConsentUser, DataConsent dataConsent, DocumentRepositoryEntry consentProof, String language, Map<String, String> detailsOfAuthorization) throws DataSetException, RGPDException, DocumentRepositoryException, IOException, ConfigurationException {
		
		// A null consent, as produced by an unknown ID in giveConsentByBusinessID or
		// giveConsentByUserID, gives a failed result rather than an exception.
		if (dataConsent == null)
			return new ActionResult(false, new RGPDInvalidConsentException(""));
		
		// The outcome follows the user's latest record. With none or a revoked one, a new record
		// is created if the consent is enabled. An active one returns success with a warning. A
		// pending one is handed to validateUserConsent so the supplied proof can complete it.
		UserDataConsent	userDataConsent = getUserDataConsent(dataConsentUser, dataConsent.getId());
		boolean			giveConsent;
		MailAction 		validationMailToSend = null;			
		
		//-----------------------------------------------------------
		//  If the user has no consent record yet, check the consent state
		//-----------------------------------------------------------
		if (userDataConsent == null) {
				
			//-----------------------------------------
			//  If the consent is disabled, report problem
			//-----------------------------------------
			if (!dataConsent.isIsEnabled())
				return new ActionResult(false, new RGPDDisabledConsentException(dataConsent));
			
			giveConsent = true;				
		}
		//-----------------------------------------------------------
		//  If the consent exists, check the state and proceed accordingly
		//-----------------------------------------------------------
		else {
			
			//-----------
			//  If we are already active, just return success
			//-----------
			if (UserConsentStates.isActive(userDataConsent)) {
				String warning = "The consent '[" + dataConsent.getId() + "] " + dataConsent.getTitle() + "' was already given";
				if (StringUtils.isNotBlank(dataConsentUser.getUserId()))
					warning += " by the user '" + dataConsentUser.getUserId() + "'";
				else
					warning += " by the business ID '" + dataConsentUser.getBusinessId() + "'";
						
				DIFLogger.getLogger().info(warning);
				return new ActionResult(true, warning);
			}
			//-----------
			//  If it's pending, proceed with validation
			//-----------
			else if ("P".equals(userDataConsent.getState())) {

				// A pending consent given again is activated here through validateUserConsent,
				// without the mailed link, as long as its proof rule is met.
				return validateUserConsent(userDataConsent, consentProof);
			}
			//-----------
			//  Not active or pending, must be revoked. Check the consent state
			//-----------
			else {
				//-----------------------------------------
				//  If the consent is disabled, report problem
				//-----------------------------------------
				if (!dataConsent.isIsEnabled())
					return new ActionResult(false, new RGPDDisabledConsentException(dataConsent));
				
				giveConsent = true;
			}
		}
		
		if (giveConsent) {
			
			//--------------------------------------------------
			// 1st - Check if proof is required and we have it
			//--------------------------------------------------
			if (dataConsent.isIsMustUploadProof() && consentProof == null) {	
				// The missing-proof check comes before any write, so nothing is stored or uploaded
				// on this failure.
				return new ActionResult(false, new RGPDConsentRequiresProofException(dataConsent));
			}
			//--------------------------------------------------------------
			//  Create a new user consent record
			//--------------------------------------------------------------
			userDataConsent = new UserDataConsent();
			userDataConsent.setDataConsent(dataConsent);
			userDataConsent.setDataConsentUser(dataConsentUser);
			userDataConsent.setDateGiven(new Timestamp(System.currentTimeMillis()));
			// Details are stored as JSON object text, e.g. a map with one entry method=sms becomes
			// {"method":"sms"}; a null or empty map stores null.
			if (detailsOfAuthorization != null && !detailsOfAuthorization.isEmpty())
				userDataConsent.setDetails(new JSONObject(detailsOfAuthorization).toString());
			else
				userDataConsent.setDetails(null);
			// A proof without an ID is saved to the document repository first; one that already
			// has an ID is only referenced.
			if (consentProof != null) {
				if (consentProof.getId() == null) {
					IDocumentRepositoryManager documentRepositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
					consentProof = documentRepositoryManager.addDocument(consentProof);
				}
				userDataConsent.setProofDocumentId(consentProof.getId());
			}
				
			//-----------------------------------------------------
			//  Should the consent be confirmed by mail ?
			//-----------------------------------------------------
			if (dataConsent.isIsMustConfirmBymail()) {
				
				String	userEmail = null;
				String noEmailError = "The DataConsentUser '" + dataConsentUser.getId() + "' has no email and the consent '[" + dataConsent.getId() + "] " + dataConsent.getTitle() + "' requires it";
				
				try {
					//--------------------------------------------------------------
					//  Try to determine the email to send the mail to
					//--------------------------------------------------------------
					userEmail = DIFIoCRegistry.getRegistry().getImplementation(IRGPDApplicationBehaviour.class).getUserEMail(dataConsentUser);
				}
				catch (RGPDCannotDetermineUserEmail e) {
					return new ActionResult(false, noEmailError, e);
				}
				// A blank address fails like an undeterminable one, before the record is inserted.
				if (StringUtils.isBlank(userEmail)) {
					return new ActionResult(false, noEmailError);
				}
				
				// Consents confirmed by mail start pending and become active only through
				// validateUserConsent; all others are active at once.
				userDataConsent.setState("P");
				validationMailToSend = new MailAction();
				validationMailToSend.setAddressTo(userEmail);
			}
			else {
				userDataConsent.setState("A");
			}
			// The insert must come before the mail because the validation code is built from the
			// generated record ID.
			userDataConsent = rgpdDB.getUserDataConsentDataSet().insert(userDataConsent);
			
			//-------------------------------------------------------------------------------------
			//  Generate and store the validation mail to be sent in the persistable pool
			//-------------------------------------------------------------------------------------
			if (validationMailToSend != null) {
				// The subject template comes from the localized RGPD messages; title and
				// description come from the consent translation or the consent's own text.
				Map<String, String> messages = RGPDUtils.getRGPDMessages(language);
				Map<String, String> params = new HashMap<String, String>();
				TranslationData consentTranslation = getConsentTranslation(dataConsent, language);
				
				params.put("appName", HttpUtils.getApplicationTag());
				params.put("consentTitle", consentTranslation.getTitle());
				params.put("consentDescription",consentTranslation.getDescription());
				
				try {
					// The link targets the consentvalidationstage stage with the encrypted,
					// HTML-escaped record ID as validationCode; decodeValidationCode turns it back
					// into the ID.
					params.put("validationURL", TagLibUtils.getStageLinkWithParameters("consentvalidationstage", "validationCode=" + encodeValidationCode(userDataConsent.getId().toString())));
					String mailSubject = TemplateUtils.parseTemplateLine(messages.get("validationMailTitle"), params);				
					String mailBody    = TemplateUtils.getTemplateContent("templates/consentValidationMail.html", params).toString();
					
					validationMailToSend.setType(MailType.HTML);
					validationMailToSend.setSubject(mailSubject);
					validationMailToSend.setBody(mailBody);								
					// The mail is queued in the persistent mail pool rather than sent here; the
					// pool's returned action replaces the local one.
					validationMailToSend = (MailAction) MailPersistentPool.getPool().addActionWaitIfEmpty(validationMailToSend);
				}
				catch (CryptoException e) {
					
					// The record is already inserted as pending at this point, so an encoding
					// failure leaves it stored while the result reports failure.
					return new ActionResult(false, "Error sending validation mail. The consent '" + dataConsent.getBusinessId() + "' request for the DataConsentUser '" + dataConsentUser.getId() + "' will stay pending until it is handled by the administrator.", e);					
				}									
			}
		}
		else {
			throw new RGPDException("Unhandled exception. Should have been reported some problem or been granted the consent. Review logic for the consent '[" + dataConsent.getId() + "] " + dataConsent.getTitle() + "' for the DataConsentUser '" + dataConsentUser.getId() + "'");
		}
		
		return new ActionResult(true);
	}
	
	/**
	 * Give consent with the provided data
	 * @param dataConsentUser
	 * @param consentBusinessID
	 * @param consentProof
	 * @param language
	 * @throws DataSetException
	 * @throws RGPDException
	 * @throws DocumentRepositoryException 
	 * @throws IOException 
	 * @throws ConfigurationException 
	 */
	public ActionResult giveConsent(DataConsentUser dataConsentUser, String consentBusinessID, DocumentRepositoryEntry consentProof, String language) throws DataSetException, RGPDException, DocumentRepositoryException, IOException, ConfigurationException {
		
		// Same flow as the other giveConsent, but with the consent found by business ID. It stores
		// no authorization details and reports an unknown consent as RGPDInvalidConsentException
		// carrying the business ID.
		UserDataConsent	userDataConsent = getUserDataConsent(dataConsentUser, consentBusinessID);
		DataConsent     dataConsent     = getDataConsent(consentBusinessID);
		boolean			giveConsent;
		MailAction 		validationMailToSend = null;			
		
		//-----------------------------------------------------------
		//  If the user has no consent record yet, check the consent state
		//-----------------------------------------------------------
		if (userDataConsent == null) {
			
			//-----------------------------------------
			//  If the consent doesn't exist, report problem
			//-----------------------------------------
			if (dataConsent == null)
				return new ActionResult(false, new RGPDInvalidConsentException(consentBusinessID));

			//-----------------------------------------
			//  If the consent is disabled, report problem
			//-----------------------------------------
			if (!dataConsent.isIsEnabled())
				return new ActionResult(false, new RGPDDisabledConsentException(dataConsent));
			
			giveConsent = true;				
		}
		//-----------------------------------------------------------
		//  If the consent exists, check the state and proceed accordingly
		//-----------------------------------------------------------
		else {
			
			//-----------
			//  If we are already active, just return success
			//-----------
			if (UserConsentStates.isActive(userDataConsent)) {
				String warning = "The consent '" + consentBusinessID + "' was already given";
				if (StringUtils.isNotBlank(dataConsentUser.getUserId()))
					warning += " by the user '" + dataConsentUser.getUserId();
				else
					warning += " by the business ID '" + dataConsentUser.getBusinessId();
						
				DIFLogger.getLogger().info(warning);
				return new ActionResult(true, warning);
			}
			//-----------
			//  If it's pending, proceed with validation
			//-----------
			else if ("P".equals(userDataConsent.getState())) {

				return validateUserConsent(userDataConsent, consentProof);
			}
			//-----------
			//  Not active or pending, must be revoked. Check the consent state
			//-----------
			else {
				//-----------------------------------------
				//  If the consent is disabled, report problem
				//-----------------------------------------
				if (!dataConsent.isIsEnabled())
					return new ActionResult(false, new RGPDDisabledConsentException(dataConsent));
				
				giveConsent = true;
			}
		}
		
		if (giveConsent) {
			
			//--------------------------------------------------
			// 1st - Check if proof is required and we have it
			//--------------------------------------------------
			if (dataConsent.isIsMustUploadProof() && consentProof == null) {	
				// Here the proof exception carries the consent business ID rather than the consent
				// object.
				return new ActionResult(false, new RGPDConsentRequiresProofException(consentBusinessID));
			}
			//--------------------------------------------------------------
			//  Create a new user consent record
			//--------------------------------------------------------------
			userDataConsent = new UserDataConsent();
			userDataConsent.setDataConsent(dataConsent);
			userDataConsent.setDataConsentUser(dataConsentUser);
			userDataConsent.setDateGiven(new Timestamp(System.currentTimeMillis()));
			if (consentProof != null) {
				if (consentProof.getId() == null) {
					IDocumentRepositoryManager documentRepositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
					consentProof = documentRepositoryManager.addDocument(consentProof);
				}
				userDataConsent.setProofDocumentId(consentProof.getId());
			}
				
			//-----------------------------------------------------
			//  Should the consent be confirmed by mail ?
			//-----------------------------------------------------
			if (dataConsent.isIsMustConfirmBymail()) {
				
				String	userEmail = null;
				String noEmailError = "The DataConsentUser '" + dataConsentUser.getId() + "' has no email and the consent '" + consentBusinessID + "' requires it";
				
				try {
					//--------------------------------------------------------------
					//  Try to determine the email to send the mail to
					//--------------------------------------------------------------
					userEmail = DIFIoCRegistry.getRegistry().getImplementation(IRGPDApplicationBehaviour.class).getUserEMail(dataConsentUser);
				}
				catch (RGPDCannotDetermineUserEmail e) {
					return new ActionResult(false, noEmailError, e);
				}
				if (StringUtils.isBlank(userEmail)) {
					return new ActionResult(false, noEmailError);
				}
				
				userDataConsent.setState("P");
				validationMailToSend = new MailAction();
				validationMailToSend.setAddressTo(userEmail);
			}
			else {
				userDataConsent.setState("A");
			}
			// As in the other variant, the insert precedes the mail because the validation code
			// needs the generated record ID.
			userDataConsent = rgpdDB.getUserDataConsentDataSet().insert(userDataConsent);
			
			//-------------------------------------------------------------------------------------
			//  Generate and store the validation mail to be sent in the persistable pool
			//-------------------------------------------------------------------------------------
			if (validationMailToSend != null) {
				Map<String, String> messages = RGPDUtils.getRGPDMessages(language);
				Map<String, String> params = new HashMap<String, String>();
				TranslationData consentTranslation = getConsentTranslation(dataConsent, language);
				
				params.put("appName", HttpUtils.getApplicationTag());
				params.put("consentTitle", consentTranslation.getTitle());
				params.put("consentDescription",consentTranslation.getDescription());
				
				try {
					params.put("validationURL", TagLibUtils.getStageLinkWithParameters("consentvalidationstage", "validationCode=" + encodeValidationCode(userDataConsent.getId().toString())));
					String mailSubject = TemplateUtils.parseTemplateLine(messages.get("validationMailTitle"), params);				
					String mailBody    = TemplateUtils.getTemplateContent("templates/consentValidationMail.html", params).toString();
					
					validationMailToSend.setType(MailType.HTML);
					validationMailToSend.setSubject(mailSubject);
					validationMailToSend.setBody(mailBody);								
					validationMailToSend = (MailAction) MailPersistentPool.getPool().addActionWaitIfEmpty(validationMailToSend);
				}
				catch (CryptoException e) {
					
					return new ActionResult(false, "Error sending validation mail. The consent '" + dataConsent.getBusinessId() + "' request for the DataConsentUser '" + dataConsentUser.getId() + "' will stay pending until it is handled by the administrator.", e);					
				}									
			}
		}
		else {
			throw new RGPDException("Unhandled exception. Should have been reported some problem or been granted the consent. Review logic for the consent '" + consentBusinessID + "' for the DataConsentUser '" + dataConsentUser.getId() + "'");
		}
		
		return new ActionResult(true);
	}
	
	/**
	 * The platform user ID comes from the in-memory map and is null for an unmapped business ID;
	 * getOrCreateDataConsentUser then works with the business ID alone.
	 */
	public ActionResult giveConsentByBusinessID(String userBusinessID, Long consentID, DocumentRepositoryEntry consentProof, String language, Map<String, String> detailsOfAuthorization) throws DataSetException, RGPDException, DocumentRepositoryException, IOException, ConfigurationException {
		
		DataConsentUser dataConsentUser = getOrCreateDataConsentUser(getUserIDForBusinessID(userBusinessID), userBusinessID);
		return giveConsent(dataConsentUser, getDataConsent(consentID), consentProof, language, detailsOfAuthorization);
	}
	
	/**
	 * Same resolution as above, for the variant taking the consent business ID.
	 */
	public ActionResult giveConsentByBusinessID(String userBusinessID, String consentBusinessID, DocumentRepositoryEntry consentProof, String language) throws DataSetException, RGPDException, DocumentRepositoryException, IOException, ConfigurationException {
		
		DataConsentUser dataConsentUser = getOrCreateDataConsentUser(getUserIDForBusinessID(userBusinessID), userBusinessID);
		return giveConsent(dataConsentUser, consentBusinessID, consentProof, language);
	}
	
	/**
	 * The business ID is asked from the application contribution, so both IDs can be set on the
	 * consent user before consent is given.
	 */
	public ActionResult giveConsentByUserID(String userID, Long consentID, DocumentRepositoryEntry consentProof, String language, Map<String, String> detailsOfAuthorization) throws DataSetException, RGPDException, DocumentRepositoryException, IOException, ConfigurationException {
		
		DataConsentUser dataConsentUser = getOrCreateDataConsentUser(userID, getAppSpecificBusinessIDForUserID(userID));
		return giveConsent(dataConsentUser, getDataConsent(consentID), consentProof, language, detailsOfAuthorization);
	}
	
	public ActionResult giveConsentByUserID(String userID, String consentBusinessID, DocumentRepositoryEntry consentProof, String language) throws DataSetException, RGPDException, DocumentRepositoryException, IOException, ConfigurationException {
		
		DataConsentUser dataConsentUser = getOrCreateDataConsentUser(userID, getAppSpecificBusinessIDForUserID(userID));
		return giveConsent(dataConsentUser, consentBusinessID, consentProof, language);
	}
	
	/**
	 * True when the consent is not disabled-and-unanswered, and either the user's latest record is
	 * active or the consent is disabled but answered for all. Example: enabled=false with
	 * answeredWhenDisabled=true gives true with no record; enabled=false with
	 * answeredWhenDisabled=false gives false even with an active record; enabled=true depends only
	 * on the record.
	 */
	public boolean hasGivenConsentToUser(DataConsentUser dataConsentUser, Long consentID) throws DataSetException {
		
		return (!isConsentDisabledAndNotAuthorizedForAllUsers(consentID)) && (UserConsentStates.isActive(getUserDataConsent(dataConsentUser, consentID)) || isConsentAuthorizedForAllUsers(consentID));
	}
	
	/**
	 * Same rule, with the business ID resolved to the consent database ID for the record lookup.
	 */
	public boolean hasGivenConsentToUser(DataConsentUser dataConsentUser, String consentBusinessID) throws DataSetException, RGPDInvalidConsentException {
		
		return (!isConsentDisabledAndNotAuthorizedForAllUsers(consentBusinessID)) && (UserConsentStates.isActive(getUserDataConsent(dataConsentUser, getDataConsent(consentBusinessID).getId())) || isConsentAuthorizedForAllUsers(consentBusinessID));
	}
	
	/**
	 * Same rule, with the record found through the consent user's business ID.
	 */
	public boolean hasGivenConsentToUserByBusinessID(String businessID, Long consentID) throws DataSetException {
		
		return (!isConsentDisabledAndNotAuthorizedForAllUsers(consentID)) && ((UserConsentStates.isActive(getUserDataConsentByBusinessID(businessID, consentID)) || isConsentAuthorizedForAllUsers(consentID)));
	}
	
	public boolean hasGivenConsentToUserByBusinessID(String businessID, String consentBusinessID) throws DataSetException, RGPDInvalidConsentException {
		
		return (!isConsentDisabledAndNotAuthorizedForAllUsers(consentBusinessID)) && ((UserConsentStates.isActive(getUserDataConsentByBusinessID(businessID, getDataConsent(consentBusinessID).getId())) || isConsentAuthorizedForAllUsers(consentBusinessID)));
	}
	
	/**
	 * Same rule, with the record found through the platform user ID.
	 */
	public boolean hasGivenConsentToUserByUserID(String userID, Long consentID) throws DataSetException {
		
		return (!isConsentDisabledAndNotAuthorizedForAllUsers(consentID)) && ((UserConsentStates.isActive(getUserDataConsentByUserID(userID, consentID)) || isConsentAuthorizedForAllUsers(consentID)));
	}
	
	/**
	 * Any user consent record counts as reviewed whatever its state, revoked included, as does any
	 * review row; consents answered for all users while disabled count too.
	 */
	public boolean hasUserReviewedConsent(String userID, Long consentID) throws DataSetException {
		return
				(getUserDataConsentByUserID(userID, consentID)!= null) || (getUserDataConsentReview(userID, consentID) != null) || isConsentAuthorizedForAllUsers(consentID);
	}

				
	
	/**
	 * Same test, with the consent identified by business ID.
	 */
	public boolean hasUserReviewedConsent(String userID, String consentBusinessID) throws DataSetException, RGPDInvalidConsentException {
		return
				(getUserDataConsentByUserID(userID, consentBusinessID)!= null) || (getUserDataConsentReview(userID, consentBusinessID) != null) || isConsentAuthorizedForAllUsers(consentBusinessID);
	}
	
	/**
	 * Checks if the current user has all its valid consents on RGPD terms
	 * @throws IdentityManagerException 
	 */
	public boolean hasUserValidConsents(IDIFSession session) throws DataSetException, IdentityManagerException {
		
		//-------------------------------------------------
		//  If not logged, must not have anything more
		//-------------------------------------------------
		if (!session.isLogged())
			return true;
		//---------------------------------------------
		//  If already checked, don't check again
		//  PS: Store in the session to save some data tier tracking in case we have found a valid state
		//---------------------------------------------
		else if ("OK".equals(session.getAttribute(HAS_CONSENTS_VALID)))
			return true;
		
		// The key is cleared before checking, so a check that ends false leaves no stale "OK"
		// behind.
		invalidateValidConsentsSessionCache(session);
		
		// Only global, enabled consents of the current configuration are checked; the boolean
		// columns are filtered with the string "true".
		List<DataConsent>              	enabledConsents = rgpdDB.getDataConsentDataSet().query().
																						    equals("configId", RGPDConfiguration.getInstance().getConfigurationID()).
																						    equals("isGlobal", "true").
																						    equals("isEnabled", "true").
																						    asList();
		// Reviews are indexed by consent ID, so each consent below needs a keyed lookup instead of
		// another query.
		ListDataSet<DataConsentReview> 	reviewed        = new ListDataSet<DataConsentReview>(DataConsentReview.class, 
																							 DataConsentReview.FK().dataConsent().ID(),
																		                     rgpdDB.getDataConsentReviewDataSet().query().
																								           equals(DataConsentReview.FK().dataConsent().CONFIGID(), RGPDConfiguration.getInstance().getConfigurationID()).
																								           equals(DataConsentReview.FK().dataConsentUser().USERID(), session.getUser().getID()).
																								           asList());
		// Keys are the group IDs of the user's hierarchy; a consent whose profile ID is one of
		// them applies just as when it equals the user's profile ID.
		Map<String, IDIFGroup>			userGroups	    = session.getUser().getGroupsHierarchy();
		
		//-------------------------------------------------
		//  Check each enabled consent
		//-------------------------------------------------
		for (DataConsent consent : enabledConsents) {
			
			// A consent without a profile applies to everyone. With a profile, it applies only
			// when that ID equals the user's profile ID or is a group key. Example: consent
			// profile "P2", user profile "P1" and a group "P2", so the consent applies.
			boolean			emptyProfile    = StringUtils.isBlank(consent.getProfileId());
			boolean 		profileMatch = !emptyProfile && (consent.getProfileId().equals(session.getUser().getProfileID()) || userGroups.keySet().contains(consent.getProfileId()));
			
			//-----------------------------------------------------
			//  Skip consents bound to a profile that the current user does not have
			//-----------------------------------------------------
			if ((!emptyProfile) && !profileMatch) {
				continue;
			}
		
			// These consents are enabled, so this comes down to whether the user's latest record
			// is active.
			boolean			hasGivenConsent = hasGivenConsentToUserByUserID(session.getUser().getID(), consent.getId());
			boolean			hasReviewedConsent = reviewed.get(consent.getId().toString()) != null;
			// A record in any state, revoked included, is enough for the non-mandatory check
			// below.
			UserDataConsent userDataConsent = getUserDataConsentByUserID(session.getUser().getID(), consent.getId());

			//-----------------------------------------------------
			//  If the consent is mandatory and not given, invalid consents
			//-----------------------------------------------------			
			if (consent.isIsMandatory() && !hasGivenConsent) {
				return false;
			}
			//-----------------------------------------------------
			//  If the consent is NOT mandatory but we have user data on it, for example:
			//   1) go through the process of giving a non mandatory consent
			//   2) proceed to revoke it
			//   3) then the user ID will have entries for the revoked non-mandatory consent
			//   4) next time he logs on, he is not asked on all the non-mandatory 
            //	   consents that he revoked 
			//-----------------------------------------------------
			else if (!consent.isIsMandatory()) {
				
				// A mandatory consent needs an active record, while a non-mandatory one passes
				// with either a review row or any record.
				if (!hasReviewedConsent && userDataConsent == null) {
					return false;
				}
			}
		}
		
		// Stored only after every applicable consent passes; later calls in this session return
		// true at once until the cache is invalidated.
		session.addAttribute(HAS_CONSENTS_VALID, "OK");
		return true;
	}
	
	/**
	 * When no configuration ID is set, the application's default is adopted and written to
	 * configuration storage, and a write failure is wrapped. Each contribution then declares its
	 * consents on this instance, and the first one that throws stops the loop with an
	 * RGPDException naming its class.
	 */
	public void initialize() throws RGPDException {
		
		IRGPDApplicationBehaviour rgpdBehaviour = DIFIoCRegistry.getRegistry().getImplementation(IRGPDApplicationBehaviour.class);

		//--------------------------------------
		//  If we have none, set the default one and the configuration as provided by the application
		//--------------------------------------
		if (StringUtils.isBlank(RGPDConfiguration.getInstance().getConfigurationID())) {
			RGPDConfiguration.getInstance().setConfigurationID(rgpdBehaviour.getConfigurationsDefaultID());
			try {
				IConfigurations configs = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
				
				configs.writeConfiguration(RGPDConfiguration.getInstance());
			}
			catch (Exception e) {
				throw new RGPDException("Error wrinting the RGPD configuration", e);
			}
		}
		for (IRGPDApplicationSpecific appSpecific : DIFIoCRegistry.getRegistry().getImplementations(IRGPDApplicationSpecific.class)) {
			
			try {
				appSpecific.declareConsents(instance);
			}
			catch (Exception e) {
				throw new RGPDException("Error initializing the consents from '" + appSpecific.getClass().getSimpleName() + "' application contribution", e);
			}
		}
	}
	
	/**
	 * A null session is ignored; otherwise null is stored under the key, which
	 * hasUserValidConsents treats as not yet checked.
	 */
	public void invalidateValidConsentsSessionCache(IDIFSession session) {
		
		if (session != null)
			session.addAttribute(HAS_CONSENTS_VALID, null);
	}
	
	/**
	 * True only for a disabled consent flagged as answered when disabled, which makes every user
	 * count as having given it.
	 */
	public boolean isConsentAuthorizedForAllUsers(Long consentID) throws DataSetException {

		DataConsent consent = getDataConsent(consentID);
		
		return ((!consent.isIsEnabled()) && consent.isIsAnsweredWhenDisabled());
	}
	
	/**
	 * An unknown business ID throws instead of returning false.
	 */
	public boolean isConsentAuthorizedForAllUsers(String consentBusinessID) throws DataSetException, RGPDInvalidConsentException {
		
		DataConsent consent = getDataConsent(consentBusinessID);
		
		if (consent == null)
			throw new RGPDInvalidConsentException(consentBusinessID);

		return ((!consent.isIsEnabled()) && consent.isIsAnsweredWhenDisabled());
	}
	
	public boolean isConsentDisabled(String consentBusinessID) throws DataSetException {

		DataConsent consent = getDataConsent(consentBusinessID);
		
		return (!consent.isIsEnabled());
	}
	
	/**
	 * An unknown consent returns false, so the has-given checks go on to the user's record.
	 */
	public boolean isConsentDisabledAndNotAuthorizedForAllUsers(Long consentID) throws DataSetException {
		
		DataConsent consent = getDataConsent(consentID);
		
		return consent != null &&  ((!consent.isIsEnabled()) && !consent.isIsAnsweredWhenDisabled());
	}
	
	public boolean isConsentDisabledAndNotAuthorizedForAllUsers(String consentBusinessID) throws DataSetException {
		
		DataConsent consent = getDataConsent(consentBusinessID);
		
		return consent != null &&  ((!consent.isIsEnabled()) && !consent.isIsAnsweredWhenDisabled());
	}
	
	public boolean isConsentEnabled(String consentBusinessID) throws DataSetException {
		
		DataConsent consent = getDataConsent(consentBusinessID);
		
		return (consent.isIsEnabled());
	}
	
	/**
	 * Synchronized on the instance like the full refresh, so this put never overlaps a map
	 * replacement; loads the map if needed, then adds or overwrites the entry for the business ID.
	 */
	private synchronized void refreshUserBusinessIDBinding(String userID, String businessID) throws DataSetException {

		if (usersWithConsentsBusinessIDMapping == null) {
			refreshUserBusinessIDMapping();
		}
		usersWithConsentsBusinessIDMapping.put(businessID, userID);
	}
	
	/**
	 * Initialize the mapping of users with consents with their business IDs
	 * @throws DataSetException 
	 */
	private synchronized void refreshUserBusinessIDMapping() throws DataSetException {

		// Records are streamed through MappingsProcessor into a fresh map that replaces the old
		// one in one assignment, so readers see either the whole old map or the whole new one.
		MappingsProcessor processor = new MappingsProcessor();
		
		// Every consent user of the configuration is read, including those with a blank ID on
		// either side.
		rgpdDB.getDataConsentUserDataSet().query().equals("configId", RGPDConfiguration.getInstance().getConfigurationID()).processList(processor);
		usersWithConsentsBusinessIDMapping = processor.getMappings();
	}
	
	/**
	 * Keeps one review row per consent and consent user: the first review inserts it, and later
	 * ones only move lastReviewDate forward.
	 */
	public void reviewConsent(DataConsent consent, DataConsentUser dataConsentUser) throws DataSetException, RGPDException {

		DataConsentReview review = rgpdDB.getDataConsentReviewDataSet().query().equals(DataConsentReview.FK().dataConsent().ID(), consent.getId().toString()).
                                                                                 equals(DataConsentReview.FK().dataConsentUser().ID(), dataConsentUser.getId().toString()).
                                                                                 singleValue();

	    if (review == null) {

	    	review = new DataConsentReview();
	    	review.setDataConsent(consent);
	    	review.setDataConsentUser(dataConsentUser);
	    	review.setLastReviewDate(new Timestamp(new Date().getTime()));
	    	review = rgpdDB.getDataConsentReviewDataSet().insert(review);
	    }
	    else {

	    	review.setLastReviewDate(new Timestamp(new Date().getTime()));
	    	review = rgpdDB.getDataConsentReviewDataSet().update(review);
		}
	}
	
	/**
	 * The consent user is resolved as in giveConsentByBusinessID, creating it when missing.
	 */
	public void reviewConsentByBusinessID(DataConsent consent, String userBusinessID) throws DataSetException, RGPDException {
		
		DataConsentUser dataConsentUser = getOrCreateDataConsentUser(getUserIDForBusinessID(userBusinessID), userBusinessID);
		reviewConsent(consent, dataConsentUser);
	}
	
	/**
	 * The consent user is resolved as in giveConsentByUserID, with the business ID taken from the
	 * application contribution.
	 */
	public void reviewConsentByUserID(DataConsent consent, String userID) throws DataSetException, RGPDException {
		
		DataConsentUser dataConsentUser = getOrCreateDataConsentUser(userID, getAppSpecificBusinessIDForUserID(userID));
		reviewConsent(consent, dataConsentUser);
	}
	
	/**
	 * Revokes any record not yet revoked, pending included, by setting "R" and the revocation
	 * time. Revoking twice logs a warning and returns a failed result without updating; null input
	 * also fails.
	 */
	public ActionResult revokeConsent(UserDataConsent userConsent) throws DataSetException, RGPDInvalidUserConsentException {
		
		if (userConsent == null)
			return new ActionResult(false, new RGPDInvalidUserConsentException());
		
		if ("R".equals(userConsent.getState())) {
			String problem = "The user '" + userConsent.getDataConsentUser().getUserId() +  "' has already revoked the consent '" + userConsent.getDataConsent().getBusinessId() + "'";
			DIFLogger.getLogger().warn(problem);
			return new ActionResult(false, problem);
		}
		userConsent.setState("R");
		userConsent.setDateRevoked(new Timestamp(System.currentTimeMillis()));
		userConsent = rgpdDB.getUserDataConsentDataSet().update(userConsent);
		return new ActionResult(true);
	}
	
	/**
	 * Acts on the newest record for the business ID and consent; none found gives the null-input
	 * failure of revokeConsent.
	 */
	public ActionResult revokeConsentByBusinessID(String userBusinessID, Long consentID) throws DataSetException, RGPDInvalidUserConsentException {
		
		return revokeConsent(getUserDataConsentByBusinessID(userBusinessID, consentID));
	}
	
	public ActionResult revokeConsentByUserID(String userID, Long consentID) throws DataSetException, RGPDInvalidUserConsentException {
		
		return revokeConsent(getUserDataConsentByUserID(userID, consentID));
	}
	
	public ActionResult revokeConsentByUserID(String userID, String consentBusinessID) throws DataSetException, RGPDInvalidUserConsentException {
	
		return revokeConsent(getUserDataConsentByUserID(userID, consentBusinessID));
	}
	
	/**
	 * Validate a user consent (pending to active state)
	 * @param userConsent The pending consent that should be activated
	 * @param consentProof The document provided as proof
	 * @throws RGPDException
	 * @throws DataSetException
	 * @throws DocumentRepositoryException 
	 */
	public ActionResult validateUserConsent(UserDataConsent userConsent, DocumentRepositoryEntry consentProof) throws RGPDException, DataSetException, DocumentRepositoryException {
		
		//-------------------------------------------------
		//  If no consent to validate, just report problem
		//-------------------------------------------------
		if (userConsent == null)
			return new ActionResult(false, new RGPDInvalidUserConsentException());
		
		//-------------------------------------------------
		//  Check the consent state. If not pending, return error
		//-------------------------------------------------
		if (!"P".equals(userConsent.getState())) {
			// The failure message names the consent business ID and the consent user's platform
			// ID, which can be null for business-ID-only users.
			return new ActionResult(false, "The user consent '" + userConsent.getDataConsent().getBusinessId() + "' is not pending for the user '" + userConsent.getDataConsentUser().getUserId() + "'.");
		}
		//--------------------------------------------------
		//  1st - Validate proof of consent, if required;
		//-------------------------------------------------- 
		if (userConsent.getDataConsent().isIsMustUploadProof() && userConsent.getProofDocumentId() == null && consentProof == null) {
			// Proof is satisfied by one already stored on the record or one supplied now; only a
			// consent needing proof with neither fails.
			return new ActionResult(false, new RGPDConsentRequiresProofException(userConsent.getDataConsent().getBusinessId()));
		}
		// State, confirmation time and proof ID are all set on the bean first and reach the data
		// tier in the single update below.
		userConsent.setState("A");
		userConsent.setDateConfirmed(new Timestamp(System.currentTimeMillis()));
		if (consentProof != null) {
			// A new proof is saved to the repository before its ID is referenced; a supplied proof
			// replaces any proof ID already on the record.
			if (consentProof.getId() == null) {
				IDocumentRepositoryManager documentRepositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
				consentProof = documentRepositoryManager.addDocument(consentProof);
			}
			userConsent.setProofDocumentId(consentProof.getId());
		}
		userConsent = rgpdDB.getUserDataConsentDataSet().update(userConsent);
	
		return new ActionResult(true);
	}
	
	/**
	 * Unlike the generic failure in validateUserConsent, a missing record here reports both the
	 * business ID and the consent ID.
	 */
	public ActionResult validateUserConsentByBusinessID(String userBusinessID, Long consentID, DocumentRepositoryEntry documentRepositoryEntry) throws DataSetException, RGPDException, DocumentRepositoryException {
		
		UserDataConsent userConsent = getUserDataConsentByBusinessID(userBusinessID, consentID);
		
		if (userConsent == null) {
			return new ActionResult(false, new RGPDInvalidUserConsentException(userBusinessID, consentID));
		}
		return validateUserConsent(userConsent, documentRepositoryEntry);
	}
	
	/**
	 * Same as above, keyed by platform user ID and consent business ID.
	 */
	public ActionResult validateUserConsentByUserID(String userID, String consentBusinessID, DocumentRepositoryEntry documentRepositoryEntry) throws DataSetException, RGPDException, DocumentRepositoryException {
		
		UserDataConsent userConsent = getUserDataConsentByUserID(userID, consentBusinessID);
		
		if (userConsent == null) {
			return new ActionResult(false, new RGPDInvalidUserConsentException(userID, consentBusinessID));
		}
		return validateUserConsent(userConsent, documentRepositoryEntry);
	}

	/**
	 * Helper class to manipulate the users with consents. Allows fetching the data paged
	 */
    private class MappingsProcessor implements IListProcessor<DataConsentUser> {
    	
    	/**
    	 * Filled record by record with business ID to user ID and handed to
    	 * refreshUserBusinessIDMapping once the list is processed.
    	 */
    	private Map<String,String> mappings;
    	
    	public MappingsProcessor() {
    		
    		this.mappings = new HashMap<String,String>();
    	}
    	
    	@Override
    	public Integer getFetchPageSize() {
    		
    		// Records are fetched 100 at a time.
    		return 100;
    	}

    	public Map<String,String> getMappings() {
    		
			return mappings;
		}

		@Override
		public boolean needsToConvertBeansToObjectArray() {

			// Returning false keeps records as DataConsentUser beans, which processRecord relies
			// on when casting.
			return false;
		}

		@Override
		public void processAllRecords(List<?> records) throws Exception {

			// Each record of the list goes through processRecord, so paged and full processing
			// fill the map the same way.
			for (Object record : records) {
				processRecord(record);
			}
		}

		@Override
		public void processRecord(Object record) throws Exception {

			DataConsentUser dataConsentUser = (DataConsentUser)record;
			
			// Later records with the same business ID overwrite earlier ones, and a null business
			// ID is accepted as a HashMap key.
			mappings.put(dataConsentUser.getBusinessId(), dataConsentUser.getUserId());
		}
    }
}
