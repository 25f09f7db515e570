/*
 * Declares the RGPD consents service under the system application, with no access restriction.
 */
package pt.bratevex.dif.rgpd.entities;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id="rgpdpublicservice", application="system", name="RGPD Consents")
public class RGPDPublicService {

}
