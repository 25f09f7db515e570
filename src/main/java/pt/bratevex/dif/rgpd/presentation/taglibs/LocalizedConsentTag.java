/*
 * Writes, at the end of a JSP tag, the HTML for a single consent question, generated from the
 * consent whose id is set as a tag attribute. The consent is loaded lazily from the RGPD service's
 * consent dataset on the first getConsent call and is cached on the tag. The ajaxRefresh and
 * readonly attributes are passed through to the HTML generator.
 */
package pt.bratevex.dif.rgpd.presentation.taglibs;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractInnerDIFTag;

public class LocalizedConsentTag extends AbstractInnerDIFTag {

    private static final long serialVersionUID = -8006336194583154269L;
    
    private Boolean ajaxRefresh = false;
    private DataConsent consent = null;
    private String consentID;
    private Boolean readonly = false;

    @Override
    protected void cleanUp() {
        super.cleanUp();
        this.consentID = null;
        this.consent = null;
        this.ajaxRefresh = false;
        this.readonly = false;
    }
       
    @Override
    protected void customDoEndTag() throws JspException {
        try {
            // Any failure, including the consent lookup, fails the tag. Nothing is written, since
            // the HTML is built before println.
            JspWriter out = pageContext.getOut();
            out.println(new WebUIRGPDHTMLGenerator(getStageInstance().getContext()).generateUserConsentQuestion(this, getConsent(), getAjaxRefresh(), false, readonly));
        }
        catch (Exception e) {
            throw new JspException(e);
        }
    }

    public Boolean getAjaxRefresh() {
        return ajaxRefresh;
    }

    public void setAjaxRefresh(Boolean ajaxRefresh) {
        this.ajaxRefresh = ajaxRefresh;
    }

    public DataConsent getConsent() throws DataSetException {
        // The consent is cached until cleanUp, so setting a new consentID after the first call
        // does not reload it; a null result is not cached and is queried again on the next call.
        if (this.consent == null) {
            IRGPDService rgpdService = DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class);
            this.consent = rgpdService.getDataConsentDataSet().query().equals("id", getConsentID()).singleValue();
        }
        return consent;
    }

    public String getConsentID() {
        return consentID;
    }

    public void setConsentID(String consentID) {
        this.consentID = consentID;
    }

    public Boolean getReadonly() {
        return readonly;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }
    
}
