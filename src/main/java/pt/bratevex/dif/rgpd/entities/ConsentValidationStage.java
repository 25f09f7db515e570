/*
 * A stage that takes a validation code and decodes it to the ID of a user's consent record. If
 * that record is still pending, the RGPD manager validates it. Every branch sets a result type
 * ("ok" or "warn"), a title and a body from the stage's messages, and execute then publishes all
 * three as stage results for the validation view. RGPD, crypto and document repository failures
 * become a "warn" result whose title embeds the error text. A DataSetException from the query is
 * not caught and leaves execute.
 */
package pt.bratevex.dif.rgpd.entities;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rgpd.api.ActionResult;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.UserConsentStates;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.crypto.exeption.CryptoException;

@StageDefinition(id = "consentvalidationstage", name = "Consent validation",  service = "rgpdservice")
@View(target = "rgpd/validationStage.jsp")
@DispatcherMode(authorize = false)
public class ConsentValidationStage {

    @Context
    protected IDIFContext context;
    
    @Inject
    protected IRGPDService rgpd;

    @InjectMessages
    protected Map<String, String> stageMessages;
    
    /**
     * Filled from the request parameter of the same name; a blank or missing value goes straight
     * to the noValidationCode warning.
     */
    @Parameter
    protected String validationCode;
    
    @Execute
    public void execute() throws DataSetException {
        
        // These are declared without initial values, so each branch below, including every catch,
        // must assign all three or the addStageResult calls will not compile.
        String resultType;
        String resultTitle;
        String resultBody;
        
        if (StringUtils.isBlank(validationCode)) {
            resultType = "warn";
            resultTitle = stageMessages.get("noValidationCode");
            resultBody = stageMessages.get("noValidationCodeBody");
        }
        else {
            try {
                // Decoding may throw CryptoException, which is handled below; the decoded text is
                // used as the consent record's ID.
                String requestID = RGPDManager.getInstance().decodeValidationCode(validationCode);
                
                // singleValue gives the one matching row; null here means no consent record has
                // that ID.
                UserDataConsent userDataConsent = rgpd.getUserDataConsentDataSet().query()
                        .equals("id", requestID).singleValue();
                
                if (userDataConsent == null) {
                    resultType = "warn";
                    resultTitle = stageMessages.get("noRequest");
                    resultBody = stageMessages.get("noRequestBody");
                }
                else if (UserConsentStates.isPending(userDataConsent)) {
                    // The second argument is passed as null. The result reports either success or
                    // a failure whose message is rendered in the request's language.
                    ActionResult result = RGPDManager.getInstance().validateUserConsent(userDataConsent, null);
                    
                    if (result.isSuccess()) {
                        resultType = "ok";
                        resultTitle = stageMessages.get("requestValidated");
                        resultBody = stageMessages.get("requestValidatedBody");
                    }
                    else {
                        // The failure text goes into the errorDesc placeholder of the errorOccured
                        // template; the body is the fixed errorOccuredBody message.
                        Map<String, String> props = new HashMap<>();
                        props.put("errorDesc", result.getUserFriendlyMessage(context.getLanguage()));
                        resultType = "warn";
                        resultTitle = TemplateUtils.parseTemplateLine(stageMessages.get("errorOccured"), props);
                        resultBody = stageMessages.get("errorOccuredBody");
                    }
                }
                else {
                    resultType = "warn";
                    resultTitle = stageMessages.get("noRequestPending");
                    resultBody = stageMessages.get("noRequestPendingBody");
                }
                
            } catch (RGPDException e) {
                
                // RGPD exceptions supply a localized message, while the two catches below insert
                // the raw exception message instead.
                Map<String, String> props = new HashMap<>();
                props.put("errorDesc", e.getUserFriendlyMessage(context.getLanguage()));
                resultType = "warn";
                resultTitle = TemplateUtils.parseTemplateLine(stageMessages.get("errorOccured"), props);
                resultBody = stageMessages.get("errorOccuredBody");
                
            } catch (CryptoException e) {
                
                Map<String, String> props = new HashMap<>();
                props.put("errorDesc", e.getMessage());
                resultType = "warn";
                resultTitle = TemplateUtils.parseTemplateLine(stageMessages.get("errorOccured"), props);
                resultBody = stageMessages.get("errorOccuredBody");
            
            } catch (DocumentRepositoryException e) {
            
                Map<String, String> props = new HashMap<>();
                props.put("errorDesc", e.getMessage());
                resultType = "warn";
                resultTitle = TemplateUtils.parseTemplateLine(stageMessages.get("errorOccured"), props);
                resultBody = stageMessages.get("errorOccuredBody");
                
            }
        }
        
        // These are published on every path that reaches here, so the view always gets a type,
        // title and body.
        context.addStageResult("resultType", resultType);
        context.addStageResult("resultTitle", resultTitle);
        context.addStageResult("resultBody", resultBody);
        
    }
    
}
