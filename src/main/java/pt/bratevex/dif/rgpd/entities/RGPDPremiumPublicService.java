/*
 * Declares the premium application's unrestricted public service, which the user's rights-request
 * stage runs under.
 */
package pt.bratevex.dif.rgpd.entities;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id="rgpdpremiumpublicservice", application="rgpdpremiumapplication", name="RGPD Premium Public Service")
public class RGPDPremiumPublicService {

}
