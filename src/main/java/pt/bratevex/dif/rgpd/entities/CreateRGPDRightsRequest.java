/*
 * A stage where a signed-in user files a data-rights request; execute itself does nothing.
 * getTypes feeds the form's request-type choices with the five type codes and their localized
 * descriptions. When the createrequest form is submitted and the parameters passed validation,
 * submit finds or creates the user's consent-holder record and inserts a new pending request tied
 * to the current configuration. It then adds the form text, if any, as an HTML-escaped comment,
 * queues a saved message and redirects to myrgpdrightsrequest.
 */
package pt.bratevex.dif.rgpd.entities;

import com.google.inject.Inject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequestComment;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.UserDataRequestStates;
import pt.bratevex.dif.rgpd.api.UserDataRequestTypes;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(id = "creatergpdrightsrequest", name = "Create RGPD Rights Request", service = "rgpdpremiumpublicservice")
@View(target = "rgpd/createRGPDRightsRequest.jsp")
public class CreateRGPDRightsRequest {

    @Context
    protected IDIFContext context;

    @InjectParameterErrors
    protected ParameterErrors errors;
    
    /**
     * Optional free text; it is stored as a comment only when not blank.
     */
    @Parameter(linkToForm="createrequest")
    protected String formBody;
    
    /**
     * The required constraint means a missing value is recorded in errors, which stops submit from
     * saving anything.
     */
    @Parameter(constraints = "required", linkToForm="createrequest")
    protected String formRequestType;
    
    @Parameter(linkToForm="createerequest")
    protected String responseDocumentId;
    
    
    @Inject protected IRGPDService rgpd;
    
    @InjectMessages protected Map<String, String> stageMessages;
    
    @Execute
    public void execute() throws DataSetException, DocumentRepositoryException {
        
        
    }
    
    /**
     * Options appear in this order: access, correction, forget, port, then limit. The raw codes
     * are the option values and the localized descriptions are the labels.
     */
    public List<Option<String>> getTypes() {
        
        List<Option<String>> list = new ArrayList<>();
        
        list.add(new Option<String>(UserDataRequestTypes.ACCESS_DATA, UserDataRequestTypes.getDescription(UserDataRequestTypes.ACCESS_DATA, context.getLanguage())));
        list.add(new Option<String>(UserDataRequestTypes.CORRECTION_OF_DATA, UserDataRequestTypes.getDescription(UserDataRequestTypes.CORRECTION_OF_DATA, context.getLanguage())));
        list.add(new Option<String>(UserDataRequestTypes.FORGET_DATA, UserDataRequestTypes.getDescription(UserDataRequestTypes.FORGET_DATA, context.getLanguage())));
        list.add(new Option<String>(UserDataRequestTypes.PORT_DATA, UserDataRequestTypes.getDescription(UserDataRequestTypes.PORT_DATA, context.getLanguage())));
        list.add(new Option<String>(UserDataRequestTypes.LIMIT_OPOSE_TREATMENT, UserDataRequestTypes.getDescription(UserDataRequestTypes.LIMIT_OPOSE_TREATMENT, context.getLanguage())));
        
        return list;
        
    }
    
    @OnSubmit("createrequest")
    public void submit() throws RGPDException, DataSetException {
        
        // When errors are present, nothing is inserted and no redirect happens.
        if (!errors.hasErrors()) {
            
            // The session user's ID is read twice: once as the user key and once to derive the
            // app-specific business ID passed with it.
            DataConsentUser dataConsentUser = RGPDManager
                                                    .getInstance()
                                                    .getOrCreateDataConsentUser(
                                                            context.getSession().getUser().getID(), 
                                                            RGPDManager.getInstance().getAppSpecificBusinessIDForUserID(context.getSession().getUser().getID())
                                                    );
            
            // A new request starts pending, with no handler and no close date; its request date is
            // the server time at submit.
            UserDataRequest userDataRequest = new UserDataRequest();
            
            userDataRequest.setRequestType(formRequestType);
            userDataRequest.setCloseDate(null);
            userDataRequest.setConfigId(RGPDConfiguration.getInstance().getConfigurationID());
            userDataRequest.setDataConsentUser(dataConsentUser);
            userDataRequest.setHandlerUserId(null);
            userDataRequest.setRequestDate(new Timestamp(System.currentTimeMillis()));
            userDataRequest.setState(UserDataRequestStates.PENDING);
            
            // The object returned by insert replaces the local one, and the comment below links to
            // that returned object.
            userDataRequest = rgpd.getUserDataRequestDataSet().insert(userDataRequest);
            
            if (StringUtils.isNotBlank(formBody)) {
                
                UserDataRequestComment comment = new UserDataRequestComment();
                
                // The text is HTML-escaped before storage, so "<b>" is saved as "&lt;b&gt;".
                comment.setCommentBody(StringEscapeUtils.escapeHtml(formBody));
                // This timestamp is taken separately from the request date, so the two may differ
                // slightly.
                comment.setCommentDate(new Timestamp(System.currentTimeMillis()));
                comment.setUserDataRequest(userDataRequest);
                comment.setUserId(context.getSession().getUser().getID());
                
                rgpd.getUserDataRequestCommentDataSet().insert(comment);
                
            }
                                                        
            // The info result message is added before the redirect to the myrgpdrightsrequest
            // stage.
            context.addResultMessage("info", stageMessages.get("saved"), stageMessages.get("savedTitle"), true);
            
            context.redirectTo("myrgpdrightsrequest");
            
        }
        
    }
    
}
