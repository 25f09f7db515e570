// Stand-in for the host framework (stubs/): registers the entities (applications, services, stages) of a package.

package pt.bratevex.dif.dem.config;

public interface IDEMRegistrator {

	/** Scans the package (and its sub-packages) for @ApplicationDefinition, @ServiceDefinition and @StageDefinition classes. */
	void registerMetaModelPackage(String packageName);
}
