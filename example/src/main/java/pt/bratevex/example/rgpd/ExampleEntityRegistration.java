/*
 * Passes the example's package name to the registrator in one call, so the annotated classes in
 * that package get registered.
 */
package pt.bratevex.example.rgpd;

import pt.bratevex.dif.dem.config.IDEMRegistrator;
import pt.bratevex.dif.dem.config.IEntityRegistration;

/**
 * Registers the example's application, service and stage.
 */
public class ExampleEntityRegistration implements IEntityRegistration {

	@Override
	public void registerEntitys(IDEMRegistrator registrator) {

		registrator.registerMetaModelPackage("pt.bratevex.example.rgpd");
	}
}
