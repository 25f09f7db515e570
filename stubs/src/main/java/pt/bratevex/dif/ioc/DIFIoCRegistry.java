// Stand-in for the host framework (stubs/): the IoC registry (host bindings + ServiceLoader modules, singletons, @Inject fields).
package pt.bratevex.dif.ioc;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.IdentityManagerImpl;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.impl.DEMManagerImpl;
import pt.bratevex.dif.dem.managers.impl.MessageManagerImpl;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.RGPDServiceImpl;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryManagerImpl;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.config.ConfigurationsImpl;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;
import pt.bratevex.utils.ioc.modules.IoCBinder.Binding;

/**
 * Holds the bindings of the host and of every IIoCModule. Implementations are singletons per
 * implementation class, built with their no-arg constructor and then given their @Inject fields.
 */
public class DIFIoCRegistry {

	private static DIFIoCRegistry	registry;

	private final List<Binding>		bindings	= new ArrayList<Binding>();
	private final Map<Class<?>, Object>	instances	= new HashMap<Class<?>, Object>();

	/** The registry, built on first use. */
	public static synchronized DIFIoCRegistry getRegistry() {
		if (registry == null)
			initialize();
		return registry;
	}

	/** Builds the registry once: the host bindings, then every IIoCModule found by ServiceLoader. */
	public static synchronized void initialize() {
		if (registry != null)
			return;
		DIFIoCRegistry newRegistry = new DIFIoCRegistry();
		IoCBinder binder = new IoCBinder(newRegistry.bindings);

		binder.bind(IRGPDService.class, RGPDServiceImpl.class);
		binder.bind(IDEMManager.class, DEMManagerImpl.class);
		binder.bind(IMessageManager.class, MessageManagerImpl.class);
		binder.bind(IIdentityManager.class, IdentityManagerImpl.class);
		binder.bind(IDocumentRepositoryManager.class, DocumentRepositoryManagerImpl.class);
		binder.bind(IConfigurations.class, ConfigurationsImpl.class);

		for (IIoCModule module : ServiceLoader.load(IIoCModule.class))
			module.configure(binder);
		registry = newRegistry;
	}

	/** The implementation bound without id if any, else the first one bound; null if none. */
	public synchronized <T> T getImplementation(Class<T> iface) {
		Binding found = null;
		for (Binding binding : bindings) {
			if (binding.getInterface() == iface && (found == null || found.getId() != null && binding.getId() == null))
				found = binding;
		}
		return found == null ? null : iface.cast(getInstance(found.getImplementation()));
	}

	/** Every implementation bound to the interface, in binding order. */
	public synchronized <T> List<T> getImplementations(Class<T> iface) {
		List<T> result = new ArrayList<T>();
		for (Binding binding : bindings) {
			if (binding.getInterface() == iface)
				result.add(iface.cast(getInstance(binding.getImplementation())));
		}
		return result;
	}

	/** Sets every @Inject field of the object (its class and superclasses) from getImplementation. */
	public void injectMembers(Object o) {
		for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Inject.class)) {
					try {
						field.setAccessible(true);
						field.set(o, getImplementation(field.getType()));
					}
					catch (IllegalAccessException e) {
						throw new IllegalStateException("Cannot inject " + c.getName() + "." + field.getName(), e);
					}
				}
			}
		}
	}

	/** The singleton of an implementation class, built and injected on first use. */
	private Object getInstance(Class<?> impl) {
		Object instance = instances.get(impl);
		if (instance == null) {
			try {
				Constructor<?> constructor = impl.getDeclaredConstructor();
				constructor.setAccessible(true);
				instance = constructor.newInstance();
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot build " + impl.getName(), e);
			}
			instances.put(impl, instance);
			injectMembers(instance);
		}
		return instance;
	}
}
