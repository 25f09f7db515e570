/*
 * String identifiers of the RGPD service, its public and premium services, the premium application
 * and the consent and rights-request stages. Other code refers to these components by these ids,
 * and RGPDUtils uses RGPD_SERVICE_ID to find the service whose messages it loads. The stage ids
 * include the creation, management and "my requests" stages that the rights-request handlers
 * serve.
 */
package pt.bratevex.dif.rgpd.utils;

public class RGPDEntities
{
    public final static String						RGPD_SERVICE_ID                           = "rgpdservice";
    public final static String						RGPD_PUBLIC_SERVICE_ID                    = "rgpdpublicservice";
    public final static String						RGPD_PREMIUM_PUBLIC_SERVICE_ID            = "rgpdpremiumpublicservice";
    public final static String						RGPD_PREMIUM_MANAGEMENT_SERVICE_ID        = "rgpdpremiummanagementservice";
    public final static String						RGPD_PREMIUM_APPLICATION_ID               = "rgpdpremiumapplication";
    public final static String						RGPD_USER_CONSENTS_STAGE_ID               = "userconsents";
    public final static String						RGPD_CONSENT_VALIDATION_STAGE_ID          = "consentvalidationstage";
    public final static String						RGPD_CREATE_RGPD_RIGHTS_REQUEST_STAGE_ID  = "creatergpdrightsrequest";
    public final static String						RGPD_MANAGE_RGPD_RIGHTS_REQUEST_STAGE_ID  = "managergpdrightsrequest";
    public final static String						RGPD_MY_RGPD_RIGHTS_REQUEST_STAGE_ID      = "myrgpdrightsrequest";
    public final static String						RGPD_MANAGE_USER_CONSENT_REVIEWS_STAGE_ID = "manageuserconsentreviews";
    public final static String                      RGPD_MANAGE_USER_CONSENTS_STAGE_ID        = "manageuserconsents";
    public final static String                      RGPD_MANAGE_CONSENTS_STAGE_ID             = "manageconsents";
    public final static String                      RGPD_MY_CONSENTS_STAGE_ID                 = "myconsents";
    public final static String                      RGPD_EDIT_CONSENT_STAGE_ID                = "editconsent";	
}
