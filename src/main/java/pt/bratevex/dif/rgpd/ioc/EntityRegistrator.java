/*
 * Registers this module's entity metadata package with the entity registrator it is handed.
 */
package pt.bratevex.dif.rgpd.ioc;

import pt.bratevex.dif.dem.config.IDEMRegistrator;
import pt.bratevex.dif.dem.config.IEntityRegistration;

public class EntityRegistrator implements IEntityRegistration {

	@Override
	public void registerEntitys(IDEMRegistrator registrator) {
		
		registrator.registerMetaModelPackage("pt.bratevex.dif.rgpd.entities");

	}

}
