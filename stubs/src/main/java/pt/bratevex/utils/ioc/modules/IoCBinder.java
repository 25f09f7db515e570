// Stand-in for the host framework (stubs/): records interface-to-implementation bindings for the IoC registry.
package pt.bratevex.utils.ioc.modules;

import java.util.List;

/**
 * Adds bindings to the list it was given.
 */
public class IoCBinder {

	/** One interface bound to one implementation, with an optional id. */
	public static class Binding {

		private final Class<?>	iface;
		private final Class<?>	impl;
		private String					id;

		Binding(Class<?> iface, Class<?> impl) {
			this.iface = iface;
			this.impl = impl;
		}

		public Binding withId(String id) {
			this.id = id;
			return this;
		}

		public Class<?> getInterface() {
			return iface;
		}

		public Class<?> getImplementation() {
			return impl;
		}

		public String getId() {
			return id;
		}
	}

	private final List<Binding>	bindings;

	public IoCBinder(List<Binding> bindings) {
		this.bindings = bindings;
	}

	/** Binds an implementation to an interface; an id may be chained with withId. */
	public <I> Binding bind(Class<I> iface, Class<? extends I> impl) {
		Binding binding = new Binding(iface, impl);
		bindings.add(binding);
		return binding;
	}
}
