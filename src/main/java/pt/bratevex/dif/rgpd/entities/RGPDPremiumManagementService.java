/*
 * Declares the premium application's administration service, and the AccessControl annotation
 * limits it to the Administrators group.
 */
package pt.bratevex.dif.rgpd.entities;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(id="rgpdpremiummanagementservice", application="rgpdpremiumapplication", name="RGPD Premium Management Service")
@AccessControl(groups="Administrators")
public class RGPDPremiumManagementService {

}
