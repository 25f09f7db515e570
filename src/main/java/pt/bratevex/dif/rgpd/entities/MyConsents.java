/*
 * Backs the logged-in user's own consent page for the active RGPD configuration. The view reads
 * two lists, applicable consents still awaiting an answer and those already answered or reviewed.
 * Each list is computed once per stage instance and kept in a private field. The AJAX handlers
 * grant a consent (with or without a proof document), revoke it or decline it, then re-render that
 * consent's question block and return it to be swapped into the page. Each handler clears the
 * session's cached valid consents through RGPDManager before writing. The execute step handles a
 * submitted review: it reviews optional consents and either redirects home or warns about
 * mandatory ones not given.
 */
package pt.bratevex.dif.rgpd.entities;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentReview;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.views.jsp.taglibs.DIFTagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.JSONResponse;
import pt.bratevex.dif.rgpd.api.ActionResult;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDInvalidConsentException;
import pt.bratevex.dif.rgpd.presentation.taglibs.WebUIRGPDHTMLGenerator;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.utils.common.StringUtils;

/**
 * Stage for giving, revoking and checking user data consents.
 *
 */
@StageDefinition(
	name = "User consents",
	service = "rgpdpublicservice",
	id = "myconsents"
)
@View(target = "rgpd/myConsents.jsp")
public class MyConsents {
	
	/**
	 * Id of the consent acted on by the AJAX handlers; dontGrantConsent, grantConsent and
	 * revokeConsent answer with the invalid-consent message when it is null.
	 */
	@Parameter
	protected Long 							consentID;
	/**
	 * Proof document sent with the grantConsent form and marked required; its validation result is
	 * read through errors in submitGrantConsent.
	 */
	@Parameter(
			constraints = "required",
			linkToForm = "grantConsent"
	)
	protected DocumentRepositoryEntry 	    consentProof;
	@Context
	protected IDIFContext 					context;
	@InjectParameterErrors
	protected ParameterErrors 				errors;
	@Inject
	protected IIdentityManager              identityManager;
	/**
	 * Set when the user submits the review; execute then goes through all enabled consents.
	 */
	@Parameter
	protected Boolean 						reviewed;
	@Inject
	protected IRGPDService 					rgpd;
	@InjectMessages
	protected Map<String, String> 			stageMessages;

	/**
	 * Caches for getConsentsNotPending and getConsentsPending. Null means the list is not built
	 * yet, so repeated reads by the view, such as isHasPendingConsents followed by the list
	 * itself, query once.
	 */
	private List<DataConsent> 				notPendingConsents	= null;
	private List<DataConsent> 				pendingConsents		= null;
	
	/**
	 * Records that the user reviewed the consent without giving it, then returns the consent's
	 * question block re-rendered together with the script contributions collected while rendering.
	 * A null consentID gives a failure carrying the invalid-consent message.
	 */
	@OnAJAX("dontGrantConsent")
	protected JSONResponse dontGrantConsent() throws Exception {
		
		DataConsent 	consent		= null;
	
		if ( consentID != null ) {
			
			consent = rgpd.getDataConsentDataSet().get(consentID.toString());
			
			// The session's cached valid consents are dropped before the change so the next check
			// recomputes them.
			RGPDManager.getInstance().invalidateValidConsentsSessionCache(context.getSession());
			
			RGPDManager.getInstance().reviewConsentByUserID(consent, context.getSession().getUser().getID());
						
			// The cast needs the running instance to implement IStageInstance; the tag context
			// built from it collects the scripts the HTML generator emits, which are sent back
			// with the response.
			IStageInstance 				stage 						= (IStageInstance) this;		
			DIFTagExecutionContext 		tagExecutionContext 		= new DIFTagExecutionContext(stage.getID(), stage);
			
			// Page element to replace; consent 12 refreshes userConsentReviewContainerDiv12.
			String componentID			= "userConsentReviewContainerDiv" + consent.getId().toString();
			
			String componentNewContent	= new WebUIRGPDHTMLGenerator(context).generateUserConsentQuestion(tagExecutionContext, 
																										  consent, 
																										  true, 
																										  true, 
																										  false);
			
			return new JSONResponse(true)
						.addItem("consentID", consentID)
						.addRefreshComponent(componentID, componentNewContent)
						.addJSContribs(tagExecutionContext);
			
		}
		
		// Reached only when consentID is null.
		return new JSONResponse(false, new RGPDInvalidConsentException("").getUserFriendlyMessage(context.getLanguage()));
		
	}

	/**
	 * Sends guests to the home stage. For a logged-in user who submitted the review, it checks
	 * every enabled consent that applies to them.
	 */
	@Execute
	public void execute() throws RGPDException, DataSetException, IdentityManagerException {
		
		if ( ! context.getSession().isLogged() )
			context.redirectTo("difhomestage");
					
		else if ( reviewed ) {
			
			// Only enabled consents of the current configuration are checked, and unlike
			// getConsentsPending non-global ones are included.
			List<DataConsent>			enabledConsents		= rgpd.getDataConsentDataSet()
					  													  .query()
					  													  .equals("configId", RGPDConfiguration.getInstance().getConfigurationID())
					  													  .equals("isEnabled", "true")
					  													  .asList();

			List<String>				missingMandatoryList= new ArrayList<String>();
			boolean						hasGivenConsent;
			
			for (DataConsent currentConsent : enabledConsents) {
				
				// A consent with a blank profile applies to everyone. Otherwise it applies when
				// its profile is the user's profile or appears in the session user's group ids.
				boolean emptyProfile = StringUtils.isBlank(currentConsent.getProfileId());
			
				boolean profileMatch = 
					!emptyProfile &&
					( 
						currentConsent.getProfileId().equals(context.getSession().getUser().getProfileID())
						|| context.getSession().getUser().getGroupIDs().contains(currentConsent.getProfileId())
					);
				
				
				
				// Mandatory consents not yet given are collected by their translated title, and
				// optional ones are marked reviewed whether given or not. Mandatory ones already
				// given need nothing.
				if ( emptyProfile || profileMatch ) {
				
					hasGivenConsent = 
						RGPDManager.getInstance()
								   .hasGivenConsentToUserByUserID(context.getSession().getUser().getID(),
						   										  			  currentConsent.getId());
					
					if ( currentConsent.isIsMandatory() && ! hasGivenConsent )
						missingMandatoryList.add(RGPDManager.getInstance().getConsentTranslation(currentConsent, 
																							    	  context.getLanguage())
																	    .getTitle());
					
					else if ( ! currentConsent.isIsMandatory() )
						RGPDManager.getInstance().reviewConsentByUserID(currentConsent, 
																	    		  context.getSession().getUser().getID());
			
				}
				
				
			}
			
			// With nothing missing, an info message is queued and the user goes home. Otherwise a
			// warning lists the missing titles and there is no redirect.
			if ( missingMandatoryList.isEmpty() ) {
				context.addResultMessage("info", 
										 stageMessages.get("consentsReviewed"), 
										 stageMessages.get("consentsReviewedBody"), 
										 true);
				
				context.redirectTo("difhomestage");
			}
			else {
				
				
				// Two missing titles T1 and T2 give message1, then
				// <ul><li>T1</li><li>T2</li></ul>, then message2.
				StringBuffer 			buffer 							= new StringBuffer();
				
				buffer.append(stageMessages.get("consentsReviewedBodyMissingMandatory1"));
				buffer.append("<ul>");
				
				for (String mandatoryConsentTitle : missingMandatoryList)
					buffer.append("<li>" + mandatoryConsentTitle + "</li>");
				
				
				buffer.append("</ul>");
				buffer.append(stageMessages.get("consentsReviewedBodyMissingMandatory2"));
				
				context.addResultMessage("warn", 
						 				 stageMessages.get("consentsReviewed"), 
						 				 buffer.toString(), 
						 				 true,
						 				 true);

			}
		}
		
	}
	
	/**
	 * Enabled consents of the configuration that apply to the user and already have a consent
	 * record or a review for them. Group membership is asked of the identity manager rather than
	 * read from the session's group list.
	 */
	public List<DataConsent> getConsentsNotPending() throws DataSetException, RGPDInvalidConsentException, RGPDException {
		
		if ( notPendingConsents == null ) {
			
			notPendingConsents 		= new ArrayList<DataConsent>();
			
			Query<DataConsent>		query		= rgpd.getDataConsentDataSet()
												  	  	  .query()
												  	  	  .equals("configId", 
													  			  RGPDConfiguration.getInstance().getConfigurationID())
												  	  	  .equals("isEnabled", "true");
			
			for (DataConsent currentConsent : query.asList()) {
			
				String 				userID					= context.getSession().getUser().getID();
				
				// Looks up the user's consent holder, passing the business id the application maps
				// to this user id; its consent record and the user's review are then checked for
				// this consent.
				DataConsentUser 	dataConsentUser 		= RGPDManager.getInstance()
																			 .getOrCreateDataConsentUser(userID, 
																					 					 RGPDManager.getInstance().getAppSpecificBusinessIDForUserID(userID));
				
				UserDataConsent		userConsent 		= RGPDManager.getInstance()
																		 .getUserDataConsent(dataConsentUser, 
																				 			  currentConsent.getId());
				
				DataConsentReview	userReview 			= RGPDManager.getInstance().getUserDataConsentReview(userID, 
																												      currentConsent.getId());
				
				boolean				addConsent			= false;

				boolean emptyProfile = false;
			
				boolean profileMatch = false;
				// Only the group lookup throws IdentityManagerException; it is wrapped so the
				// getter keeps its declared RGPD and dataset exceptions.
				try {
					emptyProfile = StringUtils.isBlank(currentConsent.getProfileId());
				
					profileMatch = 
						!emptyProfile &&
						( 
							currentConsent.getProfileId().equals(context.getSession().getUser().getProfileID())
							|| identityManager.isUserInGroup(userID, currentConsent.getProfileId(), true)
						);
					addConsent	=  emptyProfile || profileMatch;
				} catch (IdentityManagerException e) {
					throw new RGPDException(e);
				}
				
				
				
				
				// A consent record or a review is enough to count as answered; a consent with
				// neither is left for getConsentsPending.
				if ( addConsent && ( userConsent != null || userReview != null )  )
					notPendingConsents.add(currentConsent);
				
			}
			
		}
		
		return notPendingConsents;
		
	}
	
	/**
	 * Applicable enabled consents that are also global and have neither a consent record nor a
	 * review for the user. A non-global consent never appears here, even when unanswered.
	 */
	public List<DataConsent> getConsentsPending() throws DataSetException, RGPDInvalidConsentException, RGPDException {
		
		if ( pendingConsents == null ) {
			
			pendingConsents 		= new ArrayList<DataConsent>();
			
			Query<DataConsent>		query				= rgpd.getDataConsentDataSet()
												  	  	  	  .query()
												  	  	  	  .equals("configId", 
													  			  		  RGPDConfiguration.getInstance().getConfigurationID())
												  	  	  	  .equals("isEnabled", "true")
												  	  	  	  .equals("isGlobal", "true");
			
			
			for (DataConsent currentConsent : query.asList()) {
			
				String 				userID					= context.getSession().getUser().getID();
				
				DataConsentUser 	dataConsentUser 		= RGPDManager.getInstance()
																			 .getOrCreateDataConsentUser(userID,
																					 					 RGPDManager.getInstance().getAppSpecificBusinessIDForUserID(userID));
				
				UserDataConsent		userConsent 		= RGPDManager.getInstance()
																		 .getUserDataConsent(dataConsentUser, 
																				 			  currentConsent.getId());
				
				DataConsentReview	userReview 			= RGPDManager.getInstance().getUserDataConsentReview(userID, 
																												      currentConsent.getId());
				boolean emptyProfile = false;
			
				boolean profileMatch = false;
				boolean				addConsent			= false;
				
				try {
					emptyProfile = StringUtils.isBlank(currentConsent.getProfileId());
				
					profileMatch = 
						!emptyProfile &&
						( 
							currentConsent.getProfileId().equals(context.getSession().getUser().getProfileID())
							|| identityManager.isUserInGroup(userID, currentConsent.getProfileId(), true)
						);
					addConsent	=  emptyProfile || profileMatch;
				} catch (IdentityManagerException e) {
					throw new RGPDException(e);
				}
				
				


				// The opposite test to getConsentsNotPending, so a global applicable consent lands
				// in exactly one of the two lists.
				if ( addConsent && userConsent == null && userReview == null )
					pendingConsents.add(currentConsent);
				
			}
			
		}
		
		return pendingConsents;
		
	}
	
	/**
	 * Gives the consent with no proof document in the session language; on success it returns the
	 * refreshed question block as dontGrantConsent does.
	 */
	@OnAJAX("grantConsentNoUpload")
	protected JSONResponse grantConsent() throws Exception {
		
		DataConsent 	consent		= null;
	
		if ( consentID != null ) {
			
			consent = rgpd.getDataConsentDataSet().get(consentID.toString());
			
			RGPDManager.getInstance().invalidateValidConsentsSessionCache(context.getSession());
						
			ActionResult result = RGPDManager.getInstance().giveConsentByUserID(context.getSession().getUser().getID(), 
																				consent.getId(), 
																				null,
																				context.getLanguage(),
																				null);
			
			
			// A failed result carrying an RGPDException becomes a failure response with its
			// localized message. Any other exception is rethrown, and a failure without an
			// exception raises a BusinessException with the result message.
			if ( result.isSuccess() ) {
				
				IStageInstance 				stage 						= (IStageInstance) this;		
				DIFTagExecutionContext 		tagExecutionContext 		= new DIFTagExecutionContext(stage.getID(), stage);
				
				String componentID			= "userConsentReviewContainerDiv" + consent.getId().toString();
				
				String componentNewContent	= new WebUIRGPDHTMLGenerator(context).generateUserConsentQuestion(tagExecutionContext, 
																											  consent, 
																											  true, 
																											  true, 
																											  false);
				
				return new JSONResponse(true)
							.addItem("consentID", consentID)
							.addRefreshComponent(componentID, componentNewContent)
							.addJSContribs(tagExecutionContext);
				
			}
			else if ( result.getException() != null ) {
				
				if ( result.getException() instanceof RGPDException ) {
					
					RGPDException	rgpdException	= (RGPDException) result.getException();
					
					return new JSONResponse(false, rgpdException.getUserFriendlyMessage(context.getLanguage()));
					
				}
				else
					throw result.getException();
				
			}
			else
				throw new BusinessException(result.getMessage());
			
			
		}
		
		return new JSONResponse(false, new RGPDInvalidConsentException("").getUserFriendlyMessage(context.getLanguage()));
		
	}
	
	/**
	 * Used by the view; it builds or reuses the cached answered list.
	 */
	public boolean isHasNotPendingConsents() throws RGPDInvalidConsentException, RGPDException, DataSetException {
		return ! getConsentsNotPending().isEmpty();
	}
	
	/**
	 * Used by the view; it builds or reuses the cached pending list.
	 */
	public boolean isHasPendingConsents() throws RGPDInvalidConsentException, RGPDException, DataSetException {
		return ! getConsentsPending().isEmpty();
	}
	
	/**
	 * Revokes the user's consent, then handles the result in the same three ways as grantConsent
	 * and returns the same refreshed block on success.
	 */
	@OnAJAX("revokeConsent")
	protected JSONResponse revokeConsent() throws Exception {
		
		DataConsent 	consent		= null;
	
		if ( consentID != null ) {
			
			consent = rgpd.getDataConsentDataSet().get(consentID.toString());
			
			RGPDManager.getInstance().invalidateValidConsentsSessionCache(context.getSession());
						
			ActionResult result = RGPDManager.getInstance().revokeConsentByUserID(context.getSession().getUser().getID(), consent.getId());
			
			
			if ( result.isSuccess() ) {
				
				
				IStageInstance 				stage 						= (IStageInstance) this;		
				DIFTagExecutionContext 		tagExecutionContext 		= new DIFTagExecutionContext(stage.getID(), stage);
				
				String componentID			= "userConsentReviewContainerDiv" + consent.getId().toString();
				
				String componentNewContent	= new WebUIRGPDHTMLGenerator(context).generateUserConsentQuestion(tagExecutionContext, 
																											  consent, 
																											  true, 
																											  true, 
																											  false);
				
				return new JSONResponse(true)
							.addItem("consentID", consentID)
							.addRefreshComponent(componentID, componentNewContent)
							.addJSContribs(tagExecutionContext);
			}
			else if ( result.getException() != null ) {
				
				if ( result.getException() instanceof RGPDException ) {
					
					RGPDException	rgpdException	= (RGPDException) result.getException();
					
					return new JSONResponse(false, rgpdException.getUserFriendlyMessage(context.getLanguage()));
					
				}
				else
					throw result.getException();
				
			}
			else
				throw new BusinessException(result.getMessage());
			
			
		}
		
		return new JSONResponse(false, new RGPDInvalidConsentException("").getUserFriendlyMessage(context.getLanguage()));
		
	}

	/**
	 * Form-submit variant of granting that sends the uploaded consentProof. Any parameter error,
	 * such as the required proof being absent, gives a bare failure with nothing written and the
	 * cache left as it was.
	 */
	@OnAJAXSubmit("grantConsent")
	protected JSONResponse submitGrantConsent() throws Exception {
		
		if ( errors.hasErrors() )
			return new JSONResponse(false);
		else {
			
			// Cleared only once validation passed, just before the grant is written.
			RGPDManager.getInstance().invalidateValidConsentsSessionCache(context.getSession());
			
			DataConsent 	consent		= rgpd.getDataConsentDataSet().get(consentID.toString());
			
			// The uploaded proof is passed with the consent, with the last argument null as in
			// grantConsent.
			ActionResult result = RGPDManager.getInstance().giveConsentByUserID(context.getSession().getUser().getID(), 
																				consent.getId(), 
																				consentProof,
																				context.getLanguage(),
																				null);
			
			if ( result.isSuccess() ) {
				
				
				IStageInstance 				stage 						= (IStageInstance) this;		
				DIFTagExecutionContext 		tagExecutionContext 		= new DIFTagExecutionContext(stage.getID(), stage);
				
				String componentID			= "userConsentReviewContainerDiv" + consent.getId().toString();
				
				String componentNewContent	= new WebUIRGPDHTMLGenerator(context).generateUserConsentQuestion(tagExecutionContext, 
																											  consent, 
																											  true, 
																											  true, 
																											  false);
				
				return new JSONResponse(true)
							.addItem("consentID", consentID)
							.addRefreshComponent(componentID, componentNewContent)
							.addJSContribs(tagExecutionContext);
				
			}
			else if ( result.getException() != null ) {
				
				if ( result.getException() instanceof RGPDException ) {
					
					RGPDException	rgpdException	= (RGPDException) result.getException();
					
					return new JSONResponse(false, rgpdException.getUserFriendlyMessage(context.getLanguage()));
					
				}
				else {
					throw result.getException();
					
				}
			}
			else
				throw new BusinessException(result.getMessage());
			
		}
		
	}
	
}
