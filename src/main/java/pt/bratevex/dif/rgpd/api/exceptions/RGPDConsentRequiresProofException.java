/*
 * Signals that a consent needs a supporting document before it can be given. It keeps that consent
 * so callers can read it through getDataConsent. It builds the user message by filling the "id"
 * and "title" placeholders of the bundle template keyed by the class name. The String constructor
 * first fetches the consent by business ID from the RGPD manager.
 */
package pt.bratevex.dif.rgpd.api.exceptions;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.StringUtils;

public class RGPDConsentRequiresProofException extends RGPDException {

    private static final long serialVersionUID = 2100523532301996950L;

    /**
     * This field is separate from the base class's dataConsent. getDataConsent is overridden to
     * return this one, so calling the inherited setDataConsent does not change what it returns.
     */
    private DataConsent consent;
    
    public RGPDConsentRequiresProofException(DataConsent consent) {
        super("The consent '[" + consent.getId() + "] " + consent.getTitle() + "' required document proof to be given");
        this.consent = consent;
    }

    public RGPDConsentRequiresProofException(String consentBusinessID) throws DataSetException, RGPDException {
        this(RGPDManager.getInstance().getDataConsent(consentBusinessID));
    }

    @Override
    public DataConsent getDataConsent() {
        return consent;
    }

    @Override
    public String getUserFriendlyMessage(String languageID) {
        Map<String, String> params = new HashMap<>();
        // toStringOrNull turns the numeric ID into text, because the template parameter map holds
        // only strings.
        params.put("id", StringUtils.toStringOrNull(consent.getId()));
        params.put("title", consent.getTitle());
        
        return TemplateUtils.parseTemplateLine(getRGPDMessage(this.getClass().getSimpleName(), languageID), params);
    }
    
}
