// Stand-in for the host framework (stubs/): a module that adds bindings to the IoC registry (found by ServiceLoader).
package pt.bratevex.utils.ioc.modules;

/**
 * A set of IoC bindings. Modules are listed in META-INF/services and configured at start.
 */
public interface IIoCModule {

	void configure(IoCBinder binder);
}
