/*
 * Loads one consent record into the edit form, offers the profile choices for it over AJAX, and
 * saves the edited form back. execute copies the record named by id into the form fields and
 * resolves its template document from the repository. getProfiles lists the cached groups with an
 * extra first entry carrying EMPTY_ID. submit maps that value back to a null profile, keeps, adds
 * or deletes the template document, updates the record and redirects to the manageconsents stage.
 * EMPTY_ID must therefore be the same value in all three methods.
 */
package pt.bratevex.dif.rgpd.entities;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.DIFGroupImpl;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.identity.GroupBean;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(
		id = "editconsent", 
		name = "Edit consent",
		service = "rgpdservice"
)
@View(target="rgpd/editConsent.jsp")
public class EditConsent {

	/**
	 * Profile value meaning "no profile". execute writes it in place of a null profile id,
	 * getProfiles offers it as the first option, and submit turns it back into null before saving.
	 */
	private static String EMPTY_ID = "-1|empty";

	@Context
	protected IDIFContext					context;

	@Inject
	protected IDocumentRepositoryManager	documentRepositoryManager;
	
	@InjectParameterErrors
	protected ParameterErrors				errors;
	
	@Parameter(linkToForm="editconsent", constraints="maxsize=255")
	protected String						formBusinessID;
	
	@Parameter(linkToForm="editconsent")
	protected String						formDescription;
	
	@Parameter(linkToForm="editconsent")
	protected Boolean						formIsAnsweredWhenDisabled;
	
	@Parameter(linkToForm="editconsent")
	protected Boolean						formIsEnabled;
	
	@Parameter(linkToForm="editconsent")
	protected Boolean						formIsMandatory;

	@Parameter(linkToForm="editconsent")
	protected Boolean						formIsMustConfirmByemail;

	/**
	 * The dependent rule links this flag to formTemplateDocumentId. submit discards any errors
	 * under this field's key when the flag is false, so a missing template does not block saving
	 * in that case.
	 */
	@Parameter(linkToForm="editconsent")
	@Rule(ruleId="dependent", parameters={"formTemplateDocumentId"})
	protected Boolean						formIsMustUploadProof;

	@Parameter(linkToForm="editconsent")
	protected Boolean						formIsProtected;

	@Parameter(linkToForm="editconsent", constraints="required")
	protected String						formProfileId;

	@Parameter(linkToForm="editconsent")
	protected DocumentRepositoryEntry		formTemplateDocumentId;

	@Parameter(linkToForm="editconsent", constraints="required,maxsize=1000")
	protected String						formTitle;

	@Parameter(linkToForm="editconsent", constraints="required")
	protected Long							id;

	@Inject
	protected IIdentityManager				identityManager;

	@Inject
	protected IRGPDService					rgpd;

	@InjectMessages
	protected Map<String, String>			stageMessages;
	
	@Execute
	public void execute() throws DataSetException, DocumentRepositoryException {
		
		// This stays null when no id was passed or no record matches it, and then the form fields
		// are left untouched.
		DataConsent dataConsent = null;
		
		if(id != null)
			dataConsent = rgpd.getDataConsentDataSet().get(id.toString());
		
		if(dataConsent != null) {
			
			formBusinessID 				= dataConsent.getBusinessId();
			// A consent with no profile shows EMPTY_ID, so the form selects the first, all-groups
			// entry from getProfiles.
			formProfileId				= StringUtils.nvl(dataConsent.getProfileId(), EMPTY_ID);
			formDescription				= dataConsent.getDescription();
			formTitle					= dataConsent.getTitle();
			formIsEnabled				= dataConsent.isIsEnabled();
			formIsAnsweredWhenDisabled	= dataConsent.isIsAnsweredWhenDisabled();
			formIsMandatory				= dataConsent.isIsMandatory();
			formIsMustConfirmByemail 	= dataConsent.isIsMustConfirmBymail();
			formIsMustUploadProof 		= dataConsent.isIsMustUploadProof();
			formIsProtected				= dataConsent.isIsProtected();
			
			// Only the stored document id is kept on the record, so it is looked up here to give
			// the form a full repository entry. Otherwise the field is cleared explicitly.
			if(dataConsent.getTemplateDocumentId() != null) {				
				formTemplateDocumentId	= this.documentRepositoryManager.getDocument(dataConsent.getTemplateDocumentId());
			} else
				formTemplateDocumentId	= null;
		}
	}
	
	@OnAJAX("profiles")
	public IJSONResponse getProfiles() throws IdentityManagerException, DataSetException {

		JSONResponseComboBox			response	= new JSONResponseComboBox();
		// The cached groups are copied into a new ArrayList, so the insert at index 0 below
		// changes only this copy.
		List<GroupBean>					options		= new ArrayList<GroupBean>(IdentityManagerCache.getGroupsCache(false).getData());
		DIFGroupImpl					fakeGroup	= new DIFGroupImpl();
		
		fakeGroup.setID(EMPTY_ID);
		fakeGroup.setName(stageMessages.get("allGroupsName"));
		options.add(0, new GroupBean(fakeGroup));
		
		// The value and label of each option are read from the group.ID and group.name properties
		// of each GroupBean.
		response.setRecords(options, "group.ID", "group.name");
		
		return response;
	}
	
	@OnSubmit("editconsent")
	public void submit() throws DataSetException, DocumentRepositoryException {
		
		// With proof upload off, any uploaded template is dropped and errors recorded under
		// "formismustuploadproof" are discarded, so the save can go ahead without a template.
		if(!formIsMustUploadProof) {
			formTemplateDocumentId	= null;
			errors.discardErrors("formismustuploadproof");
		}
		
		if(!errors.hasErrors()) {
			
			// The record is read again by id, and every edited field overwrites its stored value.
			DataConsent dataConsent = rgpd.getDataConsentDataSet().get(id.toString());
			
			// The all-groups sentinel is stored as a null profile id. Any real group id is stored
			// as given.
			dataConsent.setProfileId(EMPTY_ID.equals(formProfileId) ? null : formProfileId);
			dataConsent.setBusinessId(formBusinessID);
			dataConsent.setDescription(formDescription);
			dataConsent.setTitle(formTitle);
			dataConsent.setIsEnabled(formIsEnabled);
			dataConsent.setIsAnsweredWhenDisabled(formIsAnsweredWhenDisabled);
			dataConsent.setIsMandatory(formIsMandatory);
			dataConsent.setIsMustConfirmBymail(formIsMustConfirmByemail);
			dataConsent.setIsMustUploadProof(formIsMustUploadProof);
			dataConsent.setIsProtected(formIsProtected);
			
			// A template is only kept when proof upload is required and an entry was submitted. In
			// every other case the record's template id is cleared.
			if(formIsMustUploadProof && formTemplateDocumentId != null) {
				
				// A delete request on a document already in the repository removes it and clears
				// both the field and the record. Setting the field to null also makes the next
				// block skip.
				if(formTemplateDocumentId.isDeleteRequested() && formTemplateDocumentId.getId() != null) {
					documentRepositoryManager.deleteDocument(formTemplateDocumentId.getId());
					formTemplateDocumentId = null;
					dataConsent.setTemplateDocumentId(null);
				}

				if(formTemplateDocumentId != null) {
					
					// An entry without an id is a new upload. It is named after its file name and
					// added to the repository, and the returned entry supplies the id stored
					// below.
					if(formTemplateDocumentId.getId() == null) {
						formTemplateDocumentId.setName(formTemplateDocumentId.getFileName());
						formTemplateDocumentId = documentRepositoryManager.addDocument(formTemplateDocumentId);
					}
					
					dataConsent.setTemplateDocumentId(formTemplateDocumentId.getId());
				}
				
			} else
				dataConsent.setTemplateDocumentId(null);
			
			// The update, message and redirect run only when no errors remain. Otherwise nothing
			// is saved and there is no redirect.
			rgpd.getDataConsentDataSet().update(dataConsent);
			
			context.addResultMessage("info", stageMessages.get("saved"), stageMessages.get("savedTitle"), true);
			context.redirectTo("manageconsents");
		}
	}
	
	
}
