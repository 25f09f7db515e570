/*
 * Signals that a consent exists but is disabled. The consent is kept for getDataConsent, and the
 * user message is rendered from the class-named bundle template with the consent's ID and title.
 */
package pt.bratevex.dif.rgpd.api.exceptions;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.StringUtils;

public class RGPDDisabledConsentException extends RGPDException {

    private static final long serialVersionUID = -4703947192683315481L;

    /**
     * This field is separate from the base class field; the override below returns this one, so
     * the inherited setter has no effect on getDataConsent.
     */
    private DataConsent consent;
    
    public RGPDDisabledConsentException(DataConsent consent) {
        // The developer message names the business ID, while the user message below uses the
        // numeric ID.
        super("The consent '" + consent.getBusinessId() + "' is disabled");
        this.consent = consent;
    }

    @Override
    public DataConsent getDataConsent() {
        return consent;
    }
    
    @Override
    public String getUserFriendlyMessage(String languageID) {
        Map<String, String> params = new HashMap<>();
        params.put("id", StringUtils.toStringOrNull(consent.getId()));
        params.put("title", consent.getTitle());
        
        return TemplateUtils.parseTemplateLine(getRGPDMessage(this.getClass().getSimpleName(), languageID), params);
    }
}
